/*
 * Fragment that shows a single contact from the feed parsed by ContactParser. The first entry with
 * contact type 0 is bound into contacts_single_card through a ContactsViewHolder, the holder a
 * list row uses. bind fills the text lines and hides the empty ones. It places the image either
 * full width for "singleLocation" or in the round avatar. For a contact with some way to reach it,
 * it adds the actions below as option rows. When no type-0 entry arrives, receive hands over to
 * error, which shows the contacts error snackbar.
 */
package com.norvario.core.features.contacts;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.ContactParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * One place ("singleLocation": its image across the top) or person ("singlePerson") of the
 * contact feed, the first entry, shown as a contact row is, with its actions listed below it.
 */
public class ContactsSingleFragment extends OCVFragment {

    @Override
    public void setLayoutID() {
        layoutID = R.layout.contacts_single;
    }

    @Override
    public void onViewInflated() {
        // Both parse callbacks stop the loading indicator again.
        mAct.startLoading();
        ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> items) {
                mAct.stopLoading();
                // Entries of other contact types are skipped; only the first type-0 entry is
                // shown.
                for (OCVItem item : items)
                    if (item.getContactType() == 0) {
                        bind(item);
                        return;
                    }
                // Reuses the error path, so a feed with no type-0 entry looks like a failed load.
                error("No contact");
            }

            @Override
            public void error(String message) {
                mAct.stopLoading();
                mAct.displaySnackbar(getString(R.string.contacts_error), null);
            }
        }, (String) arguments.get("feed"));
        // The 911 prompt does not wait for the feed.
        ContactsFragment.show911Popup(this);
    }

    private void bind(final OCVItem item) {
        ContactsViewHolder holder = new ContactsViewHolder(findViewById(R.id.contacts_single_card), 0);
        holder.title.setText(item.getTitle());
        show(holder.jobTitle, item.getJobTitle());
        show(holder.description, item.getDescription());
        show(holder.address, item.getAddress());
        show(holder.email, item.getEmail());
        show(holder.phone, item.getPhone());
        // A fax number shows as "Fax: " followed by the number; no number leaves the text empty,
        // which hides the line.
        show(holder.fax, mAct.isNullOrEmpty(item.getFaxNumber()) ? "" : "Fax: " + item.getFaxNumber());
        show(holder.website, getResources().getBoolean(R.bool.obfuscateContactWebsiteName) && !mAct.isNullOrEmpty(item.getUrl()) ? "Website" : item.getUrl());
        // With no image the round background is hidden. For "singleLocation" it is hidden as well
        // and the first image is shown full width. Otherwise the first image fills the avatar, and
        // a tap opens it larger.
        if (item.getImageUrls().isEmpty()) {
            findViewById(R.id.circle_contact_bg).setVisibility(View.GONE);
        } else if (Boolean.TRUE.equals(arguments.get("singleLocation"))) {
            findViewById(R.id.circle_contact_bg).setVisibility(View.GONE);
            ImageView photo = findViewById(R.id.contacts_single_photo);
            photo.setVisibility(View.VISIBLE);
            Glide.with(mAct).load(item.getImageUrls().get(0)).into(photo);
        } else {
            Glide.with(mAct).load(item.getImageUrls().get(0)).into(holder.image);
            holder.image.setOnClickListener(v -> OCVDialog.createImageDialog(mAct, item.getImageUrls().get(0)));
        }

        // the actions of a list row's contact dialog, in its order, for a contact that can be reached
        if (mAct.isNullOrEmpty(item.getAddress()) && mAct.isNullOrEmpty(item.getEmail()) && mAct.isNullOrEmpty(item.getPhone())
                && mAct.isNullOrEmpty(item.getSecondaryPhone()) && mAct.isNullOrEmpty(item.getUrl())) return;
        // A secondary phone counts as a way to reach the contact, but it has no action of its own;
        // alone, it yields only Add Contact and Share Contact.
        ArrayList<DialogItem> actions = new ArrayList<>();
        if (!mAct.isNullOrEmpty(item.getAddress()))
            actions.add(new DialogItem("Get Directions", () -> mAct.transactionCoordinator.getDirections(item.getAddress()), icon(MaterialDrawableBuilder.IconValue.GOOGLE_MAPS)));
        if (!mAct.isNullOrEmpty(item.getEmail()))
            actions.add(new DialogItem("Email", () -> mAct.transactionCoordinator.email(item.getEmail()), icon(MaterialDrawableBuilder.IconValue.EMAIL)));
        if (!mAct.isNullOrEmpty(item.getPhone())) {
            actions.add(new DialogItem("Call", () -> mAct.transactionCoordinator.call(item.getPhone()), icon(MaterialDrawableBuilder.IconValue.PHONE_CLASSIC)));
            // Text is offered only when the forceContactTextOption resource is true and there is a
            // phone number. It starts a message with an empty body to that one number.
            if (getResources().getBoolean(R.bool.forceContactTextOption))
                actions.add(new DialogItem("Text", () -> mAct.transactionCoordinator.sendTextMessage("", new ArrayList<>(Arrays.asList(item.getPhone()))), icon(MaterialDrawableBuilder.IconValue.MESSAGE)));
        }
        if (!mAct.isNullOrEmpty(item.getUrl()))
            actions.add(new DialogItem("Visit Website", () -> mAct.transactionCoordinator.openLink(item.getUrl()), icon(MaterialDrawableBuilder.IconValue.WEB)));
        // Add Contact and Share Contact are always the last two actions for a contact that can be
        // reached.
        actions.add(new DialogItem("Add Contact", () -> mAct.transactionCoordinator.addContact(item), icon(MaterialDrawableBuilder.IconValue.CONTENT_SAVE)));
        actions.add(new DialogItem("Share Contact", () -> mAct.transactionCoordinator.shareContact(item), icon(MaterialDrawableBuilder.IconValue.SHARE_VARIANT)));

        LinearLayout list = findViewById(R.id.contacts_single_actions);
        for (final DialogItem action : actions) {
            // Each row runs its action's delegate when tapped.
            OCVDialog.addOptionRow(mAct, list, action, v -> action.getDelegate().execute());
        }
    }

    /**
     * Hides the view when the text is null or empty, so empty fields leave no blank lines.
     */
    private void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(mAct.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private Drawable icon(MaterialDrawableBuilder.IconValue icon) {
        // Action icons are drawn in black.
        return MaterialDrawableBuilder.with(mAct).setIcon(icon).setColor(Color.BLACK).build();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Binds the fragment to the activity and puts the arguments in the bundle under "args".
     */
    public static ContactsSingleFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        ContactsSingleFragment f = new ContactsSingleFragment();
        f.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        f.setArguments(bundle);
        return f;
    }
}
