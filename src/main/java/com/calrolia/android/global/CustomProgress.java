/*
 * Keeps one app-wide progress dialog. showProgress replaces any open dialog with a new
 * non-cancelable one showing the load_doc text. hideProgress closes whichever dialog is current.
 */
package com.calrolia.android.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgress {

    private static final CustomProgress instance = new CustomProgress();
    private ProgressDialog dialog;

    public static CustomProgress getInstance() {
        return instance;
    }

    public void showProgress(Context context) {
        // A dialog needs an activity window, so application contexts and finishing activities are
        // ignored.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;
        // Closes any dialog still showing first, so repeated calls never stack dialogs.
        hideProgress();
        dialog = new ProgressDialog(context);
        dialog.setCancelable(false);
        dialog.setMessage(Global_function.getLanguageText("load_doc"));
        dialog.show();
    }

    public void hideProgress() {
        ProgressDialog d = dialog;
        // The field is cleared before dismissing, so a second hide does nothing. A dismiss that
        // throws, for example after its window is gone, is swallowed.
        dialog = null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
