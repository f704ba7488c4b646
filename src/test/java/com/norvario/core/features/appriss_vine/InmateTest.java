/*
 * Robolectric tests of the inmate list, an inmate's detail screen and the status-notification
 * form. open starts an activity, sets the inmates feature's subtypes on the loaded manifest and
 * opens it; the subtypes change what the screens show. tap, search and settle all end by waiting
 * for the activity's loading flag to clear, so each next assertion reads finished content. view
 * looks up ids only in the top fragment's view, so it follows whichever screen was pushed last.
 */
package com.norvario.core.features.appriss_vine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.inmate_search.InmateNotificationsFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.stub.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** F31: the inmate list and search, an inmate's details, and status notifications. */
@RunWith(RobolectricTestRunner.class)
public class InmateTest {


    /**
     * Searches only the top fragment's view, so an id that belongs to a screen underneath is not
     * found; the generic return is cast without a check at the caller.
     */
    static <T extends View> T view(ManifestActivity a, int id) {
        return Phone.top(a).getView().findViewById(id);
    }

    /**
     * Subtypes are set on a mutable copy before the feature is opened, so the screen starts with
     * them; no arguments means no subtypes.
     */
    static ManifestActivity open(String... subtypes) throws Exception {
        ManifestActivity a = Phone.start();
        a.getManifest().getFeatures().get("inmates").setSubtypes(new ArrayList<>(List.of(subtypes)));
        Phone.open(a, "inmates");
        settle(a);
        return a;
    }

    static void tap(ManifestActivity a, String text) {
        // A tap that finds no matching text fails with that text as the message instead of going
        // on silently.
        assertTrue(text, Phone.tap(a, text));
        settle(a);
    }

    static void settle(ManifestActivity a) {
        // The short pause comes before the wait so the loading flag is not read before a request
        // has set it; the wait then allows up to 20 s.
        Phone.settle(500);
        Phone.waitFor(() -> !a.isLoading(), 20_000);
    }

    static void search(ManifestActivity a, String text) {
        EditText box = view(a, R.id.inmate_search);
        box.setText(text);
        // The search runs on the keyboard's search action, not on setText alone.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(a);
    }

    static String text(ManifestActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    @Test
    public void theListPagesSortsAndSearches() throws Exception {
        ManifestActivity a = open();
        RecyclerView list = view(a, R.id.inmates_list);
        // The first page holds 25 inmates; scrolling to row 20 fetches the next page, and the
        // count then reaches 32.
        assertEquals(25, list.getAdapter().getItemCount());
        assertTrue(Phone.texts(a).containsAll(List.of("LANGFORD, SUSAN", "Inmate ID: 1047641", "Date: August 2, 2025")));
        list.scrollToPosition(20);
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 32, 10_000);
        ((Spinner) view(a, R.id.spinner_sorting)).setSelection(4);
        settle(a);
        assertEquals("ZIMMERMAN, STEVEN", ((TextView) list.getChildAt(0).findViewById(R.id.inmate_name)).getText());
        // A search typed as first and last name finds the entry shown as "BAXTER, MARIA" and
        // nothing else.
        search(a, "maria baxter");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Phone.texts(a).contains("BAXTER, MARIA"));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAClearedSearchStartsOver() throws Exception {
        ManifestActivity a = open();
        RecyclerView list = view(a, R.id.inmates_list);
        String failed = "There was an error loading the content. Would you like to retry?";
        // Going offline before the scroll makes the next-page request fail and show the retry
        // prompt.
        Phone.online(false);
        list.scrollToPosition(20);
        Phone.waitFor(() -> Phone.texts(a).contains(failed), 10_000);
        Phone.online(true);
        // the prompt goes unanswered; back on line, the user scrolls up and down again
        Phone.waitFor(() -> !Phone.texts(a).contains(failed), 10_000);
        // Scrolling up and back down gives the list another chance to request the failed page;
        // reaching 32 shows it did, and the pagination spinner must then be hidden.
        for (int row : new int[]{0, 10, 20}) {
            list.scrollToPosition(row);
            Phone.settle(300);
        }
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 32, 10_000);
        assertFalse(view(a, R.id.pagination_loading).isShown());

        // an inmate without photos
        search(a, "yardley");
        assertTrue(Phone.texts(a).contains("YARDLEY, BETTY"));
        // An empty search goes back to the first page of 25.
        search(a, "");
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void searchOnlyShowsItsMessageAndOfflineOffersRetry() throws Exception {
        // With the searchOnly subtype the list starts with the search prompt, and a search with no
        // hits keeps it. Manage Notifications opens the registration page outside the app.
        ManifestActivity a = open("searchOnly");
        assertTrue(Phone.texts(a).contains("Search for an inmate by name or inmate ID."));
        search(a, "nobody");
        assertTrue(Phone.texts(a).contains("Search for an inmate by name or inmate ID."));
        Phone.tap(a, "Manage Notifications");
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals("https://vinelink.vineapps.com/search/person/registration", link.getDataString());

        Phone.online(false);
        ((EditText) view(a, R.id.inmate_search)).setText("baxter");
        ((EditText) view(a, R.id.inmate_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An offline search shows the retry prompt and clears loading; Retry, once online, runs
        // the same search again and finds the inmate.
        Phone.waitFor(() -> Phone.texts(a).contains("There was an error loading the content. Would you like to retry?"), 20_000);
        assertFalse(a.isLoading());
        Phone.online(true);
        tap(a, "Retry");
        assertTrue(Phone.texts(a).contains("BAXTER, MARIA"));
    }

    @Test
    public void aRowOpensTheInmateWithChargesPhotosAndSteps() throws Exception {
        ManifestActivity a = open();
        tap(a, "LANGFORD, SUSAN");
        ApprissVineDetailFragment detail = (ApprissVineDetailFragment) Phone.top(a);
        // The detail lists three numbered charges.
        assertTrue(text(a, R.id.inmate_charges).startsWith("Charges (3)\n1. "));
        // a body without markup, such as a JSON error, counts as no charges
        new ChargesDelegate(detail).receive("{\"message\":\"Internal server error\"}");
        assertEquals("", text(a, R.id.inmate_charges));
        // This inmate has one photo in the carousel.
        assertEquals(1, ((RecyclerView) view(a, R.id.inmate_carousel)).getAdapter().getItemCount());
        // next_container moves to the following inmate; after two presses of last_container the
        // name shown must match the last inmate in the fragment's list.
        view(a, R.id.next_container).performClick();
        settle(a);
        assertEquals("EASTWOOD, DONNA", text(a, R.id.inmate_name));
        view(a, R.id.last_container).performClick();
        settle(a);
        view(a, R.id.last_container).performClick();
        settle(a);
        assertEquals(detail.inmatesList.lastElement().getTitle(), text(a, R.id.inmate_name));
        ((android.widget.SeekBar) view(a, R.id.font_slider)).setProgress(20);
        assertEquals(20, a.getPreferences().getInt("textSize", 0));

        ((Toolbar) a.findViewById(R.id.toolbar_root)).getMenu().performIdentifierAction(R.id.menu_inmates_share, 0);
        assertTrue(Phone.tap(Phone.dialog(), "Share Details"));
        // Share Details starts a chooser, and the wrapped EXTRA_INTENT carries text that includes
        // the booking number.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Booking Number:"));
        ((Toolbar) a.findViewById(R.id.toolbar_root)).getMenu().performIdentifierAction(R.id.menu_inmates_share, 0);
        assertTrue(Phone.tap(Phone.dialog(), "Save Photo"));
        // Saving the photo is confirmed only by its toast, so the test polls for it for up to ten
        // seconds.
        Phone.waitFor(() -> "Image saved successfully.".equals(ShadowToast.getTextOfLatestToast()), 10_000);
    }

    @Test
    public void notifyRegistersOnlyAValidForm() throws Exception {
        ManifestActivity a = open();
        tap(a, "LANGFORD, SUSAN");
        tap(a, "Notify Me of Status Change");
        assertTrue(Phone.top(a) instanceof InmateNotificationsFragment);
        assertEquals("LANGFORD, SUSAN", text(a, R.id.tv_inmate_name));
        Spinner languages = view(a, R.id.language_spinner);
        // The language spinner offers eight languages with English selected first.
        assertEquals(8, languages.getCount());
        assertEquals("English", languages.getSelectedItem());

        tap(a, "Register");
        // An empty form only gets a toast, while the next attempt gets a dialog listing every
        // failed rule, one per line.
        assertEquals("Must enter 4-digit PIN & Confirm", ShadowToast.getTextOfLatestToast());
        ((EditText) view(a, R.id.et_pin)).setText("48a1");
        ((EditText) view(a, R.id.et_pin_verify)).setText("4821");
        tap(a, "Register");
        String errors = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(errors, errors.endsWith("You must select at least one notification type!\nPin less than 4 characters long\nPins do not match\n"));
        view(a, R.id.receive_email).performClick();
        ((EditText) view(a, R.id.email_field)).setText("kin@example");
        tap(a, "Register");
        // An address without a domain ending shows the inline invalid-email view instead of
        // registering.
        assertTrue(view(a, R.id.invalid_email).isShown());

        ((EditText) view(a, R.id.email_field)).setText("kin@example.com");
        ((EditText) view(a, R.id.et_pin)).setText("4821");
        languages.setSelection(1);
        // The phone contact is switched on, given a short number, then switched off again; the
        // short number must not stop the registration.
        view(a, R.id.receive_phone).performClick();
        ((EditText) view(a, R.id.phone_voice_field)).setText("123");
        view(a, R.id.receive_phone).performClick();
        tap(a, "Register");
        assertEquals("a contact switched off is not sent", "Registration Success", ShadowToast.getTextOfLatestToast());
        assertTrue(Phone.top(a) instanceof ApprissVineDetailFragment);
    }

    @Test
    public void notifyWithoutItsLanguageListEndsLoadingAndSubmitsWithoutCrashing() throws Exception {
        ManifestActivity a = open();
        tap(a, "LANGFORD, SUSAN");
        Phone.online(false);
        // Going offline just for the tap means the language list fails to load, which must end
        // loading and show the unknown-error toast.
        assertTrue(Phone.tap(a, "Notify Me of Status Change"));
        Phone.online(true);
        assertFalse(a.isLoading());
        assertEquals("An unknown error occurred, try again later.", ShadowToast.getTextOfLatestToast());
        view(a, R.id.receive_email).performClick();
        ((EditText) view(a, R.id.email_field)).setText("kin@example.com");
        ((EditText) view(a, R.id.et_pin)).setText("4821");
        ((EditText) view(a, R.id.et_pin_verify)).setText("4821");
        // Counting toasts shows that Register adds exactly one, and the form stays on top rather
        // than going back.
        int toasts = ShadowToast.shownToastCount();
        tap(a, "Register");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(Phone.top(a) instanceof InmateNotificationsFragment);
    }

    @Test
    public void subtypesDropPhotosAndSMSAndAnInmateWithoutChargesSaysSo() throws Exception {
        // These subtypes hide the list's photos and the SMS option. Betty Yardley has no charges,
        // so her detail shows the error toast, empty charges and no carousel.
        ManifestActivity a = open("noImages", "prep", "classic", "registration-sms");
        assertFalse(view(a, R.id.inmates_list).findViewById(R.id.inmate_photo).isShown());
        search(a, "yardley");
        tap(a, "YARDLEY, BETTY");
        assertEquals("Error getting charges", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.inmate_charges));
        assertFalse(view(a, R.id.inmate_carousel).isShown());
        tap(a, "Notify Me of Status Change");
        assertFalse(view(a, R.id.sms_register_container).isShown());
        view(a, R.id.receive_phone).performClick();
        ((EditText) view(a, R.id.phone_voice_field)).setText("555-010-4477");
        ((EditText) view(a, R.id.et_pin)).setText("1234");
        ((EditText) view(a, R.id.et_pin_verify)).setText("1234");
        // A voice phone number with matching PINs is enough to register without email or SMS.
        tap(a, "Register");
        assertEquals("Registration Success", ShadowToast.getTextOfLatestToast());
    }
}
