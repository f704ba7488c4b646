/*
 * Holds a snackbar's action label, the Delegate run by that action and an optional Delegate for a
 * dismissal without it, read back through getters.
 */
package com.norvario.core.utility;

import com.norvario.core.transactions.Delegate;

/**
 * The action of a snackbar, and what runs when it is dismissed without the action.
 */
public class OCVSnackbarPackage {

    private final String actionText;
    private final Delegate action;
    private final Delegate dismissAction;

    public OCVSnackbarPackage(String actionText, Delegate action) {
        // Without a dismissAction, getDismissAction returns null, so callers need a null check.
        this(actionText, action, null);
    }

    public OCVSnackbarPackage(String actionText, Delegate action, Delegate dismissAction) {
        this.actionText = actionText;
        this.action = action;
        this.dismissAction = dismissAction;
    }

    public String getActionText() {
        return actionText;
    }

    public Delegate getAction() {
        return action;
    }

    public Delegate getDismissAction() {
        return dismissAction;
    }
}
