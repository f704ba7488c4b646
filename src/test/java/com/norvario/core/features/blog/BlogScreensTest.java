package com.norvario.core.features.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_2.PushChannelItem;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.stub.StubServer;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import pushservice.PushService;

/**
 * The blog, page and push screens against the stand-in back end, in a bare coordinator activity
 * (the home opens them through the ManifestActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class BlogScreensTest {

    public static class HostActivity extends CoordinatorActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    private HostActivity act;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    @Before
    public void open() {
        act = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Robolectric's default network is not connected, which makes the feed controllers read their cache only
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private BaseFragment top() {
        return act.fragmentCoordinator.getFragStack().peek();
    }

    private String text(int id) {
        TextView view = top().findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private RecyclerView list(int id, int rows) {
        MainLooperWait.until(() -> {
            RecyclerView list = top().findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0;
        }, 10_000);
        return top().findViewById(id);
    }

    @Test
    public void blogListOpensTheEntryInTheDetailLayout() {
        act.fragmentCoordinator.newFragment(PaginatedBlogFragment.newInstance(new OCVArgs(new SerialPair<>("title", "News"),
                new SerialPair<>("feed", "https://apps.appvendor.example/feed/blog/demo/news"),
                new SerialPair<>("subtypes", new ArrayList<>(Arrays.asList("showDate")))), act));
        list(R.id.blog_recycler, 7).getChildAt(0).performClick();
        MainLooperWait.until(() -> top() instanceof PageFragment && !text(R.id.page_title).isEmpty(), 10_000);
        assertEquals("County Fair Opens Saturday", text(R.id.page_title));
        assertTrue(text(R.id.page_date).endsWith(", 2026"));
        assertEquals("News", top().header);
    }

    @Test
    public void pagesShowInTheChosenLanguage() {
        act.getPreferences().edit().putString("current_language", "Spanish").commit();
        act.fragmentCoordinator.newFragment(PageFragment.newInstance(act, new OCVArgs(new SerialPair<>("title", "About"),
                new SerialPair<>("feed", "https://cdn.appvendor.example/apps/demo/public/page_about.json"))));
        MainLooperWait.until(() -> !text(R.id.page_title).isEmpty(), 10_000);
        assertEquals("Acerca del condado", text(R.id.page_title));
        // a legal page has no translation
        act.fragmentCoordinator.newFragment(PageFragment.newInstance(act, new OCVArgs(new SerialPair<>("title", "Accessibility Statement"),
                new SerialPair<>("feed", "https://cdn.appvendor.example/legal/accessibilityStatement.json"))));
        MainLooperWait.until(() -> !text(R.id.page_title).isEmpty(), 10_000);
        assertEquals("Accessibility Statement", text(R.id.page_title));
    }

    @Test
    public void pushHistoryKeepsTheRegisteredChannels() {
        act.transactionCoordinator.cache("push", "channels", new ArrayList<>(Arrays.asList(
                new PushChannelItem("alerts", "Emergency Alerts", "", true), new PushChannelItem("roads", "Road Closures", "", false))));
        final List<String> titles = new ArrayList<>();
        final boolean[] done = new boolean[1];
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> value) {
                for (OCVItem item : value) titles.add(item.getTitle());
                done[0] = true;
            }

            @Override
            public void error(String error) {
                done[0] = true;
            }
        }, "push");
        MainLooperWait.until(() -> done[0], 10_000);
        assertEquals(Arrays.asList("[Emergency Alerts] Severe thunderstorm warning until 9 PM", "[Emergency Alerts] Boil water notice lifted"), titles);
    }

    @Test
    public void aChannelSwitchRegistersTheDevice() {
        act.fragmentCoordinator.newFragment(PushFragment.newInstance(act, new OCVArgs(new SerialPair<>("title", "Push Notifications"))));
        list(R.id.push_recycler, 3).getChildAt(1).findViewById(R.id.push_channel_switch).performClick();
        MainLooperWait.until(() -> {
            ArrayList<PushChannelItem> cached = (ArrayList<PushChannelItem>) act.transactionCoordinator.load("push", "channels");
            return cached != null && cached.get(1).isRegistered();
        }, 10_000);
        assertTrue(PushService.getInstance().getRegistrations().contains("roads"));
    }
}
