/*
 * Robolectric tests of the Settings feature, each reaching it from the menu in a new activity.
 * They cover the language and weather dialogs and the preferences they store, and the developer
 * rows unlocked by holding a row. They also cover the legal and info rows that start intents or
 * push pages, the vendor badge links, and whether row titles stay visible while the list scrolls.
 * dialog and tapInDialog work on the latest dialog, so they are only meaningful right after the
 * tap that shows one.
 */
package com.norvario.core.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.stub.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Settings (settings/16): its rows S2-S6, each from the menu's Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SettingsJobsTest {

    static ManifestActivity settings() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "settings");
        return a;
    }

    static Dialog dialog() {
        // Returns the dialog shown most recently, so it reflects the tap just made.
        return ShadowDialog.getLatestDialog();
    }

    static boolean tapInDialog(String text) {
        // Searches only the latest dialog's decor view for the text. The boolean from Phone.tap is
        // passed back, letting a test assert that a choice could or could not be tapped.
        return Phone.tap(dialog().getWindow().getDecorView(), text);
    }

    @Test
    public void aLanguageChoiceTranslatesPages() throws Exception {
        ManifestActivity a = settings();
        Phone.tap(a, "Language");
        // The dialog states the current language. "English" cannot be tapped while it is current,
        // but Spanish can, and the choice is stored under current_language.
        assertTrue(((TextView) dialog().findViewById(R.id.widget_language_desc)).getText().toString().startsWith("Your current language is English."));
        assertFalse(tapInDialog("English"));
        assertTrue(tapInDialog("Spanish"));
        assertEquals("Spanish", a.getPreferences().getString("current_language", null));
        // Pages opened afterwards use the chosen language, so the about page's title appears in
        // Spanish.
        Phone.open(a, "about");
        assertTrue(Phone.texts(a).contains("Acerca del condado"));
    }

    @Test
    public void weatherRowsKeepTheSourceAndUnitsTheWeatherShows() throws Exception {
        ManifestActivity a = Phone.start();
        // a weather widget was shown on a home before
        a.getPreferences().edit().putBoolean("has_weather", true).apply();
        // Settings is opened only after the flag is stored, so the list it builds sees the flag.
        Phone.open(a, "settings");
        Phone.tap(a, "Weather Widget Settings");
        // Each choice writes weather_location: the current-location choice stores true and the
        // county choice stores false. Each getBoolean default is the opposite of the expected
        // value, so a missing key fails the check.
        assertTrue(tapInDialog("Use my current location"));
        assertTrue(a.getPreferences().getBoolean("weather_location", false));
        Phone.tap(a, "Weather Widget Settings");
        assertTrue(tapInDialog("Show Norvario County"));
        assertFalse(a.getPreferences().getBoolean("weather_location", true));
        // the manifest's "us" cycles on to auto, then ca
        Phone.tap(a, "Weather Units - United States");
        // The row's title changes with each tap, so the second tap targets the new Auto title.
        // After two taps the units are Canada's, and the weather screen shows Celsius.
        Phone.tap(a, "Weather Units - Auto");
        assertTrue(Phone.texts(a).contains("Weather Units - Canada"));
        Phone.open(a, "weather");
        assertTrue(((TextView) a.findViewById(R.id.weather_temp)).getText().toString().endsWith("\u00B0C"));
    }

    @Test
    public void holdingFeedbackEightSecondsShowsTheDeveloperRows() throws Exception {
        ManifestActivity a = settings();
        assertFalse(Phone.texts(a).contains("Push Token"));
        // Walks up from the label to its settings_container ancestor, so the touch reaches the
        // whole row.
        View row = Phone.find(a.getWindow().getDecorView(), "Developer Feedback");
        while (row.getId() != R.id.settings_container) row = (View) row.getParent();
        // Only ACTION_DOWN is sent, with no ACTION_UP, and the main looper is then advanced eight
        // seconds. The press therefore counts as a hold long enough to unlock the developer rows.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("You are now a developer! Yay!", ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.texts(a).containsAll(List.of("Last Session Log", "Push Token", "Feature Version Submission")));

        Phone.tap(a, "Last Session Log");
        // The session log contains an entry for this Settings fragment being opened.
        assertTrue(((TextView) a.findViewById(R.id.log_text)).getText().toString().contains("[SettingsFragment opened]"));
        // Back followed by a 500 ms settle returns to Settings before the next row is tapped.
        a.onBackPressed();
        Phone.settle(500);
        Phone.tap(a, "Push Token");
        // The text shared is the push service's current token.
        assertEquals(pushservice.PushService.getInstance().getToken(), Phone.sent(a).getStringExtra(Intent.EXTRA_TEXT));

        // A failed submission shows the error toast and leaves the dialog open. Once the password
        // is changed, a second submission closes it. Each wait allows up to 10_000 ms for the
        // reply.
        Phone.tap(a, "Feature Version Submission");
        Dialog version = dialog();
        ((EditText) version.findViewById(R.id.feature_username)).setText("dev@vendor.example");
        ((EditText) version.findViewById(R.id.feature_password)).setText("guess");
        version.findViewById(R.id.feature_submit).performClick();
        Phone.waitFor(() -> "Error submitting the versioning".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        assertTrue(version.isShowing());
        ((EditText) version.findViewById(R.id.feature_password)).setText("release-2024");
        version.findViewById(R.id.feature_submit).performClick();
        Phone.waitFor(() -> !version.isShowing(), 10_000);

        Phone.tap(a, "Developer Feedback");
        // Sending with no text sets an error on the field instead of sending. With text, the mail
        // goes to FEEDBACK_EMAIL and its body starts with the feedback, a blank line, and then
        // text beginning with "Norvario".
        Phone.tap(a, "Send");
        assertEquals("Please enter your feedback.", a.<EditText>findViewById(R.id.feedback_text).getError().toString());
        a.<EditText>findViewById(R.id.feedback_text).setText("The map is great.");
        Phone.tap(a, "Send");
        Intent mail = Phone.sent(a);
        assertEquals(DevFeedbackFragment.FEEDBACK_EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The map is great.\n\nNorvario"));
    }

    @Test
    public void legalAndInfoRowsOpenTheirPages() throws Exception {
        ManifestActivity a = settings();
        assertTrue(Phone.texts(a).contains("2.3 (23) | 1.0"));
        // Access Controls starts the system app-details screen for this package.
        Phone.tap(a, "Access Controls");
        Intent details = Phone.sent(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.norvario.core", details.getDataString());
        Phone.tap(a, "Share Our App");
        // The shared text ends with the store's details link for this package, and the review row
        // targets the vending package.
        assertTrue(Phone.sent(a).getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.norvario.core"));
        Phone.tap(a, "Review on App Store");
        assertEquals("com.android.vending", Phone.sent(a).getPackage());
        Phone.tap(a, "EULA");
        assertEquals("https://cdn.vendor.example/legal/eula-english.html", Phone.sent(a).getDataString());

        // Licenses opens a dialog titled License Information, and its text is only checked to be
        // longer than 100 characters.
        Phone.tap(a, "Licenses");
        assertTrue(Phone.find(dialog().getWindow().getDecorView(), "License Information") != null);
        assertTrue(((TextView) dialog().findViewById(R.id.license_text)).getText().length() > 100);
        dialog().dismiss();
        // Before Privacy Policy is tapped, its page title is not shown, so the page that opens is
        // what brings it in.
        assertFalse(Phone.texts(a).contains("Norvario Privacy Policy"));
        Phone.tap(a, "Privacy Policy");
        // Privacy Policy opens in a WebviewFragment, while Accessibility Statement opens a
        // PageFragment titled with the same words.
        assertTrue(Phone.top(a) instanceof WebviewFragment);
        a.onBackPressed();
        Phone.settle(500);
        Phone.tap(a, "Accessibility Statement");
        assertTrue(Phone.top(a) instanceof PageFragment);
        assertTrue(Phone.texts(a).contains("Accessibility Statement"));
    }

    @Test
    public void builtByOpensTheVendorSites() throws Exception {
        ManifestActivity a = settings();
        ArrayList<View> found = new ArrayList<>();
        // The badges are found by their content description, so this search uses
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION.
        a.getWindow().getDecorView().findViewsWithText(found, "Built by Sample Badge Studio", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        // A 1500 ms settle lets VerticalsFragment open. The list is then cleared so that get(0) is
        // the Vendor Home badge.
        Phone.settle(1500);
        assertTrue(Phone.top(a) instanceof VerticalsFragment);
        found.clear();
        a.getWindow().getDecorView().findViewsWithText(found, "Vendor Home", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        assertEquals("https://www.vendor-home.example", Phone.sent(a).getDataString());
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void scrolledRowsKeepTheirTitles() throws Exception {
        ManifestActivity a = settings();
        // At 240dp only a few rows fit on screen. The list is scrolled down in 40-pixel steps
        // until it stops, then back up. The adapter position of every row whose settings_title is
        // missing or hidden is recorded, and the Set keeps each position only once however often
        // it is seen.
        RecyclerView list = Phone.top(a).getView().findViewById(R.id.settings_list);
        Set<Integer> untitled = new HashSet<>();
        for (int dy : new int[]{40, -40}) {
            for (;;) {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View title = list.getChildAt(i).findViewById(R.id.settings_title);
                    if (title == null || !title.isShown()) untitled.add(list.getChildAdapterPosition(list.getChildAt(i)));
                }
                // A positive dy asks about scrolling down and a negative one about scrolling up.
                // The break ends one direction and moves on to the other.
                if (!list.canScrollVertically(dy)) break;
                list.scrollBy(0, dy);
            }
        }
        // only the vendor's logo and the app version
        assertEquals(untitled.toString(), 2, untitled.size());
    }
}
