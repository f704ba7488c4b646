/*
 * Robolectric tests of the map feature: the v2 screens (map, list and pin detail pages in one
 * pager) and the v3 screen showing map and list together. open() grants fine location, starts the
 * app and runs a feature key; page() finds a page among the top fragment's children; titles(),
 * tapMarker(), back(), menu(), dialog(), search() and title() drive and read the screens, most of
 * them settling afterwards so the next read sees the result. The tests check pin placement and
 * clustering, list sections, detail contents, favourites kept across starts, search filters, and
 * the map controls.
 */
package com.norvario.core.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.libraries.places.widget.Autocomplete;
import com.norvario.core.R;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.features.map.MapFragment;
import com.norvario.core.features.map_2.MapDetailViewFragment2;
import com.norvario.core.features.map_2.MapFragment2;
import com.norvario.core.features.map_2.MapListFragment2;
import com.norvario.core.features.map_2.MapViewFragment2;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.models.OCVMap;
import com.norvario.core.parsers.KotlinMapParser;
import com.norvario.core.stub.Phone;
import com.norvario.core.transactions.ReturnDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** F6: the map feature's map, list and pin detail pages, and the v3 map. */
@RunWith(RobolectricTestRunner.class)
public class MapScreensTest {

    /** The phone's user has allowed the app its location; the app is started and runs feature key. */
    static ManifestActivity open(String key) throws Exception {
        // Granted before the start, so the map has permission from the outset; the first test
        // instead starts without it to see the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ManifestActivity a = Phone.start();
        Phone.open(a, key);
        return a;
    }

    @SuppressWarnings("unchecked")
    static <T> T page(ManifestActivity a, Class<T> type) {
        // Returns the first child of the top fragment that is of the asked type and fails with the
        // type's name when none is.
        for (Fragment f : Phone.top(a).getChildFragmentManager().getFragments()) if (type.isInstance(f)) return (T) f;
        throw new AssertionError("no " + type.getSimpleName());
    }

    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        // Titles come in getMarkers order; a cluster marker may give null, as the first test
        // expects.
        for (Marker m : map.getMarkers()) titles.add(m.getTitle());
        return titles;
    }

    static void tapMarker(GoogleMap map, String title) {
        // indexOf gives -1 for an absent title, so get throws IndexOutOfBoundsException; the first
        // marker with a matching title is clicked.
        map.performMarkerClick(map.getMarkers().get(titles(map).indexOf(title)));
        Phone.settle(1500);
    }

    static void back(ManifestActivity a) {
        // Pops the coordinator's back stack directly rather than pressing the back key.
        a.fragmentCoordinator.popBackStack();
        Phone.settle(1000);
    }

    static void menu(ManifestActivity a, int id) {
        ((Toolbar) a.findViewById(R.id.toolbar_root)).getMenu().performIdentifierAction(id, 0);
        Phone.settle(1000);
    }

    static View dialog() {
        // The decor view of the latest dialog, so findViewById searches the whole dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void search() {
        dialog().findViewById(R.id.map_search_apply).performClick();
        Phone.settle(500);
    }

    static String title(ManifestActivity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void mapAsksForLocationThenClustersThePinsAndOpensThem() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "map");
        assertEquals("County Map", title(a));
        GoogleMap map = page(a, MapViewFragment2.class).getGMap();
        // No markers yet: the pins appear only after the location request is answered.
        assertTrue(map.getMarkers().isEmpty());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Allowing the location request is what lets the pins be placed.
        Phone.allow(a);
        // eight placed pins (the bookmobile has no position), the downtown ones as one cluster
        List<String> titles = titles(map);
        assertTrue(titles.toString(), titles.contains("Riverton High School") && titles.contains(null) && titles.size() < 8);
        // a pin naming a feature runs it, any other opens its detail
        tapMarker(map, "Chatham Public Library");
        assertTrue(Phone.top(a) instanceof CalendarFragment);
        // Going back must return to the map, whose toolbar title is County Map again.
        back(a);
        assertEquals("County Map", title(a));
        tapMarker(map, "Riverton High School");
        assertTrue(Phone.top(a) instanceof MapDetailViewFragment2);
        assertTrue(Phone.texts(a).containsAll(List.of("Riverton High School", "1014 E Lincoln St, Riverton")));
    }

    @Test
    public void listPageListsThePinsAndOpensThem() throws Exception {
        ManifestActivity a = open("map");
        menu(a, R.id.menu_view_toggle);
        // The toggle moves the pager to index 1, the list page.
        assertEquals(1, ((ViewPager) Phone.top(a).getView().findViewById(R.id.map_pager)).getCurrentItem());
        RecyclerView list = page(a, MapListFragment2.class).getView().findViewById(R.id.map_list);
        // Nine pins listed against eight placed on the map: the bookmobile has no position, so it
        // is listed but not placed.
        assertEquals(9, list.getAdapter().getItemCount());
        // the fast scroller's sections: A(dams) B(ookmobile, unn) C(hatham)..., in that order, each at its first pin
        SectionIndexer sections = (SectionIndexer) list.getAdapter();
        // Section 1 is B, so position 2 lies in B; with C starting at position 3, A covers
        // position 0 and B covers 1 and 2.
        assertEquals(1, sections.getSectionForPosition(2));
        assertArrayEquals(new String[]{"A", "B", "C", "L", "O", "R", "S", "W"}, sections.getSections());
        assertEquals(3, sections.getPositionForSection(2));
        // a pin without address shows its coordinates, without images no pager
        Phone.tap(a, "Bookmobile");
        assertTrue(Phone.texts(a).containsAll(List.of("Bookmobile", "0.0, 0.0", "• Wi-Fi")));
        // The image pager is hidden for a pin without images.
        assertEquals(View.GONE, Phone.top(a).getView().findViewById(R.id.map_detail_view_pager).getVisibility());
        back(a);
        Phone.tap(a, "Chatham Public Library");
        assertTrue(Phone.top(a) instanceof CalendarFragment);
        back(a);
        // The zoom button in the list opens a legend dialog naming every pin type.
        page(a, MapListFragment2.class).getView().findViewById(R.id.pin_zoom_button).performClick();
        Phone.settle(500);
        assertTrue(Phone.texts(dialog()).containsAll(List.of("Legend", "Events", "Libraries", "Parks", "Schools", "Shelters")));
    }

    @Test
    public void pinDetailShowsThePinAndKeepsItsStar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ManifestActivity a = Phone.start();
        // Set before the map opens, so the description must show at 18; under Robolectric's
        // default mdpi density 18 sp gives 18 px.
        a.getPreferences().edit().putInt("textSize", 18).apply();
        Phone.open(a, "map");
        Phone.tap(a, "Adams Park");
        View detail = Phone.top(a).getView();
        assertTrue(Phone.texts(a).toString(), Phone.texts(a).containsAll(List.of("Adams Park", "Playground and trails", "1200 W Monroe St, Springfield",
                "• Playground\n• Restrooms\n• Parking",
                "Park District Office", "217-555-0140", "Email", "rangers@parks.springfield.example", "Website", "Facebook", "Twitter",
                "Phones", "Emails", "Links", "Social Media")));
        TextView description = detail.findViewById(R.id.map_detail_description);
        assertEquals("Twenty acres of trails, a splash pad and a fenced dog run.", description.getText().toString().trim());
        assertEquals(18f, description.getTextSize(), 0.1f);
        // Two pages, one for each image of the pin.
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.map_detail_view_pager)).getAdapter().getCount());
        GoogleMap[] mini = new GoogleMap[1];
        ((MapView) detail.findViewById(R.id.map_detail_map2)).getMapAsync(m -> mini[0] = m);
        Phone.settle(200);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mini[0].getMapType());
        // The small map must be hybrid at zoom 16, compared exactly.
        assertEquals(16f, mini[0].getCameraPosition().zoom, 0f);

        // The star toggles the pin into favourites; going back and then loading them from the
        // transaction coordinator shows the saved id.
        menu(a, R.id.menu_map_detail_star);
        back(a);
        assertEquals(new Vector<>(List.of("p-100")), a.transactionCoordinator.load("map", "favorites"));
        // the next start shows the star's pin among the favourites
        a = Phone.start();
        Phone.open(a, "map");
        page(a, MapViewFragment2.class).getView().findViewById(R.id.searchbutton).performClick();
        dialog().findViewById(R.id.map_search_favorites).performClick();
        // With only the favourites filter applied, the sole marker left is the starred pin.
        search();
        assertEquals(List.of("Adams Park"), titles(page(a, MapViewFragment2.class).getGMap()));
    }

    @Test
    public void pinsMayComeBeforeTheirTypesOrNameNone() {
        Object[] got = new Object[1];
        // Companion is the static-like holder of the Kotlin parser; the JSON lists points before
        // pinTypes and names a kiosk type it never defines.
        KotlinMapParser.Companion.parse(new ReturnDelegate<Vector<OCVMap>>() {
            @Override
            public void receive(Vector<OCVMap> value) { got[0] = value; }

            @Override
            public void error(String error) { got[0] = error; }
        }, "{\"data\": {\"points\": [{\"title\": \"Bunn Park\", \"pinType\": \"park\"}, {\"title\": \"Kiosk\", \"pinType\": \"kiosk\"}],"
                + " \"pinTypes\": {\"park\": {\"title\": \"Parks\", \"color\": \"green\"}}}}");
        Phone.waitFor(() -> got[0] != null, 10_000);
        @SuppressWarnings("unchecked") OCVMap map = ((Vector<OCVMap>) got[0]).get(0);
        List<String> types = new ArrayList<>();
        for (OCVMap.Pin pin : map.getPins()) types.add(map.getPinType(pin.getPinTypeName()).getName() + " " + map.getPinType(pin.getPinTypeName()).getPinColor());
        // The defined type keeps its title with its colour in upper case; the undefined one falls
        // back to Default with RED.
        assertEquals(List.of("Parks GREEN", "Default RED"), types);
    }

    @Test
    public void searchFiltersByTextTagsTypesCitiesAndDates() throws Exception {
        ManifestActivity a = open("map");
        MapViewFragment2 view = page(a, MapViewFragment2.class);
        RecyclerView list = page(a, MapListFragment2.class).getView().findViewById(R.id.map_list);
        List<String> found = new ArrayList<>();
        // Rows come in pairs: the even row holds the search text then labels to tap in the dialog,
        // the next row the pin names expected, in order; e.g. empty text with Wi-Fi and Libraries
        // tapped leaves Bookmobile and Chatham Public Library.
        String[][] cases = {
                {"park"}, {"Adams Park", "Bunn Park", "Winter Lights Festival"},
                {"zzz"}, {},
                {"", "Wi-Fi", "Libraries"}, {"Bookmobile", "Chatham Public Library"},
                {"", "Education", "Riverton"}, {"Riverton High School"}};
        for (int i = 0; i < cases.length; i += 2) {
            view.getView().findViewById(R.id.searchbutton).performClick();
            dialog().findViewById(R.id.map_search_clear).performClick();
            // Opened again after clear, so the text and taps go into a freshly opened dialog.
            view.getView().findViewById(R.id.searchbutton).performClick();
            ((EditText) dialog().findViewById(R.id.map_search_text)).setText(cases[i][0]);
            for (int c = 1; c < cases[i].length; c++) Phone.find(dialog(), cases[i][c]).performClick();
            search();
            found.clear();
            for (OCVMap.Pin pin : view.getOcvMap().getFilteredPins()) found.add(pin.getName());
            assertEquals(List.of(cases[i + 1]), found);
            // The list shows the same number of pins as the filter leaves, so it follows the
            // search too.
            assertEquals(found.size(), list.getAdapter().getItemCount());
        }
        // a date range keeps the pins whose dates lie within it
        view.getView().findViewById(R.id.searchbutton).performClick();
        dialog().findViewById(R.id.map_search_clear).performClick();
        view.getView().findViewById(R.id.searchbutton).performClick();
        View search = dialog();
        // Each row is a view id, a day and a one-based month; DatePickerDialog.updateDate takes a
        // zero-based month, so 4 becomes 3.
        for (int[] day : new int[][]{{R.id.map_search_from, 30, 4}, {R.id.map_search_to, 30, 11}}) {
            search.findViewById(day[0]).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2025, day[2] - 1, day[1]);
            picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
            Phone.settle(200);
        }
        search.findViewById(R.id.map_search_apply).performClick();
        Phone.settle(500);
        // Of all pins, only the market's dates lie inside the picked range.
        assertEquals(List.of("Old Capitol Farmers Market"), titles(view.getGMap()));
    }

    @Test
    public void mapControlsDropPinsSwitchLayersFindMeAndFadeTheRadar() throws Exception {
        ManifestActivity a = open("map");
        MapViewFragment2 view = page(a, MapViewFragment2.class);
        GoogleMap map = view.getGMap();
        // the radar follows the camera; its button fades it in and the bar sets how much
        Phone.waitFor(() -> view.getRadar().getDrawable() != null, 10_000);
        // The radar starts invisible; the button fades it to 0.5 and back to 0.
        assertEquals(0f, view.getRadar().getAlpha(), 0f);
        view.getView().findViewById(R.id.weather_button).performClick();
        assertEquals(0.5f, view.getRadar().getAlpha(), 0f);
        ((SeekBar) view.getView().findViewById(R.id.weather_transparency_bar)).setProgress(70);
        // The bar sets alpha to progress over 100: 70 gives 0.7, with a small tolerance for float
        // error.
        assertEquals(0.7f, view.getRadar().getAlpha(), 0.001f);
        view.getView().findViewById(R.id.weather_button).performClick();
        assertEquals(0f, view.getRadar().getAlpha(), 0f);

        view.getView().findViewById(R.id.layerbutton).performClick();
        // One press of the layer button turns the map hybrid.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());

        view.getView().findViewById(R.id.near_me).performClick();
        // Without a known location, near_me only shows this toast; after Phone.locate the camera
        // moves to that latitude.
        assertEquals("Couldn't get your location!", ShadowToast.getTextOfLatestToast());
        Phone.locate(39.9, -89.5);
        view.getView().findViewById(R.id.near_me).performClick();
        assertEquals(39.9, map.getCameraPosition().target.latitude, 1e-6);

        // a pin dropped by coordinates is checked; a user's pin opens nothing
        String[][] drops = {{"", "", "Fill in the latitude and/or longitude."}, {"91", "0", "Latitude or Longitude out of bounds!"},
                {"-", ".", "Fill in the latitude and/or longitude."}, {"39.95", "-89.9", null}};
        for (String[] drop : drops) {
            view.getView().findViewById(R.id.droppin).performClick();
            Phone.tap(dialog(), "Enter Latitude/Longitude");
            ((EditText) dialog().findViewById(R.id.drop_pin_lat_selector)).setText(drop[0]);
            ((EditText) dialog().findViewById(R.id.drop_pin_long_selector)).setText(drop[1]);
            Phone.tap(dialog(), "Drop");
            if (drop[2] != null) assertEquals(drop[2], ShadowToast.getTextOfLatestToast());
        }
        tapMarker(map, "User Pin");
        // Tapping the user's pin leaves the map on top instead of opening a detail.
        assertTrue(Phone.top(a) instanceof MapFragment2);
        // or at a place found by search
        view.getView().findViewById(R.id.droppin).performClick();
        Phone.tap(dialog(), "Search for a Place");
        // Picking Search for a Place starts the places autocomplete for a result, and the test
        // answers it with a latitude and longitude.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Autocomplete.ACTION_AUTOCOMPLETE, asked.getAction());
        shadowOf(a).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_PLACE_LATITUDE, 39.7).putExtra(Autocomplete.EXTRA_PLACE_LONGITUDE, -89.8));
        Phone.settle(500);
        int users = 0;
        for (String t : titles(map)) if ("User Pin".equals(t)) users++;
        // Two User Pin markers: the one dropped by coordinates and the one from the place search.
        assertEquals(2, users);

        view.getView().findViewById(R.id.legendbutton).performClick();
        Phone.settle(500);
        // The legend button shows the same legend dialog, which lists Parks.
        assertTrue(Phone.texts(dialog()).contains("Parks"));
    }

    @Test
    public void v3ShowsMapAndListOnOneScreenUnclustered() throws Exception {
        ManifestActivity a = open("mapV3");
        assertTrue(Phone.top(a) instanceof MapFragment);
        assertEquals("Places Near You", title(a));
        // subtype noClustering: every placed pin on its own
        assertEquals(8, page(a, MapViewFragment2.class).getGMap().getMarkers().size());
        // The list is shown on the same screen as the map, not on a separate pager page.
        assertTrue(page(a, MapListFragment2.class).getView().isShown());
        Phone.tap(a, "Adams Park");
        assertTrue(Phone.top(a) instanceof MapDetailViewFragment2);
    }
}
