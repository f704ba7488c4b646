package com.norvario.core.features.appriss_vine;

import android.util.Pair;

import com.norvario.core.MainLooperWait;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.models.ApprissInmateItem;
import com.norvario.core.models.ApprissVineFeed;
import com.norvario.core.parsers.InmateLanguageParser;
import com.norvario.core.stub.StubServer;
import com.norvario.core.transactions.ReturnDelegate;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The inmate search's back end as the screens call it: the list pages and sorts, the search finds,
 * charges and registration check their input, and the language map parses.
 */
@RunWith(RobolectricTestRunner.class)
public class InmateSearchTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    /** The body of a request made like the screens make it, or "error: ..." */
    private static String call(boolean post, String url, String... params) {
        final String[] result = new String[1];
        ReturnDelegate<String> delegate = new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = "error: " + error;
            }
        };
        List<Pair<String, String>> list = new ArrayList<>();
        for (int i = 0; i < params.length; i += 2) list.add(new Pair<>(params[i], params[i + 1]));
        Pair<String, String> key = new Pair<>("x-api-key", "test-key");
        if (post) APICoordinator.getInstance().POST(url, delegate, key, list);
        else APICoordinator.getInstance().GET(url, delegate, key, list, null);
        MainLooperWait.until(() -> result[0] != null, 10_000);
        return result[0];
    }

    private static ApprissVineFeed feed(String url, String... params) throws Exception {
        return new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build().adapter(ApprissVineFeed.class).fromJson(call(false, url, params));
    }

    private static ApprissVineFeed page(int page, String sort) throws Exception {
        return feed("https://api-gateway.example/dev/apprissList/", "page", "" + page, "sort", sort, "limit", "25");
    }

    @Test
    public void theListPagesAndSorts() throws Exception {
        ApprissVineFeed first = page(1, "dateDesc"), second = page(2, "dateDesc");
        assertEquals(25, first.getEntries().size());
        assertEquals(32, first.getPagination().getTotalInmates());
        assertTrue(first.getPagination().getNext());
        assertEquals("2", second.getPagination().getPage());
        assertEquals(7, second.getEntries().size());
        assertFalse(second.getPagination().getNext());
        Set<String> ids = new HashSet<>();
        long last = Long.MAX_VALUE;
        List<ApprissInmateItem> all = new ArrayList<>(first.getEntries());
        all.addAll(second.getEntries());
        for (ApprissInmateItem item : all) {
            ids.add(item.getEntryID().getId());
            assertTrue(item.getDate().getSec() <= last);
            last = item.getDate().getSec();
        }
        assertEquals(32, ids.size());
        // the entry with no booking date ends the newest-first list
        assertEquals(0L, (long) second.getEntries().get(6).getDate().getSec());

        assertEquals("ABERNATHY, JAMES", page(1, "nameAZ").getEntries().get(0).getTitle());
        assertEquals("ZIMMERMAN, STEVEN", page(1, "nameZA").getEntries().get(0).getTitle());
        assertEquals(0L, (long) page(1, "dateAsc").getEntries().get(0).getDate().getSec());
    }

    @Test
    public void theSearchFindsByNameOrInmateID() throws Exception {
        String url = "https://api-gateway.example/dev/apprissSearch/";
        List<ApprissInmateItem> found = feed(url, "q", "Maria Baxter").getEntries();
        assertEquals(1, found.size());
        assertEquals("BAXTER, MARIA", found.get(0).getTitle());
        assertEquals("BAXTER, MARIA", feed(url, "q", found.get(0).getInmateID()).getEntries().get(0).getTitle());
        assertEquals("BAXTER, MARIA", feed(url, "q", found.get(0).getEntryID().getId()).getEntries().get(0).getTitle());
        ApprissVineFeed none = feed(url, "q", " ");
        assertTrue(none.getEntries().isEmpty());
        // search results carry no paging, so the list never asks for a next page of them
        assertNull(none.getPagination());
    }

    @Test
    public void chargesAndRegistrationCheckTheirInput() throws Exception {
        List<ApprissInmateItem> all = new ArrayList<>(page(1, "nameAZ").getEntries());
        all.addAll(page(2, "nameAZ").getEntries());
        ApprissInmateItem many = null, none = null;
        for (ApprissInmateItem item : all) {
            if (item.getCharges().size() > 10) many = item;
            if (item.getCharges().isEmpty()) none = item;
        }
        String charges = call(false, "https://charges-api.example/dev/charges/" + many.getEntryID().getId() + "?agencyId="
                + many.getAgencyID() + "&siteId=" + many.getSiteID() + "&stage=prod&appId=", "page", "1");
        String html = charges.substring(charges.indexOf("<"), charges.lastIndexOf(">") + 1);
        assertTrue(html, html.startsWith("<p><b>Charges (12)</b><br>1. ") && html.endsWith("<br>10. PUBLIC INTOXICATION</p>"));
        assertEquals("{}", call(false, "https://charges-api.example/dev/charges/" + none.getEntryID().getId() + "?agencyId="
                + none.getAgencyID() + "&siteId=" + none.getSiteID() + "&stage=prod&appId=", "page", "1"));

        String url = "https://register-dev.vendor.example/dev/register";
        List<String> good = Arrays.asList("siteId", many.getSiteID(), "agencyId", many.getAgencyID(), "pin", "4821",
                "offender_id", many.getEntryID().getId(), "language_cd", "SPA", "email", "kin@example.com", "stage", "prod");
        assertTrue(call(true, url, good.toArray(new String[0])).contains("200"));
        List<String> bad = new ArrayList<>(good);
        bad.set(5, "48a1");
        bad.set(9, "XX");
        assertEquals("error: HTTP 400", call(true, url, bad.toArray(new String[0])));
        // the classic form names the inmate by its inmate ID
        bad = new ArrayList<>(good);
        bad.set(7, many.getInmateID());
        assertTrue(call(true, "https://register-prod.vendor.example/Prod/register", bad.toArray(new String[0])).contains("200"));
    }

    @Test
    public void theLanguageMapParsesInOrder() {
        final Object[] result = new Object[1];
        InmateLanguageParser.parse(new ReturnDelegate<Vector<Pair<String, String>>>() {
            @Override
            public void receive(Vector<Pair<String, String>> value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = error;
            }
        }, "https://cdn.vendor.example/ocvapps/ocv-files/vine-language-map.json");
        MainLooperWait.until(() -> result[0] != null, 10_000);
        Vector<Pair<String, String>> languages = (Vector<Pair<String, String>>) result[0];
        assertEquals(8, languages.size());
        assertEquals(new Pair<>("English", "ENG"), languages.get(0));
        assertEquals(new Pair<>("Spanish", "SPA"), languages.get(1));
    }
}
