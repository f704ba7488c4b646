/*
 * Shows the user's goals in a swipeable list with two tabs, active and archived, picked by a
 * toggle switch. Both lists are loaded from and written back to the activity's transaction
 * coordinator under the "mygoals" group. The field current holds the rows of the shown tab and
 * backs the adapter, so toggling, resuming, swiping and undoing all change current in place and
 * then notify the adapter. Swiping left removes a goal and caches at once, with a snackbar that
 * puts it back. Tapping a row opens the edit form, the menu's add item opens an empty form, and
 * onPause caches both lists again.
 */
package com.norvario.core.features.goals;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.OCVSnackbarPackage;
import com.norvario.core.utility.SerialPair;
import com.norvario.core.widget.OCVToggleSwitch;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * The layout comes from setLayoutID, and views are looked up in onViewInflated.
 */
public class GoalsFragment extends OCVFragment {

    int adapterPosition;

    //GOALS
    RecyclerView recyclerView;

    /**
     * checkedPosition 0 is the active tab and 1 the archived tab throughout this class.
     */
    OCVToggleSwitch toggleSwitch;

    /**
     * active and archived mirror the two cached lists and are replaced by fresh loads on toggle
     * and resume.
     */
    Vector<Goal> active = new Vector<>();
    Vector<Goal> archived = new Vector<>();

    /**
     * The adapter is given this exact Vector, so it is never reassigned, only cleared and
     * refilled.
     */
    Vector<Goal> current = new Vector<>();

    public GoalsFragment() {
    }

    /**
     * Each write has its own try so a failure caching one list does not stop the other from being
     * cached; errors are dropped.
     */
    public void cache() {

        try {
            mAct.transactionCoordinator.cache("mygoals", "active", active);
        } catch (Exception e) {

        }

        try {
            mAct.transactionCoordinator.cache("mygoals", "archived", archived);
        } catch (Exception e) {

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu is not invoked and the add button never appears.
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Holds the four text views of one goal row, filled in by bindViews.
     */
    public class GoalViewHolder extends BaseViewHolder {

        public TextView title;

        public TextView date;
        public TextView progress;
        public TextView status;

        public GoalViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {

            title = findViewById(R.id.goal_title);

            date = findViewById(R.id.goal_date);
            progress = findViewById(R.id.goal_progress);
            status = findViewById(R.id.goal_status);

        }

    }

    @Override
    public void onViewInflated() {

        recyclerView = findViewById(R.id.goals);

        toggleSwitch = findViewById(R.id.goals_options);

        try {
            // If load returns null, addAll throws and the catch swallows it, leaving active null;
            // the checks below treat a null list as empty.
            active = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", "active");
            current.addAll(active);
            findViewById(R.id.no_cur_goals).setVisibility(current != null && current.size() != 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {

        }

        // The adapter reads from current, so whatever tab's goals are copied into current are the
        // rows shown.
        BaseAdapter<GoalViewHolder, Goal> adapter = new BaseAdapter<GoalViewHolder, Goal>(
                mAct, recyclerView, current, R.layout.goal) {

            @Override
            protected GoalViewHolder instantiateViewHolder(ViewGroup parent, int viewtype) {
                return new GoalViewHolder(getView(parent));
            }

            @Override
            public void onBind(GoalViewHolder holder, final Goal goal, int position) {

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The edit form gets the goal, which tab it came from and that tab's list
                        // itself; adFeed is passed from the arguments only when extend is set.
                        BaseFragment addGoal = AddGoalFragment.newInstance(GoalsFragment.this.mAct, new OCVArgs(
                                new SerialPair("title", "Edit Goal"),
                                new SerialPair("goal", goal),
                                new SerialPair("active", toggleSwitch.checkedPosition == 0),
                                new SerialPair("list", toggleSwitch.checkedPosition == 0 ? active : archived),
                                new SerialPair("adFeed", extend ? (Serializable) arguments.get("adFeed") : null),
                                new SerialPair("extend", extend)
                        ));

                        GoalsFragment.this.mAct.fragmentCoordinator.newFragment(addGoal);

                    }
                });

                holder.title.setText(goal.getTask());

                holder.progress.setText("Progress: " + goal.getProgress());

                holder.date.setText("Date: " + sdf.format(new Date(goal.getDate())));

                Date today = new Date();
                Date assigned = new Date(goal.getDate());

                // Days.daysBetween counts calendar days from today to the goal's day, so a date in
                // the past gives a negative value. For example, two days ago gives -2 and shows
                // "Overdue", and any time of the next day gives 1 and shows "Tomorrow".
                int days = Days.daysBetween(new DateTime(today).toLocalDate(), new DateTime(assigned).toLocalDate()).getDays();

                // Every status at or under 10 days, past dates included, is red; 11 to 100 days is
                // gold and anything later is green. For example 50 days shows "50 days away" on
                // gold.
                if (days < -1) {
                    holder.status.setText("Overdue");
                    updateBG(holder.status, Color.parseColor("#F12023"));
                } else if (days == -1) {
                    holder.status.setText("Yesterday");
                    updateBG(holder.status, Color.parseColor("#F12023"));
                } else if (days == 0) {
                    holder.status.setText("Today");
                    updateBG(holder.status, Color.parseColor("#F12023"));
                } else if (days == 1) {
                    holder.status.setText("Tomorrow");
                    updateBG(holder.status, Color.parseColor("#F12023"));
                } else if (days <= 10) {
                    holder.status.setText(days + " days away");
                    updateBG(holder.status, Color.parseColor("#F12023"));
                } else if (days <= 100) {
                    holder.status.setText(days + " days away");
                    updateBG(holder.status, Color.parseColor("#FFD700"));
                } else {
                    holder.status.setText(days + " days away");
                    updateBG(holder.status, Color.parseColor("#8bc34a"));
                }

            }

            // mutate gives this view its own drawable state, so the tint is not shared with other
            // views using the same background; SRC_ATOP tints only the drawable's drawn pixels.
            public void updateBG(View v, int color) {

                final Drawable drawable = v.getBackground().mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                v.setBackground(drawable);

            }

        };

        // Zero drag flags and LEFT as the only swipe direction: rows cannot be reordered, only
        // swiped away to the left.
        ItemTouchHelper.SimpleCallback helperCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {

                // The position and tab are captured before the removal because the undo below
                // reinserts the goal at this same slot and into this tab's stored list.
                final int position = viewHolder.getAdapterPosition();
                final int tab = toggleSwitch.checkedPosition;
                // Vector.remove(Object) below removes the first element equal to this goal, both
                // from current and from the tab's stored list.
                final Goal goal = current.get(viewHolder.getAdapterPosition());

                current.remove(goal);

                adapterPosition--;

                // The stored list to edit is chosen from the tab showing at the moment of the
                // swipe.
                if (toggleSwitch.checkedPosition == 1) {

                    archived.remove(goal);

                } else {

                    active.remove(goal);

                }

                recyclerView.getAdapter().notifyItemRemoved(position);
                // Rows after the removed one are rebound so their contents match their new
                // positions.
                recyclerView.getAdapter().notifyItemRangeChanged(position, current.size());

                // Caching right away makes the removal stick even if the fragment is left before
                // the snackbar times out.
                cache();

                if (toggleSwitch.checkedPosition == 0) {
                    // Only the current tab's empty message is refreshed, based on its stored list.
                    findViewById(R.id.no_cur_goals).setVisibility(active == null || active.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    findViewById(R.id.no_arc_goals).setVisibility(archived == null || archived.size() == 0 ? View.VISIBLE : View.GONE);
                }

                // The snackbar's Undo action runs the delegate below, which reverses this removal.
                mAct.displaySnackbar("Removed " + goal.getTask() + " from the list.", new OCVSnackbarPackage("Undo", new Delegate() {
                    @Override
                    public void execute() {

                        // The goal goes back to its old slot in current while its tab still
                        // shows, and is appended to the end of the stored list of the tab it was
                        // swiped from.
                        if (toggleSwitch.checkedPosition == tab) {
                            current.add(position, goal);
                            recyclerView.getAdapter().notifyItemInserted(position);
                        }

                        if (tab == 0) {

                            active.add(goal);

                        } else {

                            archived.add(goal);

                        }

                        // The restored goal is written back to the cache straight away, just as
                        // the removal was.
                        cache();

                    }
                }));

            }

        };

        // Attaching the helper is what makes the swipe callback above act on this list.
        new ItemTouchHelper(helperCallback).attachToRecyclerView(recyclerView);

        // On each tab change, current is cleared and refilled from a fresh load of that tab's
        // cached list, the other tab's empty message is hidden, and a null load leaves current
        // empty.
        toggleSwitch.setOnChangeListener(new ToggleSwitch.OnChangeListener() {
            @Override
            public void onToggleSwitchChanged(int position) {

                try {
                    current.clear();
                } catch (Exception e) {
                    System.out.println(e);
                }

                if (position == 0) {

                    findViewById(R.id.no_arc_goals).setVisibility(View.GONE);

                    active = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", "active");

                    findViewById(R.id.no_cur_goals).setVisibility(active == null || active.size() == 0 ? View.VISIBLE : View.GONE);

                    if (active != null) {

                        current.addAll(active);

                    }

                } else {

                    findViewById(R.id.no_cur_goals).setVisibility(View.GONE);

                    archived = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", "archived");

                    findViewById(R.id.no_arc_goals).setVisibility(archived == null || archived.size() == 0 ? View.VISIBLE : View.GONE);

                    if (archived != null) {

                        current.addAll(archived);

                    }

                }

                // The whole list is redrawn because its contents were swapped wholesale.
                adapter.notifyDataSetChanged();
            }
        });

        // Start state: the archived message is hidden and the active message depends on the loaded
        // active list.
        findViewById(R.id.no_arc_goals).setVisibility(View.GONE);
        findViewById(R.id.no_cur_goals).setVisibility(active == null || active.size() == 0 ? View.VISIBLE : View.GONE);

        toggleSwitch.setCheckedPosition(0);

        // The message is set once more from current after tab 0 is selected, so it matches the
        // rows in the adapter.
        findViewById(R.id.no_cur_goals).setVisibility(current == null || current.size() == 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onResume() {

        super.onResume();

        // Both lists are reloaded from the cache so that whatever is stored now is shown (and
        // cached again on pause). A missing visible list becomes an empty Vector.
        active = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", "active");
        archived = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", "archived");
        if (toggleSwitch.checkedPosition == 0) {
            active = active != null ? active : new Vector<Goal>();
            current.clear();
            current.addAll(active);

            findViewById(R.id.no_cur_goals).setVisibility(active == null || active.size() == 0 ? View.VISIBLE : View.GONE);
        } else {
            archived = archived != null ? archived : new Vector<Goal>();
            current.clear();
            current.addAll(archived);

            findViewById(R.id.no_arc_goals).setVisibility(archived == null || archived.size() == 0 ? View.VISIBLE : View.GONE);
        }

        // The adapter is told the whole list changed because current was rebuilt from a fresh
        // load.
        recyclerView.getAdapter().notifyDataSetChanged();

    }

    @Override
    public void onPause() {

        super.onPause();

        // Both lists are written on every pause, saving changes made by swipes and undos since the
        // last load.
        cache();

    }

    @Override
    public void setLayoutID() {

        // The base fragment inflates this layout, and the views looked up in onViewInflated come
        // from it.
        layoutID = R.layout.my_goals;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // The theme's foregroundColor attribute is resolved so the menu icons get the theme's
        // foreground tint.
        final TypedValue value = new TypedValue();
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, value, true);
        int colorAttr = value.data;

        MaterialMenuInflater.with(getContext())
                .setDefaultColor(colorAttr)
                .inflate(R.menu.menu_add, menu);

        // The add form is told whether the archived tab is showing; returning false leaves the
        // click unconsumed for normal menu handling.
        menu.findItem(R.id.menu_add).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                mAct.fragmentCoordinator.newFragment(AddGoalFragment.newInstance(mAct, new OCVArgs(
                        new SerialPair("title", "Add Goal"),
                        new SerialPair("archived", toggleSwitch.checkedPosition != 0)
                )));

                return false;
            }
        });

    }

    /**
     * Builds the fragment bound to the given coordinator activity, with the arguments stored in a
     * bundle under "args".
     */
    public static BaseFragment newInstance(CoordinatorActivity coordinator, OCVArgs args) {

        BaseFragment fragment = new GoalsFragment();
        fragment.setCoordinatorAct(coordinator);

        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onClick(View view) {
    }

}
