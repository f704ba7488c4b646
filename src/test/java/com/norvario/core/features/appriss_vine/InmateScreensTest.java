package com.norvario.core.features.appriss_vine;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.features.inmate_search.InmateNotificationsFragment;
import com.norvario.core.stub.StubServer;
import com.norvario.core.utility.OCVArgs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

/**
 * The inmate screens in a bare host: the list pages in, a row opens the inmate with its charges,
 * and its notify button leads to a registration the back end accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class InmateScreensTest {

    public static class Host extends CoordinatorActivity { }

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    private static BaseFragment top(CoordinatorActivity act) {
        return act.fragmentCoordinator.getFragStack().peek();
    }

    private static <T extends View> T shown(CoordinatorActivity act, int id) {
        MainLooperWait.until(() -> {
            View v = top(act).findViewById(id);
            return v != null && v.isShown();
        }, 10_000);
        return top(act).findViewById(id);
    }

    @Test
    public void listPagesOpensAnInmateAndRegisters() {
        CoordinatorActivity act = Robolectric.buildActivity(Host.class).setup().get();
        OCVArgs args = new OCVArgs();
        args.put("title", "Inmate Search");
        args.put("feed", "https://api-gateway.example/dev/apprissList/");
        args.put("subtype", new ArrayList<>());
        args.put("apiKey", "test-key");
        act.fragmentCoordinator.newFragment(ApprissVineSearchFragment.newInstance(args, act));
        RecyclerView list = shown(act, R.id.inmates_list);
        MainLooperWait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 25, 10_000);
        // binding the fifth row from the end asks for the next page
        for (int i = 0; i < 25; i++) {
            list.scrollToPosition(i);
            MainLooperWait.until(() -> true, 0);
        }
        MainLooperWait.until(() -> list.getAdapter().getItemCount() > 25, 10_000);
        assertEquals(32, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        MainLooperWait.until(() -> list.findViewHolderForAdapterPosition(0) != null, 10_000);
        String name = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.inmate_name)).getText().toString();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        MainLooperWait.until(() -> top(act) instanceof ApprissVineDetailFragment, 10_000);
        assertEquals(name, ((TextView) shown(act, R.id.inmate_name)).getText().toString());
        TextView charges = shown(act, R.id.inmate_charges);
        MainLooperWait.until(() -> charges.getText().toString().startsWith("Charges ("), 10_000);

        shown(act, R.id.extra_button).performClick();
        MainLooperWait.until(() -> top(act) instanceof InmateNotificationsFragment, 10_000);
        assertEquals(name, ((TextView) shown(act, R.id.tv_inmate_name)).getText().toString());
        shown(act, R.id.receive_email).performClick();
        ((EditText) shown(act, R.id.email_field)).setText("kin@example.com");
        ((EditText) shown(act, R.id.et_pin)).setText("4821");
        ((EditText) shown(act, R.id.et_pin_verify)).setText("4821");
        MainLooperWait.until(() -> ((android.widget.Spinner) top(act).findViewById(R.id.language_spinner)).getCount() == 8, 10_000);
        shown(act, R.id.submit).performClick();
        MainLooperWait.until(() -> "Registration Success".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        // a registered screen closes back to the inmate
        MainLooperWait.until(() -> top(act) instanceof ApprissVineDetailFragment, 10_000);
    }
}
