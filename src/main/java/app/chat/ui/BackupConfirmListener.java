package app.chat.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that runs a BackupTask for the held manager, whichever button was pressed.
 */
public final class BackupConfirmListener
        implements DialogInterface.OnClickListener {
    public final BackupManager manager;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BackupManager backupManager = this.manager;
        Thread thread = new Thread(new BackupTask(backupManager));
        thread.run();
    }

    public BackupConfirmListener(BackupManager manager) {
        this.manager = manager;
    }
}
