package com.norvario.core.features.contacts;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.models.OCVItem;
import com.norvario.core.parsers.ContactParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

/**
 * The contact feed as a list of people and places under header rows, searchable when "hasSearch";
 * "directory" lists the entries A-Z under letter headers, "iconCard" shows them as cards. A row
 * opens the contact's actions, its image the image.
 */
public class ContactsFragment extends OCVFragment {
    private BaseAdapter<ContactsViewHolder, OCVItem> adapter;
    private SwipeRefreshLayout refresh;

    @Override
    public void setLayoutID() {
        layoutID = R.layout.contacts_frag;
    }

    @Override
    public void onViewInflated() {
        final boolean directory = Boolean.TRUE.equals(arguments.get("directory"));
        refresh = findViewById(R.id.contacts_refresh);
        adapter = new BaseAdapter<ContactsViewHolder, OCVItem>(mAct, (RecyclerView) findViewById(R.id.contacts_list), new Vector<OCVItem>(),
                Boolean.TRUE.equals(arguments.get("iconCard")) ? R.layout.contacts_icon_card_item : R.layout.contacts_item) {
            @Override
            protected boolean inFilter(OCVItem item, String filter) {
                return item.getTitle().toLowerCase(Locale.ENGLISH).contains(filter) ||
                        item.getJobTitle().toLowerCase(Locale.ENGLISH).contains(filter) ||
                        item.getDescription().toLowerCase(Locale.ENGLISH).contains(filter) ||
                        item.getAddress().toLowerCase(Locale.ENGLISH).contains(filter) ||
                        item.getEmail().toLowerCase(Locale.ENGLISH).contains(filter) ||
                        item.getPhone().toLowerCase(Locale.ENGLISH).contains(filter) ||
                        item.getSecondaryPhone().toLowerCase(Locale.ENGLISH).contains(filter) ||
                        item.getFaxNumber().toLowerCase(Locale.ENGLISH).contains(filter) ||
                        item.getUrl().toLowerCase(Locale.ENGLISH).contains(filter);
            }

            @Override
            protected ContactsViewHolder instantiateViewHolder(ViewGroup parent, int type) {
                return new ContactsViewHolder(type == 1 ? inflate(R.layout.contacts_header, parent) : getView(parent), type);
            }

            @Override
            public int getItemViewType(int position) {
                return items.get(position).getContactType();
            }

            @Override
            public void onBind(ContactsViewHolder holder, OCVItem item, int position) {
                if (item.getContactType() == 1) {
                    holder.title.setText(item.getTitle());
                    View header = holder.itemView.findViewById(R.id.contacts_header);
                    if (arguments.get("primaryColor") instanceof String) mAct.updateBGToColor(header, Color.parseColor((String) arguments.get("primaryColor")));
                    else mAct.updateBGToAppColor(header);
                } else {
                    bind(mAct, holder, item);
                }
            }
        };

        EditText search = findViewById(R.id.contacts_search);
        if (Boolean.FALSE.equals(arguments.get("hasSearch"))) {
            search.setVisibility(View.GONE);
        } else {
            search.addTextChangedListener(new QuickTextWatcher() {
                @Override
                public void onTextUpdated(String text) {
                    adapter.filter(text.toLowerCase(Locale.ENGLISH));
                }
            });
        }

        refresh.setOnRefreshListener(() -> load(directory));
        refresh.setRefreshing(true);
        load(directory);
        show911Popup(this);
    }

    private void load(final boolean directory) {
        ContactParser.parse(null, null, new ReturnDelegate<Vector<OCVItem>>() {
            @Override
            public void receive(Vector<OCVItem> items) {
                adapter.setItems(directory ? directory(items) : items);
                refresh.setRefreshing(false);
            }

            @Override
            public void error(String message) {
                refresh.setRefreshing(false);
                mAct.displaySnackbar(getString(R.string.contacts_error), null);
            }
        }, (String) arguments.get("feed"));
    }

    /**
     * The entries A-Z, each first letter under a header row.
     */
    private static Vector<OCVItem> directory(Vector<OCVItem> items) {
        Vector<OCVItem> entries = new Vector<>();
        for (OCVItem item : items) if (item.getContactType() == 0) entries.add(item);
        Collections.sort(entries, (a, b) -> a.getTitle().compareToIgnoreCase(b.getTitle()));
        Vector<OCVItem> result = new Vector<>();
        String letter = null;
        for (OCVItem item : entries) {
            String first = item.getTitle().isEmpty() ? "#" : item.getTitle().substring(0, 1).toUpperCase(Locale.ENGLISH);
            if (!first.equals(letter)) {
                OCVItem header = new OCVItem();
                header.setContactType(1);
                header.setTitle(letter = first);
                result.add(header);
            }
            result.add(item);
        }
        return result;
    }

    /**
     * With "911popup", asks on opening whether to call 911.
     */
    static void show911Popup(OCVFragment f) {
        if (Boolean.TRUE.equals(f.arguments.get("911popup")))
            OCVDialog.createAlertDialog(f.mAct, f.getString(R.string.contacts_911), "Call 911", "Dismiss", () -> f.mAct.transactionCoordinator.call("911"));
    }

    /**
     * Fills a contact row: each text shows only when the contact has it, the fax with "Fax: ",
     * the website as "Website" when the app hides its address; a tap offers the actions.
     */
    static void bind(final CoordinatorActivity mAct, ContactsViewHolder holder, final OCVItem item) {
        holder.title.setText(item.getTitle());
        show(mAct, holder.jobTitle, item.getJobTitle());
        show(mAct, holder.description, item.getDescription());
        show(mAct, holder.address, item.getAddress());
        show(mAct, holder.email, item.getEmail());
        show(mAct, holder.phone, item.getPhone());
        show(mAct, holder.fax, mAct.isNullOrEmpty(item.getFaxNumber()) ? "" : "Fax: " + item.getFaxNumber());
        show(mAct, holder.website, mAct.getResources().getBoolean(R.bool.obfuscateContactWebsiteName) && !mAct.isNullOrEmpty(item.getUrl()) ? "Website" : item.getUrl());

        View imageBG = holder.itemView.findViewById(R.id.circle_contact_bg);
        if (item.getImageUrls().size() > 0) {
            Glide.with(mAct).load(item.getImageUrls().get(0)).into(holder.image);
            holder.image.setOnClickListener(v -> OCVDialog.createImageDialog(mAct, item.getImageUrls().get(0)));
            imageBG.setVisibility(View.VISIBLE);
        } else {
            imageBG.setVisibility(View.GONE);
        }

        // Only a contact that can be reached gets the actions (a secondary phone alone gives Add
        // and Share).
        final DialogItem[] actions = actions(mAct, item);
        holder.itemView.setOnClickListener(actions == null ? null
                : v -> OCVDialog.createDialog(mAct, new OCVArgs(new SerialPair<>("title", item.getTitle())), actions));
    }

    private static void show(CoordinatorActivity mAct, TextView view, String text) {
        view.setText(text);
        view.setVisibility(mAct.isNullOrEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The contact's actions in this order: directions, email, call, text (when the app forces it),
     * website, add and share; null when it has no address, email, phone or website.
     */
    static DialogItem[] actions(final CoordinatorActivity mAct, final OCVItem item) {
        if (mAct.isNullOrEmpty(item.getAddress()) && mAct.isNullOrEmpty(item.getEmail()) && mAct.isNullOrEmpty(item.getPhone())
                && mAct.isNullOrEmpty(item.getSecondaryPhone()) && mAct.isNullOrEmpty(item.getUrl())) return null;
        ArrayList<DialogItem> actions = new ArrayList<>();
        if (!mAct.isNullOrEmpty(item.getAddress()))
            actions.add(new DialogItem("Get Directions", () -> mAct.transactionCoordinator.getDirections(item.getAddress()), icon(mAct, MaterialDrawableBuilder.IconValue.GOOGLE_MAPS)));
        if (!mAct.isNullOrEmpty(item.getEmail()))
            actions.add(new DialogItem("Email", () -> mAct.transactionCoordinator.email(item.getEmail()), icon(mAct, MaterialDrawableBuilder.IconValue.EMAIL)));
        if (!mAct.isNullOrEmpty(item.getPhone())) {
            actions.add(new DialogItem("Call", () -> mAct.transactionCoordinator.call(item.getPhone()), icon(mAct, MaterialDrawableBuilder.IconValue.PHONE_CLASSIC)));
            if (mAct.getResources().getBoolean(R.bool.forceContactTextOption))
                actions.add(new DialogItem("Text", () -> mAct.transactionCoordinator.sendTextMessage("", new ArrayList<>(Arrays.asList(item.getPhone()))), icon(mAct, MaterialDrawableBuilder.IconValue.MESSAGE)));
        }
        if (!mAct.isNullOrEmpty(item.getUrl()))
            actions.add(new DialogItem("Visit Website", () -> mAct.transactionCoordinator.openLink(item.getUrl()), icon(mAct, MaterialDrawableBuilder.IconValue.WEB)));
        actions.add(new DialogItem("Add Contact", () -> mAct.transactionCoordinator.addContact(item), icon(mAct, MaterialDrawableBuilder.IconValue.CONTENT_SAVE)));
        actions.add(new DialogItem("Share Contact", () -> mAct.transactionCoordinator.shareContact(item), icon(mAct, MaterialDrawableBuilder.IconValue.SHARE_VARIANT)));
        return actions.toArray(new DialogItem[0]);
    }

    private static android.graphics.drawable.Drawable icon(CoordinatorActivity mAct, MaterialDrawableBuilder.IconValue icon) {
        return MaterialDrawableBuilder.with(mAct).setIcon(icon).setColor(Color.BLACK).build();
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
