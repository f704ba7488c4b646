/*
 * Creates or edits one goal and writes it to the "mygoals" cache. onViewInflated fills the form
 * from the "goal" argument when one is given. onClick opens a date picker for the due date. save
 * puts the goal into the list chosen by the archived box. The cache holds the lists under the keys
 * "active" and "archived", and moving a goal between them rewrites both.
 */
package com.norvario.core.features.goals;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Adds a goal, or edits the one in "goal" (held in "list", the active list when "active"). The
 * archived box moves the goal to the archived list. Both lists are kept in the cache "mygoals".
 */
public class AddGoalFragment extends OCVFragment {

    private EditText task, progress;
    private TextView date;
    private CheckBox archived;
    private Goal goal;
    /**
     * Starts at the current time, so a new goal is due now unless a date is picked.
     */
    private final Calendar dueDate = Calendar.getInstance();
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

    @Override
    public void onViewInflated() {
        task = findViewById(R.id.add_goal_task);
        progress = findViewById(R.id.add_goal_progress);
        date = findViewById(R.id.add_goal_date);
        archived = findViewById(R.id.add_goal_archived);
        Button save = findViewById(R.id.add_goal_save);
        mAct.updateBGToAppColor(save);

        // Null means a new goal, whose archived box then follows the "archived" argument.
        goal = (Goal) arguments.get("goal");
        if (goal != null) {
            task.setText(goal.getTask());
            progress.setText(goal.getProgress());
            dueDate.setTimeInMillis(goal.getDate());
            // A goal counts as archived unless "active" is exactly true, so a missing "active"
            // also counts as archived.
            archived.setChecked(!Boolean.TRUE.equals(arguments.get("active")));
        } else {
            archived.setChecked(Boolean.TRUE.equals(arguments.get("archived")));
        }
        date.setText(sdf.format(dueDate.getTime()));
        date.setOnClickListener(this);
        save.setOnClickListener(v -> save());
    }

    /**
     * The date field picks the due date.
     */
    @Override
    public void onClick(View v) {
        new DatePickerDialog(mAct, (picker, year, month, day) -> {
            // The list counts calendar days to the due date. Today or a day to come is due at its
            // end, a past day at its start.
            dueDate.set(year, month, day, 23, 59, 59);
            // Picking yesterday makes 23:59:59 yesterday, which is before now, so the time becomes
            // 00:00:00; picking today keeps 23:59:59.
            if (dueDate.before(Calendar.getInstance())) dueDate.set(year, month, day, 0, 0, 0);
            date.setText(sdf.format(dueDate.getTime()));
        }, dueDate.get(Calendar.YEAR), dueDate.get(Calendar.MONTH), dueDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void save() {
        // A blank task stops the save, and nothing is written.
        if (task.getText().toString().trim().isEmpty()) {
            task.setError("Please enter a task.");
            return;
        }
        String key = archived.isChecked() ? "archived" : "active";
        // Read from the cache each time; a list that was never saved comes back empty.
        Vector<Goal> target = load(key);
        if (goal == null) {
            target.add(new Goal(task.getText().toString().trim(), progress.getText().toString().trim(), dueDate.getTimeInMillis()));
        } else {
            goal.setTask(task.getText().toString().trim());
            goal.setProgress(progress.getText().toString().trim());
            goal.setDate(dueDate.getTimeInMillis());
            Vector<Goal> list = (Vector<Goal>) arguments.get("list");
            String from = Boolean.TRUE.equals(arguments.get("active")) ? "active" : "archived";
            // With the same list, the edited goal object is written back through the list passed
            // in "list", not through the freshly loaded one.
            if (from.equals(key)) {
                target = list;
            } else {
                // Goal does not override equals, so remove finds only this same object. The source
                // list is then cached under its own key.
                list.remove(goal);
                target.add(goal);
                mAct.transactionCoordinator.cache("mygoals", from, list);
            }
        }
        // Written after any source update, and then the screen closes.
        mAct.transactionCoordinator.cache("mygoals", key, target);
        mAct.fragmentCoordinator.popBackStack();
    }

    private Vector<Goal> load(String key) {
        Vector<Goal> goals = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", key);
        // A null from the cache, for a list never saved, becomes an empty list.
        return goals != null ? goals : new Vector<>();
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.add_goal;
    }

    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment fragment = new AddGoalFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
