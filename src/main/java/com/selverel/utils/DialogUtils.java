/*
 * Thin wrappers over Toast and AlertDialog.Builder. The toasts use the app Context from AppKeys,
 * so callers need no Activity. The dialogs take the caller's Context or Activity, because a dialog
 * needs a window to attach to.
 */
package com.selverel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selverel.haircolor.R;

/** Toasts without a Context, OK dialogs and the exit question. */
public class DialogUtils {
    /** A short toast on the app Context; call it on the UI thread. */
    public static void makeToast(String text) {
        Toast.makeText(AppKeys.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void makeToast(int resId) {
        // Resolves the string resource first, then shows it as text.
        makeToast(AppKeys.getContext().getString(resId));
    }

    public static void showOk(Context context, String message) {
        showOk(context, null, message);
    }

    public static void showOk(Context context, String title, String message) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Asks before leaving: Yes finishes the activity, No only closes the dialog. */
    public static void askExit(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.dialog_exit_app_message)
                .setPositiveButton(R.string.dialog_exit_app_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the activity that showed the dialog is finished;
                        // backOnEditorAsksBeforeExit checks both buttons through the editor's back
                        // press.
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.dialog_exit_app_no, null).show();
    }
}
