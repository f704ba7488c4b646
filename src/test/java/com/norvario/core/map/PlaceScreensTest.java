/*
 * Robolectric tests that drive the app through ManifestActivity and the Phone helper to check
 * three screens: where-am-I, weather and the offender watch, and also the error toasts shown when
 * feeds cannot load. Every test starts the activity with Phone.start(), opens a screen by its key
 * with Phone.open, then asserts on the visible texts, the fragment on top, the pager page or the
 * latest toast. Location comes from Phone.locate, and permission comes from Phone.allow or is
 * granted on the shadow application beforehand. The helpers back, menu, page, title and titles are
 * shared from MapScreensTest.
 */
package com.norvario.core.map;

import static com.norvario.core.map.MapScreensTest.back;
import static com.norvario.core.map.MapScreensTest.menu;
import static com.norvario.core.map.MapScreensTest.page;
import static com.norvario.core.map.MapScreensTest.title;
import static com.norvario.core.map.MapScreensTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.norvario.core.R;
import com.norvario.core.features.form.FormFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.sex_offenders.SexOffendersFragment;
import com.norvario.core.features.sex_offenders.SexOffendersListFragment;
import com.norvario.core.features.sex_offenders.SexOffendersMapFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.stub.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** F9 where am I, F11 weather and F13 the offender watch. */
@RunWith(RobolectricTestRunner.class)
public class PlaceScreensTest {

    /**
     * Runs after every test, including the one that sets Phone.online(false).
     */
    @After
    public void reset() {
        Phone.connect();
    }

    @Test
    public void whereAmIAsksForLocationThenNamesThePlace() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "whereAmI");
        // Before permission is given, the screen shows only its title and a request for location
        // access.
        assertTrue(Phone.texts(a).containsAll(List.of("Where Am I?", "Allow location access to see where you are.")));
        Phone.allow(a);
        assertTrue(Phone.texts(a).contains("Finding your location…"));
        Phone.locate(39.80, -89.65);
        // Coordinates are shown with five decimals, so 39.80 appears as "39.80000".
        assertTrue(Phone.texts(a).containsAll(List.of("Springfield, Illinois", "39.80000, -89.65000")));
        // out at sea the geocoder names nothing
        Phone.open(a, "whereAmI");
        Phone.locate(30.0, -60.0);
        // When no name is found, the screen falls back to "An unnamed place" but still shows the
        // coordinates.
        assertTrue(Phone.texts(a).containsAll(List.of("An unnamed place", "30.00000, -60.00000")));
    }

    @Test
    public void weatherShowsTheDefaultPlaceOrTheDevicesInTheUnitsSet() throws Exception {
        // Permission is granted before start so the weather screen is never held up by a prompt
        // when it later uses the device's position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ManifestActivity a = Phone.start();
        Phone.open(a, "weather");
        List<String> texts = Phone.texts(a);
        // The screen's texts go into the failure message so a mismatch shows what was on screen;
        // the third text must carry the default °F unit.
        assertTrue(texts.toString(), texts.containsAll(List.of("Weather", "Norvario County", "Today")) && texts.get(2).endsWith("°F"));
        // the widget's settings: the device's position, in Celsius
        Phone.locate(39.80, -89.65);
        // Stored in the activity's preferences before reopening, so the new weather screen reads
        // them as it opens.
        a.getPreferences().edit().putBoolean("weather_location", true).putString("units", "si").apply();
        Phone.open(a, "weather");
        texts = Phone.texts(a);
        assertTrue(texts.toString(), texts.contains("Springfield, Illinois") && texts.get(2).endsWith("°C"));
    }

    @Test
    public void offendersOpenOnTheListAndLinkTheirForm() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.open(a, "offenders");
        assertEquals("Sex Offenders", title(a));
        // Page 1 of the pager is where the screen opens; the menu toggle below moves it to page 0.
        assertEquals(1, ((ViewPager) Phone.top(a).getView().findViewById(R.id.map_pager)).getCurrentItem());
        // the county, then four offenders (a record that is no offender is left out)
        assertTrue(Phone.texts(a).containsAll(List.of("Doe, Jonathan R.", "Roe, Michael A.", "Tier I Sex Offender")));
        // The list adapter has four rows.
        assertEquals(4, ((RecyclerView) page(a, SexOffendersListFragment.class).getView().findViewById(R.id.offender_list)).getAdapter().getItemCount());
        Phone.tap(a, "Roe, Michael A.");
        assertTrue(Phone.top(a) instanceof PageFragment);
        assertTrue(Phone.texts(a).toString().contains("Age: 33"));
        Phone.tap(a, "Fill Out Form");
        assertTrue(Phone.top(a) instanceof FormFragment);
        // Two steps back, first from the form and then from the offender's page, return to the
        // offender screen.
        back(a);
        back(a);

        menu(a, R.id.offender_watch_view_toggle);
        assertEquals(0, ((ViewPager) Phone.top(a).getView().findViewById(R.id.map_pager)).getCurrentItem());
        // A one-element array lets the lambda hand the map back out of the callback.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) page(a, SexOffendersMapFragment.class).getView().findViewById(R.id.offender_map)).getMapAsync(m -> map[0] = m);
        // getMapAsync answers later, so the test lets pending work run before reading map[0].
        Phone.settle(200);
        assertEquals(39.7585, map[0].getCameraPosition().target.latitude, 1e-6);
        // Markers are found by their titles, so the test does not depend on marker order.
        Marker doe = map[0].getMarkers().get(titles(map[0]).indexOf("Doe, Jonathan R."));
        map[0].performMarkerClick(doe);
        // the map shows a picture of the window, so it is drawn again once the badge arrives
        MapView mapView = (MapView) page(a, SexOffendersMapFragment.class).getView().findViewById(R.id.offender_map);
        ImageView badge = mapView.findViewById(R.id.badge);
        // Waits up to 5,000 ms for the badge view to become a new instance, which shows the window
        // was built again.
        Phone.waitFor(() -> mapView.findViewById(R.id.badge) != badge, 5_000);
        assertTrue(((ImageView) mapView.findViewById(R.id.badge)).getDrawable() != null);
        // an offender without a photo opens a window with an empty badge
        map[0].performMarkerClick(map[0].getMarkers().get(titles(map[0]).indexOf("Brown, Kevin L.")));
        Phone.settle(200);
        assertTrue(Phone.texts(a).contains("Brown, Kevin L.") && ((ImageView) mapView.findViewById(R.id.badge)).getDrawable() == null);
        // Doe's window is reopened before its click, so the click opens Doe's page (Age: 47), not
        // Brown's.
        map[0].performMarkerClick(doe);
        map[0].performInfoWindowClick(doe);
        Phone.settle(1500);
        assertTrue(Phone.texts(a).toString().contains("Age: 47"));
    }

    @Test
    public void offlineTheFeedScreensSaySo() throws Exception {
        ManifestActivity a = Phone.start();
        Phone.online(false);
        Phone.open(a, "weather");
        assertEquals("There was an error loading the weather. Try again later", ShadowToast.getTextOfLatestToast());
        Phone.open(a, "offenders");
        // The toast names the feed file that failed, and the offender screen is not put on top.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("offenders.json") && !(Phone.top(a) instanceof SexOffendersFragment));
        Phone.open(a, "map");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("map.json"));
    }
}
