/*
 * Builds and shows the app's dialogs: plain framed dialogs, option lists, bottom sheets, alerts,
 * an image viewer, a PIN check and the forms for assets, checklist items and contacts. Each one
 * goes through show(), which pushes it on the shared stack and makes it currentDialog. The form
 * builders read currentDialog right after creating their dialog, so that their save or submit
 * handlers close that exact dialog later. frame() wraps the content in a common layout that has an
 * optional title and icon. Results go back to callers through delegates or straight into a
 * database and adapter.
 */
package com.norvario.core.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.features.asset_tracker.AssetTrackerAppDatabase;
import com.norvario.core.kmodels.SocialItem;
import com.norvario.core.kmodels.SocialMediaComboFeed;
import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.EmergencyChecklistItem;
import com.norvario.core.models.InfoItem;
import com.norvario.core.models.OCVImage;
import com.norvario.core.models.enums.InfoType;
import com.norvario.core.parsers.SocialMediaController;
import com.norvario.core.transactions.SocialMediaDelegate;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * The app's dialogs. Every dialog created here is pushed on the dialogs stack and becomes the
 * current dialog; callers pop the stack themselves.
 */
public class OCVDialog {

    /**
     * The most recently shown dialog. Callers read it right after a create call to get the dialog
     * just made; alert dismissal can move it back to the dialog underneath.
     */
    public static Dialog currentDialog = null;
    /**
     * Each shown dialog is pushed here. In this class only an alert's dismiss listener takes an
     * entry off again.
     */
    public static Stack<Dialog> dialogs = new Stack<>();

    /**
     * The dialog becomes current before it is shown, so anything the show triggers already sees it
     * as current.
     */
    private static Dialog show(Dialog dialog) {
        dialogs.push(dialog);
        currentDialog = dialog;
        dialog.show();
        return dialog;
    }

    /**
     * Shows an alert over the current dialog; once the alert is closed, the dialog beneath it is
     * the current dialog again.
     */
    private static void alert(final AlertDialog alert) {
        // Captured before show() replaces currentDialog with the alert.
        final Dialog beneath = currentDialog;
        alert.setOnDismissListener(d -> {
            // Removed by identity rather than popped, because other dialogs may have been pushed
            // above the alert while it was open.
            dialogs.remove(alert);
            // The dialog underneath is restored only if nothing newer became current. For example,
            // with alert A shown over dialog D and then dialog E shown, dismissing A leaves E
            // current.
            if (currentDialog == alert) currentDialog = beneath;
        });
        show(alert);
    }

    /**
     * Dismisses the current dialog (the stack is left to the caller).
     */
    public static void dismiss() {
        // currentDialog is not cleared or changed here, so it still points at the dismissed dialog
        // afterwards.
        if (currentDialog != null) currentDialog.dismiss();
    }

    /**
     * A dialog with a title and any content.
     */
    public static void createDialog(CoordinatorActivity act, String title, View content) {
        Dialog dialog = new Dialog(act);
        // The window title is dropped because frame() draws its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frame(act, title, null, content));
        if (dialog.getWindow() != null) {
            // The window spans the full width and is only as tall as its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The transparent window background leaves only the framed layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        show(dialog);
    }

    /**
     * A dialog of options titled by args' "title"; an option runs its action and closes the
     * dialog.
     */
    public static void createDialog(CoordinatorActivity act, OCVArgs args, DialogItem... items) {
        LinearLayout list = new LinearLayout(act);
        list.setOrientation(LinearLayout.VERTICAL);
        // A one-slot holder lets the click lambdas refer to a dialog that does not exist yet. It
        // is filled right after createDialog, before any row can be tapped.
        final Dialog[] dialog = new Dialog[1];
        for (final DialogItem item : items) {
            // Null entries are skipped, so callers can pass an optional option as null.
            if (item == null) continue;
            addOptionRow(act, list, item, v -> {
                // The dialog is closed first and the action runs after. An item with no action
                // only closes the dialog.
                dialog[0].dismiss();
                if (item.getDelegate() != null) item.getDelegate().execute();
            });
        }
        // Any title value is turned into text. If args or its title is missing, the title is null
        // and frame() hides it.
        createDialog(act, args != null && args.get("title") != null ? String.valueOf(args.get("title")) : null, list);
        // The call above made its new dialog current through show(), so this picks up that dialog.
        dialog[0] = currentDialog;
    }

    /**
     * Adds the option's row (its text, and its icon when it has one) to the list.
     */
    public static void addOptionRow(CoordinatorActivity act, LinearLayout list, DialogItem item, View.OnClickListener onClick) {
        // The row is inflated with the list as parent so it gets the list's layout params. It is
        // not attached here; the addView below adds it.
        View row = LayoutInflater.from(act).inflate(R.layout.dialog_item, list, false);
        ((TextView) row.findViewById(R.id.dialog_item_text)).setText(item.getText());
        ImageView icon = row.findViewById(R.id.dialog_item_icon);
        if (item.getIcon() != null) {
            icon.setImageDrawable(item.getIcon());
        } else {
            // GONE rather than INVISIBLE, so text-only rows keep no space for a missing icon.
            icon.setVisibility(View.GONE);
        }
        row.setOnClickListener(onClick);
        list.addView(row);
    }

    public static void createBottomDialog(CoordinatorActivity act, String title, View content) {
        createBottomDialog(act, title, content, null);
    }

    public static void createBottomDialog(CoordinatorActivity act, String title, View content, Drawable icon) {
        // A bottom sheet uses the same frame but keeps its default window settings.
        BottomSheetDialog dialog = new BottomSheetDialog(act);
        dialog.setContentView(frame(act, title, icon, content));
        show(dialog);
    }

    public static void createAlertDialog(CoordinatorActivity act, String message) {
        createAlertDialog(act, null, message);
    }

    public static void createAlertDialog(CoordinatorActivity act, String title, String message) {
        // A null title, as passed by the one-argument overload, shows no title. The OK button has
        // no listener, so it only closes the alert.
        alert(new AlertDialog.Builder(act).setTitle(title).setMessage(message).setPositiveButton("OK", null).create());
    }

    public static void createAlertDialog(CoordinatorActivity act, String message, final Delegate onOk) {
        // onOk runs only when OK is pressed, not when the alert is closed in another way.
        alert(new AlertDialog.Builder(act).setMessage(message)
                .setPositiveButton("OK", (d, which) -> { if (onOk != null) onOk.execute(); }).create());
    }

    public static void createAlertDialog(CoordinatorActivity act, String message, String positiveText, String negativeText, final Delegate onPositive) {
        // The negative button has no listener and only closes the alert. onPositive runs only on
        // the positive button.
        alert(new AlertDialog.Builder(act).setMessage(message)
                .setPositiveButton(positiveText, (d, which) -> { if (onPositive != null) onPositive.execute(); })
                .setNegativeButton(negativeText, null).create());
    }

    public static void createImageDialog(CoordinatorActivity act, String imageUrl) {
        ImageView image = new ImageView(act);
        // With bounds adjusted and the width matching the parent, the image's height follows its
        // aspect ratio.
        image.setAdjustViewBounds(true);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Glide loads the image asynchronously, so the dialog can appear before the picture does.
        Glide.with(act).load(imageUrl).into(image);
        createDialog(act, null, image);
    }

    /**
     * Asks for the PIN of a protected feature and checks it with the back end; the feature runs
     * once the PIN is verified.
     */
    public static void pinProtect(final CoordinatorActivity act, final String pinID, final Delegate onSuccess) {
        // Inflated without a parent because frame() attaches it to the dialog's content area.
        View content = LayoutInflater.from(act).inflate(R.layout.pin_dialog, null);
        final EditText pin = content.findViewById(R.id.pin_input);
        // Number input with password masking, so the digits are hidden as they are typed.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button submit = content.findViewById(R.id.pin_submit);
        act.updateBGToAppColor(submit);
        createDialog(act, "Enter PIN", content);
        // Captured straight after creation, so a later reply dismisses this PIN dialog even if
        // other dialogs were shown meanwhile.
        final Dialog dialog = currentDialog;
        // The request body is the typed PIN and the pinID joined by a slash; for example, PIN 1234
        // with ID 7 sends 1234/7.
        submit.setOnClickListener(v -> act.apiCoordinator.POST("https://api.appvendor.example/apps/pin/check/", pin.getText() + "/" + pinID, new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                // Any reply containing "PIN verified" counts as success. A null or other reply
                // marks the field as wrong and leaves the dialog open for another try.
                if (value != null && value.contains("PIN verified")) {
                    dialog.dismiss();
                    onSuccess.execute();
                } else {
                    pin.setError("Incorrect PIN");
                }
            }

            @Override
            public void error(String error) {
                // On a request error the dialog stays open, so the user can submit again.
                act.displayToast("Could not verify the PIN. Please try again.");
            }
        }));
    }

    /**
     * The frame of the app's dialogs: an optional icon and title above the content.
     */
    private static View frame(CoordinatorActivity act, String title, Drawable icon, View content) {
        View frame = LayoutInflater.from(act).inflate(R.layout.ocv_dialog, null);
        TextView titleView = frame.findViewById(R.id.dialog_title);
        titleView.setText(title);
        // The title view is removed when the title is null or empty.
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        ImageView iconView = frame.findViewById(R.id.dialog_icon);
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        // A view can have only one parent, and adding it to a second one throws. Content reused
        // from an earlier dialog is therefore detached first.
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
        ((FrameLayout) frame.findViewById(R.id.dialog_content)).addView(content);
        return frame;
    }

    /**
     * The form of an asset. A new one (isNew) is inserted and added to the list and the recycler's
     * adapter, an edited one updated. The images are picked from the device, the purchase date
     * from a calendar.
     */
    public static void createAssetDialog(final CoordinatorActivity act, final List<AssetTracker> assetList, final RecyclerView recycler,
                                         final AssetTrackerAppDatabase db, final TextView emptyView, AssetTracker editing, final boolean isNew) {
        // Without an asset to edit, a blank one is filled in. Either way, its fields are set only
        // when Save is pressed.
        final AssetTracker asset = editing != null ? editing : new AssetTracker();
        View form = LayoutInflater.from(act).inflate(R.layout.asset_tracker_form, null);
        final EditText name = form.findViewById(R.id.et_item);
        final EditText room = form.findViewById(R.id.et_room);
        final EditText description = form.findViewById(R.id.et_description);
        final EditText amount = form.findViewById(R.id.et_purchase_amount);
        final EditText serial = form.findViewById(R.id.et_serial_number);
        final TextView date = form.findViewById(R.id.et_purchase_date);
        name.setText(asset.getItemName());
        room.setText(asset.getRoomName());
        description.setText(asset.getItemDescription());
        amount.setText(asset.getItemAmount());
        serial.setText(asset.getSerialNumber());

        // Shows the purchase date in English as month name, day and year.
        final SimpleDateFormat format = new SimpleDateFormat("MMMM d, y", Locale.ENGLISH);
        // A one-slot holder lets the picker callback replace the date. Null means no date is set
        // and the field stays blank.
        final Long[] purchased = {asset.getDate()};
        if (purchased[0] != null) date.setText(format.format(purchased[0]));
        date.setOnClickListener(v -> {
            final Calendar calendar = Calendar.getInstance();
            // The picker opens on the saved date, or on today when there is none.
            if (purchased[0] != null) calendar.setTimeInMillis(purchased[0]);
            new DatePickerDialog(act, (picker, year, month, day) -> {
                // The picker's month is zero-based like Calendar's, so it is passed straight
                // through. The time of day is kept from the calendar.
                calendar.set(year, month, day);
                purchased[0] = calendar.getTimeInMillis();
                date.setText(format.format(purchased[0]));
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // The working image paths. The picker updates them, and they are written to the asset only
        // on save, so closing the form without saving leaves the asset unchanged.
        final String[] images = {asset.getImageOneFilePath(), asset.getImageTwoFilePath(), asset.getImageThreeFilePath()};
        int[] imageIDs = {R.id.imageview_one, R.id.imageview_two, R.id.imageview_three};
        for (int i = 0; i < imageIDs.length; i++) {
            // A final copy of the loop index for the picker callback.
            final int index = i;
            final ImageView image = form.findViewById(imageIDs[i]);
            if (images[i] != null) Glide.with(act).load(images[i]).into(image);
            image.setOnClickListener(v -> act.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
                @Override
                public void receive(OCVImage value) {
                    images[index] = value.getFilePath();
                    Glide.with(act).load(images[index]).into(image);
                }

                @Override
                public void error(String error) { }
            }));
        }

        createDialog(act, isNew ? "Add Asset" : "Edit Asset", form);
        // Captured so the save handler closes this form and no other dialog.
        final Dialog dialog = currentDialog;
        form.findViewById(R.id.dialog_save).setOnClickListener(v -> {
            // The item name is the only required field. Without it the form stays open with an
            // error on that field.
            if (name.getText().toString().trim().isEmpty()) {
                name.setError("Please enter the item's name.");
                return;
            }
            // Every text field is trimmed before it is stored.
            asset.setItemName(name.getText().toString().trim());
            asset.setRoomName(room.getText().toString().trim());
            asset.setItemDescription(description.getText().toString().trim());
            asset.setItemAmount(amount.getText().toString().trim());
            asset.setSerialNumber(serial.getText().toString().trim());
            asset.setDate(purchased[0]);
            asset.setImageOneFilePath(images[0]);
            asset.setImageTwoFilePath(images[1]);
            asset.setImageThreeFilePath(images[2]);
            // The first block writes to the database and the second updates the list shown. A new
            // asset takes the id that insert returns, narrowed to int.
            act.networkCoordinator.runAsync(null, () -> {
                if (isNew) {
                    asset.setId((int) db.assetTrackerDAO().insert(asset));
                } else {
                    db.assetTrackerDAO().update(asset);
                }
            }, () -> {
                // The recycler's adapter has to be a BaseAdapter of assets, or this cast fails.
                BaseAdapter<?, AssetTracker> adapter = (BaseAdapter<?, AssetTracker>) recycler.getAdapter();
                if (isNew) {
                    assetList.add(asset);
                    // append re-runs the current filter, so the new asset appears only if it
                    // matches the filter.
                    adapter.append(Collections.singletonList(asset));
                    // There is now at least one asset, so the list is shown and the empty view
                    // hidden.
                    recycler.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // The edited asset is the same object the list already holds, so a refresh
                    // redraws it.
                    adapter.notifyDataSetChanged();
                }
            });
            // The form closes at once and does not wait for the database write.
            dialog.dismiss();
        });
    }

    /**
     * The form of a custom emergency checklist item: a title (required) and a description.
     */
    public static void createInfoChecklistItemDialog(CoordinatorActivity act, final ReturnDelegate<EmergencyChecklistItem> delegate) {
        View form = LayoutInflater.from(act).inflate(R.layout.emergency_checklist_form, null);
        final EditText title = form.findViewById(R.id.checklist_form_title);
        final EditText description = form.findViewById(R.id.checklist_form_description);
        createDialog(act, "Add Checklist Item", form);
        final Dialog dialog = currentDialog;
        form.findViewById(R.id.dialog_save).setOnClickListener(v -> {
            // The title is required. Without it the form stays open with an error.
            if (title.getText().toString().trim().isEmpty()) {
                title.setError("Please enter a title.");
                return;
            }
            // The dialog closes before the delegate gets the new item, so the delegate can open a
            // dialog of its own.
            dialog.dismiss();
            delegate.receive(new EmergencyChecklistItem(title.getText().toString().trim(), description.getText().toString().trim()));
        });
    }

    public static void createInfoContactItemDialog(CoordinatorActivity act, ReturnDelegate<InfoItem> delegate, InfoType type) {
        createInfoContactItemDialog(act, delegate, type, null);
    }

    /**
     * The form of an emergency contact of a group, showing the fields of that group, filled with
     * the contact being edited when there is one. Saving hands a new contact to the delegate.
     */
    public static void createInfoContactItemDialog(final CoordinatorActivity act, final ReturnDelegate<InfoItem> delegate, final InfoType type, InfoItem editing) {
        final View form = LayoutInflater.from(act).inflate(R.layout.emergency_contact_form, null);
        int[] shown;
        // Picks the optional fields each group shows. The default case covers every other InfoType
        // with just phone and description.
        switch (type) {
            case FAMILY:
                shown = new int[]{R.id.contact_form_type, R.id.contact_form_birthday, R.id.contact_form_address, R.id.contact_form_phone, R.id.contact_form_home_phone, R.id.contact_form_med_info};
                break;
            case MEDICAL:
                shown = new int[]{R.id.contact_form_type, R.id.contact_form_address, R.id.contact_form_phone, R.id.contact_form_description};
                break;
            case INSURANCE:
                shown = new int[]{R.id.contact_form_type, R.id.contact_form_phone, R.id.contact_form_policy, R.id.contact_form_description};
                ((EditText) form.findViewById(R.id.contact_form_type)).setHint("Insurance Type");
                break;
            case LOCATIONS:
                shown = new int[]{R.id.contact_form_address, R.id.contact_form_phone, R.id.contact_form_description};
                break;
            default:
                shown = new int[]{R.id.contact_form_phone, R.id.contact_form_description};
                break;
        }
        // The field order matches the value indices used below: name, type, birthday, address,
        // phone, home phone, medical info, description, policy.
        final int[] fields = {R.id.contact_form_name, R.id.contact_form_type, R.id.contact_form_birthday, R.id.contact_form_address, R.id.contact_form_phone,
                R.id.contact_form_home_phone, R.id.contact_form_med_info, R.id.contact_form_description, R.id.contact_form_policy};
        // The loop starts at 1, so the name field at index 0 is always visible.
        for (int i = 1; i < fields.length; i++) {
            boolean visible = false;
            // A field is visible only if its id is in shown; for example, LOCATIONS hides type,
            // birthday, home phone, medical info and policy.
            for (int id : shown) visible |= id == fields[i];
            form.findViewById(fields[i]).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // A fresh item is built even when editing, so the edited contact object itself is never
        // changed. Only its image is copied over.
        final InfoItem item = new InfoItem();
        item.setItemType(type);
        if (editing != null) {
            String[] values = {editing.getTitle(), editing.getType(), editing.getBirthday(), editing.getAddress(), editing.getPhone(),
                    editing.getHomePhone(), editing.getMedInfo(), editing.getDescription(), editing.getPolicyNo()};
            // Hidden fields are filled as well, so their old values carry over into the saved
            // item.
            for (int i = 0; i < fields.length; i++) ((EditText) form.findViewById(fields[i])).setText(values[i]);
            item.setImage(editing.getImage());
        }
        final ImageView image = form.findViewById(R.id.contact_form_image);
        if (item.getImage() != null) Glide.with(act).load(item.getImage().getFilePath()).into(image);
        image.setOnClickListener(v -> act.transactionCoordinator.askForImage(new ReturnDelegate<OCVImage>() {
            @Override
            public void receive(OCVImage value) {
                item.setImage(value);
                Glide.with(act).load(value.getFilePath()).into(image);
            }

            @Override
            public void error(String error) { }
        }));
        // The title reads "Edit Contact" when editing, and otherwise the group's title followed by
        // "Contact".
        createDialog(act, editing != null ? "Edit Contact" : type.getTitle() + " Contact", form);
        final Dialog dialog = currentDialog;
        form.findViewById(R.id.dialog_save).setOnClickListener(v -> {
            String[] values = new String[fields.length];
            // All nine fields are read, hidden ones included. A hidden field that was never filled
            // gives an empty string.
            for (int i = 0; i < fields.length; i++) values[i] = ((EditText) form.findViewById(fields[i])).getText().toString().trim();
            item.setTitle(values[0]);
            item.setType(values[1]);
            item.setBirthday(values[2]);
            item.setAddress(values[3]);
            item.setPhone(values[4]);
            item.setHomePhone(values[5]);
            item.setMedInfo(values[6]);
            item.setDescription(values[7]);
            item.setPolicyNo(values[8]);
            dialog.dismiss();
            delegate.receive(item);
        });
    }

    /**
     * The items of a social media feed (args "title" and "feed": a link or the feed itself); each
     * opens through its SocialMediaDelegate.
     */
    public static void createSocialMediaDialog(final CoordinatorActivity act, final OCVArgs args) {
        final String feed = (String) args.get("feed");
        ReturnDelegate<SocialMediaComboFeed> show = new ReturnDelegate<SocialMediaComboFeed>() {
            @Override
            public void receive(SocialMediaComboFeed value) {
                // A null feed or a feed without items shows nothing and gives no message.
                if (value == null || value.getSocialItems() == null) return;
                DialogItem[] items = new DialogItem[value.getSocialItems().size()];
                for (int i = 0; i < items.length; i++) {
                    SocialItem item = value.getSocialItems().get(i);
                    // An item without a title is labelled by its type.
                    items[i] = new DialogItem(item.getTitle() != null ? item.getTitle() : item.getType(),
                            new SocialMediaDelegate(act, item.getType(), item.getTitle(), item.getId()));
                }
                // The feed's items become an option dialog with the caller's title. Each option
                // closes the list and then runs its SocialMediaDelegate.
                createDialog(act, new OCVArgs(new SerialPair<>("title", args.get("title"))), items);
            }

            @Override
            public void error(String error) {
                act.displayToast(error);
            }
        };
        if (feed.startsWith("https://")) {
            new SocialMediaController(act).download(feed, show);
        } else {
            try {
                // The Kotlin reflection factory lets Moshi fill the Kotlin feed class. The parser
                // is built again on each call.
                show.receive(new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build().adapter(SocialMediaComboFeed.class).fromJson(feed));
            } catch (Exception e) {
                // The try also covers receive, so an exception while the option dialog is being
                // built ends in this same toast.
                show.error("This feature had an issue, please leave a developer feedback!");
            }
        }
    }
}
