/*
 * Tests how push messages open features, fill the history, subscribe channels and feed the home
 * ticker. Tests without a qualifier use the app's own push resources, and tests marked +mcc999 use
 * the newer push. Before each test the PushService singleton is cleared, and after each one the
 * stub.manifest property is removed and Phone.connect() runs. register() and toggle() subscribe a
 * channel, directly through FCMRegister or through a switch on the channel screen, and tests then
 * look for the channel in PushService's registrations.
 */
package com.norvario.core.features.push_3;

import static com.norvario.core.features.blog.BlogJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_2.FCMRegister;
import com.norvario.core.features.push_2.PushChannelItem;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.stub.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import pushservice.PushService;

/**
 * Issue 12: push taps, history, channels and ticker; push "2.1" is the app's resource, the newer
 * push the test-only qualifier mcc999.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // the start's phone
public class PushJobsTest {
    /**
     * The list and ticker assertions match these texts exactly.
     */
    static final String STORM = "[Emergency Alerts] Severe thunderstorm warning until 9 PM";
    static final String ROAD = "[Road Closures] Main Street closed between 1st and 5th Avenue";

    @Before
    public void newDevice() throws Exception {
        // Sets PushService's private static instance field to null by reflection, so no service
        // object from an earlier test is reused.
        Field f = PushService.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void reset() {
        // Tests that point the stub at manifest_alerts.json set this property, and clearing it
        // keeps that manifest out of later tests.
        System.clearProperty("stub.manifest");
        Phone.connect();
    }

    static void register(ManifestActivity a, String channel) {
        FCMRegister.setRegistered(a, "3", channel, true, null);
        // Polls for up to ten seconds until PushService lists the channel, because the
        // registration does not appear at once.
        Phone.waitFor(() -> PushService.getInstance().getRegistrations().contains(channel), 10_000);
    }

    static void toggle(ManifestActivity a, int row) {
        RecyclerView list = Phone.top(a).findViewById(R.id.push_recycler);
        // Waits until exactly three channel rows are attached, so the row index passed in exists
        // before getChildAt uses it.
        Phone.waitFor(() -> list.getChildCount() == 3, 10_000);
        list.getChildAt(row).findViewById(R.id.push_channel_switch).performClick();
        // Gives the switch's registration a second to settle before callers inspect PushService or
        // the kept list.
        Phone.settle(1000);
    }

    @Test
    public void push21TapOpensTheBlogOrTheHistory() throws Exception {
        ManifestActivity a = Phone.start();
        // Push 2.1 payloads are query strings: a Blog featureType opens the blog list, while an
        // alerts type opens the push history that contains the storm push.
        Phone.push(a, "type=news&featureType=Blog&id=p1&message=The fair opens");
        assertTrue(Phone.top(a) instanceof PaginatedBlogFragment);
        assertEquals("Norvario", Phone.top(a).header);
        shows(a, "County Fair Opens Saturday");
        Phone.push(a, "type=alerts&featureType=alert&id=p1&message=Storm");
        assertEquals("Push Notifications", Phone.top(a).header);
        shows(a, "Push History", STORM);
    }

    @Test
    @Config(qualifiers = "+mcc999")
    public void pushTapRunsItsFeatureOrOpensTheHistoryAtThePush() throws Exception {
        ManifestActivity a = Phone.start();
        register(a, "alerts");
        // The newer payload describes its feature inline, with a type, a title and a page url, and
        // the tap opens that page directly.
        Phone.push(a, "featureObject.type=2&featureObject.title=About&featureObject.url=https://cdn.appvendor.example/apps/demo/public/page_about.json&pushID=p3");
        assertEquals("About", Phone.top(a).header);
        shows(a, "About the County");
        // A payload with only a push id opens that push as a page with the history underneath, so
        // Back returns to the history list.
        Phone.push(a, "pushID=p1");
        shows(a, STORM, "Stay indoors and away from windows.");
        assertTrue(Phone.top(a) instanceof PageFragment);
        a.onBackPressed();
        assertTrue(Phone.top(a) instanceof PushHistoryFragment);
    }

    @Test
    public void alertHistoryListsThePushes() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "alerts");
        assertEquals("Alert History", Phone.top(a).header);
        // With push 2.1, the history lists pushes from all three channels even though this test
        // registers none.
        shows(a, STORM, ROAD, "[Community Events] County fair parking lot is full");
    }

    @Test
    @Config(qualifiers = "+mcc999")
    public void alertHistoryOfTheNewerPushKeepsThisDevicesChannels() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "alerts");
        assertTrue(Phone.top(a) instanceof PushHistoryFragment);
        // The newer history starts empty on a device with no channels, and once roads is
        // registered it lists only the road push.
        shows(a, "There are no alerts to show.");
        register(a, "roads");
        a.onBackPressed();
        Phone.open(a, "alerts");
        shows(a, ROAD);
        assertFalse(Phone.texts(a).contains(STORM));
    }

    @Test
    public void channelSwitchesRegisterTheDeviceAndKeepTheList() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "pushChannels");
        shows(a, "Emergency Alerts", "Road Closures", "Community Events");
        toggle(a, 1);
        assertTrue(PushService.getInstance().getRegistrations().contains("roads"));
        // The list kept under push/channels records the switch change, and this is the list the
        // offline screen shows below.
        assertTrue(((ArrayList<PushChannelItem>) a.transactionCoordinator.load("push", "channels")).get(1).isRegistered());
        // off line, Settings' notification row shows the kept list; a switch can't change
        Phone.online(false);
        Phone.open(a, "settings");
        Phone.tap(a, "Notification Settings");
        assertTrue(Phone.top(a) instanceof PushFragment);
        shows(a, "Road Closures", "You are viewing cached content.");
        // Off line the switch fails with a toast, and the alerts channel stays unregistered.
        toggle(a, 0);
        assertEquals("Your notification settings could not be changed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(PushService.getInstance().getRegistrations().contains("alerts"));
    }

    @Test
    @Config(qualifiers = "+mcc999")
    public void notificationSettingsOfTheNewerPush() throws Exception {
        ManifestActivity a = Phone.start();
        // Turning on the developer preference makes the Verify Push Registration and Push Token
        // rows used below reachable.
        a.getPreferences().edit().putBoolean("developer", true).commit();
        Phone.open(a, "settings");
        Phone.tap(a, "Notification Settings");
        // The newer push edits channels in a dialog, and Save starts the registration that the
        // wait below checks.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Phone.find(dialog, "Road Closures").performClick();
        Phone.find(dialog, "Save").performClick();
        Phone.waitFor(() -> PushService.getInstance().getRegistrations().contains("roads"), 10_000);
        Phone.tap(a, "Verify Push Registration");
        assertEquals("Your push registration is working properly.", ShadowToast.getTextOfLatestToast());
        // Removing the only registration makes the next verification fail.
        PushService.getInstance().unregister("roads");
        Phone.tap(a, "Verify Push Registration");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your registration could not be verified"));
        Phone.tap(a, "Push Token");
        // No token exists before a push arrives; after one arrives, the shared token equals
        // PushService's token.
        assertEquals("No push token found!", shared(a));
        Phone.push(a, "pushID=p9");
        a.onBackPressed();
        Phone.settle(600);
        Phone.tap(a, "Push Token");
        assertEquals(PushService.getInstance().getToken(), shared(a));
    }

    static String shared(ManifestActivity a) {
        // Reads the text of the share intent wrapped inside the chooser that the last tap started.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void tickerShowsTheNewestAlertOfTheRegisteredChannelsWithinItsHours() throws Exception {
        System.setProperty("stub.manifest", "manifest_alerts.json");
        ManifestActivity a = Phone.start();
        assertEquals("No alerts right now.", a.<TextView>findViewById(R.id.ticker_text).getText().toString());
        Phone.open(a, "pushChannels");
        toggle(a, 2); // its only push is two days old
        // A fresh start reads the ticker again, and channel choices made in an earlier activity
        // still apply to it.
        assertEquals("No alerts right now.", Phone.start().<TextView>findViewById(R.id.ticker_text).getText().toString());
        ManifestActivity b = Phone.start();
        Phone.open(b, "pushChannels");
        toggle(b, 0);
        ManifestActivity c = Phone.start();
        TextView ticker = c.findViewById(R.id.ticker_text);
        // With the alerts channel on, the newest alert within the ticker's hours is the storm
        // text, shown in white, and tapping it opens Alert History.
        Phone.waitFor(() -> ticker.getText().toString().equals(STORM), 10_000);
        assertEquals(Color.WHITE, ticker.getCurrentTextColor());
        Phone.tap(c, STORM);
        assertEquals("Alert History", Phone.top(c).header);
    }

    @Test
    @Config(qualifiers = "+mcc999")
    public void tickerOfTheNewerPushShowsThisDevicesNewestAlert() throws Exception {
        System.setProperty("stub.manifest", "manifest_alerts.json");
        register(Phone.start(), "roads");
        TextView ticker = Phone.start().findViewById(R.id.ticker_text);
        // With the newer push, registering roads makes the road alert the ticker text on the next
        // start.
        Phone.waitFor(() -> ticker.getText().toString().equals(ROAD), 10_000);
    }
}
