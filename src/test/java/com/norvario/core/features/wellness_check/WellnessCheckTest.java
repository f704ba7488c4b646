package com.norvario.core.features.wellness_check;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.stub.StubServer;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The wellness check run as a user would, from the history screen: its answers' scores against
 * the feed's healthProviderSum decide the saved result.
 */
@RunWith(RobolectricTestRunner.class)
public class WellnessCheckTest {
    static final String FEED = "https://cdn.appvendor.example/apps/demo/public/wellness-check.json";

    public static class Host extends CoordinatorActivity { }

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    private static View shown(CoordinatorActivity act, int id) {
        MainLooperWait.until(() -> {
            View v = act.fragmentCoordinator.getFragStack().peek().findViewById(id);
            return v != null && v.isShown();
        }, 10_000);
        return act.fragmentCoordinator.getFragStack().peek().findViewById(id);
    }

    /** Taps the choices (by position) of each question, then Next. */
    private static void answer(CoordinatorActivity act, int[]... questions) {
        for (int[] choices : questions) {
            RecyclerView list = (RecyclerView) shown(act, R.id.wellness_quiz_choices);
            for (int choice : choices) list.findViewHolderForAdapterPosition(choice).itemView.performClick();
            shown(act, R.id.wellness_check_top_button).performClick();
            MainLooperWait.until(() -> true, 0);
        }
    }

    private static Vector<WellnessCheckFragment.WellnessCheckItem> history(CoordinatorActivity act) {
        return (Vector<WellnessCheckFragment.WellnessCheckItem>) act.transactionCoordinator.load("WellnessCheck", FEED);
    }

    @Test
    public void theScoreAgainstTheThresholdDecidesTheResult() {
        CoordinatorActivity act = Robolectric.buildActivity(Host.class).setup().get();
        act.fragmentCoordinator.newFragment(WellnessCheckFragment.newInstance(new OCVArgs(
                new SerialPair<>("title", "Wellness Check"), new SerialPair<>("feed", FEED), new SerialPair<>("toolbar", true)), act));
        assertEquals("No wellness checks yet", ((TextView) shown(act, R.id.wellness_placeholder_title)).getText().toString());

        // fever (3) + no contact (0) + no test (0) = 3, the feed's healthProviderSum
        shown(act, R.id.complete_wellness_check).performClick();
        answer(act, new int[]{0}, new int[]{1}, new int[]{1});
        assertEquals("Contact Your Healthcare Provider", ((TextView) shown(act, R.id.wellness_detail_result)).getText().toString());
        WellnessCheckFragment.WellnessCheckItem flagged = history(act).get(0);
        assertTrue(flagged.getResult());
        assertEquals("Do you have any of these symptoms?\n- Fever of 100.4&deg;F or higher", flagged.getResponses().get(0).toString());
        act.onBackPressed();

        // sore throat (1) + not sure (1) + no test (no score) = 2
        shown(act, R.id.complete_wellness_check).performClick();
        answer(act, new int[]{3}, new int[]{2}, new int[]{1});
        assertEquals("No Test Needed", ((TextView) shown(act, R.id.wellness_detail_result)).getText().toString());
        assertEquals(2, history(act).size());
        assertFalse(history(act).get(0).getResult());
    }
}
