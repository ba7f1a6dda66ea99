/*
 * Stateless button listener, shared through INSTANCE, for dialog buttons whose only job is to
 * close their dialog.
 */
package app.chat.ui;

import android.content.DialogInterface;

/**
 * Dismisses the attached dialog on button click.
 */

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
