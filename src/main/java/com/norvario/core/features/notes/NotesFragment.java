/*
 * Keeps the user's notes in a Vector that is loaded from and saved to the transaction
 * coordinator's cache under "notes". The same Vector is passed to the adapter. The add menu and a
 * tap on a row both go through edit, whose save and delete handlers change the list and then call
 * save. save writes the cache, resets the adapter and updates the empty view.
 */
package com.norvario.core.features.notes;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.utility.OCVArgs;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialMenuInflater;

/**
 * The user's notes, newest first, kept in the cache "notes" so they survive a restart. The add
 * menu writes a note; a tap edits or deletes one.
 */
public class NotesFragment extends OCVFragment {

    /**
     * Starts empty and is replaced by the cached list when one exists.
     */
    private Vector<OCVItem> notes = new Vector<>();
    private BaseAdapter<NoteViewHolder, OCVItem> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the add button.
        setHasOptionsMenu(true);
    }

    public static class NoteViewHolder extends BaseViewHolder {
        TextView title, text, date;

        public NoteViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            // The views are looked up once per holder in bindViews.
            title = findViewById(R.id.note_item_title);
            text = findViewById(R.id.note_item_text);
            date = findViewById(R.id.note_item_date);
        }
    }

    @Override
    public void onViewInflated() {
        // With nothing cached, the empty list is kept and the empty view is shown.
        Vector<OCVItem> cached = (Vector<OCVItem>) mAct.transactionCoordinator.load("notes", "notes");
        if (cached != null) notes = cached;
        // A single formatter, with English month names, is shared by every row.
        final SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.ENGLISH);
        adapter = new BaseAdapter<NoteViewHolder, OCVItem>(mAct, (RecyclerView) findViewById(R.id.notes_list), notes, R.layout.note_item) {
            @Override
            protected NoteViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                return new NoteViewHolder(getView(parent));
            }

            @Override
            public void onBind(NoteViewHolder holder, final OCVItem note, int position) {
                holder.title.setText(note.getTitle());
                holder.text.setText(note.getDescription());
                holder.date.setText(sdf.format(note.getDate().getTime()));
                // A tap opens the edit form for this row's note.
                holder.itemView.setOnClickListener(v -> edit(note));
            }
        };
        updateEmptyView();
    }

    /**
     * Writes a new note (note null) or edits one; an edited note can also be deleted.
     */
    private void edit(final OCVItem note) {
        View form = getLayoutInflater().inflate(R.layout.note_form, null);
        final EditText title = form.findViewById(R.id.note_form_title);
        final EditText text = form.findViewById(R.id.note_form_text);
        View delete = form.findViewById(R.id.note_form_delete);
        // A new note has nothing to delete, so the delete button is hidden.
        if (note != null) {
            title.setText(note.getTitle());
            text.setText(note.getDescription());
        } else {
            delete.setVisibility(View.GONE);
        }
        OCVDialog.createDialog(mAct, note != null ? "Edit Note" : "New Note", form);
        // The dialog is captured right after createDialog so that both handlers dismiss this
        // dialog.
        final android.app.Dialog dialog = OCVDialog.currentDialog;
        form.findViewById(R.id.dialog_save).setOnClickListener(v -> {
            // A note needs a title or a text. Both are trimmed, so whitespace alone counts as
            // empty and the dialog stays open with an error.
            if (title.getText().toString().trim().isEmpty() && text.getText().toString().trim().isEmpty()) {
                text.setError("Please write a note.");
                return;
            }
            // An edited note is updated in place, and a new one is created.
            OCVItem saved = note != null ? note : new OCVItem();
            saved.setTitle(title.getText().toString().trim());
            saved.setDescription(text.getText().toString().trim());
            // Saving always stamps the note with the current time, so an edited note also gets a
            // new date.
            saved.setTimebyEpoch(System.currentTimeMillis(), true);
            // Removes the note's old entry, if the list holds it, before putting it first, so the
            // newest save leads the list.
            notes.remove(saved);
            notes.add(0, saved);
            save();
            dialog.dismiss();
        });
        delete.setOnClickListener(v -> {
            // Only reachable for an existing note, since the button is hidden for new ones.
            notes.remove(note);
            save();
            dialog.dismiss();
        });
    }

    private void save() {
        // Writes the whole list to the cache so it is there on the next launch, then resets the
        // adapter.
        mAct.transactionCoordinator.cache("notes", "notes", notes);
        adapter.setItems(notes);
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The empty message is visible exactly when there are no notes.
        findViewById(R.id.notes_empty).setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        TypedValue value = new TypedValue();
        // Reads the theme's foregroundColor so the add icon matches the theme.
        mAct.getTheme().resolveAttribute(R.attr.foregroundColor, value, true);
        MaterialMenuInflater.with(getContext()).setDefaultColor(value.data).inflate(R.menu.menu_add, menu);
        menu.findItem(R.id.menu_add).setOnMenuItemClickListener(item -> {
            edit(null);
            return false;
        });
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.notes_frag;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The args are wrapped in a Bundle under "args", and the activity is set before the fragment
     * is used.
     */
    public static NotesFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        NotesFragment fragment = new NotesFragment();
        fragment.setCoordinatorAct(mAct);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
