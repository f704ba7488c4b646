/*
 * Lists a digest's entries as rows with optional search. inflate wires the search field and
 * requests the feed through apiCoordinator. The response is parsed with Moshi into a BlogFeed and
 * wrapped as OCVItems in entries; build then makes one row per entry, and show hides rows that do
 * not match the search text. Row i always stands for entries.get(i), which show depends on. A tap
 * opens a PageFragment with the entry, the whole list and the form IDs set through the setters.
 */
package com.norvario.core.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.AnyBlogExtraMoshiAdapter;
import com.norvario.core.models.BlogFeed;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.utility.StringArrayListMoshiAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * The entries of a digest (by its ID, or a digest feed link), from the back end's digest feed.
 * Cell type "1" shows title and date, "2" also the text and "3" also the image; the text is cut
 * to three lines unless the mode is "expanded". A tap opens the entry as a page.
 */
public class DigestView extends BaseView {

    /**
     * An eid that is not a full https link is appended to this after the app ID.
     */
    static final String DIGEST_FEED = "https://apps.appvendor.example/feed/digest/";

    private final String mode, cellType, textHex, separatorHex, eid;
    private String formDetailID, formAnalyticsID, formAutofillFieldID;
    private final Vector<OCVItem> entries = new Vector<>();

    public DigestView(CoordinatorActivity act, String url) {
        // The one-string form treats the string as the eid, with cell type "2", an opaque white
        // background and black text and separator.
        this(act, "", "2", "#FFFFFF", "1.0", "#000000", "#000000", url);
    }

    public DigestView(CoordinatorActivity act, String cellType, String bgHex, String alpha, String textHex, String separatorHex, String eid) {
        this(act, "", cellType, bgHex, alpha, textHex, separatorHex, eid);
    }

    public DigestView(CoordinatorActivity act, String mode, String cellType, String bgHex, String alpha, String textHex, String separatorHex, String eid) {
        super(act, false);
        this.mode = mode;
        this.cellType = cellType;
        this.textHex = textHex;
        // A null separator colour falls back to the text colour.
        this.separatorHex = separatorHex != null ? separatorHex : textHex;
        this.eid = eid;
        initView();
        // alpha is a fraction from 0 to 1 scaled to 0 to 255, e.g. "0.5" gives round(127.5) = 128;
        // bgHex and alpha must parse, or the constructor throws.
        setBackgroundColor(ColorUtils.setAlphaComponent(Color.parseColor(bgHex), Math.round(255 * Float.parseFloat(alpha))));
    }

    @Override
    protected void inflate() {
        inflate(mContext, R.layout.digest_view, this);
        ((EditText) findViewById(R.id.digest_search)).addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String s) {
                // Each keystroke refilters the rows already built; before the feed arrives there
                // are none, so the empty label shows.
                show(s);
            }
        });
        // An eid that is already an https link is used as it is; otherwise it is appended to the
        // digest feed under the app ID.
        String feed = eid.startsWith("https://") ? eid : DIGEST_FEED + mAct.apiCoordinator.getAppID() + "/" + eid;
        mAct.apiCoordinator.GET(feed, new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                try {
                    BlogFeed digest = new Moshi.Builder().add(new AnyBlogExtraMoshiAdapter()).add(new StringArrayListMoshiAdapter())
                            .add(new KotlinJsonAdapterFactory()).build().adapter(BlogFeed.class).fromJson(value);
                    for (BlogItem item : digest.getEntries()) entries.add(new OCVItem(item));
                } catch (Exception e) {
                    // Clearing drops any entries added before the failure, so a bad feed shows
                    // nothing rather than part of a list.
                    entries.clear();
                }
                build();
            }

            @Override
            public void error(String error) {
                // On a failed request build still runs, so the empty label appears.
                build();
            }
        }, null, null, null);
    }

    /**
     * A row for each entry, all shown.
     */
    private void build() {
        LinearLayout list = findViewById(R.id.digest_entries);
        // Rows are rebuilt from scratch, keeping each row's index equal to its entry's index.
        list.removeAllViews();
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        int textColor = Color.parseColor(textHex);
        for (final OCVItem entry : entries) {
            View row = LayoutInflater.from(mContext).inflate(R.layout.digest_item, list, false);
            TextView title = row.findViewById(R.id.digest_item_title);
            TextView date = row.findViewById(R.id.digest_item_date);
            TextView text = row.findViewById(R.id.digest_item_text);
            ImageView image = row.findViewById(R.id.digest_item_image);
            title.setText(entry.getTitle());
            title.setTextColor(textColor);
            // An entry without a date shows an empty date line.
            date.setText(entry.getDate() != null ? sdf.format(entry.getDate().getTime()) : "");
            date.setTextColor(textColor);
            text.setText(mAct.escapeHtml(entry.getDescription()));
            text.setTextColor(textColor);
            text.setVisibility("1".equals(cellType) ? GONE : VISIBLE);
            if (!"expanded".equals(mode)) text.setMaxLines(3);
            if ("3".equals(cellType) && !entry.getThumbUrls().isEmpty()) {
                // Only the first thumbnail URL is loaded.
                Glide.with(mContext).load(entry.getThumbUrls().get(0)).into(image);
            } else {
                image.setVisibility(GONE);
            }
            row.findViewById(R.id.digest_item_separator).setBackgroundColor(Color.parseColor(separatorHex));
            // The form IDs are read when the row is tapped, so setters called after build still
            // apply; the list passed along is this view's own entries Vector.
            row.setOnClickListener(v -> mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                    new SerialPair<>("title", entry.getTitle()),
                    new SerialPair<>("item", entry),
                    new SerialPair<>("items", entries),
                    new SerialPair<>("showButton", entry.hasButton()),
                    new SerialPair<>("formDetailID", formDetailID),
                    new SerialPair<>("formAutofillFieldID", formAutofillFieldID),
                    new SerialPair<>("formAnalyticsID", formAnalyticsID)
            ))));
            list.addView(row);
        }
        // An empty search matches every entry, so all rows show and the empty label hides unless
        // there are no entries.
        show("");
    }

    /**
     * Shows the rows of the entries whose title or text holds the search text.
     */
    private void show(String search) {
        LinearLayout list = findViewById(R.id.digest_entries);
        boolean any = false;
        // Loops over the rows built, not over entries, so a search before build touches nothing
        // and shows the empty label.
        for (int i = 0; i < list.getChildCount(); i++) {
            OCVItem entry = entries.get(i);
            // The match is case-insensitive over the title and description joined by a space, e.g.
            // "flu" finds "Flu Clinic".
            boolean match = (entry.getTitle() + " " + entry.getDescription()).toLowerCase().contains(search.toLowerCase());
            list.getChildAt(i).setVisibility(match ? VISIBLE : GONE);
            any |= match;
        }
        findViewById(R.id.digest_empty).setVisibility(any ? GONE : VISIBLE);
    }

    public void setFormDetailID(String formDetailID) {
        this.formDetailID = formDetailID;
    }

    public void setFormAnalyticsID(String formAnalyticsID) {
        this.formAnalyticsID = formAnalyticsID;
    }

    public void setFormAutofillFieldID(String formAutofillFieldID) {
        this.formAutofillFieldID = formAutofillFieldID;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        // Hiding the field does not reset the filter already applied.
        findViewById(R.id.digest_search).setVisibility(searchEnabled ? VISIBLE : GONE);
    }
}
