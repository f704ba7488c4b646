/*
 * Builds a titled horizontal strip of cards from a blog feed. The constructor styles the header
 * from optional hex colours and wires an optional View All that runs a blog feature for the same
 * feed. It then sets up a horizontal RecyclerView whose adapter starts empty, and asks BlogParser
 * for the entries. The parser's callback either fills the adapter or hides the whole strip on an
 * error, a null result or an empty result. Each card binds its title and the first thumbnail or
 * image through Glide, and a tap pushes a PageFragment carrying the item.
 */
package com.norvario.core.widget;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.Vector;

/**
 * A titled horizontal strip of cards for the entries of a blog feed. A card opens its entry;
 * "View All" opens the whole feed as a blog. The strip hides when the feed gives nothing.
 */
public class HorizontalBlogView extends BaseView {

    public HorizontalBlogView(CoordinatorActivity act, String title, String titleTextHex, String titleBGHex, final String feedUrl, boolean viewAll, final String analyticsID) {
        super(act);
        TextView titleView = findViewById(R.id.blog_strip_title);
        TextView viewAllView = findViewById(R.id.blog_strip_view_all);
        titleView.setText(title);
        // The title colour goes to both the title and the View All text. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, so a malformed non-empty hex makes
        // the constructor fail.
        if (!mAct.isNullOrEmpty(titleTextHex)) {
            titleView.setTextColor(Color.parseColor(titleTextHex));
            viewAllView.setTextColor(Color.parseColor(titleTextHex));
        }
        if (!mAct.isNullOrEmpty(titleBGHex)) findViewById(R.id.blog_strip_header).setBackgroundColor(Color.parseColor(titleBGHex));
        // This branch is the only place that makes View All visible and gives it a listener.
        if (viewAll) {
            viewAllView.setVisibility(VISIBLE);
            viewAllView.setOnClickListener(v -> {
                // A new FeatureObject of type "blog" with the same title, feed URL and analytics
                // name lets the action runner open the full feed like any manifest feature; the
                // third argument is passed as null.
                FeatureObject feature = new FeatureObject();
                feature.setTitle(title);
                feature.setType("blog");
                feature.setUrl(feedUrl);
                feature.setAnalyticsName(analyticsID);
                mAct.fragmentCoordinator.actionRunner.runFeature(mAct.getManifest(), feature, null);
            });
        }

        RecyclerView list = findViewById(R.id.blog_strip_list);
        list.setLayoutManager(new LinearLayoutManager(act, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts with an empty Vector, so no cards appear until the parser's receive
        // callback calls setItems.
        final BaseAdapter<CardHolder, OCVItem> adapter = new BaseAdapter<CardHolder, OCVItem>(act, list, new Vector<OCVItem>(), R.layout.horizontal_blog_item) {
            @Override
            protected CardHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new CardHolder(getView(parent));
            }

            @Override
            public void onBind(CardHolder holder, final OCVItem item, int position) {
                holder.title.setText(item.getTitle());
                // The thumbnail if there is one, else the large image.
                Vector<String> images = !item.getThumbUrls().isEmpty() ? item.getThumbUrls() : item.getImageUrls();
                // When both lists are empty, Glide is given null and the placeholder stays in
                // place.
                Glide.with(mAct).load(images.isEmpty() ? null : images.get(0)).placeholder(R.drawable.placeholder).into(holder.image);
                // The tap opens a PageFragment whose arguments carry the title under "title" and
                // the whole item under "item".
                holder.itemView.setOnClickListener(v -> mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct,
                        new OCVArgs(new SerialPair<>("title", item.getTitle()), new SerialPair<>("item", item)))));
            }
        };

        // The entries arrive through this delegate; the adapter is final so that the callback can
        // fill it.
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> items) {
                // A null feed, an empty feed and an error all remove the strip from layout with
                // GONE, rather than showing a header with no cards.
                if (items == null || items.isEmpty()) setVisibility(GONE);
                else adapter.setItems(items);
            }

            @Override
            public void error(String error) {
                setVisibility(GONE);
            }
        }, feedUrl);
    }

    @Override
    protected void inflate() {
        // Inflates horizontal_blog_view into this view; the constructor then looks up the header,
        // the View All text and the list inside it.
        inflate(mContext, R.layout.horizontal_blog_view, this);
    }

    /**
     * Holds the card's image and title views, looked up once when the holder is made so that
     * onBind does not search the card on every bind.
     */
    static class CardHolder extends BaseViewHolder {
        ImageView image;
        TextView title;

        CardHolder(View v) {
            super(v);
            image = v.findViewById(R.id.blog_strip_image);
            title = v.findViewById(R.id.blog_strip_item_title);
        }
    }
}
