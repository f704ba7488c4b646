/*
 * Shows the videos of one playlist as a list, fetching every page of the playlist items endpoint
 * one after another. onViewInflated builds the adapter first, then calls download(null) for the
 * first page. Each response is turned into Video records and appended to the adapter. When the
 * page carries a next page token, the next request starts from inside the callback, so pages
 * arrive in order and the list grows until the last page. A failed or unreadable page logs the
 * error and offers a Retry that repeats only that page. Rows show a thumbnail, title and date, and
 * a tap opens the video in its playlist.
 */
package com.norvario.core.features.youtube_playlist;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The videos of the playlist "playlistId", page after page from the video service's playlist
 * items endpoint: thumbnail, title and date; a video opens its link.
 */
public class YouTubePlaylistFragment extends OCVFragment {

    /**
     * Base address only; download adds part, maxResults, playlistId and pageToken as query
     * parameters.
     */
    static final String PLAYLIST_ITEMS = "https://video-api.example/youtube/v3/playlistItems";
    /**
     * Created in onViewInflated before the first download, because every response callback appends
     * to it.
     */
    private BaseAdapter<VideoViewHolder, Video> adapter;

    /**
     * The args are stored in the bundle under "args"; download and the row click later read
     * "playlistId" through arguments.
     */
    public static YouTubePlaylistFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        YouTubePlaylistFragment fragment = new YouTubePlaylistFragment();
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewInflated() {
        // One formatter is shared by all rows, with English month names whatever the device locale
        // is.
        final SimpleDateFormat date = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        // Starts with an empty Vector; rows come only from adapter.append in download.
        adapter = new BaseAdapter<VideoViewHolder, Video>(mAct, (RecyclerView) findViewById(R.id.youtube_list), new Vector<>(), R.layout.youtube_item) {
            @Override
            protected VideoViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new VideoViewHolder(getView(parent));
            }

            @Override
            public void onBind(VideoViewHolder holder, final Video item, int position) {
                holder.title.setText(item.title);
                // A null published date, left by a failed parse, sets empty text so a recycled row
                // does not keep another video's date.
                holder.date.setText(item.published != null ? date.format(item.published) : "");
                // The thumbnail is the URL string chosen in download, or an empty string when the
                // thumbnail had no "url".
                Glide.with(mAct).load(item.thumbnail).into(holder.thumbnail);
                // The listener is set again on every bind, so a recycled row opens its current
                // item; the playlist id is added so the video opens in the context of the
                // playlist.
                holder.itemView.setOnClickListener(v -> mAct.transactionCoordinator.openLink(
                        "https://www.youtube.com/watch?v=" + item.id + "&list=" + arguments.get("playlistId")));
            }
        };
        // Called once, before the first page; each later page only calls stopLoading.
        mAct.startLoading();
        download(null);
    }

    /**
     * A null token requests the first page; any other token is a nextPageToken taken from the
     * previous response.
     */
    private void download(final String pageToken) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("part", "snippet"));
        // Pages hold up to 25 items, so a playlist of 60 videos takes three requests of 25, 25 and
        // 10.
        params.add(new Pair<>("maxResults", "25"));
        params.add(new Pair<>("playlistId", String.valueOf(arguments.get("playlistId"))));
        if (pageToken != null) params.add(new Pair<>("pageToken", pageToken));
        mAct.apiCoordinator.GET(PLAYLIST_ITEMS, new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                // Runs for every page that arrives, before it is parsed.
                mAct.stopLoading();
                try {
                    JSONObject page = new JSONObject(value);
                    JSONArray items = page.getJSONArray("items");
                    // The X zone pattern accepts a trailing "Z", so timestamps in UTC parse.
                    SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.ENGLISH);
                    Vector<Video> videos = new Vector<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                        JSONObject thumbnails = snippet.optJSONObject("thumbnails");
                        // Private and deleted videos come without thumbnails
                        if (thumbnails == null || thumbnails.length() == 0) continue;
                        // The "medium" size is preferred; otherwise the first key that the
                        // thumbnails object yields is used.
                        JSONObject thumb = thumbnails.has("medium") ? thumbnails.getJSONObject("medium") : thumbnails.getJSONObject(thumbnails.keys().next());
                        Video video = new Video();
                        // A missing resourceId or videoId throws, which sends the whole page to
                        // error() without appending any of its videos.
                        video.id = snippet.getJSONObject("resourceId").getString("videoId");
                        // optString gives "" when the title is missing.
                        video.title = snippet.optString("title");
                        video.thumbnail = thumb.optString("url");
                        try {
                            // A missing or unparsable timestamp leaves published null, and the row
                            // then shows no date.
                            video.published = iso.parse(snippet.optString("publishedAt"));
                        } catch (Exception ignored) {
                        }
                        videos.add(video);
                    }
                    // Pages are appended in request order, because the next request is made only
                    // after this append.
                    adapter.append(videos);
                    // The last page has no token, which ends the chain of requests.
                    if (page.has("nextPageToken")) download(page.getString("nextPageToken"));
                } catch (Exception e) {
                    // Any parse failure takes the same path as a network error, so Retry reloads
                    // this page with its own token.
                    error("Playlist unreadable: " + e.getMessage());
                }
            }

            @Override
            public void error(String error) {
                mAct.stopLoading();
                OCVLog.e("OCV - YouTube Playlist", error);
                // The lambda captures this call's pageToken, so Retry requests only the page that
                // failed; earlier pages stay in the adapter.
                mAct.displaySnackbar("The videos could not be loaded.", new OCVSnackbarPackage("Retry", () -> download(pageToken)));
            }
        }, null, params, null);
    }

    @Override
    public void setLayoutID() {
        // This layout must contain R.id.youtube_list, which onViewInflated looks up.
        layoutID = R.layout.youtube_playlist_frag;
    }

    /**
     * Nothing to handle here; each row sets its own click listener in onBind.
     */
    @Override
    public void onClick(View view) {
    }

    /**
     * One playlist entry; published stays null when the timestamp could not be parsed.
     */
    static class Video {
        String id;
        String title;
        String thumbnail;
        java.util.Date published;
    }

    /**
     * Holds the three views of R.layout.youtube_item, looked up by bindViews.
     */
    private static class VideoViewHolder extends BaseViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView date;

        VideoViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            thumbnail = findViewById(R.id.youtube_thumbnail);
            title = findViewById(R.id.youtube_title);
            date = findViewById(R.id.youtube_date);
        }
    }
}
