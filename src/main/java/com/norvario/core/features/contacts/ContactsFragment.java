/*
 * Fragment that builds the same contact list view the home screen uses for menu type "12". It
 * hands SectionOneBuilder a Menu that holds only the feed, and places the result in
 * contacts_frame. It then shows or hides the search bar and decorates the list according to the
 * "hasSearch", "directory" and "iconCard" arguments, and may offer a 911 call. show911Popup is
 * static so ContactsSingleFragment can show the same prompt.
 */
package com.norvario.core.features.contacts;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.manifest.builders.SectionOneBuilder;
import com.norvario.core.manifest.models.Menu;
import com.norvario.core.models.Manifest;
import com.norvario.core.utility.OCVArgs;

import org.json.JSONObject;

import java.util.Collections;

/**
 * The contact feed as the home contact-list menu shows it (SectionOneBuilder, type 12), with its
 * search bar when "hasSearch"; "directory" divides the rows with lines, "iconCard" sets each row
 * apart as a card.
 */
public class ContactsFragment extends OCVFragment {

    @Override
    public void setLayoutID() {
        layoutID = R.layout.contacts_frag;
    }

    @Override
    public void onViewInflated() {
        // The menu is built from a JSON object whose only key is "feed".
        Menu menu = new Menu(new JSONObject(Collections.singletonMap("feed", arguments.get("feed"))));
        ViewGroup contacts = (ViewGroup) new SectionOneBuilder().getMenu(mAct, (Manifest) mAct.getManifest(), "12", menu);
        ((ViewGroup) findViewById(R.id.contacts_frame)).addView(contacts);
        // The search bar is shown only when "hasSearch" is Boolean.TRUE; a missing value or any
        // other value hides it.
        contacts.findViewById(R.id.searchBar).setVisibility(Boolean.TRUE.equals(arguments.get("hasSearch")) ? View.VISIBLE : View.GONE);

        // The built view's second child is expected to hold the list; only its RecyclerView
        // children are decorated.
        ViewGroup refresh = (ViewGroup) contacts.getChildAt(1);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (!(refresh.getChildAt(i) instanceof RecyclerView)) continue;
            RecyclerView list = (RecyclerView) refresh.getChildAt(i);
            // "directory" draws a line between rows.
            if (Boolean.TRUE.equals(arguments.get("directory"))) list.addItemDecoration(new DividerItemDecoration(mAct, DividerItemDecoration.VERTICAL));
            if (Boolean.TRUE.equals(arguments.get("iconCard"))) {
                final int gap = mAct.getDP(8);
                list.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View v, RecyclerView parent, RecyclerView.State state) {
                        // The gap goes on the left, top and right but not the bottom, so two rows
                        // are separated once, by the lower row's top gap.
                        outRect.set(gap, gap, gap, 0);
                    }
                });
            }
        }
        // Shown after the list is built, so it opens on top of it.
        show911Popup(this);
    }

    /**
     * With "911popup", asks on opening whether to call 911.
     */
    static void show911Popup(OCVFragment f) {
        // Only Boolean.TRUE shows the prompt; the string "true" would not.
        if (Boolean.TRUE.equals(f.arguments.get("911popup")))
            OCVDialog.createAlertDialog(f.mAct, f.getString(R.string.contacts_911), "Call 911", "Dismiss", () -> f.mAct.transactionCoordinator.call("911"));
    }

    @Override
    public void onClick(View v) {
    }

    public static ContactsFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        ContactsFragment f = new ContactsFragment();
        f.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        f.setArguments(bundle);
        return f;
    }
}
