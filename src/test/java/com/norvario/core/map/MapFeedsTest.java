package com.norvario.core.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.norvario.core.MainLooperWait;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.models.OCVMap;
import com.norvario.core.models.OffenderWatchPin;
import com.norvario.core.models.WeatherItem;
import com.norvario.core.parsers.KotlinMapParser;
import com.norvario.core.parsers.OffenderWatchParser;
import com.norvario.core.parsers.WeatherParser;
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

/** The feeds of the map screens as served by the stand-in: map, offenders and weather. */
@RunWith(RobolectricTestRunner.class)
public class MapFeedsTest {
    private static final String PUBLIC = "https://cdn.appvendor.example/apps/demo/public/";

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    /** The parser's result, or the message of its error. */
    private static Object run(Consumer<ReturnDelegate<Vector<Object>>> parser) {
        final Object[] result = new Object[1];
        parser.accept(new ReturnDelegate<Vector<Object>>() {
            @Override
            public void receive(Vector<Object> value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = error;
            }
        });
        MainLooperWait.until(() -> result[0] != null, 10_000);
        return result[0];
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object weather(double lat, double lon, String units, int mode) {
        APICoordinator api = APICoordinator.getInstance();
        api.setAppID("demo");
        Pair<String, Long> hash = api.getHashAndTime();
        String url = "https://api.weather-host.example/forecast/" + lat + "/" + lon + "?units=" + units + "&appID=demo&hash=" + hash.first + "&time=" + hash.second;
        return run(d -> new WeatherParser(mode, null, null, (ReturnDelegate) d, url));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void readsTheMapFeedIntoPinsTypesAndFilters() {
        Vector<OCVMap> maps = (Vector<OCVMap>) run(d -> KotlinMapParser.Companion.parse((ReturnDelegate) d, PUBLIC + "map.json"));
        OCVMap map = maps.get(0);
        assertTrue(map.getShowsWeatherRadar());
        assertEquals(5, map.getPinTypes().size());
        assertEquals(OCVMap.PinType.PinIcons.TREE, map.getPinTypes().get("park").getPinIcon());
        assertEquals(OCVMap.PinType.PinColors.LIGHTGREEN, map.getPinType("Parks").getPinColor());
        assertEquals(9, map.getPins().size());

        OCVMap.Pin adams = map.getPins().get(0);
        assertEquals("Adams Park", adams.getName());
        assertEquals("Parks", adams.getPinTypeName());
        assertEquals(39.799, adams.getLatitude(), 1e-9);
        assertEquals(2, adams.getImages().size());
        assertEquals(List.of("Playground", "Restrooms", "Parking"), adams.getTags());
        List<OCVMap.ContactInfo.DataType> kinds = new ArrayList<>();
        for (OCVMap.ContactInfo info : adams.getContactInformation()) kinds.add(info.getDataType());
        assertEquals(List.of(OCVMap.ContactInfo.DataType.PHONE, OCVMap.ContactInfo.DataType.EMAIL, OCVMap.ContactInfo.DataType.LINK,
                OCVMap.ContactInfo.DataType.FACEBOOK, OCVMap.ContactInfo.DataType.TWITTER), kinds);

        OCVMap.Pin bookmobile = map.getPins().get(1);
        assertEquals(0.0, bookmobile.getLatitude(), 0);
        assertEquals(0.0, bookmobile.getLongitude(), 0);
        OCVMap.Pin chatham = map.getPins().get(3);
        assertEquals("featureID", chatham.getExtras().get(0).getName());
        assertEquals("events", chatham.getExtras().get(0).getValue());
        assertEquals(1746057600L, map.getPins().get(5).getStartDate());

        // the blank primary filter is dropped; the rest sorted, each with its cities
        List<String> primaries = new ArrayList<>();
        for (OCVMap.Filter f : map.getFilters()) primaries.add(f.getName());
        assertEquals(List.of("Education", "Recreation", "Safety"), primaries);
        assertEquals("Category", OCVMap.Filter.Companion.getPrimaryTitle());
        assertEquals("City", OCVMap.Filter.Companion.getSecondaryTitle());
        map.getFilters().get(0).setChecked(true);
        List<String> cities = new ArrayList<>();
        for (OCVMap.Filter f : map.getSecondaryFilters()) cities.add(f.getName());
        assertEquals(List.of("Chatham", "Riverton", "Springfield"), cities);
        assertEquals(4, map.getTags().size());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void readsTheOffenderFeedCountyFirst() {
        Vector<OffenderWatchPin> pins = (Vector<OffenderWatchPin>) run(d -> OffenderWatchParser.Companion.parse((ReturnDelegate) d, PUBLIC + "offenders.json"));
        // the county, then the four offenders (the record that is not an object is skipped)
        assertEquals(5, pins.size());
        assertEquals("Sangamon County", pins.get(0).getName());
        assertEquals(39.7585, pins.get(0).getLatitude(), 1e-9);
        assertEquals("Doe, Jonathan R.", pins.get(1).getName());
        assertEquals("Tier III Sex Offender", pins.get(1).getSubtitle());
        assertEquals(PUBLIC + "offenders/doe.png", pins.get(1).getImages().get(0));
        assertEquals("Brown, Kevin L.", pins.get(4).getTitle());
        assertEquals(-89.7056, pins.get(4).getLongitude(), 1e-9);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void readsTheWeatherForAPositionInItsUnits() {
        Vector<WeatherItem> us = (Vector<WeatherItem>) weather(39.80, -89.66, "us", -2);
        assertEquals(1, us.size());
        assertEquals("us", us.get(0).getUnits());
        assertEquals(71.6, us.get(0).getCurrentTemp(), 1e-9);
        assertEquals(78.1, us.get(0).getHiTemp(), 1e-9);
        assertEquals(58.3, us.get(0).getLoTemp(), 1e-9);
        assertEquals("partly-cloudy-day", us.get(0).getIcon());
        assertEquals(39.80, us.get(0).getLatitude(), 1e-9);

        Vector<WeatherItem> si = (Vector<WeatherItem>) weather(39.80, -89.66, "si", 7);
        assertEquals("si", si.get(0).getUnits());
        assertEquals(22.0, si.get(0).getCurrentTemp(), 1e-9);
        // the current conditions, then a week of days starting today
        assertEquals(8, si.size());
        assertEquals("rain", si.get(2).getIcon());
        assertEquals(si.get(1).getTime() + 86400, si.get(2).getTime());

        // "auto" follows the nearest station's country
        Vector<WeatherItem> toronto = (Vector<WeatherItem>) weather(43.7, -79.4, "auto", -2);
        assertEquals("si", toronto.get(0).getUnits());
        assertEquals(10.0, toronto.get(0).getCurrentTemp(), 1e-9);
        assertEquals("snow", ((Vector<WeatherItem>) weather(46.0, -92.0, "auto", -2)).get(0).getIcon());
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void anUnsignedWeatherRequestFails() {
        Object result = run(d -> new WeatherParser(-2, null, null, (ReturnDelegate) d,
                "https://api.weather-host.example/forecast/39.8/-89.66?units=us&appID=demo&hash=0&time=1"));
        assertTrue(String.valueOf(result), result instanceof String && ((String) result).contains("403"));
    }
}
