package com.norvario.core.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.norvario.core.MainLooperWait;
import com.norvario.core.models.ConferenceBoothFeed;
import com.norvario.core.models.GalleryFeed;
import com.norvario.core.models.Reminder;
import com.norvario.core.models.SliderFeed;
import com.norvario.core.parsers.ConferenceBoothController;
import com.norvario.core.parsers.Controller;
import com.norvario.core.parsers.GalleryController;
import com.norvario.core.parsers.ReminderController;
import com.norvario.core.parsers.SliderController;
import com.norvario.core.stub.StubServer;
import com.norvario.core.transactions.ReturnDelegate;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The area's feed controllers read the served feeds, and the stand-in's PIN check and feature
 * version endpoints check what they are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFeedsTest {
    static final String PUBLIC = "https://cdn.appvendor.example/apps/demo/public/";

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    static <T> T download(Controller<T> controller, String feed) {
        final Object[] result = new Object[1];
        controller.download(feed, new ReturnDelegate<T>() {
            @Override
            public void receive(T value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = error;
            }
        });
        MainLooperWait.until(() -> result[0] != null, 10_000);
        return (T) result[0];
    }

    static String post(SettingsHost host, String url, Pair<String, String>... fields) {
        final String[] result = new String[1];
        host.apiCoordinator.POST(url, "", new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = "error " + error;
            }
        }, fields);
        MainLooperWait.until(() -> result[0] != null, 10_000);
        return result[0];
    }

    @Test
    public void controllersReadTheServedFeeds() {
        SettingsHost host = SettingsHost.start();
        GalleryFeed gallery = download(new GalleryController(host), PUBLIC + "gallery.json");
        assertEquals(6, gallery.getEntries().size());
        assertEquals("Summer Safety Fair", gallery.getEntries().get(0).getTitle());
        assertEquals("Load Error", gallery.getEntries().get(4).getTitle());

        Reminder template = download(new ReminderController(host), PUBLIC + "reminders.json");
        assertEquals("Medication Reminder", template.getTitle());
        assertEquals(5, template.getLayout().size());
        assertFalse(template.getCustomItems().containsKey("pharmacy"));
        assertEquals(4, template.getCustomItems().get("frequency").getChoices().size());
        assertTrue(template.getCustomItems().get("notes").getOptional());

        ConferenceBoothFeed booths = download(new ConferenceBoothController(host), PUBLIC + "booths.json");
        assertEquals(4, booths.getBooths().size());
        assertEquals("BOOTH-FM-02", booths.getBooths().get(1).getBarcode());
        assertNull(booths.getBooths().get(3).getBarcode());
        assertFalse(booths.getBooths().get(0).getVisited());
        assertEquals(5, booths.getProfileFields().size());
        assertTrue(booths.getProfileFields().get(1).getRequired());

        SliderFeed slider = download(new SliderController(host), PUBLIC + "slider.json");
        assertEquals(3, slider.getData().size());
    }

    @Test
    public void pinCheckVerifiesOnlyTheRightPin() {
        SettingsHost host = SettingsHost.start();
        String check = "https://api.pinservice.example/apps/pin/check/";
        assertEquals("PIN verified", post(host, check + "4321/app-login"));
        assertEquals("PIN not verified", post(host, check + "1234/app-login"));
        assertEquals("PIN not verified", post(host, check + "4321/no-such-pin"));
    }

    @Test
    public void featureVersionSubmissionChecksTheDeveloper() throws Exception {
        SettingsHost host = SettingsHost.start();
        String url = "https://api.vendor.example/apps/feature/version";
        Pair<String, String> parse = new Pair<>("parseFeed", "45"), version = new Pair<>("version", "2.3"), os = new Pair<>("os", "android");
        String saved = post(host, url, new Pair<>("email", "dev@vendor.example"), new Pair<>("pass", "release-2024"), parse, version, os);
        assertEquals(200, new JSONObject(saved).getInt("status"));
        String refused = post(host, url, new Pair<>("email", "dev@vendor.example"), new Pair<>("pass", "guess"), parse, version, os);
        assertEquals(401, new JSONObject(refused).getInt("status"));
        assertFalse(refused.contains("200"));
        String incomplete = post(host, url, new Pair<>("email", "qa@vendor.example"), new Pair<>("pass", "qa-check-77"), parse, os);
        assertEquals(400, new JSONObject(incomplete).getInt("status"));
    }
}
