/*
 * Shows plain platform alert dialogs. One is a bare message whose OK button only dismisses it. The
 * other has a title and one action button, and the caller supplies that button's handler and
 * whether the dialog can be cancelled.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import listeners.DismissDialogListener;

public final class DialogUtils {
    public static void showMessage(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", DismissDialogListener.instance)
                .show();
    }

    /**
     * With cancellable false, back presses and taps outside no longer close the dialog, so only
     * the action button does.
     */
    public static void showDialog(Activity activity, String text, String title, String action, DialogInterface.OnClickListener listener, boolean cancellable) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(action, listener)
                .setCancelable(cancellable)
                .show();
    }
}
