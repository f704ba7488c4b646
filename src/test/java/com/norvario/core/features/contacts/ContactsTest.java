/*
 * Exercises the contact screens: a searchable directory that first shows a popup, a contact's
 * action dialog whose Call starts a dial intent, a list shown without its search bar, and a single
 * contact shown with its own action buttons. After each change to the search text,
 * Phone.settle(300) gives the filtered list time to update before the decor view is searched.
 */
package com.norvario.core.features.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.norvario.core.R;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.stub.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** F3 contacts: the list with its search and 911 popup, a contact's actions, one contact alone. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void theDirectoryIsSearchedAndAContactCalled() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "directory");
        // The popup has to be dismissed before the list under it can be checked, and the assert
        // requires the tap to report success.
        assertTrue(Phone.tap(Phone.dialog(), "Dismiss"));
        assertTrue(Phone.texts(a).toString(), Phone.texts(a).containsAll(List.of("Administration", "Dana Whitfield", "Fax: (555) 010-1099")));

        EditText search = a.findViewById(R.id.search);
        // Searching by part of a phone number removes contacts whose numbers do not match, and a
        // query that matches no one leaves the later target hidden as well.
        search.setText("010-1310");
        Phone.settle(300);
        assertNull(Phone.find(a.getWindow().getDecorView(), "Dana Whitfield"));
        search.setText("no one");
        Phone.settle(300);
        assertNull(Phone.find(a.getWindow().getDecorView(), "Anna Zelinski"));
        // A lowercase surname still finds the contact, so the search ignores case.
        search.setText("zelinski");
        Phone.settle(300);
        Phone.tap(a, "Anna Zelinski");
        assertNotNull(Phone.find(Phone.dialog(), "Share Contact"));
        // This contact's dialog offers sharing but no directions.
        assertNull(Phone.find(Phone.dialog(), "Get Directions"));
        Phone.tap(Phone.dialog(), "Call");
        assertEquals("tel:(555)%20010-1310", shadowOf(a).getNextStartedActivity().getData().toString());

        // a list without search
        Phone.open(a, "locations");
        // The search bar belongs to the fragment's own view, reached through the OCVFragment view
        // field.
        assertEquals(View.GONE, ((OCVFragment) Phone.top(a)).view.findViewById(R.id.searchBar).getVisibility());
        assertTrue(Phone.texts(a).contains("Marlow County Justice Center"));
    }

    @Test
    public void oneContactShowsWithItsActions() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "sheriffContact");
        assertTrue(Phone.texts(a).containsAll(List.of("Dana Whitfield", "Sheriff", "Get Directions", "Email", "Call", "Text", "Visit Website", "Add Contact", "Share Contact")));
        Phone.tap(a, "Email");
        assertEquals("mailto:sheriff@marlowcounty.example", shadowOf(a).getNextStartedActivity().getData().toString());
    }
}
