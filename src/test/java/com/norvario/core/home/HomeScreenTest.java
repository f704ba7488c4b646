/*
 * Robolectric tests for the pieces a sample home manifest lays out, such as the toolbar, foobar,
 * widgets, grids, menus, sliders, search, ad banner and popups. Each test taps a piece and checks
 * the fragment on top, the started intent, or the texts shown. The static helpers home, piece,
 * dialog and click are shared with HomeActionsTest. piece finds a built view by its manifest key
 * through the ManifestBuilder singleton, so it refers to the last home that was built. After each
 * test, reset clears the manifest choice and reconnects the stub network, so a test that went
 * offline leaves the next one online.
 */
package com.norvario.core.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.features.contacts.ContactsFragment;
import com.norvario.core.features.faq.FAQFragment;
import com.norvario.core.features.gallery.GalleryFragment;
import com.norvario.core.features.notes.NotesFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.features.whereami.WhereAmIFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.stub.Phone;
import com.norvario.core.widget.CircleView;
import com.norvario.core.widget.WeatherWidget;
import com.norvario.core.widget.WormDotsIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The pieces the manifest lays out on a home (M1-M16, E8, E9), each through a sample manifest. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @After
    public void reset() {
        System.clearProperty("stub.manifest");
        // Tests switch the stub offline with Phone.online(false), and this returns it to a
        // connected state for the next test.
        Phone.connect();
    }

    /** Starts the app and opens the home manifest of this feature (type 53), if any. */
    static ManifestActivity home(String feature) throws Exception {
        // With a null feature the activity stays on the manifest it starts on; otherwise that
        // feature is opened on top of it.
        ManifestActivity a = Phone.start();
        if (feature != null) Phone.open(a, feature);
        return a;
    }

    static View piece(String key) {
        return ManifestBuilder.getInstance().get(key);
    }

    /** The window of the open dialog on top, if any. */
    static View dialog() {
        // Shown dialogs are listed oldest first, so the loop walks from the end and returns the
        // decor view of the newest dialog still showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        // Null when every shown dialog has been closed, which tests use to assert that no popup is
        // up.
        return null;
    }

        /**
         * The 1.5 s settle after the click lets animations and fragment transactions finish before
         * the caller asserts.
         */
        static void click(View v) {
        v.performClick();
        Phone.settle(1500);
    }

    @Test
    public void toolbarMenuOpensTheDrawerSubmenu() throws Exception {
        ManifestActivity a = home(null);
        assertTrue(Phone.texts(a).contains("Norvario County"));
        click(piece("toolbar").findViewById(R.id.foobar_left_icon));
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // computeScroll: the drawing frames that slide the drawer in
        Phone.waitFor(() -> { drawer.computeScroll(); return a.drawerCoordinator.isOpen(); }, 5_000);
        assertTrue(Phone.tap(a, "About the County"));
        assertTrue(Phone.top(a) instanceof PageFragment);
    }

    @Test
    public void toolbarGearOpensSettings() throws Exception {
        ManifestActivity a = home(null);
        ViewGroup bar = (ViewGroup) piece("toolbar");
        // The gear is the last child the toolbar holds, so it is reached by index rather than by
        // id.
        click(bar.getChildAt(bar.getChildCount() - 1));
        assertTrue(Phone.top(a) instanceof SettingsFragment);
    }

    @Test
    public void toolbarImageWeatherAndStatusItem() throws Exception {
        System.setProperty("stub.manifest", "manifest_home.json");
        ManifestActivity a = home(null);
        View bar = piece("toolbar");
        // An image toolbar hides the title text and shows the centre icon in its place.
        assertEquals(View.GONE, bar.findViewById(R.id.foobar_text).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.foobar_center_icon).getVisibility());
        click(bar.findViewById(R.id.foobar_right_icon));
        assertTrue(Phone.top(a) instanceof PaginatedBlogFragment);
        // The weather item carries no id and is found by its tag.
        click(bar.findViewWithTag("microweather"));
        assertTrue(Phone.top(a) instanceof WeatherFragment);
    }

    @Test
    public void foobarLinesAndItsMenuOpenTheDrawerSubmenu() throws Exception {
        ManifestActivity a = home("homePaged");
        assertTrue(Phone.texts(a).containsAll(List.of("Norvario County", "Services at a glance")));
        click(piece("foobar").findViewById(R.id.foobar_left_icon));
        assertTrue(Phone.texts(dialog()).containsAll(List.of("Quick Links", "The county's most used services")));
    }

    @Test
    public void foobarItemsRunTheirFeatures() throws Exception {
        ManifestActivity a = home("homeBanners");
        click(piece("foobar").findViewById(R.id.foobar_left_icon));
        assertTrue(Phone.top(a) instanceof WhereAmIFragment);
    }

    @Test
    public void weatherWidgetShowsTheForecastAndOpensWeatherOrWhereAmI() throws Exception {
        ManifestActivity a = home("homeWidgets");
        // The forecast loads after the home shows, so the test waits for the low/high text.
        Phone.waitFor(() -> Phone.texts(a).contains("16° / 28°"), 10_000);
        // The widget has two targets: its tap area opens the location feature, and the widget
        // itself opens weather, which is why back is pressed in between.
        click(piece("weather").findViewById(R.id.weather_widget_tap));
        assertTrue(Phone.top(a) instanceof WhereAmIFragment);
        a.onBackPressed();
        click(piece("weather"));
        assertTrue(Phone.top(a) instanceof WeatherFragment);
    }

    @Test
    public void weatherWidgetEndsItsLoadingWhenTheDevicePositionFetchFails() throws Exception {
        // Location permission lets the widget switch to the device position once the preference
        // below is on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ManifestActivity a = home("homeWidgets");
        View weather = piece("weather");
        Phone.waitFor(() -> Phone.texts(weather).contains("16° / 28°"), 10_000);
        // Switches the widget from a fixed place to the device position.
        a.getPreferences().edit().putBoolean("weather_location", true).apply();
        Phone.settle(10_500); // the widget takes a new position 10 s after the last
        Phone.online(false);
        // The new position arrives while offline, so the fetch for it fails, and the widget must
        // still hide its loading view.
        Phone.locate(39.80, -89.65);
        Phone.settle(1000);
        assertEquals(View.GONE, weather.findViewById(R.id.weather_widget_loading).getVisibility());
    }

    @Test
    public void offlineContactsAndWeatherEndTheirLoading() throws Exception {
        ManifestActivity a = home(null);
        Phone.online(false);
        Phone.open(a, "homeMulti");
        // The search box sits two levels below the contacts container, whose second child is the
        // refresh layout.
        ViewGroup contacts = (ViewGroup) piece("section1").findViewById(R.id.search).getParent().getParent();
        // With no network the contacts load fails, and refreshing must stop rather than spin.
        assertFalse(((SwipeRefreshLayout) contacts.getChildAt(1)).isRefreshing());
        Phone.open(a, "homeWidgets");
        WeatherWidget weather = (WeatherWidget) piece("weather");
        Phone.connect();
        // Back online, a manual refresh must fill in the forecast that failed before.
        weather.refreshData();
        Phone.waitFor(() -> "16° / 28°".contentEquals(((TextView) weather.findViewById(R.id.weather_widget_hilo)).getText()), 10_000);
    }

    @Test
    public void imageBannerLabelsAndLines() throws Exception {
        ManifestActivity a = home("homeBanners");
        assertTrue(Phone.texts(a).contains("Open daily from dawn to dusk"));
        // The line piece is drawn 4 dp tall, converted through getDP to match the measured height
        // in pixels.
        assertEquals(a.getDP(4), piece("line1").getHeight());
        click(((ViewGroup) piece("image")).getChildAt(0));
        assertTrue(Phone.top(a) instanceof SettingsFragment);
        a = home("homeSlider");
        assertTrue(Phone.texts(a).contains("Reserve a shelter online"));
        ImageView menu = (ImageView) ((ViewGroup) piece("image")).getChildAt(0);
        // The menu image is tinted black with SRC_ATOP, and the filters compare equal when colour
        // and mode match.
        assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP), menu.getColorFilter());
    }

    @Test
    public void section0ButtonsRunTheirFeatures() throws Exception {
        ManifestActivity a = home("services");
        TextView website = (TextView) Phone.find(piece("section0"), "County Website");
        // getSpans returns spans that overlap the first three characters, and exactly one
        // underline must be among them.
        assertEquals(1, ((Spanned) website.getText()).getSpans(0, 3, UnderlineSpan.class).length);
        assertTrue(Phone.tap(a, "County Website"));
        assertTrue(Phone.top(a) instanceof WebviewFragment);
    }

    @Test
    public void gridMenuRunsTheTappedFeature() throws Exception {
        ManifestActivity a = home("homeTiles");
        assertTrue(Phone.tap(a, "Directory"));
        assertTrue(Phone.top(a) instanceof ContactsFragment);
    }

    @Test
    public void pagedGridShowsNinePerPageWithDots() throws Exception {
        ManifestActivity a = home("homePaged");
        ViewGroup paged = (ViewGroup) piece("section1");
        ViewPager pager = (ViewPager) paged.getChildAt(0);
        WormDotsIndicator dots = (WormDotsIndicator) paged.getChildAt(1);
        // Nine items fit on a page, so two pages means the grid holds between 10 and 18 items,
        // with one dot per page.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // Tapping the second dot moves the pager to index 1, where the FAQ tile appears.
        click(dots.getChildAt(1));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(Phone.tap(a, "FAQ"));
        assertTrue(Phone.top(a) instanceof FAQFragment);
    }

    @Test
    public void multiMenuTabsShowTheirMenus() throws Exception {
        ManifestActivity a = home("homeMulti");
        assertTrue(Phone.texts(a).containsAll(List.of("Directory", "Tiles", "Digest", "Links", "Cards", "Circles", "Pages", "FAQ")));
        View circle = Phone.find(a.getWindow().getDecorView(), "Weather");
        while (!(circle instanceof CircleView)) circle = (View) circle.getParent();
        // The circle's fill colour comes from the manifest as an opaque ARGB value.
        assertEquals(0xFF2E4A6B, ((GradientDrawable) circle.findViewById(R.id.circle_constraint).getBackground()).getColor().getDefaultColor());
        ((ViewPager) piece("section1").findViewWithTag("multiMenu")).setCurrentItem(2);
        // The third tab, index 2, loads its list from a feed, so the test waits for a known entry
        // before it moves on.
        Phone.waitFor(() -> Phone.texts(a).contains("Road closure on Main Street"), 5_000);
        ((ViewPager) piece("section1").findViewWithTag("multiMenu")).setCurrentItem(1);
        // After moving to the second tab, index 1, the short settle lets its menu show before the
        // tap.
        Phone.settle(500);
        assertTrue(Phone.tap(a, "My Notes"));
        assertTrue(Phone.top(a) instanceof NotesFragment);
    }

    @Test
    public void roundedAndCardListsRunTheirFeatures() throws Exception {
        ManifestActivity a = home("homeWidgets");
        assertTrue(Phone.tap(a, "About the County"));
        assertTrue(Phone.top(a) instanceof PageFragment);
        a = home("homeBanners");
        assertTrue(Phone.tap(a, "Photo Gallery"));
        assertTrue(Phone.top(a) instanceof GalleryFragment);
    }

    @Test
    public void contactMenuSearchesAndActsOnAContact() throws Exception {
        ManifestActivity a = home("homeMulti");
        Phone.waitFor(() -> Phone.texts(a).contains("Dana Whitfield"), 5_000);
        EditText search = piece("section1").findViewById(R.id.search);
        // The filter keeps only contacts matching the query, so the named contact drops out and
        // the records entry stays.
        search.setText("records");
        Phone.settle(200);
        assertFalse(Phone.texts(a).contains("Dana Whitfield"));
        assertTrue(Phone.texts(a).contains("Records Window"));
        // An empty query must bring back the full list before the contact is tapped.
        search.setText("");
        Phone.settle(200);
        assertTrue(Phone.tap(a, "Dana Whitfield"));
        // The contact's action sheet shows its name first, then the actions in this fixed order.
        assertEquals(List.of("Dana Whitfield", "Get Directions", "Email", "Call", "Text", "Visit Website", "Add Contact", "Share Contact"), Phone.texts(dialog()));
        assertTrue(Phone.tap(dialog(), "Call"));
        // The space in the phone number is percent-encoded as %20 in the tel URI.
        assertEquals("tel:(555)%20010-1000", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void sliderButtonsSettingsAndOverlays() throws Exception {
        ManifestActivity a = home("homeWidgets");
        assertTrue(Phone.tap(a, "Events"));
        assertTrue(Phone.top(a) instanceof CalendarFragment);
        a = home("homeSlider");
        assertTrue(Phone.texts(a).containsAll(List.of("Norvario Parks", "Summer at the parks", "Pools open June 1")));
        ViewPager slides = piece("slider").findViewById(R.id.slider_pager);
        int page = slides.getCurrentItem();
        // The slider advances by itself, so the current page must change within 6 s without any
        // touch.
        Phone.waitFor(() -> slides.getCurrentItem() != page, 6_000);
        assertTrue(Phone.tap(a, "Settings"));
        assertTrue(Phone.top(a) instanceof SettingsFragment);
    }

    @Test
    public void collectionStripOpensAnEntry() throws Exception {
        ManifestActivity a = home("homeBanners");
        Phone.waitFor(() -> Phone.texts(a).contains("Library extends weekend hours"), 5_000);
        assertTrue(Phone.tap(a, "Library extends weekend hours"));
        assertTrue(Phone.top(a) instanceof PageFragment);
    }

    @Test
    public void tickerShowsItsDefaultTextAndOpensAlertHistory() throws Exception {
        ManifestActivity a = home("homeWidgets");
        assertTrue(Phone.tap(a, "No alerts right now. Have a safe day!"));
        assertTrue(Phone.top(a) instanceof PaginatedBlogFragment);
    }

    @Test
    public void calendarWidgetShowsTheWeeksNextEvent() throws Exception {
        ManifestActivity a = home("homeWidgets");
        // The widget shows the week's next event plus a count of the rest, two others here.
        Phone.waitFor(() -> Phone.texts(a).containsAll(List.of("Coffee with a Deputy", "+ 2 other events this week.")), 5_000);
        click(piece("calendar"));
        assertTrue(Phone.top(a) instanceof CalendarFragment);
    }

    @Test
    public void searchFindsAcrossTheAppAndBackClosesIt() throws Exception {
        ManifestActivity a = home("homeWidgets");
        EditText search = piece("consolidatedSearch").findViewById(R.id.foobar_search);
        search.requestFocus();
        Phone.settle(500);
        // Search results show in a popup window once the field gains focus, not inside the home
        // layout.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView results = popup.getContentView().findViewById(R.id.search_list);
        // With no query typed, the list fills to four entries once the search data has loaded.
        Phone.waitFor(() -> results.getAdapter().getItemCount() == 4, 5_000);
        search.setText("zzz");
        Phone.settle(200);
        // A query with no match empties the list rather than keeping old results.
        assertEquals(0, results.getAdapter().getItemCount());
        a.onBackPressed();
        assertFalse(popup.isShowing());
        // Back closes the popup, and the flag that mutes back presses must be cleared after that.
        assertFalse(a.silenceBack);
        search.requestFocus();
        search.setText("tax");
        Phone.settle(500);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = results.getAdapter();
        assertEquals(1, adapter.getItemCount());
        // The row is created and bound by hand so its title can be read and clicked without
        // scrolling the list.
        RecyclerView.ViewHolder row = adapter.createViewHolder(results, 0);
        adapter.bindViewHolder(row, 0);
        // The title shows in capitals in the result row.
        assertEquals("PROPERTY TAX DUE DATES", ((TextView) row.itemView.findViewById(R.id.search_result_title)).getText().toString());
        click(row.itemView);
        assertTrue(Phone.top(a) instanceof PageFragment);
    }

    @Test
    public void adBannerShowsTheFeedAndOpensTheAdsFeature() throws Exception {
        System.setProperty("stub.manifest", "manifest_home.json");
        ManifestActivity a = home(null);
        View banner = Phone.top(a).getView().findViewById(R.id.ad_image);
        // The banner gets its click listener only after the ad feed loads, so the test waits for
        // the listener before it clicks.
        Phone.waitFor(banner::hasOnClickListeners, 5_000);
        click(banner);
        assertTrue(Phone.top(a) instanceof CalendarFragment);
    }

    @Test
    public void initialPopupAndBetaOverlay() throws Exception {
        ManifestActivity a = home("homeBanners");
        assertTrue(Phone.texts(dialog()).containsAll(List.of("Parks office hours", "Website: https://www.norvario-county.example/parks")));
        // Tapping a contact line in the popup dials that number, with the space encoded as %20.
        assertTrue(Phone.tap(dialog(), "Call: (555) 010-3300"));
        assertEquals("tel:(555)%20010-3300", shadowOf(a).getNextStartedActivity().getDataString());
        // The test-version label is a separate popup window laid over the home.
        PopupWindow overlay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("TEST VERSION", ((TextView) overlay.getContentView().findViewById(R.id.test_version)).getText().toString());
    }
}
