package com.norvario.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.MainLooperWait;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.asset_tracker.AssetTrackerFragment;
import com.norvario.core.features.checklist.OCVChecklistFragment;
import com.norvario.core.features.goals.Goal;
import com.norvario.core.features.goals.GoalsFragment;
import com.norvario.core.features.notes.NotesFragment;
import com.norvario.core.models.ChecklistItem;
import com.norvario.core.stub.StubServer;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** What the device screens keep in the cache (and the asset tracker in its database) across reloads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCacheRulesTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        StubServer.start();
    }

    static ActivityController<DeviceTestActivity> start() {
        return Robolectric.buildActivity(DeviceTestActivity.class).setup();
    }

    static <F extends BaseFragment> F open(DeviceTestActivity act, F fragment) {
        act.fragmentCoordinator.newFragment(fragment);
        MainLooperWait.until(() -> fragment.view != null, 5_000);
        return fragment;
    }

    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Vector<ChecklistItem> loaded(OCVChecklistFragment f) {
        MainLooperWait.until(() -> {
            try {
                return f.getItems() != null;
            } catch (RuntimeException notYet) {
                return false;
            }
        }, 10_000);
        return f.getItems();
    }

    static OCVChecklistFragment checklist(DeviceTestActivity act) {
        return open(act, (OCVChecklistFragment) OCVChecklistFragment.newInstance(new OCVArgs(
                new SerialPair<>("title", "Supplies"),
                new SerialPair<>("analyticsID", "checklist"),
                new SerialPair<>("feed", DeviceFeedsTest.PUBLIC + "checklist.json")), act));
    }

    @Test
    public void checklistMarksAreMergedByTitleOnReload() {
        ActivityController<DeviceTestActivity> first = start();
        Vector<ChecklistItem> cached = new Vector<>();
        for (Object[] c : new Object[][]{{"Manual can opener", false}, {"Water purification tablets", true}, {"No longer listed", true}}) {
            ChecklistItem item = new ChecklistItem();
            item.setTitle((String) c[0]);
            item.setType(1);
            item.setChecked((Boolean) c[1]);
            cached.add(item);
        }
        first.get().transactionCoordinator.cache("checklist", "checkitems", cached);

        OCVChecklistFragment f = checklist(first.get());
        Map<String, Boolean> checks = new HashMap<>();
        for (ChecklistItem item : loaded(f)) checks.put(item.getTitle(), item.isChecked());
        assertEquals(9, checks.size());
        assertFalse(checks.get("Manual can opener"));
        assertTrue(checks.get("Water purification tablets"));
        assertTrue(checks.get("First aid kit"));

        // a mark made on screen is kept when the screen pauses, and merged into the next load
        CheckBox box = laidOut(f.findViewById(R.id.checklist_recyclerview)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox);
        box.performClick();
        assertTrue(f.getItems().get(1).isChecked());
        first.pause().stop().destroy();

        ActivityController<DeviceTestActivity> second = start();
        Vector<ChecklistItem> reloaded = loaded(checklist(second.get()));
        assertEquals("One gallon per person per day", reloaded.get(1).getTitle());
        assertTrue(reloaded.get(1).isChecked());
        assertTrue(reloaded.get(2).isChecked());
    }

    @Test
    public void notesSurviveARestart() {
        ActivityController<DeviceTestActivity> first = start();
        NotesFragment notes = open(first.get(), NotesFragment.newInstance(first.get(), new OCVArgs(new SerialPair<>("title", "Notes"))));
        Menu menu = new PopupMenu(first.get(), notes.view).getMenu();
        notes.onCreateOptionsMenu(menu, first.get().getMenuInflater());
        menu.performIdentifierAction(R.id.menu_add, 0);
        Dialog dialog = OCVDialog.currentDialog;
        dialog.findViewById(R.id.dialog_save).performClick();
        assertTrue("an empty note is not saved", dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.note_form_title)).setText("Pharmacy");
        ((EditText) dialog.findViewById(R.id.note_form_text)).setText("Pick up the refills on Friday.");
        dialog.findViewById(R.id.dialog_save).performClick();
        assertFalse(dialog.isShowing());
        first.pause().stop().destroy();

        ActivityController<DeviceTestActivity> second = start();
        NotesFragment again = open(second.get(), NotesFragment.newInstance(second.get(), new OCVArgs(new SerialPair<>("title", "Notes"))));
        RecyclerView list = laidOut(again.findViewById(R.id.notes_list));
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Pharmacy", text(row, R.id.note_item_title));
        assertEquals(View.GONE, again.findViewById(R.id.notes_empty).getVisibility());

        row.performClick();
        OCVDialog.currentDialog.findViewById(R.id.note_form_delete).performClick();
        second.pause().stop().destroy();
        NotesFragment third = open(start().get(), NotesFragment.newInstance(second.get(), new OCVArgs()));
        assertEquals(View.VISIBLE, third.findViewById(R.id.notes_empty).getVisibility());
    }

    @Test
    public void goalsShowTheirStatusByDueDateAndArchiveToTheArchivedList() {
        DeviceTestActivity act = start().get();
        long now = System.currentTimeMillis();
        long day = 86_400_000L;
        act.transactionCoordinator.cache("mygoals", "active", new Vector<>(List.of(
                new Goal("Renew passport", "Forms printed", now - 3 * day),
                new Goal("Pack go-bag", "Half done", now + 60_000),
                new Goal("Test smoke alarms", "", now + 36 * 3_600_000L),
                new Goal("Family meeting place", "", now + 5 * day + 3_600_000L),
                new Goal("Flood insurance", "Quotes", now + 40 * day + 3_600_000L),
                new Goal("Generator", "", now + 200 * day + 3_600_000L))));
        act.transactionCoordinator.cache("mygoals", "archived", new Vector<>(List.of(new Goal("First aid class", "Done", now - 30 * day))));

        GoalsFragment goals = open(act, (GoalsFragment) GoalsFragment.newInstance(act, new OCVArgs(new SerialPair<>("title", "My Goals"))));
        RecyclerView list = laidOut(goals.findViewById(R.id.goals));
        Map<String, String> status = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            status.put(text(row, R.id.goal_title), text(row, R.id.goal_status));
        }
        assertEquals(Map.of("Renew passport", "Overdue", "Pack go-bag", "Today", "Test smoke alarms", "Tomorrow",
                "Family meeting place", "5 days away", "Flood insurance", "40 days away", "Generator", "200 days away"), status);

        // edit the second goal and archive it
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        BaseFragment edit = act.fragmentCoordinator.getFragStack().peek();
        MainLooperWait.until(() -> edit.view != null, 5_000);
        ((EditText) edit.findViewById(R.id.add_goal_progress)).setText("Packed");
        ((CheckBox) edit.findViewById(R.id.add_goal_archived)).setChecked(true);
        edit.findViewById(R.id.add_goal_save).performClick();
        assertEquals(goals, act.fragmentCoordinator.getFragStack().peek());

        Vector<Goal> active = (Vector<Goal>) act.transactionCoordinator.load("mygoals", "active");
        Vector<Goal> archived = (Vector<Goal>) act.transactionCoordinator.load("mygoals", "archived");
        assertEquals(5, active.size());
        assertEquals(2, archived.size());
        assertEquals("Pack go-bag", archived.get(1).getTask());
        assertEquals("Packed", archived.get(1).getProgress());
    }

    @Test
    public void assetsAreKeptInTheDatabaseAndSearchable() {
        ActivityController<DeviceTestActivity> first = start();
        AssetTrackerFragment tracker = open(first.get(), (AssetTrackerFragment) AssetTrackerFragment.newInstance(first.get(), new OCVArgs(new SerialPair<>("title", "Assets"))));
        RecyclerView list = tracker.findViewById(R.id.asset_tracker_main_rv);
        MainLooperWait.until(() -> list.getAdapter() != null, 10_000);
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.tv_empty_assets).getVisibility());

        tracker.findViewById(R.id.asset_fab).performClick();
        Dialog form = OCVDialog.currentDialog;
        ((EditText) form.findViewById(R.id.et_item)).setText("Television");
        ((EditText) form.findViewById(R.id.et_room)).setText("Living room");
        ((EditText) form.findViewById(R.id.et_purchase_amount)).setText("499.99");
        form.findViewById(R.id.dialog_save).performClick();
        MainLooperWait.until(() -> list.getAdapter().getItemCount() == 1, 10_000);
        assertEquals(View.GONE, tracker.findViewById(R.id.tv_empty_assets).getVisibility());
        first.pause().stop().destroy();

        ActivityController<DeviceTestActivity> second = start();
        AssetTrackerFragment again = open(second.get(), (AssetTrackerFragment) AssetTrackerFragment.newInstance(second.get(), new OCVArgs()));
        RecyclerView reloaded = again.findViewById(R.id.asset_tracker_main_rv);
        MainLooperWait.until(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getItemCount() == 1, 10_000);
        assertEquals("Television", text(laidOut(reloaded).findViewHolderForAdapterPosition(0).itemView, R.id.asset_item_name));
        ((EditText) again.findViewById(R.id.asset_search)).setText("kitchen");
        assertEquals(0, reloaded.getAdapter().getItemCount());
        ((EditText) again.findViewById(R.id.asset_search)).setText("living");
        assertEquals(1, reloaded.getAdapter().getItemCount());
    }
}
