/*
 * Fetches the version 3 channel list and builds the dialog in code: one checkbox per channel,
 * ticked when the device is registered, followed by a Save button in the app colour. On Save the
 * dialog closes, and only channels whose box differs from the fetched state get a registration
 * request through FCMRegister. A failed fetch or a failed request is reported by toast. The boxes
 * and channels lists are matched by index.
 */
package com.norvario.core.features.push_3;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.push_2.FCMRegister;
import com.norvario.core.features.push_2.PushChannelItem;
import com.norvario.core.transactions.ReturnDelegate;

import java.util.ArrayList;

/**
 * The push 3 notification settings: a dialog of the app's channels to register this device to.
 */
public class Registration {

    private final CoordinatorActivity mAct;

    public Registration(CoordinatorActivity mAct) {
        this.mAct = mAct;
    }

    /**
     * Save registers the device to the checked channels and deregisters it from the others.
     */
    public void initDialog() {
        mAct.startLoading();
        FCMRegister.getChannels(mAct, "3", new ReturnDelegate<ArrayList<PushChannelItem>>() {
            @Override
            public void receive(ArrayList<PushChannelItem> channels) {
                mAct.stopLoading();
                LinearLayout list = new LinearLayout(mAct);
                list.setOrientation(LinearLayout.VERTICAL);
                // getDP converts the 16 dp padding to pixels for this screen. There is no top
                // padding, so the first box sits directly under the dialog title.
                list.setPadding(mAct.getDP(16), 0, mAct.getDP(16), mAct.getDP(16));
                // Boxes are added in channel order, so in the Save loop boxes.get(i) is the
                // checkbox for channels.get(i).
                ArrayList<CheckBox> boxes = new ArrayList<>();
                for (PushChannelItem channel : channels) {
                    CheckBox box = new CheckBox(mAct);
                    box.setText(channel.getChannelName());
                    box.setChecked(channel.isRegistered());
                    boxes.add(box);
                    list.addView(box);
                }
                Button save = new Button(mAct);
                save.setText("Save");
                save.setTextColor(Color.WHITE);
                mAct.updateBGToAppColor(save);
                list.addView(save);
                OCVDialog.createDialog(mAct, "Notification Settings", list);
                // The dialog just created is read from currentDialog and captured, so the Save
                // listener dismisses this dialog.
                Dialog dialog = OCVDialog.currentDialog;
                save.setOnClickListener(v -> {
                    dialog.dismiss();
                    for (int i = 0; i < channels.size(); i++) {
                        // Only changes are sent. With three channels where the user changed one
                        // box, a single request goes out, and an untouched box sends nothing.
                        if (boxes.get(i).isChecked() != channels.get(i).isRegistered()) {
                            FCMRegister.setRegistered(mAct, "3", channels.get(i).getChannelID(), boxes.get(i).isChecked(), new ReturnDelegate<String>() {
                                @Override
                                public void receive(String value) {
                                }

                                @Override
                                public void error(String error) {
                                    // Each failed request shows its own toast, so two failed
                                    // channels give two toasts.
                                    mAct.displayToast("Your notification settings could not be saved. Please try again.");
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void error(String error) {
                mAct.stopLoading();
                mAct.displayToast("The notification channels could not be loaded. Check your internet connection and try again.");
            }
        });
    }
}
