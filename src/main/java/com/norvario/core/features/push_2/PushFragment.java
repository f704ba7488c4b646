/*
 * Loads the version 2 channel list, caches it and shows each channel as a row with a switch. If
 * the load fails, the last cached list is shown with a cache message, or an empty message when
 * nothing is cached. Flipping a switch disables it and posts the change through FCMRegister. On
 * success the item is updated and the cache rewritten; on failure the row is rebound to its
 * previous state. The channels field is shared by the load callbacks, the adapter and the toggle
 * callbacks.
 */
package com.norvario.core.features.push_2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.ArrayList;

/**
 * The app's push channels with a switch each to register or deregister this device. The list is
 * cached under "push"/"channels", where the push history reads which channels are registered.
 */
public class PushFragment extends OCVFragment {

    /**
     * Stays null until the first load finishes, and remains null when both the network and the
     * cache fail. bind treats that the same as an empty list.
     */
    ArrayList<PushChannelItem> channels;

    @Override
    public void setLayoutID() {
        layoutID = R.layout.push_frag;
    }

    @Override
    public void onViewInflated() {
        mAct.startLoading();
        FCMRegister.getChannels(mAct, "2", new ReturnDelegate<ArrayList<PushChannelItem>>() {
            @Override
            public void receive(ArrayList<PushChannelItem> value) {
                mAct.stopLoading();
                channels = value;
                // Caching the fresh list here is what lets the error path below show the last
                // known channels when offline.
                mAct.transactionCoordinator.cache("push", "channels", channels);
                bind();
            }

            @Override
            public void error(String error) {
                mAct.stopLoading();
                channels = (ArrayList<PushChannelItem>) mAct.transactionCoordinator.load("push", "channels");
                if (channels != null) mAct.showCacheMessage();
                bind();
            }
        });
    }

    void bind() {
        TextView empty = findViewById(R.id.push_empty);
        empty.setText("The notification channels could not be loaded.");
        // The message is shown for a null or empty list, for example a failed load with nothing
        // cached.
        empty.setVisibility(channels == null || channels.isEmpty() ? View.VISIBLE : View.GONE);
        new BaseAdapter<ChannelViewHolder, PushChannelItem>(mAct, (RecyclerView) findViewById(R.id.push_recycler), channels, R.layout.push_channel_item) {
            @Override
            protected ChannelViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new ChannelViewHolder(getView(parent));
            }

            @Override
            public void onBind(ChannelViewHolder holder, PushChannelItem item, int position) {
                holder.title.setText(item.getChannelName());
                holder.description.setText(item.getDescription());
                holder.description.setVisibility(mAct.isNullOrEmpty(item.getDescription()) ? View.GONE : View.VISIBLE);
                // Rows are recycled, so the previous listener is removed before setChecked.
                // Otherwise setting the recycled switch would fire the old item's listener and
                // post a registration nobody asked for.
                holder.toggle.setOnCheckedChangeListener(null);
                holder.toggle.setChecked(item.isRegistered());
                holder.toggle.setOnCheckedChangeListener((button, checked) -> {
                    // Disabling the switch blocks a second toggle of the same row while this
                    // request is pending.
                    button.setEnabled(false);
                    FCMRegister.setRegistered(mAct, "2", item.getChannelID(), checked, new ReturnDelegate<String>() {
                        @Override
                        public void receive(String value) {
                            button.setEnabled(true);
                            // The item and the cache change only after the back end accepts the
                            // change, so the cached list matches the back end's state.
                            item.setRegistered(checked);
                            mAct.transactionCoordinator.cache("push", "channels", channels);
                        }

                        @Override
                        public void error(String error) {
                            button.setEnabled(true);
                            // The item still holds its old state here, so rebinding the row turns
                            // the switch back. The listener is detached first in onBind, so this
                            // does not fire another request.
                            notifyItemChanged(position);
                            mAct.displayToast("Your notification settings could not be changed. Please try again.");
                        }
                    });
                });
            }
        };
    }

    static class ChannelViewHolder extends BaseViewHolder {
        TextView title, description;
        SwitchCompat toggle;

        ChannelViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            title = findViewById(R.id.push_channel_title);
            description = findViewById(R.id.push_channel_description);
            toggle = findViewById(R.id.push_channel_switch);
        }
    }

    public static PushFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        PushFragment fragment = new PushFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onClick(View v) { }
}
