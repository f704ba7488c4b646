/*
 * Checks ManifestParser, and ConsolidatedParser beside it, against JSON whose expected values
 * mostly come from the served manifest file on disk rather than from literals. parse() runs the
 * parser with a callback that puts either the Vector or the error text into a one-element array,
 * then waits for it, so each test reads the outcome by its type. served() and file() give the
 * parsed feed and the raw data object, and assertKeys compares string lists in order.
 * StubServer.start() runs once for the class, before any test.
 */
package com.norvario.core.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.Manifest;
import com.norvario.core.models.ManifestObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.stub.Phone;
import com.norvario.core.stub.StubServer;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.transactions.ValueDelegate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class ManifestParserTest {

    /** The sample feed the stand-in back end serves at the manifestFeed URL. */
    private static final String SERVED = "stubs/www/cdn.appvendor.example/apps/demo/public/manifest.json";

    /**
     * An empty concrete CoordinatorActivity, so Robolectric can build an activity to hand to
     * getManifestForBuild.
     */
    public static class Host extends CoordinatorActivity { }

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    /** Runs ManifestParser as ManifestBuilder does; the result is the Vector or the error text. */
    private static Object parse(String source) {
        // The array lets the anonymous callback store a result the waiting thread reads; receive
        // and error both fill it, so either one ends the wait.
        final Object[] result = new Object[1];
        ManifestParser.parse(new ReturnDelegate<Vector<ManifestObject>>() {
            @Override
            public void receive(Vector<ManifestObject> value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = error;
            }
        }, source);
        // Waits up to 10 000 ms; source is passed as is, and the tests give it a URL, raw JSON
        // text or text that is not JSON.
        Phone.waitFor(() -> result[0] != null, 10_000);
        return result[0];
    }

    @SuppressWarnings("unchecked")
    private static ManifestObject served() {
        Vector<ManifestObject> result = (Vector<ManifestObject>) parse(RuntimeEnvironment.getApplication().getString(R.string.manifestFeed));
        // The feed must yield exactly one ManifestObject, which the callers then query.
        assertEquals(1, result.size());
        return result.get(0);
    }

    private static JSONObject file() throws Exception {
        // Reads the same file from a path relative to the working directory and keeps only its
        // data object.
        return new JSONObject(new String(Files.readAllBytes(Paths.get(SERVED)), StandardCharsets.UTF_8)).getJSONObject("data");
    }

    private static void assertKeys(JSONArray expected, Vector<String> actual) throws Exception {
        // Lengths are checked first, then each index, so a list with the right keys in another
        // order fails.
        assertEquals(expected.length(), actual.size());
        for (int i = 0; i < expected.length(); i++) assertEquals(expected.getString(i), actual.get(i));
    }

    @Test
    public void readsTheServedManifestForThisApp() throws Exception {
        JSONObject data = file(), main = data.getJSONObject("manifest").getJSONObject("main");
        // The expected values come from manifest.main, so for this package the build resolves to
        // the main manifest.
        Manifest manifest = served().getManifestForBuild(Robolectric.buildActivity(Host.class).create().get());

        assertEquals(main.getString("title"), manifest.getTitle());
        assertEquals(main.getString("primaryHex"), manifest.getPrimaryHex());
        assertEquals(main.getString("buttonTextHex"), manifest.getButtonTextHex());
        assertEquals(main.getString("menuType"), manifest.getMenuType());
        assertTrue(manifest.isShowNavBar());
        assertKeys(main.getJSONArray("layout"), manifest.getLayout());
        assertKeys(main.getJSONArray("languages"), manifest.getLanguages());
        assertKeys(main.getJSONObject("build").getJSONArray("one"), manifest.getBuildObject().getOne());
        // Both sides go through JSONObject.toString, so the manifest's stored json must hold the
        // same keys and values as main.
        assertEquals(main.toString(), new JSONObject(manifest.getJson()).toString());

        // Every feature of the file, and so every key the menu names, is in the map.
        JSONObject features = data.getJSONObject("features");
        assertEquals(features.length(), manifest.getFeatures().size());
        for (Iterator<String> it = features.keys(); it.hasNext(); ) {
            String key = it.next();
            FeatureObject feature = manifest.getFeatures().get(key);
            assertEquals(features.getJSONObject(key).getString("title"), feature.getTitle());
            assertEquals(features.getJSONObject(key).getString("type"), feature.getType());
            // optString gives "" when a feature has no url, so getUrl must give "" for such a
            // feature, not null.
            assertEquals(features.getJSONObject(key).optString("url"), feature.getUrl());
        }
        assertTrue(manifest.getFeatures().get("taxes").getSubtypes().contains("external"));

        // The drawer object's url is a key into the submenus object, and its items must match that
        // submenu's list.
        String drawer = manifest.getDrawerObject().getUrl();
        assertKeys(data.getJSONObject("submenus").getJSONObject(drawer).getJSONArray("items"), manifest.getSubmenus().get(drawer).getItems());
        // The popup is reached through the feature more: its popupID keys the popups map.
        String popupID = manifest.getFeatures().get("more").getPopupID();
        assertEquals("", manifest.getPopups().get(popupID).getPopupCall());
        assertTrue(manifest.getPopups().get(popupID).getPopupShowOnce());
    }

    @Test
    public void aManifestMenuFeatureOpensTheSecondaryManifest() throws Exception {
        JSONObject services = file().getJSONObject("manifest").getJSONObject("services");
        ManifestObject feed = served();
        Manifest main = feed.getManifestForKey("main");
        // The services feature's url names another key under manifest, which makes
        // getManifestForKey return the secondary manifest.
        Manifest secondary = feed.getManifestForKey(main.getFeatures().get("services").getUrl());

        assertEquals(services.getString("title"), secondary.getTitle());
        assertEquals(services.getString("primaryHex"), secondary.getPrimaryHex());
        assertKeys(services.getJSONObject("build").getJSONArray("one"), secondary.getBuildObject().getOne());
        // assertSame: the secondary manifest shares the very features map of main, not a copy with
        // equal contents.
        assertSame(main.getFeatures(), secondary.getFeatures());
        // A new manifest each time, so its build state starts afresh.
        main.setBuilt(true);
        assertNotSame(main, feed.getManifestForKey("main"));
        assertFalse(feed.getManifestForKey("main").isBuilt());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theLookupNamesTheManifestOfThisApp() {
        // lookup.android keyed by the running package name points to county, so the build must
        // pick County over main.
        String feed = "{\"data\":{\"manifest\":{\"main\":{\"title\":\"Main\",\"primaryHex\":\"#000000\"},"
                + "\"county\":{\"title\":\"County\",\"primaryHex\":\"#FFFFFF\"}},"
                + "\"lookup\":{\"android\":{\"" + RuntimeEnvironment.getApplication().getPackageName() + "\":{\"manifest\":\"county\"}}}}}";
        ManifestObject object = ((Vector<ManifestObject>) parse(feed)).get(0);
        assertEquals("County", object.getManifestForBuild(Robolectric.buildActivity(Host.class).create().get()).getTitle());
    }

    @Test
    public void aFeedThatFailsGoesToTheErrorPath() {
        // Three ways to fail: a manifest with a title but no colours, text that is not JSON, and a
        // URL to missing.json; each must reach error, so the result is a String.
        assertTrue(parse("{\"data\":{\"manifest\":{\"main\":{\"title\":\"No colours\"}}}}") instanceof String);
        assertTrue(parse("<html>Service unavailable</html>") instanceof String);
        assertTrue(parse("https://cdn.appvendor.example/apps/demo/public/missing.json") instanceof String);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void consolidatedSearchDataReportsItsProgress() {
        final Object[] result = new Object[1];
        // Collects every fraction the progress delegate reports, in call order; the no-argument
        // execute is ignored.
        final Vector<Float> progress = new Vector<>();
        ConsolidatedParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> value) {
                result[0] = value;
            }

            @Override
            public void error(String error) {
                result[0] = error;
            }
        }, "https://cdn.appvendor.example/apps/demo/public/consolidated_download.json", new ValueDelegate<Float>() {
            @Override
            public void execute(Float value) {
                progress.add(value);
            }

            @Override
            public void execute() { }
        });
        Phone.waitFor(() -> result[0] != null, 10_000);

        Vector<OCVItem> items = (Vector<OCVItem>) result[0];
        // Four items; the fourth has an empty description, which must come back as "".
        assertEquals(4, items.size());
        assertEquals("Road Closures This Week", items.get(0).getTitle());
        assertEquals("https://www.norvario-county.example/news/road-closures", items.get(0).getUrl());
        assertEquals("", items.get(3).getDescription());
        // The last fraction must be exactly 1 (delta 0), and every fraction reported must lie
        // between 0 and 1.
        assertEquals(1f, progress.lastElement(), 0f);
        for (Float fraction : progress) assertTrue(fraction >= 0f && fraction <= 1f);
    }
}
