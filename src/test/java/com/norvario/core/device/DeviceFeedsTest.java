package com.norvario.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.kmodels.SocialMediaComboFeed;
import com.norvario.core.models.ChecklistItem;
import com.norvario.core.models.EmergencyInfoFeed;
import com.norvario.core.models.EmergencyPlanData;
import com.norvario.core.models.NarcanFeed;
import com.norvario.core.parsers.EmergencyInfoController;
import com.norvario.core.parsers.EmergencyPlanParser;
import com.norvario.core.parsers.NarcanController;
import com.norvario.core.parsers.OCVChecklistParser;
import com.norvario.core.parsers.SocialMediaController;
import com.norvario.core.stub.StubServer;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

/** The device screens' parsers and controllers read the feeds the back end serves. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFeedsTest {

    static final String PUBLIC = "https://cdn.appvendor.example/apps/demo/public/";

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    static <T> T await(Consumer<ReturnDelegate<T>> call) {
        final Object[] result = new Object[1];
        call.accept(new ReturnDelegate<T>() {
            @Override
            public void receive(T value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = new AssertionError(error);
            }
        });
        MainLooperWait.until(() -> result[0] != null, 10_000);
        if (result[0] instanceof AssertionError) throw (AssertionError) result[0];
        return (T) result[0];
    }

    @Test
    public void checklistSectionsComeBeforeTheirItems() {
        Vector<ChecklistItem> items = await(d -> OCVChecklistParser.Companion.parse(d, PUBLIC + "checklist.json"));
        List<String> rows = new ArrayList<>();
        for (ChecklistItem item : items) rows.add(item.getType() + ":" + item.getTitle() + (item.isChecked() ? "+" : ""));
        assertEquals(List.of("0:Water", "1:One gallon per person per day", "1:Water purification tablets",
                "0:Food", "1:Three-day supply of canned food", "1:Manual can opener+", "1:Baby formula",
                "1:Flashlight and spare batteries", "1:First aid kit+"), rows);
    }

    @Test
    public void emergencyPlanNamesItsFeeds() {
        Vector<EmergencyPlanData> plan = await(d -> EmergencyPlanParser.parse(d, PUBLIC + "emergency_plan.json"));
        assertEquals(1, plan.size());
        assertEquals(PUBLIC + "checklist.json", plan.get(0).getChecklistFeed());
        assertEquals(PUBLIC + "emergency_info.json", plan.get(0).getEmergencyFeed());
        assertNull(plan.get(0).getMyPlanFormID());
    }

    @Test
    public void controllersReadTheirFeeds() {
        DeviceTestActivity act = Robolectric.buildActivity(DeviceTestActivity.class).setup().get();

        EmergencyInfoFeed info = await(d -> new EmergencyInfoController(act).download(PUBLIC + "emergency_info.json", d));
        assertEquals(3, info.getChecklist().size());
        assertEquals("Safety", info.getChecklist().get(1).getSectionTitle());
        assertNull(info.getChecklist().get(1).getItems().get(2).getDescription());

        NarcanFeed narcan = await(d -> new NarcanController(act).download(PUBLIC + "narcan.json", d));
        assertEquals("narcan-report", narcan.getFormID());
        assertEquals(3, narcan.getButtons().size());
        assertEquals("naloxoneLocations", narcan.getButtons().get(0).getAction());
        assertEquals(0.375, narcan.getHeaderImageRatio(), 0.0001);

        SocialMediaComboFeed social = await(d -> new SocialMediaController(act).download(PUBLIC + "social_media.json", d));
        assertEquals(6, social.getSocialItems().size());
        assertEquals("community", social.getDigestEID());
    }

    @Test
    public void socialMediaDialogListsTheFeedsItems() {
        DeviceTestActivity act = Robolectric.buildActivity(DeviceTestActivity.class).setup().get();
        OCVDialog.currentDialog = null;
        OCVDialog.createSocialMediaDialog(act, new OCVArgs(
                new SerialPair<>("title", "Follow Us"),
                new SerialPair<>("subtypes", new ArrayList<String>()),
                new SerialPair<>("feed", PUBLIC + "social_media.json")));
        MainLooperWait.until(() -> OCVDialog.currentDialog != null, 10_000);
        Dialog dialog = OCVDialog.currentDialog;
        assertTrue(dialog.isShowing());
        assertEquals("Follow Us", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        List<String> texts = new ArrayList<>();
        collectTexts(dialog.findViewById(R.id.dialog_content), texts);
        assertEquals(List.of("Facebook", "Twitter", "YouTube", "Front Desk", "Email Us", "website"), texts);
        assertFalse(texts.isEmpty());
    }

    static void collectTexts(android.view.View v, List<String> texts) {
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), texts);
        }
    }
}
