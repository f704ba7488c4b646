/*
 * Runs the notes, goals, checklist, asset tracker and CPR screens in Robolectric through the Phone
 * helpers, checking both what the user sees and what is stored. Each test starts the app with
 * Phone.start, opens a feature by key and drives dialogs and views with taps, typed text and
 * synthetic swipes. It then asserts on the visible texts, cached vectors, shared intents or files
 * on disk. Several tests start the app a second time, or restart it after a pause, to check that
 * data written earlier is read back.
 */
package com.norvario.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.goals.Goal;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.stub.Phone;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipFile;

/** Issue 15: notes, goals, checklist, asset tracker and CPR guide, kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {

    /**
     * Sets the text directly on the EditText; the cast throws if the id belongs to another type of
     * view.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The user leaves the app (it pauses), its process ends and it starts again. */
    static ManifestActivity restart(ManifestActivity act) throws Exception {
        // Calls onPause on the old activity before starting a new one, so whatever the app saves
        // on pause is in place when the new instance reads it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(act);
        return Phone.start();
    }

    static void has(Activity act, String... texts) {
        List<String> shown = Phone.texts(act);
        // The failure message lists every visible text, so a failure shows what was actually on
        // screen; order is not checked.
        assertTrue(shown.toString(), shown.containsAll(List.of(texts)));
    }

    static void dialogHas(String... texts) {
        // Each missing text fails with that text as the message.
        for (String text : texts) assertNotNull(text, Phone.find(Phone.dialog(), text));
    }

    static void save() {
        Phone.dialog().findViewById(R.id.dialog_save).performClick();
        Phone.settle(500);
    }

    @Test
    public void notesAreWrittenEditedDeletedAndSurviveARestart() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.open(act, "notes");
        act.findViewById(R.id.menu_add).performClick();
        Dialog form = OCVDialog.currentDialog;
        // Saving with empty fields must keep the form open.
        form.findViewById(R.id.dialog_save).performClick();
        assertTrue("an empty note is not saved", form.isShowing());
        type(Phone.dialog(), R.id.note_form_title, "Pharmacy");
        type(Phone.dialog(), R.id.note_form_text, "Pick up the refills.");
        form.findViewById(R.id.dialog_save).performClick();
        assertFalse(form.isShowing());

        // A second start checks that the note was stored, not merely held by the first activity.
        act = Phone.start();
        Phone.open(act, "notes");
        Phone.tap(act, "Pharmacy");
        type(Phone.dialog(), R.id.note_form_text, "Refills on Friday.");
        save();
        has(act, "Pharmacy", "Refills on Friday.");
        Phone.tap(act, "Pharmacy");
        Phone.dialog().findViewById(R.id.note_form_delete).performClick();
        Phone.settle(500);
        has(act, "No notes yet. Tap + to write one.");
    }

    @Test
    public void goalsAreAddedEditedAndArchived() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.open(act, "goals");
        has(act, "You have no active goals.");
        act.findViewById(R.id.menu_add).performClick();
        Phone.settle(500);
        type(Phone.top(act).view, R.id.add_goal_task, "Pack go-bag");
        type(Phone.top(act).view, R.id.add_goal_progress, "Half done");
        Phone.tap(act, "Save");
        // Without a picked date, the new goal's due label reads "Today".
        has(act, "Pack go-bag", "Progress: Half done", "Today");

        Phone.tap(act, "Pack go-bag");
        ((CheckBox) Phone.top(act).findViewById(R.id.add_goal_archived)).setChecked(true);
        Phone.tap(act, "Save");
        has(act, "You have no active goals.");
        Phone.tap(act, "Archived");
        has(act, "Pack go-bag");

        act.findViewById(R.id.menu_add).performClick();
        Phone.settle(500);
        type(Phone.top(act).view, R.id.add_goal_task, "Test radio");
        Phone.top(act).findViewById(R.id.add_goal_date).performClick();
        // The picker is set to tomorrow from the real clock, so the expected label is "Tomorrow"
        // whatever day the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle(200);
        Phone.tap(act, "Save");
        has(act, "Test radio", "Tomorrow");
    }

    /**
     * The 1000 dp tall screen lets all five goal rows be laid out, so swipe's getChildAt(4) finds
     * the fifth row.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void goalStatusFollowsTheDueDateAndASwipedGoalComesBackOnUndo() throws Exception {
        ManifestActivity act = Phone.start();
        long now = System.currentTimeMillis(), day = 86_400_000L;
        // Goals are cached directly: 3 days ago gives Overdue, tomorrow's start of day gives
        // Tomorrow, and 5, 40 and 200 days ahead give those day counts.
        act.transactionCoordinator.cache("mygoals", "active", new Vector<>(List.of(new Goal("Passport", "", now - 3 * day),
                new Goal("Alarms", "", new LocalDate().plusDays(1).toDateTimeAtStartOfDay().getMillis()), new Goal("Meeting place", "", now + 5 * day),
                new Goal("Insurance", "", now + 40 * day), new Goal("Generator", "", now + 200 * day))));
        act.transactionCoordinator.cache("mygoals", "archived", new Vector<>(List.of(new Goal("Old radio", "", now - 9 * day))));
        Phone.open(act, "goals");
        has(act, "Overdue", "Tomorrow", "5 days away", "40 days away", "200 days away");

        RecyclerView list = Phone.top(act).findViewById(R.id.goals);
        // Swiping the fifth row, Generator, removes it from the screen and from the stored active
        // vector (5 down to 4); Undo brings the count back to 5.
        swipe(list, 4);
        assertFalse(Phone.texts(act).contains("Generator"));
        assertEquals(4, ((Vector<?>) act.transactionCoordinator.load("mygoals", "active")).size());
        Phone.waitFor(() -> Phone.find(act.getWindow().getDecorView(), "Undo") != null, 5_000);
        assertTrue(Phone.tap(act, "Undo"));
        has(act, "Generator");
        assertEquals(5, ((Vector<?>) act.transactionCoordinator.load("mygoals", "active")).size());

        // Here the user switches to Archived before tapping Undo. Undo must still restore
        // Generator to the active store (5), while the archived list keeps only Old radio (1).
        swipe(list, 4);
        Phone.find(act.getWindow().getDecorView(), "Archived").performClick();
        assertTrue(Phone.tap(act, "Undo"));
        has(act, "Old radio");
        assertFalse(Phone.texts(act).contains("Generator"));
        assertEquals(5, ((Vector<?>) act.transactionCoordinator.load("mygoals", "active")).size());
        assertEquals(1, ((Vector<?>) act.transactionCoordinator.load("mygoals", "archived")).size());
    }

    static void swipe(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        long t = SystemClock.uptimeMillis();
        // The swipe starts 10 px in from the row's right edge, at its vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart slide x linearly to 0: if x were 710, it goes 639, 568 and so on
        // down to 0. The finger then lifts at 0, and settling for 1500 ms lets the swipe finish.
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - x * i / 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
        Phone.settle(1500);
    }

    @Test
    public void checklistMarksAreKeptMergedByTitleAndShared() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.open(act, "checklist");
        List<String> texts = Phone.texts(act);
        // The first five texts must be the feed's title, followed by its section and items in feed
        // order.
        assertEquals(texts.toString(), List.of("Storm Checklist", "Water", "One gallon per person per day", "Water purification tablets", "Food"), texts.subList(0, 5));
        // Turns on one unchecked item, and turns off Manual can opener, which the feed checks by
        // default.
        mark(act, "One gallon per person per day").performClick();
        mark(act, "Manual can opener").performClick();
        act = restart(act);
        Phone.open(act, "checklist");
        assertTrue(mark(act, "One gallon per person per day").isChecked());
        assertFalse("a mark taken off stays off over the feed's default", mark(act, "Manual can opener").isChecked());
        act.findViewById(R.id.menu_share).performClick();
        // The shared text lists each item after "Items:", followed by [ ] or [✔].
        String text = Phone.sent(act).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Items:\nWater [ ]\nOne gallon per person per day [✔]\nWater purification tablets [ ]"));
        assertTrue(text, text.contains("\nManual can opener [ ]"));
    }

    @Test
    public void checklistFeedMayBeginWithItsId() throws Exception {
        // The feed's _id may be a plain string or an object holding $id; both forms must load the
        // items and honour defaultCheck.
        for (String id : new String[]{"\"c1\"", "{\"$id\": \"c1\"}"}) {
            ManifestActivity act = Phone.start();
            // The feature URL is replaced with inline JSON, which the checklist screen accepts in
            // place of a link.
            act.getManifest().getFeatures().get("checklist").setUrl("{\"_id\": " + id + ", \"data\": [{\"title\": \"Radio\", \"defaultCheck\": true}]}");
            Phone.open(act, "checklist");
            assertTrue(mark(act, "Radio").isChecked());
        }
    }

    static CheckBox mark(ManifestActivity act, String item) {
        // Finds the CheckBox next to a label by going up to the label's parent row.
        return ((View) Phone.find(act.getWindow().getDecorView(), item).getParent()).findViewById(R.id.checkbox);
    }

    @Test
    public void assetsWithPhotosAreKeptSearchedAndSharedAsAZip() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.open(act, "assets");
        has(act, "No assets yet. Tap + to add one.");
        act.findViewById(R.id.asset_fab).performClick();
        type(Phone.dialog(), R.id.et_item, "Television");
        type(Phone.dialog(), R.id.et_room, "Living room");
        type(Phone.dialog(), R.id.et_purchase_amount, "499.99");
        Phone.dialog().findViewById(R.id.imageview_one).performClick();
        File photo = new File(act.getCacheDir(), "tv.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Answers the photo picker's started activity with RESULT_OK and a file URI, as a picker
        // returning a chosen image would.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        save();

        act = Phone.start();
        Phone.open(act, "assets");
        has(act, "Television", "Living room", "499.99");
        assertEquals(View.VISIBLE, act.findViewById(R.id.asset_item_image).getVisibility());
        // Search matches room names regardless of case: "kitchen" hides Television, and "LIVING"
        // finds it again.
        type(act.getWindow().getDecorView(), R.id.asset_search, "kitchen");
        Phone.settle(500);
        assertFalse(Phone.texts(act).contains("Television"));
        type(act.getWindow().getDecorView(), R.id.asset_search, "LIVING");
        Phone.settle(500);
        has(act, "Television");

        act.findViewById(R.id.menu_share).performClick();
        Phone.settle(1000);
        Phone.find(Phone.dialog(), "Television").performClick();
        Phone.dialog().findViewById(R.id.shareAssetButton).performClick();
        Intent share = Phone.sent(act);
        // The share goes out as a zip through the app's FileProvider authority, which is the
        // package name plus ".provider".
        assertEquals("application/zip", share.getType());
        Uri zip = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(act.getPackageName() + ".provider", zip.getAuthority());
        // The zip on external storage holds saved_assets.txt, whose image path must lie under
        // getFilesDir().
        try (ZipFile file = new ZipFile(new File(act.getExternalFilesDir(null), "dir1/dir2/assets.zip"))) {
            String text = new String(file.getInputStream(file.getEntry("saved_assets.txt")).readAllBytes());
            assertTrue(text, text.contains("Asset name = Television\n") && text.contains("Image one filepath = " + act.getFilesDir()));
        }
    }

    @Test
    public void theSavedLocationIsReplacedAndAnAssetIsEditedAndDeleted() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.open(act, "assets");
        // Saving the location twice checks that the second value, Home, replaces the first; the
        // dialog reopened afterwards must show Home.
        for (String place : new String[]{"Lake cabin", "Home"}) {
            act.findViewById(R.id.menu_info).performClick();
            Phone.settle(500);
            type(Phone.dialog(), R.id.et_location, place);
            type(Phone.dialog(), R.id.et_address, "12 Elm Street");
            save();
        }
        act.findViewById(R.id.menu_info).performClick();
        Phone.settle(500);
        assertEquals("Home", ((TextView) Phone.dialog().findViewById(R.id.et_location)).getText().toString());
        OCVDialog.dismiss();

        act.findViewById(R.id.asset_fab).performClick();
        type(Phone.dialog(), R.id.et_item, "Bicycle");
        save();
        Phone.tap(act, "Bicycle");
        type(Phone.dialog(), R.id.et_item, "Bike");
        save();
        // Climbs from the label to its first long-clickable ancestor, the row that takes the long
        // press.
        View row = Phone.find(act.getWindow().getDecorView(), "Bike");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        assertTrue(Phone.tap(Phone.dialog(), "Delete"));
        Phone.settle(1000);
        has(act, "No assets yet. Tap + to add one.");
    }

    @Test
    public void cprGuideShowsItsNumberedSteps() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.open(act, "cpr");
        List<String> texts = Phone.texts(act);
        // Steps are numbered, so the first section heading is followed by the step number "1".
        assertEquals(List.of("CPR & Choking", "Adult CPR (hands only)", "1"), texts.subList(0, 3));
        assertTrue(texts.contains("Choking (adult or child over 1)"));
    }
}
