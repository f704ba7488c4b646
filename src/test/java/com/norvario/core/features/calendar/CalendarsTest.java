/*
 * Drives the event calendar, its home widget and the Google calendar screen through the Phone stub
 * under Robolectric. It checks the listed texts, which fragment ends up on top and the data of the
 * intent a tap starts. Each test starts a fresh ManifestActivity, opens a feature by its key and
 * taps visible text. The @After step calls Phone.connect() after every test, so the offline test
 * does not leave the phone off line for the next one.
 */
package com.norvario.core.features.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.norvario.core.R;
import com.norvario.core.features.gcalendar.GCalendarFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.stub.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** F15 event calendar (and the home widget's tap), F12 Google calendar. */
@RunWith(RobolectricTestRunner.class)
public class CalendarsTest {

    @After
    public void reset() {
        Phone.connect();
    }

    @Test
    public void anEventOpensItsDetailAndItsActions() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "events");
        List<String> texts = Phone.texts(a);
        // in date order; the event that is over is not listed
        assertTrue(texts.toString(), texts.indexOf("Coffee with a Deputy") < texts.indexOf("Free Document Shredding"));
        assertTrue(texts.containsAll(List.of("8:00 AM - 9:30 AM", "All Day")));
        assertFalse(texts.contains("Prescription Drug Take Back"));

        Phone.tap(a, "Coffee with a Deputy");
        assertTrue(Phone.top(a) instanceof CalendarDetailFragment);
        assertTrue(Phone.texts(a).containsAll(List.of("Main Street Diner, 12 Main St, Marlow, OH 45000", "Meet the deputies who patrol your neighborhood.", "Phone")));
        Phone.tap(a, "(555) 010-1000");
        // The number is URI-encoded in the dial intent, so the space after the area code appears
        // as %20 in the tel: data.
        assertEquals("tel:(555)%20010-1000", shadowOf(a).getNextStartedActivity().getData().toString());
    }

    @Test
    public void theHomeWidgetOpensTheWeeksEventsAndTheGoogleCalendarListsItsOwn() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "eventsHome");
        // The widget shows one event and sums up the rest of the week in this line; tapping the
        // shown title opens the week's list, not that event's detail.
        assertTrue(Phone.texts(a).contains("+ 2 other events this week."));
        Phone.tap(a, "Coffee with a Deputy");
        assertTrue(Phone.top(a) instanceof CalendarFragment);
        List<String> week = Phone.texts(a);
        assertTrue(week.contains("Citizens' Academy: Week 1"));
        // An event outside the current week must not appear in the week list.
        assertFalse(week.contains("County Fair Opening Day"));

        // cancelled events are left out
        Phone.open(a, "countyCalendar");
        assertTrue(Phone.top(a) instanceof GCalendarFragment);
        assertTrue(Phone.texts(a).containsAll(List.of("Board of Commissioners Meeting", "Household Recycling Day")));
        assertFalse(Phone.texts(a).contains("Road Closure: Ridge Road"));
    }

    @Test
    public void offlineTheCalendarSaysItHasNoEvents() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.online(false);
        Phone.open(a, "events");
        // Compared through the resource id, so the test keeps passing if the empty message's
        // wording changes.
        assertTrue(Phone.texts(a).contains(a.getString(R.string.calendar_empty)));
    }
}
