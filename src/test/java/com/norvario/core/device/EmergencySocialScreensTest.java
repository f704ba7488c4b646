/*
 * Robolectric tests that drive the emergency-info, naloxone guide, social media and digest screens
 * through a ManifestActivity from Phone.start, tapping and typing as a user would, then reading
 * back visible text, sent intents and toasts. The static helpers imported from DeviceScreensTest
 * do the typing, saving, text checks and restarts. restart is used to check that contacts and
 * checklist marks are still there in a new activity. The helpers here locate the emergency
 * screen's tab pages and the list row that holds a given text, so a step can click that row's own
 * checkbox or description view.
 */
package com.norvario.core.device;

import static com.norvario.core.device.DeviceScreensTest.dialogHas;
import static com.norvario.core.device.DeviceScreensTest.has;
import static com.norvario.core.device.DeviceScreensTest.restart;
import static com.norvario.core.device.DeviceScreensTest.save;
import static com.norvario.core.device.DeviceScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.norvario.core.R;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.emergency_info.EmergencyInfoFragment;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.stub.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Issue 19: emergency info, the Narcan guide, social media and the digest. */
@RunWith(RobolectricTestRunner.class)
public class EmergencySocialScreensTest {

    /** Page i of the emergency info tabs (0 contacts, 1 checklist). */
    static View page(ManifestActivity act, int i) {
        // Casts the top fragment to EmergencyInfoFragment, so this only works while that screen is
        // on top. The index is a position in the child fragment manager's list, and callers rely
        // on contacts being at 0 and the checklist at 1.
        return ((EmergencyInfoFragment) Phone.top(act)).getChildFragmentManager().getFragments().get(i).getView();
    }

    /** A tap on the Checklist tab (a tab view selects its tab on performClick). */
    static void checklistTab(ManifestActivity act) {
        ((TabLayout) act.findViewById(R.id.emergency_tab)).getTabAt(1).view.performClick();
        // The tab click only starts the page change, so the pause comes before the pager's current
        // item is checked.
        Phone.settle(500);
        assertEquals(1, ((ViewPager) act.findViewById(R.id.emergency_viewPager)).getCurrentItem());
    }

    /**
     * Climbs from the view showing the text up to the direct child of the checklist or contacts
     * RecyclerView, so callers get the whole row and can reach its checkbox or description. The
     * loop stops only at a row of one of those two lists, so the text must lie inside one of them.
     */
    static View row(View page, String text) {
        View v = Phone.find(page, text);
        while (v.getParent() != page.findViewById(R.id.emergency_checklist) && v.getParent() != page.findViewById(R.id.emergency_list)) v = (View) v.getParent();
        return v;
    }

    /**
     * Adds a Medical contact through the add button's dialog and ticks Water. It then restarts to
     * show that both are stored and that Share joins them into one text: the checklist first, then
     * the contacts under their category heading.
     */
    @Test
    public void emergencyContactsAndChecklistMarksAreKeptAndShared() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.open(act, "emergencyInfo");
        has(act, "Contacts", "Checklist", "No contacts yet. Tap + to add one.");
        page(act, 0).findViewById(R.id.emergency_info_fab).performClick();
        assertTrue(Phone.tap(Phone.dialog(), "Medical"));
        type(Phone.dialog(), R.id.contact_form_name, "Dr. Rivera");
        type(Phone.dialog(), R.id.contact_form_phone, "555-0100");
        save();
        has(act, "Medical", "Dr. Rivera", "Phone: 555-0100");
        checklistTab(act);
        row(page(act, 1), "Water").findViewById(R.id.checklist_checkbox).performClick();

        act = restart(act);
        Phone.open(act, "emergencyInfo");
        has(act, "Dr. Rivera");
        assertTrue(((CheckBox) row(page(act, 1), "Water").findViewById(R.id.checklist_checkbox)).isChecked());
        Phone.tap(act, "Share");
        String text = Phone.sent(act).getStringExtra(Intent.EXTRA_TEXT);
        // Water shows ✓ because it was ticked before the restart, while the unticked Food item
        // shows X.
        assertTrue(text, text.startsWith("Checklist: \n\n\nWater and Food\n\n✓ Water: One gallon per person per day for at least three days.\nX Food: "));
        assertTrue(text, text.contains("\n\nMedical Contacts: \nName: Dr. Rivera\nPhone: 555-0100\n"));
    }

    /**
     * indexOfChild below only sees rows that are attached to the list, so the tall h1000dp screen
     * lets more checklist rows be laid out together.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void contactsAreEditedAndDeletedAndOwnChecklistItemsJoinTheirSection() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.open(act, "emergencyInfo");
        page(act, 0).findViewById(R.id.emergency_info_fab).performClick();
        assertTrue(Phone.tap(Phone.dialog(), "Family"));
        type(Phone.dialog(), R.id.contact_form_name, "Ana");
        save();
        // A long press on a contact row opens a dialog of item actions; View/Edit reopens the
        // contact form, here with the birthday field visible for a Family contact.
        row(page(act, 0), "Ana").performLongClick();
        assertTrue(Phone.tap(Phone.dialog(), "View/Edit Item"));
        assertEquals(View.VISIBLE, Phone.dialog().findViewById(R.id.contact_form_birthday).getVisibility());
        type(Phone.dialog(), R.id.contact_form_type, "Sister");
        save();
        has(act, "Family", "Ana", "Relation: Sister");
        row(page(act, 0), "Ana").performLongClick();
        assertTrue(Phone.tap(Phone.dialog(), "Delete Item"));
        has(act, "No contacts yet. Tap + to add one.");

        checklistTab(act);
        // Tapping an item's description opens a dialog with its longer text, separate from ticking
        // its checkbox.
        row(page(act, 1), "Can opener").findViewById(R.id.checklist_description).performClick();
        dialogHas("A manual one, for the canned food.");
        row(page(act, 1), "Can opener").findViewById(R.id.checklist_checkbox).performClick();
        page(act, 1).findViewById(R.id.emergency_info_fab).performClick();
        assertTrue(Phone.tap(Phone.dialog(), "Safety"));
        type(Phone.dialog(), R.id.checklist_form_title, "Radio");
        save();
        act = restart(act);
        Phone.open(act, "emergencyInfo");
        checklistTab(act);
        RecyclerView list = page(act, 1).findViewById(R.id.emergency_checklist);
        // After the restart, the Radio item saved under Safety must sit directly after Whistle in
        // the list's children, and the built-in item ticked earlier must still be checked.
        assertEquals(list.indexOfChild(row(page(act, 1), "Whistle")) + 1, list.indexOfChild(row(page(act, 1), "Radio")));
        assertTrue(((CheckBox) row(page(act, 1), "Can opener").findViewById(R.id.checklist_checkbox)).isChecked());
    }

    /**
     * Offline, opening the guide must not leave the activity loading. Online, the guide shows its
     * three links, the begin image swaps to its pressed drawable on touch, releasing it opens a
     * form, and Recovery resources opens a contacts screen.
     */
    @Test
    public void narcanGuideBeginsItsFormAndItsButtonsRunTheirFeatures() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.online(false);
        Phone.open(act, "narcan");
        // The flag is read while still offline and the network is restored before asserting, so a
        // failed assertion does not leave the phone offline.
        boolean loading = act.isLoading();
        Phone.online(true);
        assertFalse("a failed download ends the loading", loading);
        act.onBackPressed();
        Phone.open(act, "narcan");
        has(act, "Where to get naloxone", "Recovery resources", "Call for help");
        ImageView begin = act.findViewById(R.id.narcan_begin);
        // Raw touch events are sent instead of performClick so that the pressed drawable can be
        // checked between ACTION_DOWN and ACTION_UP.
        begin.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(R.drawable.narcan_button_pressed, shadowOf(begin.getDrawable()).getCreatedFromResId());
        begin.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // The form is only expected after the release, with 1500 ms allowed for it to open.
        Phone.settle(1500);
        assertTrue(Phone.top(act) instanceof FormFragment);
        has(act, "Reports are anonymous and help the county restock naloxone kits.");
        act.onBackPressed();
        Phone.tap(act, "Recovery resources");
        assertTrue(Phone.top(act) instanceof ContactsFragment);
    }

    /**
     * The social feed has six items; the first opens a web address and the fourth dials a number,
     * and the digest headlines appear below the icons. The dialog variant lists the same channels,
     * and Email Us sends a mailto link.
     */
    @Test
    public void socialItemsOpenByTypeAndTheDigestShowsBelow() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.open(act, "social");
        RecyclerView icons = act.findViewById(R.id.recyclerView);
        assertEquals(6, icons.getAdapter().getItemCount());
        icons.getChildAt(0).performClick();
        assertEquals("https://www.facebook.com/norvario.county", Phone.sent(act).getDataString());
        icons.getChildAt(3).performClick();
        Intent call = Phone.sent(act);
        // Action and data are joined into one string, so a mismatch in either shows both in the
        // failure message.
        assertEquals(Intent.ACTION_DIAL + " tel:5555550142", call.getAction() + " " + call.getDataString());
        has(act, "Road closure on Main Street", "Emergency alerts sign-up");

        Phone.open(act, "socialDialog");
        dialogHas("Social Media", "Facebook", "website");
        assertTrue(Phone.tap(Phone.dialog(), "Email Us"));
        assertEquals("mailto:info@norvario.example", Phone.sent(act).getDataString());
    }

    /**
     * Each step points the social feature's URL at a different file on the loaded manifest before
     * opening it. A feed with an unhandled item type sends the user back to the home with the
     * feedback toast, and a missing file must still end the loading.
     */
    @Test
    public void anUnknownSocialTypeClosesTheScreenWithItsToast() throws Exception {
        ManifestActivity act = Phone.start();
        act.getManifest().getFeatures().get("social").setUrl("https://cdn.appvendor.example/apps/demo/public/social_media_old.json");
        Phone.open(act, "social");
        assertTrue(Phone.top(act) instanceof ManifestFragment);
        assertEquals("This feature had an issue, please leave a developer feedback!", ShadowToast.getTextOfLatestToast());

        act.getManifest().getFeatures().get("social").setUrl("https://cdn.appvendor.example/apps/demo/public/missing.json");
        Phone.open(act, "social");
        assertFalse("a failed download ends the loading", act.isLoading());
    }

    @Test
    public void digestFeaturePopupAndHomeMenuShowTheirDigest() throws Exception {
        ManifestActivity act = Phone.start();
        Phone.open(act, "digest");
        has(act, "Community Digest", "Road closure on Main Street", "Jun 10, 2024", "Emergency alerts sign-up");
        act.<android.widget.EditText>findViewById(R.id.digest_search).setText("FLU");
        // The pause gives the search time to filter; "FLU" finding "Free flu shots this Saturday"
        // shows the match ignores case.
        Phone.settle(200);
        assertTrue(Phone.texts(act).contains("Free flu shots this Saturday"));
        assertFalse(Phone.texts(act).contains("Road closure on Main Street"));
        Phone.tap(act, "Free flu shots this Saturday");
        assertTrue(Phone.top(act) instanceof PageFragment);
        act.onBackPressed();

        Phone.open(act, "digestPopup");
        dialogHas("Events Digest", "County fair opens");
        // With the popup's URL set to "closed", opening it again shows the empty message instead
        // of events.
        act.getManifest().getFeatures().get("digestPopup").setUrl("closed");
        Phone.open(act, "digestPopup");
        dialogHas("Nothing to show.");

        Phone.open(act, "digestHome");
        // The home-menu digest gets a longer 2000 ms wait before its texts are checked.
        Phone.settle(2000);
        has(act, "Digest Home", "County fair opens");
    }
}
