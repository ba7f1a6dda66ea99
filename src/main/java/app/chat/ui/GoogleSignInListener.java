/*
 * Dialog click listener that starts Google sign-in through the host fragment's activity, for any
 * button; the click does nothing when that activity is null or is not a DrawerActivity.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;

import app.drawer.DrawerActivity;

public final class GoogleSignInListener implements DialogInterface.OnClickListener {
    public final ChatConversationFragment host;

    public GoogleSignInListener(ChatConversationFragment fragment) {
        host = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Activity activity = host.getActivity();
        if (activity instanceof DrawerActivity) {
            ((DrawerActivity) activity).startGoogleSignIn();
        }
    }
}
