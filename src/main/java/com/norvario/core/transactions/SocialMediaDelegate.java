package com.norvario.core.transactions;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Opens a contact or social item by its type: phone and contacts call, text sends a message,
 * email writes an e-mail, and every other type (website and the social sites) opens the value as
 * a link.
 */
public class SocialMediaDelegate implements Delegate {

    private final CoordinatorActivity mAct;
    private final String type;
    private final String title;
    private final String value;

    public SocialMediaDelegate(CoordinatorActivity mAct, String type, String title, String value) {
        this.mAct = mAct;
        this.type = type;
        this.title = title;
        this.value = value;
    }

    @Override
    public void execute() {
        OCVLog.i("OCV - Social", title + " (" + type + ") opened");
        switch (type) {
            case "phone":
            case "contacts":
                mAct.transactionCoordinator.call(value);
                break;
            case "text":
                mAct.transactionCoordinator.sendTextMessage("", new ArrayList<>(Collections.singletonList(value)));
                break;
            case "email":
                mAct.transactionCoordinator.email(value);
                break;
            default:
                mAct.transactionCoordinator.openLink(value);
                break;
        }
    }
}
