package com.norvario.core.dialog;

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

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;

import java.util.Stack;

/**
 * The app's dialogs. Every dialog created here is pushed on the dialogs stack and becomes the
 * current dialog; callers pop the stack themselves.
 */
public class OCVDialog {

    public static Dialog currentDialog = null;
    public static Stack<Dialog> dialogs = new Stack<>();

    private static Dialog show(Dialog dialog) {
        dialogs.push(dialog);
        currentDialog = dialog;
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses the current dialog (the stack is left to the caller).
     */
    public static void dismiss() {
        if (currentDialog != null) currentDialog.dismiss();
    }

    /**
     * A dialog with a title and any content.
     */
    public static void createDialog(CoordinatorActivity act, String title, View content) {
        Dialog dialog = new Dialog(act);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frame(act, title, null, content));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
        final Dialog[] dialog = new Dialog[1];
        for (final DialogItem item : items) {
            if (item == null) continue;
            View row = LayoutInflater.from(act).inflate(R.layout.dialog_item, list, false);
            ((TextView) row.findViewById(R.id.dialog_item_text)).setText(item.getText());
            ImageView icon = row.findViewById(R.id.dialog_item_icon);
            if (item.getIcon() != null) {
                icon.setImageDrawable(item.getIcon());
            } else {
                icon.setVisibility(View.GONE);
            }
            row.setOnClickListener(v -> {
                dialog[0].dismiss();
                if (item.getDelegate() != null) item.getDelegate().execute();
            });
            list.addView(row);
        }
        createDialog(act, args != null && args.get("title") != null ? String.valueOf(args.get("title")) : null, list);
        dialog[0] = currentDialog;
    }

    public static void createBottomDialog(CoordinatorActivity act, String title, View content) {
        createBottomDialog(act, title, content, null);
    }

    public static void createBottomDialog(CoordinatorActivity act, String title, View content, Drawable icon) {
        BottomSheetDialog dialog = new BottomSheetDialog(act);
        dialog.setContentView(frame(act, title, icon, content));
        show(dialog);
    }

    public static void createAlertDialog(CoordinatorActivity act, String message) {
        createAlertDialog(act, null, message);
    }

    public static void createAlertDialog(CoordinatorActivity act, String title, String message) {
        show(new AlertDialog.Builder(act).setTitle(title).setMessage(message).setPositiveButton("OK", null).create());
    }

    public static void createAlertDialog(CoordinatorActivity act, String message, final Delegate onOk) {
        show(new AlertDialog.Builder(act).setMessage(message)
                .setPositiveButton("OK", (d, which) -> { if (onOk != null) onOk.execute(); }).create());
    }

    public static void createAlertDialog(CoordinatorActivity act, String message, String positiveText, String negativeText, final Delegate onPositive) {
        show(new AlertDialog.Builder(act).setMessage(message)
                .setPositiveButton(positiveText, (d, which) -> { if (onPositive != null) onPositive.execute(); })
                .setNegativeButton(negativeText, null).create());
    }

    public static void createImageDialog(CoordinatorActivity act, String imageUrl) {
        ImageView image = new ImageView(act);
        image.setAdjustViewBounds(true);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Glide.with(act).load(imageUrl).into(image);
        createDialog(act, null, image);
    }

    /**
     * Asks for the PIN of a protected feature and checks it with the back end; the feature runs
     * once the PIN is verified.
     */
    public static void pinProtect(final CoordinatorActivity act, final String pinID, final Delegate onSuccess) {
        View content = LayoutInflater.from(act).inflate(R.layout.pin_dialog, null);
        final EditText pin = content.findViewById(R.id.pin_input);
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button submit = content.findViewById(R.id.pin_submit);
        act.updateBGToAppColor(submit);
        createDialog(act, "Enter PIN", content);
        final Dialog dialog = currentDialog;
        submit.setOnClickListener(v -> act.apiCoordinator.POST("https://api.appvendor.example/apps/pin/check/", pin.getText() + "/" + pinID, new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                if (value != null && value.contains("PIN verified")) {
                    dialog.dismiss();
                    onSuccess.execute();
                } else {
                    pin.setError("Incorrect PIN");
                }
            }

            @Override
            public void error(String error) {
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
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        ImageView iconView = frame.findViewById(R.id.dialog_icon);
        iconView.setImageDrawable(icon);
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
        ((FrameLayout) frame.findViewById(R.id.dialog_content)).addView(content);
        return frame;
    }
}
