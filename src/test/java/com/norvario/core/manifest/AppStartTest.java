/*
 * Robolectric tests that start ManifestActivity through the Phone helper and check which home the
 * served manifest produces: a menu home, a tab home, or one feature opened directly. A test picks
 * another manifest by setting the process-wide system property stub.manifest before it starts the
 * activity. reset() runs after every test, clears that property and calls Phone.connect(), the
 * counterpart of the Phone.online(false) call in the offline test.
 */
package com.norvario.core.manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.pager.TabBarLayout;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.blog.PaginatedBlogFragment;
import com.norvario.core.features.weather.WeatherFragment;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.stub.Phone;

import androidx.fragment.app.FragmentPagerAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** E1 launch and E4 home: the start builds the home from the served manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void reset() {
        // System properties are shared by the whole JVM and the tests run in one process, so a
        // value left here would change what the next test's start loads.
        System.clearProperty("stub.manifest");
        Phone.connect();
    }

    @Test
    public void homeShowsTheServedMenuAndItsColour() throws Exception {
        ManifestActivity activity = Phone.start();
        List<String> texts = Phone.texts(activity);
        // Passing texts.toString() as the message prints every text found on screen when one of
        // the four menu labels is missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("Norvario County", "News & Pages", "Maps & Weather", "Settings & More")));
        assertTrue(Phone.top(activity) instanceof ManifestFragment);
        // appColor is a static field, so it holds the colour of the last manifest applied in this
        // process; 0xFF1A3A5C is a fully opaque ARGB int.
        assertEquals(0xFF1A3A5C, CoordinatorActivity.appColor);
    }

    @Test
    public void offlineTheCachedManifestOpensTheHome() throws Exception {
        // The first start runs online, and it is what lets the second, offline start find a cached
        // manifest to build the home from.
        Phone.start();
        Phone.online(false);
        ManifestActivity offline = Phone.start();
        assertTrue(Phone.texts(offline).contains("News & Pages"));
        // android.R.id.message is the standard message view of an AlertDialog, here the latest
        // dialog shown during the offline start.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("You are viewing cached content"));
    }

    @Test
    public void aTabBarManifestOpensTheTabHome() throws Exception {
        System.setProperty("stub.manifest", "manifest_tabs.json");
        ManifestActivity activity = Phone.start();
        assertTrue(Phone.top(activity) instanceof ManifestTabFragment);
        assertTrue(Phone.texts(activity).containsAll(List.of("Home", "News", "Weather", "Settings")));
    }

    @Test
    public void aTabHomeStartsOnItsFirstTabWhenHomeIsLater() throws Exception {
        System.setProperty("stub.manifest", "manifest_tabs_later.json");
        ManifestActivity activity = Phone.start();
        TabBarLayout tabs = ((ManifestTabFragment) Phone.top(activity)).getTabBarLayout();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) tabs.pager.getAdapter();
        // The manifest lists its home later in the tab order, yet the pager must still sit on
        // index 0, whose page is the weather feature.
        assertEquals(0, tabs.pager.getCurrentItem());
        assertTrue(pages.getItem(0) instanceof WeatherFragment);
        tabs.tabs.getTabAt(1).view.performClick();
        // The click only asks the tab bar to switch; settle(500) gives the pager time to move
        // before its current item is read.
        Phone.settle(500);
        assertEquals(1, tabs.pager.getCurrentItem());
        assertTrue(Phone.texts(pages.getItem(1).getView()).contains("My Notes"));
    }

    @Test
    public void aNewStartInTheSameProcessTakesTheChangedManifest() throws Exception {
        Phone.start();
        System.setProperty("stub.manifest", "manifest_tabs.json");
        // Built with Robolectric directly rather than Phone.start, so the test itself waits for
        // the home to appear.
        ManifestActivity again = Robolectric.buildActivity(ManifestActivity.class).setup().get();
        // Both conditions are needed: a fragment on the stack and loading finished; the wait gives
        // up to 20 000 ms.
        Phone.waitFor(() -> !again.fragmentCoordinator.getFragStack().isEmpty() && !again.isLoading(), 20_000);
        assertTrue(Phone.top(again) instanceof ManifestTabFragment);
    }

    @Test
    public void aBuilderInjectedBeforeOnCreateBuildsTheHome() throws Exception {
        // The lambda receives the activity so a new ManifestBuilder can be set on it; the home
        // must still show the same menu label as a default start.
        ManifestActivity activity = Phone.start(a -> a.setManifestBuilder(new ManifestBuilder()));
        assertTrue(Phone.texts(activity).contains("News & Pages"));
    }

    @Test
    public void featureToOpenOpensThatFeature() throws Exception {
        System.setProperty("stub.manifest", "manifest_single.json");
        ManifestActivity activity = Phone.start();
        // With this manifest the top fragment is the blog feature itself, not a ManifestFragment
        // or ManifestTabFragment.
        assertTrue(Phone.top(activity) instanceof PaginatedBlogFragment);
    }
}
