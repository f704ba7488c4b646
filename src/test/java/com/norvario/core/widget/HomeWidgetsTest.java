package com.norvario.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {

    public static class HomeActivity extends CoordinatorActivity { }

    private CoordinatorActivity act;

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private ViewPager pagerOf(Slider slider) {
        return slider.findViewById(R.id.slider_pager);
    }

    @Test
    public void sliderGivenImagesAdvancesEveryDelayAndWraps() {
        Slider slider = new Slider(act, Arrays.asList("https://cdn.appvendor.example/apps/demo/images/slide_harbor.png",
                "https://cdn.appvendor.example/apps/demo/images/slide_park.png"), ImageView.ScaleType.FIT_CENTER, 2000);
        act.setContentView(slider);
        assertEquals(2, pagerOf(slider).getAdapter().getCount());
        assertEquals(0, pagerOf(slider).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, pagerOf(slider).getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(0, pagerOf(slider).getCurrentItem());
    }

    @Test
    public void sliderLinkDownloadsItsFeed() {
        Slider slider = new Slider(act, "https://cdn.appvendor.example/apps/demo/public/slider_home.json", "3");
        MainLooperWait.until(() -> pagerOf(slider).getAdapter().getCount() == 3, 10_000);
    }

    @Test
    public void sliderFeedWithoutDataStaysEmpty() {
        Slider slider = new Slider(act, "https://cdn.appvendor.example/apps/demo/public/slider_empty.json", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, pagerOf(slider).getAdapter().getCount());
    }

    @Test
    public void circleViewShowsTitleRunsItsDelegateAndHidesItsForeground() {
        final int[] runs = {0};
        CircleView circle = new CircleView(act, "Alerts", "#1565C0", "#FFFFFF", act.getDrawable(R.drawable.bell), () -> runs[0]++, true, false, "#FFFFFF");
        assertEquals("Alerts", ((TextView) circle.findViewById(R.id.circle_text)).getText().toString());
        circle.performClick();
        assertEquals(1, runs[0]);
        circle.hideForeground();
        assertEquals(View.INVISIBLE, circle.findViewById(R.id.circle_constraint).getVisibility());
        assertEquals(View.INVISIBLE, circle.findViewById(R.id.circle_text).getVisibility());
    }

    @Test
    public void listBarFormsShowWhatTheyAreGiven() {
        final int[] runs = {0};
        ListBar plain = new ListBar(act, "Contacts", "#000000", "#1565C0", () -> runs[0]++, true);
        assertEquals("Contacts", ((TextView) plain.findViewById(R.id.list_item_text)).getText().toString());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.list_item_indicator).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.list_item_icon).getVisibility());
        plain.performClick();
        assertEquals(1, runs[0]);

        ListBar withIcon = new ListBar(act, "Map", act.getDrawable(R.drawable.map), "#000000", "#000000", () -> { }, false, true, "#FFEEEE");
        assertEquals(View.VISIBLE, withIcon.findViewById(R.id.list_item_icon).getVisibility());
        assertEquals(View.GONE, withIcon.findViewById(R.id.list_item_indicator).getVisibility());
        assertEquals(View.GONE, withIcon.findViewById(R.id.list_item_separator).getVisibility());
        assertEquals(0xFFFFEEEE, ((ColorDrawable) withIcon.getBackground()).getColor());
    }

    @Test
    public void roundedViewHidesAMissingImage() {
        RoundedView rounded = new RoundedView(act, "News", "#1565C0", "#FFFFFF", "6", (String) null, () -> { });
        assertEquals("News", ((TextView) rounded.findViewById(R.id.rounded_text)).getText().toString());
        assertEquals(View.GONE, rounded.findViewById(R.id.rounded_icon).getVisibility());
    }

    @Test
    public void homeLayoutsInflate() {
        int[] layouts = {R.layout.main_menu, R.layout.tab_main_menu, R.layout.toolbar, R.layout.foobar, R.layout.toolbar_v,
                R.layout.search_list, R.layout.search_item, R.layout.feature_dialog, R.layout.popup_item_button, R.layout.test_version,
                R.layout.calendar_widget, R.layout.settings_left, R.layout.settings_right, R.layout.dialog_launch,
                R.layout.manifest_preview_popup, R.layout.search, R.layout.tab_layout, R.layout.section0normal, R.layout.section0_trans,
                R.layout.section0ghost, R.layout.section0edge_left, R.layout.section0center, R.layout.section0edge_right,
                R.layout.section0rounded, R.layout.section0_shadow, R.layout.section0_shadow_left, R.layout.section0_shadow_right,
                R.layout.horizontal_blog_view, R.layout.horizontal_blog_item};
        for (int layout : layouts) {
            assertTrue(android.view.LayoutInflater.from(act).inflate(layout, new android.widget.FrameLayout(act), false) != null);
        }
    }

    @Test
    public void dotsFollowAnAdapterSetLaterAndThePage() {
        ViewPager pager = new ViewPager(act);
        WormDotsIndicator dots = new WormDotsIndicator(act);
        dots.setViewPager(pager);
        assertEquals(0, dots.getChildCount());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                return view == o;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object o) {
                container.removeView((View) o);
            }
        });
        assertEquals(4, dots.getChildCount());
        int narrow = dots.getChildAt(1).getLayoutParams().width;
        assertTrue(dots.getChildAt(0).getLayoutParams().width > narrow);
        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(dots.getChildAt(2).getLayoutParams().width > narrow);
    }
}
