package com.norvario.core.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.features.conference_booth_tracker.ConferenceBoothFragment;
import com.norvario.core.features.conference_booth_tracker.ConferenceProfileFragment;
import com.norvario.core.stub.Camera;
import com.norvario.core.stub.StubServer;
import com.norvario.core.utility.OCVArgs;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Booths are marked visited by their barcode or by hand, and the visits are kept; the profile
 * leaves only once its required fields are filled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoothScreensTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    @After
    public void defaultPicture() {
        System.clearProperty(Camera.IMAGE_PROPERTY);
    }

    static ConferenceBoothFragment booths(SettingsHost host) {
        OCVArgs args = new OCVArgs("title", "Expo");
        args.put("feed", SettingsFeedsTest.PUBLIC + "booths.json");
        args.put("subtypes", new ArrayList<>(Arrays.asList("scan", "manual")));
        ConferenceBoothFragment fragment = host.open((ConferenceBoothFragment) ConferenceBoothFragment.newInstance(host, args));
        SettingsScreensTest.list(host, R.id.booth_list, 4);
        return fragment;
    }

    @Test
    public void boothsAreVisitedByBarcodeOrByHandAndKept() {
        SettingsHost host = SettingsHost.start();
        booths(host);
        TextView progress = host.findViewById(R.id.booth_progress);
        assertEquals("0 of 4 booths visited", progress.getText().toString());

        System.setProperty(Camera.IMAGE_PROPERTY, "stubs/data/qr/booth.png");
        host.findViewById(R.id.booth_scan).performClick();
        MainLooperWait.until(() -> progress.getText().toString().startsWith("1"), 5_000);
        assertEquals("Visited Fire Marshal's Office!", ShadowToast.getTextOfLatestToast());
        host.findViewById(R.id.booth_scan).performClick();
        MainLooperWait.until(() -> ShadowToast.getTextOfLatestToast().startsWith("You already"), 5_000);

        System.setProperty(Camera.IMAGE_PROPERTY, "stubs/data/qr/text.png");
        host.findViewById(R.id.booth_scan).performClick();
        MainLooperWait.until(() -> ShadowToast.getTextOfLatestToast().equals("This code does not belong to a booth."), 5_000);

        RecyclerView list = host.findViewById(R.id.booth_list);
        SettingsScreensTest.row(list, 3).findViewById(R.id.booth_mark).performClick();
        assertEquals("2 of 4 booths visited", progress.getText().toString());
        assertTrue(((TextView) SettingsScreensTest.row(list, 3).findViewById(R.id.booth_visited)).getText().toString().startsWith("Visited "));

        SettingsHost again = SettingsHost.start();
        booths(again);
        assertEquals("2 of 4 booths visited", ((TextView) again.findViewById(R.id.booth_progress)).getText().toString());
    }

    @Test
    public void profileLeavesOnlyWithItsRequiredFields() {
        SettingsHost host = SettingsHost.start();
        booths(host);
        host.findViewById(R.id.booth_profile).performClick();
        MainLooperWait.until(() -> host.fragmentCoordinator.getFragStack().peek() instanceof ConferenceProfileFragment, 5_000);
        RecyclerView fields = host.fragmentCoordinator.getFragStack().peek().view.findViewById(R.id.profile_recycler);
        MainLooperWait.until(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() == 5, 5_000);
        host.findViewById(R.id.profile_save_button).performClick();
        assertEquals("Please fill the required fields: \nFull name\nE-mail", ShadowToast.getTextOfLatestToast());
        ((EditText) SettingsScreensTest.row(fields, 0).findViewById(R.id.section_text_field)).setText("Dana Reyes");
        ((EditText) SettingsScreensTest.row(fields, 1).findViewById(R.id.section_text_field)).setText("dana@norvario.example");
        host.findViewById(R.id.profile_save_button).performClick();
        MainLooperWait.until(() -> host.fragmentCoordinator.getFragStack().peek() instanceof ConferenceBoothFragment, 5_000);
    }
}
