/*
 * Static helpers for short toasts and modal dialogs. Each one does nothing when there is no usable
 * context, or when the activity is finishing, rather than failing.
 */
package com.calrolia.android.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class AlertDialogs {

    public static void getToastMessage(Context context, String message) {
        // A null context, such as getActivity() from a detached fragment, shows nothing.
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Two-button dialog; a null listener just dismisses. */
    public static void displayCustomAlert(Activity activity, String message, String title, DialogInterface.OnClickListener positive,
                                          DialogInterface.OnClickListener negative, String positiveText, String negativeText) {
        // A dialog needs a live activity window, so a null or finishing activity shows nothing.
        if (activity == null || activity.isFinishing())
            return;
        // setCancelable(false) means back presses and outside taps do not close the dialog; only a
        // button does.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, positive)
                .setNegativeButton(negativeText, negative)
                .show();
    }

    /** One-button dialog. */
    public static void displayCustomAlertSingle(Activity activity, String title, String message, DialogInterface.OnClickListener listener, String buttonText) {
        // The title and message swap places to fit displayCustomAlert's (message, title) order.
        // The null negative label leaves only the one button.
        displayCustomAlert(activity, message, title, listener, null, buttonText, null);
    }
}
