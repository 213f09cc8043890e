/*
 * Shows a plain alert dialog built from string resources, with one Dismiss button tinted in the
 * app's orange.
 */
package com.brameno.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brameno.android.R;

public class DialogUtil {

    /**
     * Shows an alert with a title, a message and a Dismiss button that only closes it.
     */
    public static void show(int messageRes, int titleRes, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The button only exists once the dialog has been shown, so its colour is set in
                // the show listener rather than straight after create().
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.karma_orange));
            }
        });
        alertDialog.show();
    }
}
