/*
 * Reads the push 3 history from the signed URL through BlogParser and lists it in the push_frag
 * layout, one blog_item row per push with title, plain-text description and date. After a
 * successful load, any push whose ID matches the "pushID" argument is opened in a PageFragment,
 * just as tapping its row does. A failed load binds an empty list so that the empty message
 * appears.
 */
package com.norvario.core.features.push_3;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.BlogParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * The pushes sent to this device's channels, newest first; a tap shows one in full. Given a
 * "pushID", that push is opened once the history has loaded.
 */
public class PushHistoryFragment extends OCVFragment {

    /**
     * Null until a load callback runs. Both callbacks set it before calling bind, which reads it
     * without a null check.
     */
    Vector<OCVItem> pushes;

    @Override
    public void setLayoutID() {
        layoutID = R.layout.push_frag;
    }

    @Override
    public void onViewInflated() {
        mAct.startLoading();
        BlogParser.parse(new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> value) {
                mAct.stopLoading();
                pushes = value;
                bind();
                // This runs after bind, so the list sits behind the opened page. Every matching
                // push is opened.
                for (OCVItem push : pushes) {
                    // Without a "pushID" argument the comparison is equals(null), which is false,
                    // so nothing opens.
                    if (push.getTwitID().equals(arguments.get("pushID"))) open(push);
                }
            }

            @Override
            public void error(String error) {
                mAct.stopLoading();
                pushes = new Vector<>();
                bind();
            }
        }, Push3Handler.getHistoryUrl());
    }

    void bind() {
        TextView empty = findViewById(R.id.push_empty);
        empty.setText("There are no alerts to show.");
        empty.setVisibility(pushes.isEmpty() ? View.VISIBLE : View.GONE);
        // Gives the full month name, day and year, then "at" and the 12-hour time with an AM or PM
        // marker. The English locale keeps month names and markers in English whatever the device
        // language is. One formatter is built per bind and shared by all rows.
        final SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy 'at' h:mm aa", Locale.ENGLISH);
        new BaseAdapter<PushViewHolder, OCVItem>(mAct, (RecyclerView) findViewById(R.id.push_recycler), pushes, R.layout.blog_item) {
            @Override
            protected PushViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new PushViewHolder(getView(parent));
            }

            @Override
            public void onBind(PushViewHolder holder, OCVItem item, int position) {
                holder.title.setText(item.getTitle());
                // fromHtml drops the markup, and toString keeps only the text, so the row shows
                // the description as plain text.
                holder.description.setText(Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY).toString());
                holder.date.setText(item.getDate() != null ? format.format(item.getDate().getTime()) : "");
                // Pushes carry no image, so the blog row's image view is hidden.
                holder.image.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> open(item));
            }
        };
    }

    void open(OCVItem push) {
        // The page shows the push with both date and time, under this fragment's header as its
        // title.
        mAct.fragmentCoordinator.newFragment(PageFragment.newInstance(mAct, new OCVArgs(
                new SerialPair<>("title", header),
                new SerialPair<>("item", push),
                new SerialPair<>("showDate", true),
                new SerialPair<>("showTime", true))));
    }

    static class PushViewHolder extends BaseViewHolder {
        TextView title, description, date;
        View image;

        PushViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            title = findViewById(R.id.blog_title);
            description = findViewById(R.id.blog_description);
            date = findViewById(R.id.blog_date);
            image = findViewById(R.id.blog_image);
        }
    }

    public static PushHistoryFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        PushHistoryFragment fragment = new PushHistoryFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View v) { }
}
