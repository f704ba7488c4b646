/*
 * Robolectric tests that drive the app from its home through menu actions, feature popups, PIN and
 * preview entry, the launch popup and the caller hooks. Each test checks the fragment left on top,
 * the intent started, or the texts of the topmost dialog. Every test starts the activity through
 * home(...) from HomeScreenTest and reads dialogs through its dialog() helper. Tests that need a
 * different sample manifest set the "stub.manifest" system property before starting, and reset
 * clears it afterwards. Several tests share the singletons ManifestActionRunner.getInstance,
 * ManifestBuilder.getInstance and the static OCVDialog.currentDialog.
 */
package com.norvario.core.home;

import static com.norvario.core.home.HomeScreenTest.dialog;
import static com.norvario.core.home.HomeScreenTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.notes.NotesFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.manifest.ManifestTabFragment;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.models.Extension;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.Submenu;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.stub.Phone;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;
import com.norvario.core.widget.ListBar;
import com.norvario.core.widget.Slider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The menu's actions (A1-A10), feature popups and PINs (M18, M19), the launch popup (E7) and the caller hooks (C1). */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {

    @After
    public void reset() {
        // The property is global to the JVM, so clearing it keeps one test's manifest choice from
        // reaching the next test.
        System.clearProperty("stub.manifest");
    }

    static Intent started(ManifestActivity a) {
        // Robolectric queues the intents the activity starts, and this takes the next unread one,
        // so each call consumes one intent and the calls must follow the order the intents were
        // started.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void launchPopupOpensItsLinksAndGoesOnceAccepted() throws Exception {
        // Set before home(null) so that the start reads this manifest, which is the one with the
        // launch popup.
        System.setProperty("stub.manifest", "manifest_home.json");
        ManifestActivity a = home(null);
        assertTrue(Phone.texts(dialog()).containsAll(List.of("Welcome to Norvario County", "View Privacy Policy", "View EULA", "About the County", "I Accept")));
        // The popup lists only the links this manifest enables for it, so this entry must be
        // absent.
        assertFalse(Phone.texts(dialog()).contains("View PII"));
        assertTrue(Phone.tap(dialog(), "View Privacy Policy"));
        assertTrue(Phone.top(a) instanceof WebviewFragment);
        // Opening a link is not acceptance, so a fresh start must show the popup again.
        home(null);
        assertTrue(Phone.texts(dialog()).contains("Welcome to Norvario County"));
        assertTrue(Phone.tap(dialog(), "I Accept"));
        // Once "I Accept" is tapped the choice outlives the activity, so the next start shows no
        // dialog at all.
        home(null);
        assertNull(dialog());
    }

    @Test
    public void featurePopupComesBeforeItsSubmenu() throws Exception {
        ManifestActivity a = home("more");
        // The exact list proves the feature's popup is the first dialog shown, before any submenu
        // text, and gives its order top to bottom.
        assertEquals(List.of("Before you start", "These links open county pages in the app.", "Email: info@norvario-county.example", "County Website", "About the County"), Phone.texts(dialog()));
        assertTrue(Phone.tap(dialog(), "Email: info@norvario-county.example"));
        assertEquals("mailto:info@norvario-county.example", started(a).getDataString());
        // Only after this popup is dismissed does the submenu follow, and the half-second settle
        // gives it time to show.
        OCVDialog.currentDialog.dismiss();
        Phone.settle(500);
        assertTrue(Phone.texts(dialog()).containsAll(List.of("More", "More from the county", "County Website")));
        assertTrue(Phone.tap(dialog(), "Settings"));
        assertTrue(Phone.top(a) instanceof SettingsFragment);
    }

    @Test
    public void bottomAndFullScreenSubmenus() throws Exception {
        ManifestActivity a = home("quickLinks");
        assertTrue(Phone.texts(dialog()).containsAll(List.of("Quick Links", "The county's most used services", "County Map")));
        assertTrue(Phone.tap(dialog(), "Settings"));
        assertTrue(Phone.top(a) instanceof SettingsFragment);
        // Tapping a submenu entry must also close the submenu's dialog, not just open the feature
        // behind it.
        assertFalse(OCVDialog.currentDialog.isShowing());
        Phone.open(a, "allServices");
        // The full-screen submenu also opens behind a popup, which is dismissed first in the same
        // way.
        OCVDialog.currentDialog.dismiss();
        Phone.settle(500);
        assertTrue(Phone.texts(dialog()).containsAll(List.of("All Services", "County Website")));
        // The text view sits inside a ListBar, so the loop climbs parents until it reaches the bar
        // that owns the indicator.
        View bar = Phone.find(dialog(), "County Website");
        while (!(bar instanceof ListBar)) bar = (View) bar.getParent();
        assertEquals(View.GONE, bar.findViewById(R.id.list_item_indicator).getVisibility());
    }

    @Test
    public void submenusTakeTheirBackgroundColourIfTheyHaveOne() throws Exception {
        ManifestActivity a = home(null);
        Manifest m = a.getManifest();
        LinearLayout more = new LinearLayout(a), plain = new LinearLayout(a);
        // Builds both submenus straight into bare layouts through the runner, with no dialog, so
        // only the background logic is tested.
        ManifestActionRunner.getInstance(a).buildSubmenu(more, m, m.getSubmenus().get("more"), false);
        // This submenu has a text colour but no background colour, so buildSubmenu must leave the
        // layout's background unset.
        ManifestActionRunner.getInstance(a).buildSubmenu(plain, m, new Submenu(new JSONObject("{\"items\": [\"about\"], \"textHex\": \"#1A3A5C\"}")), false);
        assertEquals(Color.WHITE, ((ColorDrawable) more.getBackground()).getColor());
        assertNull(plain.getBackground());
    }

    @Test
    public void pushSettingsShowTheirSubmenu() throws Exception {
        home("alertSettings");
        assertTrue(Phone.texts(dialog()).containsAll(List.of("Alert Settings", "Quick Links", "Weather")));
    }

    /**
     * The qualifier makes Robolectric run with mobile country code 999, and under it the same
     * action must show the newer notification wizard instead of the submenu.
     */
    @Test
    @Config(qualifiers = "+mcc999")
    public void pushSettingsOfTheNewerPushShowTheWizard() throws Exception {
        home("alertSettings");
        // The wizard appears after the action returns, so the test waits for its title instead of
        // asserting at once.
        Phone.waitFor(() -> dialog() != null && Phone.texts(dialog()).contains("Notification Settings"), 10_000);
        assertTrue(Phone.texts(dialog()).containsAll(List.of("Road Closures", "Save")));
    }

    @Test
    public void sliderDialogShowsTheFeedsImages() throws Exception {
        home("slides");
        // The slider is the first child of the dialog's content area, and its pager holds one page
        // per feed image, three here.
        Slider slider = (Slider) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getChildAt(0);
        assertEquals(3, ((ViewPager) slider.findViewById(R.id.slider_pager)).getAdapter().getCount());
    }

    @Test
    public void digestPopupListsTheDigest() throws Exception {
        home("digestPopup");
        assertTrue(Phone.texts(dialog()).containsAll(List.of("Events Digest", "County fair opens")));
    }

    @Test
    public void shareExternalAppAndExternalLinkLeaveTheApp() throws Exception {
        ManifestActivity a = home("share");
        // The share goes through a chooser, and Intent.createChooser keeps the real send intent in
        // EXTRA_INTENT, so its text is read there.
        Intent share = started(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out Norvario: "));
        Phone.open(a, "transitApp");
        // An external-app feature opens a market link for the app's package.
        assertEquals("market://details?id=com.norvario.transit", started(a).getDataString());
        Phone.open(a, "taxes");
        assertEquals("https://www.norvario-county.example/taxes", started(a).getDataString());
        // Leaving the app must not push any fragment, so the home manifest stays on top.
        assertTrue(Phone.top(a) instanceof ManifestFragment);
    }

    @Test
    public void previewOpensOnlyAnOpenPreviewWithItsPin() throws Exception {
        ManifestActivity a = home("preview");
        // Kept so the end of the test can check the entry dialog closed once a valid preview
        // opened.
        Dialog entry = OCVDialog.currentDialog;
        EditText id = ShadowDialog.getLatestDialog().findViewById(R.id.preview_id);
        EditText pass = ShadowDialog.getLatestDialog().findViewById(R.id.preview_pass);
        id.setText("spring-refresh");
        pass.setText("1111");
        assertTrue(Phone.tap(dialog(), "Submit"));
        // A wrong PIN for an existing ID gives the same toast as an unknown ID.
        assertEquals("Invalid ID or password.", ShadowToast.getTextOfLatestToast());
        id.setText("winter-edition");
        pass.setText("1357");
        assertTrue(Phone.tap(dialog(), "Submit"));
        // A correct PIN for an ended preview shows its own message instead of opening it, and "OK"
        // returns to the entry dialog.
        assertTrue(Phone.texts(dialog()).contains("The winter edition preview has ended."));
        assertTrue(Phone.tap(dialog(), "OK"));
        id.setText("spring-refresh");
        pass.setText("2468");
        assertTrue(Phone.tap(dialog(), "Submit"));
        // Only the open preview with its right PIN loads, and its manifest content appears after
        // the load completes.
        Phone.waitFor(() -> Phone.texts(a).contains("Parks & Trails"), 10_000);
        assertEquals("Preview", Phone.top(a).header);
        assertFalse(entry.isShowing());
    }

    @Test
    public void tabActionSwitchesTabsAndTheLeftKeyRunsItsFeature() throws Exception {
        System.setProperty("stub.manifest", "manifest_tabs.json");
        ManifestActivity a = home(null);
        assertTrue(Phone.tap(a, "Latest News"));
        // The tab action selects the second tab, index 1, of the tab fragment's pager.
        assertEquals(1, ((ManifestTabFragment) Phone.top(a)).getTabBarLayout().pager.getCurrentItem());
        // On this manifest the toolbar's left key runs a feature, notes here, instead of opening a
        // menu.
        HomeScreenTest.click(ManifestBuilder.getInstance().get("toolbar").findViewById(R.id.foobar_left_icon));
        assertTrue(Phone.top(a) instanceof NotesFragment);
    }

    @Test
    public void socialDialogListsTheFeed() throws Exception {
        ManifestActivity a = home("socialDialog");
        assertTrue(Phone.texts(dialog()).containsAll(List.of("Social Media", "Facebook", "Email Us")));
        assertTrue(Phone.tap(dialog(), "Email Us"));
        // Only the mailto scheme is checked, since the address comes from the feed.
        assertTrue(started(a).getDataString().startsWith("mailto:"));
    }

    @Test
    public void pinProtectedFeatureOpensOnlyWithItsPin() throws Exception {
        ManifestActivity a = home("staffNotes");
        EditText pin = ShadowDialog.getLatestDialog().findViewById(R.id.pin_input);
        pin.setText("0000");
        assertTrue(Phone.tap(dialog(), "Submit"));
        // A wrong PIN sets an error on the field and leaves the feature closed.
        assertEquals("Incorrect PIN", pin.getError().toString());
        assertFalse(Phone.top(a) instanceof NotesFragment);
        pin.setText("1234");
        assertTrue(Phone.tap(dialog(), "Submit"));
        assertTrue(Phone.top(a) instanceof NotesFragment);
    }

    @Test
    public void tapsWithinHalfASecondAreDropped() throws Exception {
        ManifestActivity a = home(null);
        Manifest m = a.getManifest();
        ManifestActionRunner runner = ManifestActionRunner.getInstance(a);
        // The second run follows within half a second of the first, so it is dropped and notes
        // stays on top after 600 ms.
        runner.runFeature(m, m.getFeatures().get("notes"), null);
        runner.runFeature(m, m.getFeatures().get("about"), null);
        Phone.settle(600);
        assertTrue(Phone.top(a) instanceof NotesFragment);
        // By now more than half a second has passed since the last accepted run, so this one opens
        // the page.
        runner.runFeature(m, m.getFeatures().get("about"), null);
        Phone.settle(500);
        assertTrue(Phone.top(a) instanceof PageFragment);
    }

    @Test
    public void extensionsRunAheadOfTheBuiltIns() throws Exception {
        ManifestActivity a = home(null);
        List<FeatureObject> ran = new ArrayList<>();
        // An extension for type "53" receives the feature before the built-in handling and takes
        // its place, so the home fragment is never replaced.
        ManifestActionRunner.getInstance(a).addExtension(new Extension("53", new ValueDelegate<FeatureObject>() {
            @Override
            public void execute(FeatureObject value) {
                ran.add(value);
            }

            @Override
            public void execute() {
            }
        }));
        BaseFragment home = Phone.top(a);
        Phone.open(a, "homeBanners");
        assertEquals("Banner Home", ran.get(0).getTitle());
        assertTrue(Phone.top(a) == home);
        // A builder extension keyed "label" gets the container and the manifest, and adds its own
        // text instead of the built-in label.
        ManifestBuilder.getInstance().addExtension(new com.norvario.core.manifest.models.Extension("label", new ReturnDelegate<Pair<ViewGroup, Manifest>>() {
            @Override
            public void receive(Pair<ViewGroup, Manifest> value) {
                TextView text = new TextView(a);
                text.setText(value.second.getTitle() + " notice");
                value.first.addView(text);
            }

            @Override
            public void error(String error) {
            }
        }));
        // The fragment is rebuilt by hand because the extension was added after the home was
        // already laid out, and only a new build consults it.
        a.fragmentCoordinator.newFragment(ManifestActionRunner.getInstance(a).getFragmentFromFeature(a.getManifest().getFeatures().get("homeBanners"), a.getManifest(), true));
        Phone.settle(1500);
        assertTrue(Phone.texts(a).contains("Banner Home notice"));
        // The built-in label text must be absent, which shows the extension replaced it and did
        // not add to it.
        assertFalse(Phone.texts(a).contains("Open daily from dawn to dusk"));
    }
}
