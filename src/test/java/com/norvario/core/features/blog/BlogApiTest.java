package com.norvario.core.features.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.norvario.core.MainLooperWait;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.models.BlogFeed;
import com.norvario.core.models.BlogItem;
import com.norvario.core.stub.StubServer;
import com.norvario.core.transactions.ReturnDelegate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in blog API pages, sorts and searches for real, read as the blog screens read it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogApiTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    private static BlogFeed get(String route, String... params) {
        List<Pair<String, String>> query = new ArrayList<>();
        for (int i = 0; i < params.length; i += 2) query.add(new Pair<>(params[i], params[i + 1]));
        final String[] body = new String[1];
        APICoordinator.getInstance().GET("https://blog-api.example/dev/" + route + "/", new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                body[0] = value;
            }

            @Override
            public void error(String error) {
                body[0] = "error " + error;
            }
        }, new Pair<>("x-api-key", "NoApiKey"), query, "demo");
        MainLooperWait.until(() -> body[0] != null, 10_000);
        return PaginatedBlogFragment.Companion.getBlogFeed(body[0]);
    }

    private static List<String> titles(BlogFeed feed) {
        List<String> titles = new ArrayList<>();
        for (BlogItem item : feed.getEntries()) titles.add(item.getTitle());
        return titles;
    }

    @Test
    public void pagesAndSorts() {
        BlogFeed page2 = get("paginatedBlog", "blogKey", "news", "limit", "3", "sort", "dateDesc", "type", "normal", "page", "2");
        assertEquals(Arrays.asList("Storm Season Preparedness Meeting", "New Playground at River Park", "Farmers Market Returns"), titles(page2));
        assertEquals("2", page2.getPagination().getPage());
        assertEquals(Integer.valueOf(3), page2.getPagination().getPages());
        assertTrue(page2.getPagination().getNext());
        BlogFeed page3 = get("paginatedBlog", "blogKey", "news", "limit", "3", "sort", "dateDesc", "type", "normal", "page", "3");
        assertEquals(Arrays.asList("Recycling Pickup Schedule Change"), titles(page3));
        assertFalse(page3.getPagination().getNext());
        assertEquals(Arrays.asList("County Fair Opens Saturday", "Farmers Market Returns"),
                titles(get("paginatedBlog", "blogKey", "news", "limit", "2", "sort", "nameAZ", "type", "normal", "page", "1")));
    }

    @Test
    public void searches() {
        assertEquals(Arrays.asList("Library Extends Weekend Hours"), titles(get("paginatedSearch", "blogKey", "news", "q", "LIBRARY", "type", "normal")));
        assertTrue(get("paginatedSearch", "blogKey", "news", "q", "snowplow", "type", "normal").getEntries().isEmpty());
    }
}
