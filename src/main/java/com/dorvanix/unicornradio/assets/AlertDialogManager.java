package com.dorvanix.unicornradio.assets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

    /**
     * Shows a dialog with a single OK button. status true shows a success icon, false a failure
     * icon and null no icon.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        // Showing a dialog needs an Activity context; an application context cannot show it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (status != null)
            builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show() returns at once; it does not wait for OK.
        builder.show();
    }
}
