/*
 * Robolectric tests for blog-style features: news cards, blog lists, pages, web pages, PDFs and
 * preparedness tabs, mostly opened from the home with Phone.open. run instead builds a
 * FeatureObject by hand and hands it to ManifestActionRunner, so a test can choose the type, feed
 * and subtypes. Most checks poll with shows or Phone.waitFor until the content appears. Tests turn
 * the network off and on with Phone.online to reach failure and retry paths, and reset reconnects
 * and clears the stub manifest property after each test. pull reaches the SwipeRefreshLayout's
 * private listener by reflection in place of a swipe gesture.
 */
package com.norvario.core.features.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.page.PageSheriffFragment;
import com.norvario.core.features.pdfviewer.PDFViewerFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.ButtonObject;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.runners.ManifestActionRunner;
import com.norvario.core.stub.Phone;
import com.norvario.core.transactions.ReturnDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

/** Issue 6: blogs, pages, web pages and PDFs, each opened from the home as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // the start's phone
public class BlogJobsTest {

    @After
    public void reset() {
        System.clearProperty("stub.manifest");
        Phone.connect();
    }

    public static void shows(ManifestActivity a, String... texts) {
        // Each wanted text only has to be a substring of some visible text, and all of them must
        // appear within ten seconds.
        Phone.waitFor(() -> Stream.of(texts).allMatch(t -> Phone.texts(a).stream().anyMatch(s -> s.contains(t))), 10_000);
    }

    static String text(ManifestActivity a, int id) {
        // Reads only from the top screen, so the same id on a screen underneath is ignored.
        return ((TextView) Phone.top(a).findViewById(id)).getText().toString();
    }

    @Test
    public void newsCardsOpenTheirArticle() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "headlines");
        // The " ago" substring checks that the cards show a relative age, while the article below
        // shows a full date.
        shows(a, "County Fair Opens Saturday", " ago");
        Phone.tap(a, "County Fair Opens Saturday");
        assertTrue(Phone.top(a) instanceof PageFragment);
        shows(a, "The county fair opens at 9 AM on Saturday");
        assertEquals("December 16, 2026 at 6:00 AM", text(a, R.id.page_date));
    }

    @Test
    public void blogFeedKeepsEachPostsButtonsAndFieldsPastUnknownObjects() {
        Object[] got = new Object[1];
        // Parses a raw feed directly. The delegate stores either the list or the error string in
        // one slot, so got[0] turning non-null means either arrived, and the cast below fails if
        // it was an error.
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> value) { got[0] = value; }

            @Override
            public void error(String error) { got[0] = error; }
        }, "[{\"title\": \"Fair\", \"meta\": {\"by\": {\"name\": \"Ana\"}}, \"translation\": {\"de\": {\"title\": \"Messe\"}, \"es\": {\"title\": \"Feria\"}},"
                + " \"extra\": {\"buttons\": [{\"buttonTitle\": \"Map\", \"action\": {\"type\": \"map\"}}, {\"buttonTitle\": \"Form\", \"action\": {\"type\": \"form\"}}], \"bgColor\": \"#000000\"},"
                + " \"link\": \"https://fair.example\"}, {\"title\": \"Road\", \"extra\": {\"buttons\": [{\"buttonTitle\": \"News\", \"action\": {\"type\": \"blog\"}}]}}]");
        Phone.waitFor(() -> got[0] != null, 10_000);
        @SuppressWarnings("unchecked") Vector<OCVItem> items = (Vector<OCVItem>) got[0];
        List<String> read = new ArrayList<>();
        for (OCVItem item : items) {
            // Each post gives one line of title, Spanish title under "SPA", background color and
            // URL, then one line per button.
            read.add(item.getTitle() + " " + item.getLang_title().get("SPA") + " " + item.getExtraBGColor() + " " + item.getUrl());
            for (ButtonObject button : item.getButtons()) read.add(button.title + " " + button.action.getType());
        }
        // The second post has no translation, color or link, so its line reads "Road null  ": null
        // for the Spanish title and empty strings for color and URL. The unknown "meta" object and
        // the "de" translation do not stop either post's buttons from being read.
        assertEquals(List.of("Fair Feria #000000 https://fair.example", "Map map", "Form form", "Road null  ", "News blog"), read);
    }

    @Test
    public void newsSearchesAndRefreshes() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "headlines");
        EditText search = Phone.top(a).findViewById(R.id.search);
        search.setText("weekend");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.waitFor(() -> !Phone.texts(a).contains("County Fair Opens Saturday"), 10_000);
        shows(a, "Library Extends Weekend Hours");
        // pull to refresh: the whole feed again, search cleared
        SwipeRefreshLayout swipe = Phone.top(a).findViewById(R.id.different_blog_swipe_layout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a swipe would; getDeclaredField throws
        // NoSuchFieldException if the field is absent.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        RecyclerView list = Phone.top(a).findViewById(R.id.different_blog_recycler_small);
        // After the refresh the whole feed of 7 is back and the search box is empty.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 7, 10_000);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void blogRowOpensItsDetail() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "news");
        shows(a, "County Fair Opens Saturday");
        Phone.tap(a, "County Fair Opens Saturday");
        assertTrue(Phone.top(a) instanceof PageFragment);
        // The detail's header is the feature's title.
        assertEquals("News", Phone.top(a).header);
        assertEquals("December 16, 2026 at 6:00 AM", text(a, R.id.page_date));
        shows(a, "County Fair Opens Saturday", "The county fair opens at 9 AM on Saturday with rides, livestock shows and a pie contest.");
    }

    @Test
    public void blogSortsSearchesAndTranslates() throws Exception {
        ManifestActivity a = Phone.start();
        // commit writes the language before the feature opens, so the list already shows the
        // Spanish titles.
        a.getPreferences().edit().putString("current_language", "Spanish").commit();
        Phone.open(a, "news");
        shows(a, "La feria del condado abre el sábado");
        Phone.top(a).<Spinner>findViewById(R.id.spinner_sorting).setSelection(4);
        // After sort option 4 is chosen, the storm meeting post must come right after the "Z-A"
        // label in the visible texts, meaning it is the first row.
        Phone.waitFor(() -> Phone.texts(a).indexOf("Storm Season Preparedness Meeting") == Phone.texts(a).indexOf("Z-A") + 1, 10_000);
        EditText search = Phone.top(a).findViewById(R.id.search);
        search.setText("snowplow");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no hits shows the no-entries view and hides the list.
        Phone.waitFor(() -> Phone.top(a).findViewById(R.id.no_entries).isShown(), 10_000);
        assertTrue(!Phone.top(a).findViewById(R.id.blog_recycler).isShown());
    }

    /**
     * Runs a feature that is not in the manifest, with a fixed title and a feed under the demo
     * blog URL; type "0" and "blog" open the two list screens used below.
     */
    static void run(ManifestActivity a, String type, String feed, String... subtypes) {
        FeatureObject feature = new FeatureObject();
        feature.setTitle("Notices");
        feature.setType(type);
        feature.setUrl("https://apps.appvendor.example/feed/blog/demo/" + feed);
        feature.setSubtypes(new ArrayList<>(List.of(subtypes)));
        ManifestActionRunner.getInstance(a).runFeature(a.getManifest(), feature, null);
        Phone.settle(1500);
    }

    @Test
    public void blogSubtypesPickTheRowsDatesAndSort() throws Exception {
        ManifestActivity a = Phone.start();
        // listCell, dateAsc and showDate give an oldest-first list whose rows show no 2026 date
        // and no summary text, while the opened post still shows its full date.
        run(a, "0", "news", "listCell", "dateAsc", "showDate");
        shows(a, "Recycling Pickup Schedule Change");
        assertTrue(Phone.texts(a).indexOf("Recycling Pickup Schedule Change") < Phone.texts(a).indexOf("Farmers Market Returns"));
        assertTrue(Phone.texts(a).stream().noneMatch(t -> t.contains("2026") || t.startsWith("Recycling will")));
        Phone.tap(a, "Recycling Pickup Schedule Change");
        assertEquals("December 10, 2026", text(a, R.id.page_date));
    }

    @Test
    public void newsLayoutsPickTheirCardPattern() throws Exception {
        ManifestActivity a = Phone.start();
        // large 0, medium 1, small 2 for the first four cards
        String[] patterns = {"newsLayout1", "0112", "newsLayout2", "0222", "newsLayout3", "0221"};
        // The array holds pairs: patterns[i] is the subtype and patterns[i + 1] the view types of
        // the first four cards, so newsLayout1 must give 0, 1, 1, 2; the subtype is also the
        // failure message.
        for (int i = 0; i < patterns.length; i += 2) {
            run(a, "blog", "news", patterns[i]);
            RecyclerView list = Phone.top(a).findViewById(R.id.different_blog_recycler_small);
            Phone.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7, 10_000);
            StringBuilder kinds = new StringBuilder();
            for (int p = 0; p < 4; p++) kinds.append(list.getAdapter().getItemViewType(p));
            assertEquals(patterns[i], patterns[i + 1], kinds.toString());
            // Back and a pause return to the home before the next layout opens, so the lookup
            // above finds the new screen.
            a.onBackPressed();
            Phone.settle(600);
        }
    }

    @Test
    public void blogListsLoadTheNextPageNearTheEnd() throws Exception {
        ManifestActivity a = Phone.start();
        for (String type : new String[]{"0", "blog"}) {
            run(a, type, "notices", type.equals("0") ? new String[0] : new String[]{"newsLayout2"});
            RecyclerView list = Phone.top(a).findViewById(type.equals("0") ? R.id.blog_recycler : R.id.different_blog_recycler_small);
            // The first page size is captured before scrolling; type "0" must load 25 and "blog"
            // with newsLayout2 15, and scrolling to the last row brings both to 30.
            int firstPage = list.getAdapter().getItemCount();
            list.scrollToPosition(firstPage - 1);
            Phone.waitFor(() -> list.getAdapter().getItemCount() == 30, 10_000);
            assertEquals(type.equals("0") ? 25 : 15, firstPage);
            a.onBackPressed();
            Phone.settle(600);
        }
    }

    static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) comes first so the spinner is showing as after a real swipe, and the
        // checks below need it to be turned off again.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void blogFailuresEndTheirLoading() throws Exception {
        ManifestActivity a = Phone.start();
        for (String type : new String[]{"0", "blog"}) {
            boolean paginated = type.equals("0");
            run(a, type, "news", paginated ? new String[0] : new String[]{"newsLayout1"});
            // The type "0" screen has its own blog_loading view, while the "blog" screen uses the
            // activity's loading_view.
            View loading = paginated ? Phone.top(a).findViewById(R.id.blog_loading) : a.findViewById(R.id.loading_view);
            SwipeRefreshLayout swipe = Phone.top(a).findViewById(paginated ? R.id.blog_swipe_layout : R.id.different_blog_swipe_layout);
            EditText search = Phone.top(a).findViewById(R.id.search);
            Phone.online(false);
            // An offline pull must stop the refresh spinner and hide the loading view, and an
            // offline search must also leave it hidden.
            pull(swipe);
            Phone.settle(1000);
            assertTrue(type, !swipe.isRefreshing() && loading.getVisibility() == View.GONE);
            search.setText("fair");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Phone.settle(1000);
            assertEquals(type, View.GONE, loading.getVisibility());
            // back on line a pull loads the feed again
            Phone.online(true);
            pull(swipe);
            RecyclerView list = Phone.top(a).findViewById(paginated ? R.id.blog_recycler : R.id.different_blog_recycler_small);
            // Back online, a pull must load the 7 posts and stop refreshing.
            Phone.waitFor(() -> !swipe.isRefreshing() && list.getAdapter().getItemCount() == 7, 10_000);
            a.onBackPressed();
            Phone.settle(600);
        }
    }

    @Test
    public void blogListsRetryAFailedPageAndABlankSearchStartsOver() throws Exception {
        ManifestActivity a = Phone.start();
        for (String type : new String[]{"0", "blog"}) {
            run(a, type, "notices", type.equals("0") ? new String[0] : new String[]{"newsLayout2"});
            RecyclerView list = Phone.top(a).findViewById(type.equals("0") ? R.id.blog_recycler : R.id.different_blog_recycler_small);
            int firstPage = list.getAdapter().getItemCount();
            Phone.online(false);
            // The request for the next page is made offline so it fails; going back to the top and
            // down again must request it again and reach 30.
            list.scrollToPosition(firstPage - 1);
            Phone.settle(1000);
            Phone.online(true);
            list.scrollToPosition(0);
            Phone.settle(300);
            list.scrollToPosition(firstPage - 1);
            Phone.waitFor(() -> list.getAdapter().getItemCount() == 30, 10_000);
            EditText search = Phone.top(a).findViewById(R.id.search);
            // The box is still empty, so the search action goes back to the first page instead of
            // filtering, and the first notice shows again.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            Phone.waitFor(() -> list.getAdapter().getItemCount() == firstPage, 10_000);
            shows(a, "Public Notice 1: Water Main Flushing");
            a.onBackPressed();
            Phone.settle(600);
        }
    }

    @Test
    public void pagesShowTheirFeedInTheChosenLanguage() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "sheriff");
        // The sheriff feature opens its own page fragment, and its Contact button opens a web
        // view.
        assertTrue(Phone.top(a) instanceof PageSheriffFragment);
        shows(a, "Welcome from the Sheriff", "Contact the Office");
        Phone.tap(a, "Contact the Office");
        assertTrue(Phone.top(a) instanceof WebviewFragment);
        // A language change applies to the next page opened, so About shows its Spanish text.
        a.getPreferences().edit().putString("current_language", "Spanish").commit();
        Phone.open(a, "about");
        shows(a, "Acerca del condado");
    }

    @Test
    public void webPagesShowTheirLink() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "website");
        assertTrue(Phone.top(a) instanceof WebviewFragment);
        shows(a, "120 Main Street, open Monday to Saturday, 9 AM to 5 PM.");
        Phone.open(a, "taxes");
        // The taxes feature does not open a screen in the app; it starts an activity with its URL.
        assertEquals("https://www.norvario-county.example/taxes", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void legalPagesFromSettingsAndTheLaunchPopup() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "settings");
        Phone.tap(a, "Privacy Policy");
        shows(a, "Push notification tokens are kept only to deliver the alerts you signed up for.");
        a.onBackPressed();
        Phone.settle(600);
        Phone.tap(a, "Accessibility Statement");
        assertTrue(Phone.top(a) instanceof PageFragment);
        Phone.waitFor(() -> !text(a, R.id.page_content).isEmpty(), 10_000);

        // This manifest shows a popup at launch whose buttons open the same legal pages.
        System.setProperty("stub.manifest", "manifest_alerts.json");
        ManifestActivity b = Phone.start();
        // The buttons are inside the dialog's window, so the tap searches the dialog's decor view
        // rather than the activity.
        Phone.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "View Privacy Policy");
        shows(b, "This app collects no personal information unless you enter it in a form.");
        b.onBackPressed();
        Phone.settle(600);
        Phone.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "View Accessibility Statement");
        assertEquals("Accessibility Statement", Phone.top(b).header);
        Phone.waitFor(() -> !text(b, R.id.page_content).isEmpty(), 10_000);
    }

    @Test
    public void pdfShowsItsPages() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "detour");
        assertTrue(Phone.top(a) instanceof PDFViewerFragment);
        LinearLayout pages = Phone.top(a).findViewById(R.id.pdf_pages);
        // Up to 20 s is allowed for both pages to be rendered as images.
        Phone.waitFor(() -> pages.getChildCount() == 2, 20_000);
        Bitmap second = ((BitmapDrawable) ((ImageView) pages.getChildAt(1)).getDrawable()).getBitmap();
        // The pixel at (2, 2) of the second page is compared with a fixed color, so a blank or
        // wrong page fails.
        assertEquals(Color.rgb(255, 255, 217), second.getPixel(2, 2));
        Phone.online(false);
        Phone.open(a, "detour");
        // Reopening offline shows the PDF screen's own retry prompt.
        Phone.waitFor(() -> Phone.texts(a).contains("The document could not be downloaded. Would you like to retry?"), 10_000);
    }

    @Test
    public void preparednessTabsOpenTheirPagesAndKeepACache() throws Exception {
        ManifestActivity a = Phone.start();
        // The first open is offline, so the retry prompt shows and loading must end; Retry online
        // shows the Before section, and the During tab lists its own pages.
        Phone.online(false);
        Phone.open(a, "prepare");
        shows(a, "Would you like to retry?");
        assertFalse("a failed download ends the loading", a.isLoading());
        Phone.online(true);
        Phone.tap(a, "Retry");
        shows(a, "Build a Kit", "Make a Plan");
        Phone.tap(a, "During");
        shows(a, "Go to a Shelter");
        Phone.tap(a, "Go to a Shelter");
        assertTrue(Phone.top(a) instanceof PageFragment);

        Phone.online(false);
        // A new activity, still offline, shows the cached sections with a toast saying so.
        ManifestActivity b = Phone.start();
        Phone.open(b, "prepare");
        shows(b, "Build a Kit");
        assertEquals("You are viewing cached content because we were unable to download the latest content.", ShadowToast.getTextOfLatestToast());

        // Each section's cache entry is overwritten with null content, so the next offline start
        // has nothing to fall back on; loading must still end after all three sections fail.
        for (String part : List.of("Before", "During", "After")) {
            b.transactionCoordinator.cache("preparedness" + part, "https://cdn.appvendor.example/apps/demo/public/blog_prep_" + part.toLowerCase() + ".json", null);
        }
        ManifestActivity c = Phone.start();
        Phone.open(c, "prepare");
        shows(c, "Would you like to retry?");
        assertFalse("the sections' failures end the loading", c.isLoading());
    }
}
