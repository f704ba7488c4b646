package com.norvario.core.features.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.features.form.FormValidationTest;
import com.norvario.core.features.gcalendar.GCalendarFragment;
import com.norvario.core.stub.StubServer;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact and calendar screens showing the served feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAndCalendarScreensTest {
    private static final String PUBLIC = "https://cdn.appvendor.example/apps/demo/public/";

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    private static CoordinatorActivity open(OCVFragment fragment) {
        CoordinatorActivity act = Robolectric.buildActivity(FormValidationTest.Host.class).setup().get();
        fragment.setCoordinatorAct(act);
        act.fragmentCoordinator.newFragment(fragment);
        return act;
    }

    private static RecyclerView shown(OCVFragment fragment, int list) {
        RecyclerView rv = fragment.findViewById(list);
        MainLooperWait.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0, 10_000);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theDirectoryIsSearchableAndARowOffersTheContactsActions() {
        ContactsFragment contacts = ContactsFragment.newInstance(null, new OCVArgs(new SerialPair<>("title", "Directory"),
                new SerialPair<>("feed", PUBLIC + "contacts/directory.json"), new SerialPair<>("hasSearch", true), new SerialPair<>("directory", true)));
        open(contacts);
        RecyclerView list = shown(contacts, R.id.contacts_list);
        // A-Z under letter headers: A(nna), B(eth), D(ana), L(uis), N(on-Emergency), R(ecords)
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("A", text(list.getChildAt(0), R.id.contacts_title));
        assertEquals("Anna Zelinski", text(list.getChildAt(1), R.id.contacts_title));

        ((EditText) contacts.findViewById(R.id.contacts_search)).setText("fax");
        assertEquals(0, list.getAdapter().getItemCount());
        ((EditText) contacts.findViewById(R.id.contacts_search)).setText("010-1099");
        assertEquals(1, list.getAdapter().getItemCount());
        shown(contacts, R.id.contacts_list);
        View sheriff = list.getChildAt(0);
        assertEquals("Fax: (555) 010-1099", text(sheriff, R.id.contacts_fax));
        sheriff.performClick();
        LinearLayout actions = (LinearLayout) ((LinearLayout) OCVDialog.currentDialog.findViewById(R.id.dialog_item_text).getParent()).getParent();
        assertEquals(7, actions.getChildCount());
        assertEquals("Get Directions", text(actions.getChildAt(0), R.id.dialog_item_text));
        assertEquals("Share Contact", text(actions.getChildAt(6), R.id.dialog_item_text));
    }

    @Test
    public void aSinglePlaceListsItsActions() {
        ContactsSingleFragment place = ContactsSingleFragment.newInstance(null, new OCVArgs(new SerialPair<>("title", "Justice Center"),
                new SerialPair<>("feed", PUBLIC + "contacts/locations.json"), new SerialPair<>("singleLocation", true)));
        open(place);
        LinearLayout actions = place.findViewById(R.id.contacts_single_actions);
        MainLooperWait.until(() -> actions.getChildCount() > 0, 10_000);
        assertEquals("Marlow County Justice Center", text(place.view, R.id.contacts_title));
        assertEquals(View.VISIBLE, place.findViewById(R.id.contacts_single_photo).getVisibility());
        assertEquals("Get Directions", text(actions.getChildAt(0), R.id.dialog_item_text));
        assertEquals(6, actions.getChildCount());
    }

    @Test
    public void anEventOpensItsDetail() {
        CalendarFragment calendar = CalendarFragment.newInstance(null, new OCVArgs(new SerialPair<>("title", "Events"),
                new SerialPair<>("feed", "https://apps.appvendor.example/feed/calendar/demo"), new SerialPair<>("primaryColor", "#2E7D32")));
        CoordinatorActivity act = open(calendar);
        RecyclerView list = shown(calendar, R.id.calendar_list);
        assertEquals("Coffee with a Deputy", text(list.getChildAt(1), R.id.calendar_title));
        assertEquals("8:00 AM - 9:30 AM", text(list.getChildAt(1), R.id.calendar_time));
        list.getChildAt(1).performClick();
        MainLooperWait.until(() -> act.fragmentCoordinator.getFragStack().size() == 2, 5_000);
        OCVFragment detail = (OCVFragment) act.fragmentCoordinator.getFragStack().peek();
        assertEquals("Main Street Diner, 12 Main St, Marlow, OH 45000", text(detail.view, R.id.calendar_address));
        LinearLayout rows = detail.findViewById(R.id.calendar_detail_list);
        assertEquals(2, rows.getChildCount());
        assertEquals("Phone", text(rows.getChildAt(0), R.id.calendar_title));
        assertEquals("(555) 010-1000", text(rows.getChildAt(1), R.id.calendar_detail_label));
    }

    @Test
    public void aGoogleCalendarIsListedTheSameWay() {
        GCalendarFragment calendar = GCalendarFragment.newInstance(null, new OCVArgs(new SerialPair<>("title", "County Calendar"), new SerialPair<>("toolbar", true),
                new SerialPair<>("feed", "https://apps.appvendor.example/calendar/v3/calendars/county-events/events?orderBy=startTime&singleEvents=true")));
        open(calendar);
        RecyclerView list = shown(calendar, R.id.calendar_list);
        assertTrue(list.getAdapter().getItemCount() >= 4);
        assertEquals("Board of Commissioners Meeting", text(list.getChildAt(1), R.id.calendar_title));
    }
}
