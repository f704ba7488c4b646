/*
 * Shows a blog feed from a remote API as a list of cards, with paging, pull-to-refresh and keyword
 * search. onViewInflated reads the fragment arguments and either loads page 1 through parseFeed or
 * rebuilds from the items it already holds. parseFeed and searchAPICall send GET requests through
 * the activity's API coordinator, parse the JSON into a BlogFeed with Moshi, turn its entries into
 * OCVItems, then post buildLayout, or for a later page adapter.setItems, to the UI thread.
 * buildLayout creates a new adapter and wires the search box, and binding a card near the end of
 * the list asks for the next page. The fields page, parsing, searchShown, items and blogFeed are
 * shared by these callbacks and decide when a request may start.
 */
package com.norvario.core.features.blog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.BlogFeed;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.utility.StringArrayListMoshiAdapter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Reads the arguments subtypes, feed, apiKey, appIDOverride and detailButton; feed must hold the
 * feed URL, because both requests derive their blogKey from it.
 */
public class NewsBlogFragment extends OCVFragment {

    RecyclerView blogRecycler;
    EditText blogSearch;
    BaseAdapter adapter;
    /**
     * Flags that choose the blog type sent to the API and the card layout pattern; getBlogType and
     * getItemViewType call contains on it, so it must be set before either runs.
     */
    ArrayList<String> subtypes;
    String feed;
    /**
     * The last parsed response, either a feed page or a search result; its pagination tells onBind
     * whether another page exists.
     */
    BlogFeed blogFeed;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page number sent to the API; starts at 1 and goes up by one each time the end of the list is
     * near, and back down if that page fails.
     */
    int page = 1;
    /**
     * Every card the adapter shows: a full feed load or a search replaces it, and a later page is
     * appended to it. It is a fragment field, so it outlives the view and lets a re-inflated view
     * skip the request.
     */
    Vector<OCVItem> items;
    /**
     * True while a feed or search request is in flight; refresh and near-end binding both check
     * it, so a second feed request never starts while one is running.
     */
    Boolean parsing;
    /**
     * True while the list shows search results. A search is not paged, so the next-page requests,
     * which page the feed, are only made for the feed.
     */
    boolean searchShown;
    /**
     * Routes for feed pages and for search; both requests send the same blogKey.
     */
    String paginatedBlogRoute = "https://blog-api.example/dev/paginatedBlog/";
    String paginatedSearchRoute = "https://blog-api.example/dev/paginatedSearch/";

    /**
     * Its ordinals 0, 1 and 2 come from getItemViewType and are matched by the numeric cases in
     * instantiateViewHolder, so reordering the constants changes which layout each position gets.
     */
    private enum ViewType {
        LARGE,
        MEDIUM,
        SMALL
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.news_blog_main;
    }

    @Override
    public void onViewInflated() {
        setHasOptionsMenu(true);
        // The loading indicator started here is stopped at the end of buildLayout, or by a
        // request's error handler.
        mAct.startLoading();

        subtypes = (ArrayList) arguments.get("subtypes");
        feed = (String) arguments.get("feed");
        parsing = false;

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.different_blog_swipe_layout);
        blogSearch = (EditText) findViewById(R.id.search);

        // A refresh clears the search text and goes back to page 1. If a request is already
        // running, only the page is reset, and the spinner stops when that request ends.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                mAct.hideKeyboard();
                if (blogSearch != null) {
                    blogSearch.setText("");
                }

                page = 1;
                if(!parsing){
                    parseFeed(Integer.toString(page), "sort", false);
                }
            }
        });

        blogRecycler = (RecyclerView) findViewById(R.id.different_blog_recycler_small);

        // On first inflation items is null and page 1 is fetched; a later inflation reuses the
        // held items and blogFeed and only rebuilds the views.
        if (items == null) {
            items = new Vector<OCVItem>();
            parseFeed(Integer.toString(page), "sort", false);
        } else {
            buildLayout();
        }
    }

    /**
     * Checks run in order, so subtypes holding both "integration" and "rtjb" give "rtjb", and
     * subtypes holding neither give "normal".
     */
    private String getBlogType(){
        // Blog type sent to the API, chosen from the subtypes
        if (subtypes.contains("rtjb")){
            return "rtjb";
        } else if (subtypes.contains("integration")){
            return "integration";
        } else {
            return "normal";
        }
    }

    /**
     * page is the page number as text. With pagination false the result replaces the list and the
     * full loading indicator shows; with pagination true it is appended quietly.
     */
    public void parseFeed(String page, String sort, boolean pagination) {
        mAct.updateBGToAppColor(findViewById(R.id.searchBar));
        parsing = true;
        if(!pagination){
            mAct.startLoading();
        }
        String url = (String) arguments.get("feed");
        String blogType = getBlogType();

        String blogKey;
        // A feed URL ending in blog_news.json gives blogKey blog_news; a URL without "blog_" gives
        // the text after its last slash. A URL that contains "blog_" must also contain ".json"
        // after it, or substring throws.
        if(url.contains("blog_")){
            blogKey = url.substring(url.indexOf("blog_"), (url.indexOf(".json")));
        } else {
            blogKey = url.substring(url.lastIndexOf("/") + 1);
        }

        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair("blogKey", blogKey));
        // With 15 cards per page and the near-end check in onBind, the first page holds positions
        // 0 to 14, and binding position 10 or later asks for page 2.
        params.add(new Pair("limit", "15"));
        params.add(new Pair("page", page));
        params.add(new Pair("type", blogType));

        // The key goes in the x-api-key header; when no apiKey argument is given, the literal
        // fallback is sent instead.
        String apiKey = arguments.get("apiKey") != null ? (String) arguments.get("apiKey") : "NoApiKey";

        mAct.apiCoordinator.GET(paginatedBlogRoute, new ReturnDelegate<String>() {
            @Override
            public void receive(String str) {
                // A null response is sent to error, so parsing is cleared and a failed next-page
                // request is rolled back the same way as a network failure.
                if (str != null) {
                    blogFeed = getBlogFeed(str);
                    parsing = false;
                    // A full load rebuilds the adapter through buildLayout. A later page hands the
                    // same, now longer, items vector to the existing adapter, so the scroll
                    // position is kept.
                    if (!pagination) {
                        items = getOCVItems(blogFeed.getEntries());
                        searchShown = false;
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                buildLayout();
                            }
                        });
                    } else {
                        items.addAll(getOCVItems(blogFeed.getEntries()));
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setItems(items);
                            }
                        });
                    }
                } else {
                    error("No content");
                }
            }

            @Override
            public void error(String error) {
                parsing = false;
                // Rolls back the increment made before the request: if page 3 fails, page returns
                // to 2, so the next near-end binding asks for page 3 again.
                if (pagination) NewsBlogFragment.this.page--;
                swipeRefreshLayout.setRefreshing(false);
                mAct.stopLoading();
            }
        }, new Pair<>("x-api-key", apiKey), params, (String) arguments.get("appIDOverride"));
    }

    /**
     * Starts from an empty feed with no pagination. If parsing throws, the error is logged and
     * that empty feed is returned, so a full load shows an empty list, a paged load appends
     * nothing, and no further page is requested.
     */
    private BlogFeed getBlogFeed (String jsonString){
        JsonAdapter<BlogFeed> jsonAdapter = blogFeedAdapter();
        BlogFeed blogFeed = new BlogFeed(null, new ArrayList<BlogItem>());
        try {
            blogFeed = jsonAdapter.fromJson(jsonString);
        } catch (Exception e) {
            OCVLog.e("", e.toString());
        }
        return blogFeed;
    }

    /**
     * The feed's adapter, used for both the paged feed and the search response.
     */
    private static JsonAdapter<BlogFeed> blogFeedAdapter() {
        // A new Moshi is built on each call. Moshi consults the adapters in the order they are
        // added, so StringArrayListMoshiAdapter handles string-list fields before the reflective
        // Kotlin factory is tried.
        Moshi moshi = new Moshi.Builder()
                .add(new StringArrayListMoshiAdapter())
                .add(new KotlinJsonAdapterFactory())
                .build();
        return moshi.adapter(BlogFeed.class);
    }

    /**
     * Convert a list of blog items to a list of OCV items so they can be displayed
     */
    public static Vector<OCVItem> getOCVItems(List<BlogItem> blogItems) {
        Vector<OCVItem> vector = new Vector<>();
        // Entries keep their order, and an empty entry list gives an empty vector.
        for (BlogItem item : blogItems) {
            OCVItem newItem = new OCVItem(item);
            vector.add(newItem);
        }

        return vector;
    }

    /**
     * Each call replaces the layout manager, the search listener and the adapter, so after a full
     * load or a search the list is rebuilt from the top with new holders.
     */
    public void buildLayout(){

        swipeRefreshLayout.setRefreshing(false);
        // Flexbox places cards by width, so two medium cards at half the parent's width can share
        // a row while large and small cards fill their own rows.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(mAct);
        blogRecycler.setLayoutManager(layoutManager);

        blogSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchQuery = blogSearch.getText().toString().trim();

                // An empty query on any editor action reloads the unfiltered feed from page 1.
                if(searchQuery.isEmpty()){
                    page = 1;
                    parseFeed(Integer.toString(page), "sort",false);
                }

                // Search or Done with a non-empty query starts searchAPICall. Returning false lets
                // the editor's default handling of the action run as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    mAct.hideKeyboard();
                    if(searchQuery.isEmpty()){
                        parseFeed(Integer.toString(page), "sort",false);
                    } else {
                        searchAPICall(searchQuery);
                    }
                }
                return false;
            }
        });

        adapter = new BaseAdapter<BlogViewHolder, OCVItem>(mAct, blogRecycler, items, -69420) {
            @Override
            protected BlogViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                // Large and medium holders are marked not recyclable, while small holders are
                // reused. The medium card's width is half the parent's width measured when the
                // holder is made, so a 1080-pixel-wide parent gives 540 pixels.
                switch (viewType) {
                    case 0: {
                        BlogViewHolder large = new BlogViewHolder(LayoutInflater.from(mAct).inflate(R.layout.news_blog_article_large, parent, false));
                        large.setIsRecyclable(false);
                        return large;
                    }
                    case 1: {
                        View v = LayoutInflater.from(mAct).inflate(R.layout.news_blog_article_medium, parent, false);
                        v.getLayoutParams().width = (int) (parent.getWidth()*.5);
                        BlogViewHolder medium = new BlogViewHolder(v);
                        medium.setIsRecyclable(false);
                        return medium;
                    }
                    case 2: {
                        return new BlogViewHolder(LayoutInflater.from(mAct).inflate(R.layout.news_blog_article_small, parent, false));
                    }
                    default:
                        return null;
                }
            }

            @Override
            public void onBind(BlogViewHolder holder, OCVItem item, int position) {
                SimpleDateFormat timeStampFormat = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.ENGLISH);
                // With no items, the recycler is hidden instead of being filled with cards.
                if(items != null && items.size() != 0){
                    // Loads the next page once a card within the last 5 is bound, but only if the
                    // feed (not a search) reported another page and no request is running. page is
                    // incremented before the request is sent.
                    if(blogFeed.getPagination() != null && position >= (items.size() - 5) && !parsing && !searchShown && blogFeed.getPagination().getNext()){
                        page++;
                        parseFeed(Integer.toString(page), "sort", true);
                    }

                    blogRecycler.setVisibility(View.VISIBLE);

                    holder.image.setClipToOutline(true);
                    // An item with no image URLs shows the bundled app icon; otherwise only the
                    // first URL is loaded, center-cropped.
                    if (item.getImageUrls().isEmpty()) {
                        Glide.with(mAct)
                                .load(getResources().getDrawable(R.drawable.androidicon))
                                .apply(RequestOptions.centerCropTransform())
                                .into(holder.image);
                    } else {
                        Glide.with(mAct)
                                .load(item.getImageUrls().firstElement())
                                .apply(RequestOptions.centerCropTransform())
                                .into(holder.image);
                    }

                    holder.description.setText(Html.fromHtml(item.getDescription()));
                    holder.title.setText(item.getTitle());
                    int colorPrimary = CoordinatorActivity.appColor;
                    // Darkness is one minus the weighted luma of the app color, scaled to 0..1.
                    // For pure blue (0,0,255) it is 1 - 0.114 = 0.886, so the title takes the app
                    // color; for white it is 0, so the title keeps its color from the layout.
                    double darkness = 1 - (0.299 * Color.red(colorPrimary) + 0.587 * Color.green(colorPrimary) + 0.114 * Color.blue(colorPrimary)) / 255;
                    if (darkness > 0.5) {
                        holder.title.setTextColor(colorPrimary);
                    }
                    holder.title.setTypeface(ResourcesCompat.getFont(getContext(), R.font.lato_black));
                    holder.description.setTypeface(ResourcesCompat.getFont(getContext(), R.font.lato_light));
                    holder.timestamp.setTypeface(ResourcesCompat.getFont(getContext(), R.font.lato_bold));

                    // The item date is converted to seconds for getTimeDifference. A result ending
                    // in "now" is shown as it is; any other result gets " ago" added.
                    long timestamp = item.getDate().getTimeInMillis()/1000;
                    String timeElapsed = mAct.getTimeDifference(timestamp);
                    timeElapsed = timeElapsed + (timeElapsed.endsWith("now") ? "" : " ago");
                    holder.timestamp.setText(timeElapsed);
                } else {
                    blogRecycler.setVisibility(View.GONE);
                }



                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the item in a PageFragment, passing the item, its title, whether
                        // it has a button, the feed's detailButton argument, and flags to show the
                        // time and date in the news layout.
                        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                                new SerialPair("title", item.getTitle()),
                                new SerialPair("item",item),
                                new SerialPair("detailButton",(Serializable) NewsBlogFragment.this.arguments.get("detailButton")),
                                new SerialPair("showButton",item.hasButton()),
                                new SerialPair("showTime",true),
                                new SerialPair("showDate",true),
                                new SerialPair("newsLayout",true))));
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                // Patterns by position: newsLayout2 gives one large card, then small cards;
                // newsLayout3 gives large, small, small, then medium; otherwise large, medium,
                // medium, then small. With the default pattern, position 4 is SMALL.
                if(subtypes.contains("newsLayout2")) {
                    if (position == 0) {
                        return ViewType.LARGE.ordinal();
                    } else {
                        return ViewType.SMALL.ordinal();
                    }
                } else if(subtypes.contains("newsLayout3")) {
                    if (position == 0) {
                        return ViewType.LARGE.ordinal();
                    } else if(position <= 2){
                        return ViewType.SMALL.ordinal();
                    }
                    return ViewType.MEDIUM.ordinal();
                } else {
                    if (position == 0) {
                        return ViewType.LARGE.ordinal();
                    } else if(position <= 2){
                        return ViewType.MEDIUM.ordinal();
                    }
                    return ViewType.SMALL.ordinal();
                }
            }
        };

        mAct.stopLoading();
    }

    /**
     * The query arrives trimmed and non-empty from the search box listener, and blogKey is derived
     * from the feed URL the same way as in parseFeed.
     */
    private void searchAPICall(String searchQuery){
        // The search request sends no page or limit. Its response replaces both blogFeed and the
        // list, and the list is not paged until the feed is loaded again.
        parsing = true;
        mAct.startLoading();
        String url = (String) arguments.get("feed");
        String blogKey;
        if(url.contains("blog_")){
            blogKey = url.substring(url.indexOf("blog_"), (url.indexOf(".json")));
        } else {
            blogKey = url.substring(url.lastIndexOf("/") + 1);
        }

        ArrayList<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("blogKey", blogKey));
        params.add(new Pair("q", searchQuery));

        String apiKey = arguments.get("apiKey") != null ? (String) arguments.get("apiKey") : "NoApiKey";
        mAct.apiCoordinator.GET(paginatedSearchRoute, new ReturnDelegate<String>() {
            @Override
            public void receive(String str) {
                if (str != null) {
                    JsonAdapter<BlogFeed> jsonAdapter = blogFeedAdapter();
                    try {
                        blogFeed = jsonAdapter.fromJson(str);
                    } catch (Exception e) {
                        error(e.toString());
                    }
                    parsing = false;
                    searchShown = true;
                    items = getOCVItems(NewsBlogFragment.this.blogFeed.getEntries());
                    mAct.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buildLayout();
                        }
                    });
                } else {
                    error("No content");
                }
            }

            @Override
            public void error(String error) {
                // Unlike the feed error path, page is left alone and the refresh spinner is not
                // touched, because a search never advances the page.
                parsing = false;
                mAct.stopLoading();
            }
        }, new Pair<>("x-api-key", apiKey), params, (String) arguments.get("appIDOverride"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * bindViews tries the article_image id, then the large id, then the medium id, so one holder
     * class serves all three card layouts.
     */
    class BlogViewHolder extends BaseViewHolder {

        TextView title, description, timestamp;
        ImageView image;
        LinearLayout content;

        public BlogViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
                title = (TextView) findViewById(R.id.article_title);
                description = (TextView) findViewById(R.id.article_preview);
                image = (ImageView) findViewById(R.id.article_image);
                if(image == null){
                    image = (ImageView) findViewById(R.id.article_image_large);
                }
                if(image == null){
                    image = (ImageView) findViewById(R.id.article_image_medium);
                }
                timestamp = (TextView) findViewById(R.id.article_timestamp);
        }
    }

    /**
     * The activity is set on the fragment directly, while the OCVArgs are stored in the bundle
     * under "args".
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {

        BaseFragment fragment = new NewsBlogFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View v) { }
}
