package app.chat.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that runs a PurchaseVerifyTask (consume) for the held fragment,
 * whichever button was pressed.
 */
public final class BackupConfirmListener
        implements DialogInterface.OnClickListener {
    public final SettingsFragment manager;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsFragment backupManager = this.manager;
        Thread thread = new Thread(new PurchaseVerifyTask(backupManager));
        thread.start();
    }

    public BackupConfirmListener(SettingsFragment manager) {
        this.manager = manager;
    }
}
