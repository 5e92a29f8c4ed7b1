package com.calrolia.android.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One blocking progress dialog for the app. hideProgress is safe when nothing is shown and when
 * called more than once.
 */
public class CustomProgress {

    private static CustomProgress instance;
    private ProgressDialog dialog;

    public static synchronized CustomProgress getInstance() {
        if (instance == null)
            instance = new CustomProgress();
        return instance;
    }

    public void showProgress(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing())
            return;
        hideProgress();
        try {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage(Global_function.getLanguageText("load_doc"));
            dialog.show();
        } catch (RuntimeException e) {
            dialog = null;
        }
    }

    public void hideProgress() {
        ProgressDialog d = dialog;
        dialog = null;
        if (d != null && d.isShowing()) {
            try {
                d.dismiss();
            } catch (RuntimeException ignored) {
                // the window may already be gone
            }
        }
    }
}
