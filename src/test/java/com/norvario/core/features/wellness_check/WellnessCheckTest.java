/*
 * Robolectric tests of the wellness check. open can point the feature at another feed URL before
 * opening it and waits for loading to end. feed builds a small feed around the given questions,
 * and saved builds history items to put in the cache. check and answer click choices by adapter
 * position, each followed by Next, and shared unwraps the intent carried inside the started
 * chooser. The tests cover scoring, today's status, receipts and their notes, sharing, deletion,
 * emailing the history, changed answers, questions without choices, a failed download, and per-row
 * styling in a long history.
 */
package com.norvario.core.features.wellness_check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.stub.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.function.BiConsumer;

/** F32: the wellness check, its history, today's status, receipts and sharing. */
@RunWith(RobolectricTestRunner.class)
public class WellnessCheckTest {

    static <T extends View> T view(ManifestActivity a, int id) {
        // Searches only the top fragment's view, so ids in fragments beneath it are never
        // returned.
        return a.fragmentCoordinator.getFragStack().peek().getView().findViewById(id);
    }

    static ManifestActivity open(String feed) throws Exception {
        ManifestActivity a = Phone.start();
        // With null, the manifest's own feed URL is kept.
        if (feed != null) a.getManifest().getFeatures().get("wellness").setUrl(feed);
        Phone.open(a, "wellness");
        Phone.waitFor(() -> !a.isLoading(), 20_000);
        return a;
    }

    /** A feed with these questions (JSON), no addresses to mail to and a healthProviderSum of 1. */
    static String feed(String questions) {
        // Every result text is an empty string and the address list is empty. With no addresses,
        // Email History falls back to choosing checks to share, as one test below shows.
        return "{\"healthProviderSum\":1,\"content\":{\"wellnessCheckHistoryPlaceholderTitle\":\"None yet\",\"wellnessCheckHistoryPlaceholder\":\"\","
                + "\"noTestNeeded_Summary\":\"\",\"noTestNeeded_SecondaryTitle\":\"\",\"noTestNeeded_Secondary\":\"\",\"wellnessCheckEmailAddresses\":[]},"
                + "\"questions\":" + questions + "}";
    }

    /**
     * A one-question feed whose only choice is "Yes".
     */
    static final String WELL = feed("[{\"question\":\"Feeling well?\",\"content\":\"\",\"multi\":false,\"choices\":[{\"title\":\"Yes\"}]}]");

    /** A saved check, flagged or not, that answered these questions "Yes". */
    static WellnessCheckFragment.WellnessCheckItem saved(boolean flagged, String... questions) {
        // The item gets the current date, the flag as its result, empty texts and one "Yes"
        // response for each question name.
        WellnessCheckFragment.WellnessCheckItem item = new WellnessCheckFragment.WellnessCheckItem();
        item.setDate(new Date());
        item.setResult(flagged);
        item.setSummary("");
        item.setSecondaryTitle("");
        item.setSecondary("");
        item.setResponses(new Vector<>());
        for (String question : questions) item.getResponses().add(new WellnessCheckFragment.WellnessCheckResponse(question, new Vector<>(List.of("Yes"))));
        return item;
    }

    /** Scrolls the list to its end a little at a time, handing each row shown (its position and view) to check. */
    static void scrollThrough(RecyclerView list, BiConsumer<Integer, View> check) {
        // Checks the rows visible at each step, so one row can be checked several times. Returns
        // once no further downward scroll is possible.
        for (;;) {
            for (int i = 0; i < list.getChildCount(); i++) check.accept(list.getChildAdapterPosition(list.getChildAt(i)), list.getChildAt(i));
            if (!list.canScrollVertically(1)) return;
            list.scrollBy(0, 40);
        }
    }

    static boolean red(View card) {
        // Compares the resource id the background drawable was created from with the red border
        // drawable.
        return shadowOf(card.getBackground()).getCreatedFromResId() == R.drawable.wellness_cardview_border_red;
    }

    /** Runs a check, picking the choices by position, one question after the other. */
    static void check(ManifestActivity a, int... choices) {
        // A check always starts from the history screen's button, and the choices are then clicked
        // in order.
        Phone.tap(a, "Complete Wellness Check");
        answer(a, choices);
    }

    static void answer(ManifestActivity a, int... choices) {
        for (int choice : choices) {
            ((RecyclerView) view(a, R.id.wellness_quiz_choices)).findViewHolderForAdapterPosition(choice).itemView.performClick();
            Phone.tap(a, "Next");
        }
    }

    static void back(ManifestActivity a) {
        a.onBackPressed();
        // A 1000 ms settle lets the popped screen show again before the next tap.
        Phone.settle(1000);
    }

    static Intent shared(ManifestActivity a) {
        // The started activity is a chooser, and the actual share or mail intent travels in its
        // EXTRA_INTENT.
        return shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void aCheckIsScoredAgainstTheThresholdAndListed() throws Exception {
        ManifestActivity a = open(null);
        assertTrue(Phone.texts(a).contains("No wellness checks yet"));
        // fever 3 + no contact 0 + no test = 3, the feed's healthProviderSum
        check(a, 0, 1, 1);
        // That score reaches the feed's sum, so the result tells the user to contact their
        // provider.
        assertEquals("Contact Your Healthcare Provider", ((TextView) view(a, R.id.wellness_detail_result)).getText());
        back(a);
        // sore throat 1 + not sure 1 = 2
        check(a, 3, 2, 1);
        // The second check scores below the sum, so no test is needed.
        assertEquals("No Test Needed", ((TextView) view(a, R.id.wellness_detail_result)).getText());
        back(a);
        List<String> texts = Phone.texts(a);
        // The newer check is listed above the earlier one.
        assertTrue(texts.toString(), texts.indexOf("No Test Needed") < texts.indexOf("Contact your healthcare provider"));
        Phone.tap(a, "Share This Feature");
        assertTrue(shared(a).getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out the Wellness Check feature"));
    }

    @Test
    public void todaysStatusCountsOnlyAPassedCheck() throws Exception {
        ManifestActivity a = open(null);
        // Choices 0, 0, 0 give a result that does not count as passed, so the status shows NOT
        // Completed. Choices 5, 1, 1 give the none-of-these answer, no contact and no test, which
        // passes.
        check(a, 0, 0, 0);
        back(a);
        Phone.tap(a, "Today's Status");
        assertTrue(Phone.texts(a).contains("Wellness Check NOT\nCompleted"));
        back(a);
        check(a, 5, 1, 1);
        back(a);
        Phone.tap(a, "Today's Status");
        assertTrue(Phone.texts(a).contains("Wellness Check\nCompleted"));
        // The date line starts with today's date, written with the month name in the default
        // locale, followed by a newline.
        assertTrue(((TextView) view(a, R.id.wellness_status_date)).getText().toString()
                .startsWith(new SimpleDateFormat("MMMM dd, yyyy\n", Locale.getDefault()).format(new Date())));
    }

    @Test
    public void aReceiptKeepsItsNotesSharesAndDeletes() throws Exception {
        ManifestActivity a = open(null);
        check(a, 5, 1, 1);
        back(a);
        Phone.tap(a, "No Test Needed");
        assertTrue(Phone.texts(a).containsAll(List.of("Information", "Notes", "Keep it up")));
        ((EditText) view(a, R.id.wellness_detail_notes)).setText("Felt fine at roll call");
        Toolbar toolbar = a.findViewById(R.id.toolbar_root);
        // The share and delete actions are fired through the toolbar's menu by id.
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        String text = shared(a).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text lists each question with its chosen answers and ends with the notes
        // typed above.
        assertTrue(text, text.contains("Your Responses:\nDo you have any of these symptoms?\n- None of these") && text.endsWith("Notes:\nFelt fine at roll call\n"));
        // Deletion waits for the dialog's positive button. After it, the history shows its empty
        // message.
        toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle(1500);
        assertTrue(Phone.texts(a).contains("No wellness checks yet"));
        // its pages went with it
        assertTrue(a.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WellnessDetailNotesFragment));
    }

    @Test
    public void theHistoryIsEmailedToTheFeedsAddresses() throws Exception {
        ManifestActivity a = open(null);
        // The stored first and last names head both the subject and the body. The subject adds
        // today's date in M-dd-yyyy format.
        a.getPreferences().edit().putString("firstName", "Pat").putString("lastName", "Doe").apply();
        check(a, 5, 1, 1);
        back(a);
        Phone.tap(a, "Email History");
        Intent mail = shared(a);
        // The default feed lists two addresses, and both go into EXTRA_EMAIL in order.
        assertArrayEquals(new String[]{"staffhealth@northwind.example", "hr@northwind.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Pat Doe " + new SimpleDateFormat("M-dd-yyyy", Locale.ENGLISH).format(new Date()) + " Wellness Check", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pat Doe\nWellness Check History\n\nNo Test Needed\n"));
    }

    @Test
    public void withNoAddressesTheChosenChecksAreShared() throws Exception {
        // WELL has no addresses, so Email History enters a selection mode. Share with nothing
        // selected sends a placeholder text, and tapping a check selects it.
        ManifestActivity a = open(WELL);
        a.getPreferences().edit().putString("firstName", "Pat").putString("lastName", "Doe").apply();
        assertTrue(Phone.texts(a).contains("None yet"));
        check(a, 0);
        back(a);
        Phone.tap(a, "Email History");
        Phone.tap(a, "Share");
        assertEquals("nothing selected yet", shared(a).getStringExtra(Intent.EXTRA_TEXT));
        Phone.tap(a, "No Test Needed");
        assertTrue(Phone.texts(a).contains("1 Selected"));
        Phone.tap(a, "Share");
        assertTrue(shared(a).getStringExtra(Intent.EXTRA_TEXT).contains("Your Responses:\nFeeling well?\n- Yes\n\nNotes:\n"));
    }

    @Test
    public void anAnswerChangedOnGoingBackCountsOnce() throws Exception {
        ManifestActivity a = open(null);
        // fever 3, then back: none of these 0 + no contact 0 + no test = 0
        check(a, 0);
        // Previous returns to the first question, where choice 5 replaces the earlier 0 instead of
        // adding to it.
        Phone.tap(a, "Previous");
        answer(a, 5, 1, 1);
        assertEquals("No Test Needed", ((TextView) view(a, R.id.wellness_detail_result)).getText());
    }

    @Test
    public void questionsWithoutChoicesArePassedWithNext() throws Exception {
        // The first and last questions have no choices key. Next passes each of them without a
        // pick, and the last one shows an empty choice list.
        ManifestActivity a = open(feed("[{\"question\":\"Before you start\",\"content\":\"\"},"
                + "{\"question\":\"Feeling well?\",\"content\":\"\",\"multi\":false,\"choices\":[{\"title\":\"Yes\"}]},"
                + "{\"question\":\"Thank you\",\"content\":\"\"}]"));
        Phone.tap(a, "Complete Wellness Check");
        // Phone.tap returns true, so Next was there to press before any choice.
        assertTrue(Phone.tap(a, "Next"));
        answer(a, 0);
        assertEquals(0, ((RecyclerView) view(a, R.id.wellness_quiz_choices)).getAdapter().getItemCount());
        Phone.tap(a, "Next");
        assertEquals("No Test Needed", ((TextView) view(a, R.id.wellness_detail_result)).getText());
    }

    @Test
    public void aFeedThatFailsToDownloadEndsTheLoading() throws Exception {
        // Even when the feed cannot be downloaded, isLoading is false once open returns.
        assertFalse(open("https://cdn.appvendor.example/apps/demo/public/wellness-gone.json").isLoading());
    }

    @Test
    public void aLongHistoryShowsEachRowsOwnBorderAndTick() throws Exception {
        ManifestActivity a = Phone.start();
        // the first check flagged, the second saved when the feed had two questions
        Vector<WellnessCheckFragment.WellnessCheckItem> history = new Vector<>(List.of(saved(true, "Feeling well?"), saved(false, "Feeling well?", "Any cough?")));
        // Eighteen more plain checks make twenty rows, more than fit on screen, so the history
        // must be scrolled.
        for (int i = 0; i < 18; i++) history.add(saved(false, "Feeling well?"));
        // The history is cached under "WellnessCheck" for the WELL URL, and the feature is pointed
        // at that same URL, so the screen lists these items without running any checks.
        a.transactionCoordinator.cache("WellnessCheck", WELL, history);
        a.getManifest().getFeatures().get("wellness").setUrl(WELL);
        Phone.open(a, "wellness");
        // Only position 0, the flagged item, has the red border at every scroll step, so reused
        // rows do not keep another row's border.
        scrollThrough(view(a, R.id.wellness_history), (position, row) -> assertEquals(position == 0, red(row)));
        ((RecyclerView) view(a, R.id.wellness_history)).scrollToPosition(0);
        Phone.settle(500);
        Phone.tap(a, "No Test Needed");
        assertTrue(Phone.top(a) instanceof WellnessCheckDetailFragment);
        back(a);
        a.getPreferences().edit().putString("firstName", "Pat").putString("lastName", "Doe").apply();
        Phone.tap(a, "Email History");
        // In selection mode, tapping the flagged row's label selects it. One check is then
        // selected, and only row 0 is ticked anywhere in the list.
        Phone.tap(a, "Contact your healthcare provider");
        assertTrue(Phone.texts(a).contains("1 Selected"));
        scrollThrough(view(a, R.id.wellness_history), (position, row) -> {
            assertEquals(position == 0, red(row));
            assertEquals(position == 0, ((CheckBox) row.findViewById(R.id.wellness_item_checkbox)).isChecked());
        });
    }
}
