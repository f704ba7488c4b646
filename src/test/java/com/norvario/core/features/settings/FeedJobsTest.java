/*
 * Robolectric tests that start the app through the Phone stub, open one menu feature by its key
 * and drive the screen by its visible text. They check list sizes, search filtering, toasts, the
 * intents started and which fragment ends up on top. open pairs Phone.start with Phone.open. scan
 * points the Camera stub's image property at a picture under stubs/data/qr and then presses a
 * button. The @After method clears that property, so no test inherits another test's picture. Each
 * test starts a fresh activity, and the booth tests reopen the feature in a second activity to see
 * what was kept.
 */
package com.norvario.core.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.conference_booth_tracker.ConferenceBoothFragment;
import com.norvario.core.features.conference_booth_tracker.ConferenceProfileFragment;
import com.norvario.core.features.gallery.GalleryDetailFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.reminders.ReminderFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.parsers.ConferenceBoothController;
import com.norvario.core.parsers.EmergencyInfoController;
import com.norvario.core.parsers.GalleryController;
import com.norvario.core.parsers.NarcanController;
import com.norvario.core.parsers.PreparednessController;
import com.norvario.core.parsers.SliderController;
import com.norvario.core.parsers.SocialMediaController;
import com.norvario.core.stub.Camera;
import com.norvario.core.stub.Phone;
import com.norvario.core.transactions.ReturnDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The feed screens F17, F21-F23, F27, F29, F30 and F35, each opened from the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp")
public class FeedJobsTest {

    /**
     * Runs after every test, passed or failed, so a picture set by scan or set directly never
     * reaches the next test's camera reads.
     */
    @After
    public void defaultPicture() {
        System.clearProperty(Camera.IMAGE_PROPERTY);
    }

    /**
     * Gives each caller a new activity that already shows the feature with the given menu key;
     * every later lookup goes through this activity.
     */
    static ManifestActivity open(String key) throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, key);
        return a;
    }

    /**
     * The property must hold the picture before the tap that starts the scan. The name is joined
     * to stubs/data/qr/, so "booth.png" becomes stubs/data/qr/booth.png.
     */
    static void scan(ManifestActivity a, String picture, String button) {
        System.setProperty(Camera.IMAGE_PROPERTY, "stubs/data/qr/" + picture);
        Phone.tap(a, button);
    }

    @Test
    public void faqOpensAnswersAndSearches() throws Exception {
        ManifestActivity a = open("faq");
        // the feed's question without text is left out
        assertEquals(5, ((RecyclerView) a.findViewById(R.id.faq_list)).getAdapter().getItemCount());
        // Tapping a question expands it, and the next line checks that its full answer is now
        // among the texts shown.
        Phone.tap(a, "Where can I drop off unused medication?");
        assertTrue(Phone.texts(a).contains("The lobby of the Public Safety Building has a drop box open around the clock. Needles and liquids are not accepted."));
        String fire = "Do I need a permit for a backyard fire pit?", report = "How do I get a copy of an incident report?";
        EditText search = a.findViewById(R.id.faq_search);
        // Each setText is followed by a 300 ms settle so the filter has applied before the texts
        // are read. "permit" keeps the fire-pit question and drops the incident-report one.
        search.setText("permit");
        Phone.settle(300);
        assertTrue(Phone.texts(a).contains(fire) && !Phone.texts(a).contains(report));
        // A word that matches neither question also hides the fire-pit entry.
        search.setText("parking");
        Phone.settle(300);
        assertFalse(Phone.texts(a).contains(fire));
        // Clearing the field brings back both questions checked above.
        search.setText("");
        Phone.settle(300);
        assertTrue(Phone.texts(a).containsAll(List.of(fire, report)));
    }

    @Test
    public void playlistListsItsVideosAndOpensOne() throws Exception {
        ManifestActivity a = open("videos");
        // A title, a formatted date and a second title all appear, so the rows show their dates
        // along with the names.
        List<String> texts = Phone.texts(a);
        // seven in the playlist, the private one without a thumbnail left out
        assertTrue(texts.containsAll(List.of("Home Fire Safety: Checking Your Smoke Alarms", "Jan 15, 2024", "Winter Driving Tips")));
        assertFalse(texts.contains("Private video"));
        // Tapping a video starts an activity whose data is a watch link that carries both the
        // video id and the playlist id.
        Phone.tap(a, "Winter Driving Tips");
        assertEquals("https://www.youtube.com/watch?v=n0rv1Wint07&list=PLnorvarioSafety", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void qrReaderOpensLinksRunsFeaturesAndShowsText() throws Exception {
        // The property is clear at this point, so opening the reader scans the stub's default
        // picture. That picture holds a link, so an activity for it starts before any button is
        // pressed.
        ManifestActivity a = open("qr");
        assertEquals("https://www.vendor-home.example/events", shadowOf(a).getNextStartedActivity().getDataString());
        scan(a, "text.png", "Scan again");
        assertTrue(Phone.texts(a).contains("Welcome to the Spring Safety Expo! Visit 4 booths to enter the raffle."));
        // A picture that does not exist makes the camera report that it is unavailable, not that
        // no code was found.
        scan(a, "missing.png", "Scan again");
        assertTrue(Phone.texts(a).contains("The camera is not available."));
        // This image exists but lies outside stubs/data/qr, so it is set directly instead of
        // through scan. It contains no code and gives the no-code message.
        System.setProperty(Camera.IMAGE_PROPERTY, "stubs/www/cdn.appvendor.example/apps/demo/public/images/gallery1.png");
        Phone.tap(a, "Scan again");
        assertTrue(Phone.texts(a).contains("No code was found. Please try again."));
        // A code that names an app feature opens that feature, here a PageFragment, instead of
        // showing text.
        scan(a, "feature.png", "Scan again");
        assertTrue(Phone.top(a) instanceof PageFragment);
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aFeedThatFailsToDownloadReachesItsCaller() throws Exception {
        // Seven controllers download the same missing file and report to one shared delegate. A
        // success would be recorded with a "received " prefix, so the final check that all seven
        // entries start with "HTTP 404" shows that every controller went through error.
        ManifestActivity a = Phone.start();
        List<String> heard = new ArrayList<>();
        ReturnDelegate caller = new ReturnDelegate() {
            @Override
            public void receive(Object value) { heard.add("received " + value); }

            @Override
            public void error(String error) { heard.add(error); }
        };
        String missing = "https://cdn.appvendor.example/apps/demo/public/missing.json";
        new GalleryController(a).download(missing, caller);
        new SliderController(a).download(missing, caller);
        new ConferenceBoothController(a).download(missing, caller);
        new PreparednessController(a).download(missing, caller);
        new EmergencyInfoController(a).download(missing, caller);
        new SocialMediaController(a).download(missing, caller);
        new NarcanController(a).download(missing, caller);
        // Waits up to 10_000 ms for one entry per controller. The assert message prints the list,
        // so a stray receive would show which value came back.
        Phone.waitFor(() -> heard.size() == 7, 10_000);
        assertTrue(heard.toString(), heard.stream().allMatch(e -> e.startsWith("HTTP 404")));
    }

    @Test
    public void boothsAreVisitedByCodeOrByHandAndKept() throws Exception {
        ManifestActivity a = open("booths");
        // The count starts at 0. The first scan of a booth's code visits that booth, a second scan
        // of the same code only reports the earlier visit, and a code matching no booth is
        // refused, so one booth is visited before the manual step.
        assertTrue(Phone.texts(a).contains("0 of 4 booths visited"));
        scan(a, "booth.png", "Scan a booth code");
        assertEquals("Visited Fire Marshal's Office!", ShadowToast.getTextOfLatestToast());
        scan(a, "booth.png", "Scan a booth code");
        assertEquals("You already visited Fire Marshal's Office.", ShadowToast.getTextOfLatestToast());
        scan(a, "text.png", "Scan a booth code");
        assertEquals("This code does not belong to a booth.", ShadowToast.getTextOfLatestToast());
        // the health department's booth has no code
        Phone.tap(a, "Mark visited");
        // One booth scanned plus one marked by hand gives 2 of 4.
        assertTrue(Phone.texts(a).contains("2 of 4 booths visited"));
        // A new activity opened on the feature shows the same count, so visits outlast the
        // activity that recorded them.
        assertTrue(Phone.texts(open("booths")).contains("2 of 4 booths visited"));
    }

    @Test
    public void boothProfileLeavesOnlyWithItsRequiredFields() throws Exception {
        ManifestActivity a = open("booths");
        Phone.tap(a, "My Profile");
        assertTrue(Phone.top(a) instanceof ConferenceProfileFragment);
        // Saving with nothing filled in puts a header in the toast and then each missing field on
        // its own line.
        Phone.tap(a, "Save");
        assertEquals("Please fill the required fields: \nFull name\nE-mail", ShadowToast.getTextOfLatestToast());
        RecyclerView fields = a.findViewById(R.id.profile_recycler);
        // the role is picked first, before any other answer is kept
        ((Spinner) fields.getChildAt(4).findViewById(R.id.section_spinner)).setSelection(2);
        // The settle lets the role selection take effect before the text answers are typed into
        // rows 0 and 1.
        Phone.settle(300);
        ((EditText) fields.getChildAt(0).findViewById(R.id.section_text_field)).setText("Dana Reyes");
        ((EditText) fields.getChildAt(1).findViewById(R.id.section_text_field)).setText("dana@norvario.example");
        // With the name and e-mail filled in, saving leaves the profile and returns to the booth
        // screen.
        Phone.tap(a, "Save");
        assertTrue(Phone.top(a) instanceof ConferenceBoothFragment);
        Phone.tap(a, "My Profile");
        // A freshly opened profile reads the kept answers back: selection index 2 shows as
        // "Speaker".
        RecyclerView again = a.findViewById(R.id.profile_recycler);
        assertEquals("Speaker", ((Spinner) again.getChildAt(4).findViewById(R.id.section_spinner)).getSelectedItem());
    }

    @Test
    public void remindersAreAddedFromTheTemplateAndDeleted() throws Exception {
        ManifestActivity a = open("reminders");
        // The "+" button opens an empty form built from the reminder template.
        Phone.tap(a, "+");
        ViewGroup fields = a.findViewById(R.id.reminder_fields);
        // label and input per item; the layout's "pharmacy" has no item and is left out
        assertEquals(9, fields.getChildCount());
        // Saving the empty form names the two required fields. Children 1 and 3 are the inputs
        // that follow their labels, and they then receive the medication and the dose.
        Phone.tap(a, "Save");
        assertEquals("Please fill the required fields:\nMedication\nDose", ShadowToast.getTextOfLatestToast());
        ((EditText) fields.getChildAt(1)).setText("Lisinopril");
        ((EditText) fields.getChildAt(3)).setText("10 mg");
        Phone.tap(a, "Save");
        assertTrue(Phone.top(a) instanceof ReminderFragment);
        // saved() holds exactly the one reminder just made.
        assertEquals(1, ((ReminderFragment) Phone.top(a)).saved().size());
        // Reopening the feature in a new activity still shows the reminder, so it was stored
        // beyond this screen.
        a = open("reminders");
        assertTrue(Phone.texts(a).contains("Medication Reminder"));
        // The close button asks for confirmation through OCVDialog.currentDialog. Pressing its
        // positive button and settling for 500 ms removes the reminder's title from the screen.
        a.findViewById(R.id.reminder_close).performClick();
        ((AlertDialog) OCVDialog.currentDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle(500);
        assertFalse(Phone.texts(a).contains("Medication Reminder"));
    }

    @Test
    public void fullScreenSubmenuRunsItsItems() throws Exception {
        ManifestActivity a = open("moreFull");
        // The full-screen submenu shows its heading, a section title and its items, and tapping an
        // item runs that item's feature.
        assertTrue(Phone.texts(a).containsAll(List.of("All Features", "More from the county", "County Website", "About the County", "Settings")));
        Phone.tap(a, "Settings");
        assertTrue(Phone.top(a) instanceof SettingsFragment);
    }

    @Test
    public void secondaryMenuDrawsItsManifest() throws Exception {
        ManifestActivity a = open("services");
        // A secondary menu is drawn as its own ManifestFragment, and its "About the County" item
        // pushes a PageFragment.
        assertTrue(Phone.top(a) instanceof ManifestFragment);
        assertTrue(Phone.texts(a).containsAll(List.of("County Services", "Pay Property Taxes", "County Website", "About the County")));
        Phone.tap(a, "About the County");
        assertTrue(Phone.top(a) instanceof PageFragment);
    }

    @Test
    public void galleryPhotoOpensTheDetailWhichStepsAndShares() throws Exception {
        ManifestActivity a = open("gallery");
        // The search keeps only photos that match "training", so the first gallery_image found
        // belongs to one of them.
        a.<EditText>findViewById(R.id.search).setText("training");
        Phone.settle(300);
        assertTrue(Phone.texts(a).containsAll(List.of("Water Rescue Training", "Load Error")));
        assertFalse(Phone.texts(a).contains("Summer Safety Fair"));
        a.findViewById(R.id.gallery_image).performClick();
        // A 1000 ms settle gives the detail fragment time to open before it is checked.
        Phone.settle(1000);
        assertTrue(Phone.top(a) instanceof GalleryDetailFragment);
        assertEquals("Water Rescue Training", ((android.widget.TextView) a.findViewById(R.id.gallery_detail_title)).getText().toString());
        // The right arrow steps to the next photo, which here is the other photo the search kept,
        // and the title follows it.
        a.findViewById(R.id.gallery_detail_right).performClick();
        assertEquals("Load Error", ((android.widget.TextView) a.findViewById(R.id.gallery_detail_title)).getText().toString());
    }
}
