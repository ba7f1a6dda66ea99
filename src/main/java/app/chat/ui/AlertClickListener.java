package app.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;

import app.drawer.DrawerActivity;

public final class AlertClickListener implements DialogInterface.OnClickListener {
    public final HostFragment host;

    public AlertClickListener(HostFragment fragment) {
        host = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The click does nothing unless the activity is a DrawerActivity; instanceof also rejects
        // null.
        Activity activity = host.o();
        if (activity instanceof DrawerActivity) {
            ((DrawerActivity) activity).startGoogleSignIn();
        }
    }
}
