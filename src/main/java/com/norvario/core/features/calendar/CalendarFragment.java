/*
 * Fragment listing the entries of a calendar feed from CalendarParser in the calendar_frag layout,
 * with pull to refresh. The anonymous adapter draws HeaderItem entries as month headers (view type
 * 1), colored with the "primaryColor" argument or the app color. Every other entry is an event row
 * (type 0) whose tap opens CalendarDetailFragment. load runs once on opening and again on each
 * pull: receive replaces the list, error keeps the current one, and both stop the spinner and
 * update the empty message. time formats an event's time line and is also used by the detail
 * screen.
 */
package com.norvario.core.features.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.models.HeaderItem;
import com.norvario.core.parsers.CalendarParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

/**
 * The events of the calendar feed in date order under month headers; an event opens its detail.
 */
public class CalendarFragment extends OCVFragment {
    /**
     * Built in onViewInflated before the first load, since both load callbacks use it.
     */
    private BaseAdapter<EventViewHolder, CalendarItem> adapter;
    private SwipeRefreshLayout refresh;

    @Override
    public void setLayoutID() {
        layoutID = R.layout.calendar_frag;
    }

    @Override
    public void onViewInflated() {
        refresh = findViewById(R.id.calendar_refresh);
        // Starts empty; the first receive fills it.
        adapter = new BaseAdapter<EventViewHolder, CalendarItem>(mAct, (RecyclerView) findViewById(R.id.calendar_list), new Vector<CalendarItem>(), R.layout.calendar_item) {
            @Override
            protected EventViewHolder instantiateViewHolder(ViewGroup parent, int type) {
                // Type 1 rows are inflated from the header layout and every other row from
                // calendar_item; both go into the same holder class.
                return new EventViewHolder(type == 1 ? inflate(R.layout.calendar_header, parent) : getView(parent));
            }

            @Override
            public int getItemViewType(int position) {
                // Headers sit in the same list as events and are told apart only by their class.
                return items.get(position) instanceof HeaderItem ? 1 : 0;
            }

            @Override
            public void onBind(EventViewHolder holder, final CalendarItem item, int position) {
                holder.title.setText(item.getTitle());
                // A header shows only its title; the return keeps the event fields below from
                // being set on it.
                if (item instanceof HeaderItem) {
                    // A string such as "#3366CC" is parsed into the header color; any other value,
                    // or no value, falls back to the app color.
                    if (arguments.get("primaryColor") instanceof String) mAct.updateBGToColor(holder.itemView, Color.parseColor((String) arguments.get("primaryColor")));
                    else mAct.updateBGToAppColor(holder.itemView);
                    return;
                }
                holder.day.setText(item.getDay());
                // The first three letters of the month, uppercased: "September" becomes "SEP". The
                // month name must have at least three characters.
                holder.month.setText(item.getMonth().substring(0, 3).toUpperCase(Locale.ENGLISH));
                holder.time.setText(time(item));
                holder.address.setText(item.getAddress());
                holder.address.setVisibility(mAct.isNullOrEmpty(item.getAddress()) ? View.GONE : View.VISIBLE);
                holder.itemView.setOnClickListener(v -> {
                    // The detail screen gets the event itself, with this screen's header as its
                    // title.
                    OCVArgs args = new OCVArgs(item, null);
                    args.putString("title", header);
                    mAct.fragmentCoordinator.newFragment(CalendarDetailFragment.newInstance(mAct, args));
                });
            }
        };
        // Each pull reloads the whole feed.
        refresh.setOnRefreshListener(this::load);
        // Calling load directly does not start the refresh spinner, so it is turned on by hand;
        // both callbacks turn it off.
        refresh.setRefreshing(true);
        load();
    }

    private void load() {
        final TextView empty = findViewById(R.id.calendar_empty);
        CalendarParser.parse(new ReturnDelegate<Vector<CalendarItem>>() {
            @Override
            public void receive(Vector<CalendarItem> items) {
                refresh.setRefreshing(false);
                adapter.setItems(items);
                // The empty message follows the newly received list.
                empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void error(String error) {
                refresh.setRefreshing(false);
                // On failure the items already shown stay. The empty message appears only if
                // nothing has been loaded so far, and a snackbar reports the error.
                empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                mAct.displaySnackbar(mAct.getString(R.string.calendar_error), null);
            }
        }, (String) arguments.get("feed"));
    }

    /**
     * "6:00 PM - 8:00 PM", the start time alone, or "All Day" for an event given by dates only.
     */
    static String time(CalendarItem item) {
        // The start time is read in the device's default time zone.
        Calendar start = Calendar.getInstance();
        start.setTime(item.getStartDate());
        SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        // A start at exactly midnight counts as all day, whatever the end time.
        if (start.get(Calendar.HOUR_OF_DAY) == 0 && start.get(Calendar.MINUTE) == 0) return "All Day";
        // Start 18:00 and end 20:00 give "6:00 PM - 8:00 PM"; start 18:00 with no end gives "6:00
        // PM".
        return format.format(item.getStartDate()) + (item.getEndDate() != null ? " - " + format.format(item.getEndDate()) : "");
    }

    /**
     * One holder class serves both headers and events. A header row uses only title.
     */
    static class EventViewHolder extends BaseViewHolder {
        TextView title, day, month, time, address;

        EventViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            title = findViewById(R.id.calendar_title);
            day = findViewById(R.id.calendar_day);
            month = findViewById(R.id.calendar_month);
            time = findViewById(R.id.calendar_time);
            address = findViewById(R.id.calendar_address);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public static CalendarFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        CalendarFragment f = new CalendarFragment();
        f.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        f.setArguments(bundle);
        return f;
    }
}
