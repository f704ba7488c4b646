package com.norvario.core.features.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.ContactParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.Vector;

/**
 * One place ("singleLocation": its image across the top) or person ("singlePerson") of the
 * contact feed, the first entry, with its actions listed below it.
 */
public class ContactsSingleFragment extends OCVFragment {

    @Override
    public void setLayoutID() {
        layoutID = R.layout.contacts_single;
    }

    @Override
    public void onViewInflated() {
        mAct.startLoading();
        ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> items) {
                mAct.stopLoading();
                for (OCVItem item : items)
                    if (item.getContactType() == 0) {
                        bind(item);
                        return;
                    }
                error("No contact");
            }

            @Override
            public void error(String message) {
                mAct.stopLoading();
                mAct.displaySnackbar(getString(R.string.contacts_error), null);
            }
        }, (String) arguments.get("feed"));
        ContactsFragment.show911Popup(this);
    }

    private void bind(OCVItem item) {
        ContactsFragment.bind(mAct, new ContactsViewHolder(findViewById(R.id.contacts_single_card), 0), item);
        if (Boolean.TRUE.equals(arguments.get("singleLocation")) && item.getImageUrls().size() > 0) {
            findViewById(R.id.circle_contact_bg).setVisibility(View.GONE);
            ImageView photo = findViewById(R.id.contacts_single_photo);
            photo.setVisibility(View.VISIBLE);
            Glide.with(mAct).load(item.getImageUrls().get(0)).into(photo);
        }
        DialogItem[] actions = ContactsFragment.actions(mAct, item);
        LinearLayout list = findViewById(R.id.contacts_single_actions);
        for (int i = 0; actions != null && i < actions.length; i++) {
            final DialogItem action = actions[i];
            View row = LayoutInflater.from(mAct).inflate(R.layout.dialog_item, list, false);
            ((TextView) row.findViewById(R.id.dialog_item_text)).setText(action.getText());
            ((ImageView) row.findViewById(R.id.dialog_item_icon)).setImageDrawable(action.getIcon());
            row.setOnClickListener(v -> action.getDelegate().execute());
            list.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public static ContactsSingleFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        ContactsSingleFragment f = new ContactsSingleFragment();
        f.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        f.setArguments(bundle);
        return f;
    }
}
