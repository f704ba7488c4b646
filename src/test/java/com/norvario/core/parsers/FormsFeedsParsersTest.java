package com.norvario.core.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvario.core.MainLooperWait;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.DetailItem;
import com.norvario.core.models.Field;
import com.norvario.core.models.Form;
import com.norvario.core.models.HeaderItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.stub.StubServer;
import com.norvario.core.transactions.ReturnDelegate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * The contact, calendar and form parsers reading the feeds the stand-in back end serves.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsFeedsParsersTest {
    private static final String PUBLIC = "https://cdn.appvendor.example/apps/demo/public/";

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    /** Runs a parse and returns its result, or the error message as a String. */
    private static <T> Object run(Consumer<ReturnDelegate<Vector<T>>> parse) {
        final Object[] result = new Object[1];
        parse.accept(new ReturnDelegate<Vector<T>>() {
            @Override
            public void receive(Vector<T> value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = "error: " + error;
            }
        });
        MainLooperWait.until(() -> result[0] != null, 10_000);
        return result[0];
    }

    @SuppressWarnings("unchecked")
    private static Vector<OCVItem> contacts(String feed) {
        return (Vector<OCVItem>) run((ReturnDelegate<Vector<OCVItem>> d) -> ContactParser.parse(null, null, d, feed));
    }

    @SuppressWarnings("unchecked")
    private static Vector<CalendarItem> events(String feed) {
        return (Vector<CalendarItem>) run((ReturnDelegate<Vector<CalendarItem>> d) -> CalendarParser.parse(d, feed));
    }

    private static Object form(String source) {
        return run((ReturnDelegate<Vector<Form>> d) -> FormParser.parse(d, source));
    }

    @Test
    public void contactsComeUnderTheirHeadersWithEmptyTextForMissingFields() {
        Vector<OCVItem> items = contacts(PUBLIC + "contacts/directory.json");
        List<String> headers = new ArrayList<>();
        for (OCVItem item : items) if (item.getContactType() == 1) headers.add(item.getTitle());
        assertEquals(List.of("Administration", "Records", "Patrol"), headers);
        assertEquals(9, items.size());
        OCVItem sheriff = items.get(1);
        assertEquals("Dana Whitfield", sheriff.getTitle());
        assertEquals("Sheriff", sheriff.getJobTitle());
        assertEquals("(555) 010-1099", sheriff.getFaxNumber());
        assertEquals("https://marlowcounty.example/sheriff", sheriff.getUrl());
        assertEquals(PUBLIC + "images/sheriff.png", sheriff.getImageUrls().get(0));
        OCVItem clerk = items.get(5);
        assertEquals("Beth Karras", clerk.getTitle());
        assertEquals("", clerk.getPhone());
        assertEquals("", clerk.getAddress());
        assertTrue(clerk.getImageUrls().isEmpty());

        // places without a section title get no header; a null field reads as empty
        Vector<OCVItem> places = contacts(PUBLIC + "contacts/locations.json");
        assertEquals(3, places.size());
        assertEquals(0, places.get(0).getContactType());
        assertEquals("", places.get(2).getEmail());
    }

    @Test
    public void aFeedThatIsNoContactFeedIsAnError() {
        assertTrue(String.valueOf(run((ReturnDelegate<Vector<OCVItem>> d) -> ContactParser.parse(null, null, d, PUBLIC + "previews.json"))).startsWith("error"));
        assertTrue(String.valueOf(run((ReturnDelegate<Vector<OCVItem>> d) -> ContactParser.parse(null, null, d, PUBLIC + "contacts/none.json"))).startsWith("error"));
    }

    @Test
    public void eventsComeInDateOrderUnderMonthHeaders() {
        Vector<CalendarItem> items = events("https://apps.appvendor.example/feed/calendar/demo");
        assertTrue(items.get(0) instanceof HeaderItem);
        List<String> titles = new ArrayList<>();
        long last = 0;
        int headers = 0;
        for (CalendarItem item : items) {
            if (item instanceof HeaderItem) {
                headers++;
                continue;
            }
            assertTrue(item.getStartTime() >= last);
            last = item.getStartTime();
            titles.add(item.getTitle());
        }
        // the past event is not served; the one 40 days on is in another month
        assertEquals(List.of("Coffee with a Deputy", "Free Document Shredding", "Citizens' Academy: Week 1", "County Fair Opening Day", "Child Car Seat Check"), titles);
        assertTrue(headers >= 2);

        CalendarItem fair = items.get(items.size() - 2) instanceof HeaderItem ? items.get(items.size() - 3) : items.get(items.size() - 2);
        assertEquals("County Fair Opening Day", fair.getTitle());
        List<DetailItem.DetailType> types = new ArrayList<>();
        for (DetailItem d : fair.getDetails()) types.add(d.getType());
        assertEquals(List.of(DetailItem.DetailType.HEADER, DetailItem.DetailType.PHONE, DetailItem.DetailType.HEADER, DetailItem.DetailType.EMAIL,
                DetailItem.DetailType.HEADER, DetailItem.DetailType.LINK, DetailItem.DetailType.HEADER, DetailItem.DetailType.TWITTER,
                DetailItem.DetailType.FACEBOOK), types);
        assertEquals("Fair Office", fair.getDetails().get(1).getTitle());
        assertEquals("(555) 010-4400", fair.getDetails().get(1).getValue());
        assertTrue(fair.isDirections());
    }

    @Test
    public void theWeeksFeedHoldsOnlyThisWeeksEvents() {
        int events = 0;
        for (CalendarItem item : events("https://apps.appvendor.example/feed/calendar/demo?days=7")) if (!(item instanceof HeaderItem)) events++;
        assertEquals(3, events);
    }

    @Test
    public void aGoogleStyleFeedIsReadWithoutItsCancelledEvents() {
        Vector<CalendarItem> items = events("https://apps.appvendor.example/calendar/v3/calendars/county-events/events?singleEvents=true");
        List<String> titles = new ArrayList<>();
        for (CalendarItem item : items) if (!(item instanceof HeaderItem)) titles.add(item.getTitle());
        assertEquals(List.of("Board of Commissioners Meeting", "Household Recycling Day", "Community Blood Drive"), titles);
        CalendarItem meeting = items.get(1);
        assertEquals("Commission Chambers, 100 Courthouse Square, Marlow, OH 45000", meeting.getAddress());
        assertEquals("https://calendar.appvendor.example/event?eid=bocc-0612", meeting.getHtmlLink());
        assertEquals(2 * 60 * 60 * 1000L, meeting.getEndTime() - meeting.getStartTime());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFormIsReadByIdAndByUrl() {
        APICoordinator.getInstance().setAppID("demo");
        Form tip = ((Vector<Form>) form("tip")).get(0);
        assertEquals("tip", tip.getFormID());
        assertEquals("Submit a Tip", tip.getTitle());
        assertEquals(1, tip.getAlert911());
        assertEquals(3, tip.getImages());
        assertEquals(2, tip.getSections().size());
        Field category = tip.getSections().get(0).getFields().get(0);
        assertEquals("3", category.getType());
        assertTrue(category.isRequired());
        assertEquals(5, category.getElements().size());
        Field email = tip.getSections().get(1).getFields().get(1);
        assertEquals("2", email.getSubtype());
        assertFalse(email.isRequired());

        Form records = ((Vector<Form>) form(PUBLIC + "forms/records-request.json")).get(0);
        assertEquals("Records Request", records.getTitle());
        assertEquals(1, records.getActive());
        Form closed = ((Vector<Form>) form(PUBLIC + "forms/community-survey.json")).get(0);
        assertEquals(0, closed.getActive());
        assertEquals("The community survey is closed. Thank you to everyone who took part.", closed.getInactiveMessage());
    }

    @Test
    public void anUnknownFormIsAnError() {
        APICoordinator.getInstance().setAppID("demo");
        assertTrue(String.valueOf(form("no-such-form")).startsWith("error"));
    }
}
