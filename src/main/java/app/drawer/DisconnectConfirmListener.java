package app.drawer;

import android.content.DialogInterface;

import com.google.android.gms.auth.api.Auth;

final class DisconnectConfirmListener implements DialogInterface.OnClickListener {
	private final DrawerActivity activity;

	DisconnectConfirmListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(DialogInterface dialog, int which) {
		// Sign-out and revoke run on the activity's shared client, and neither result is awaited
		// before the UI switches to signed out.
		Auth.GoogleSignInApi.signOut(activity.apiClient);
		Auth.GoogleSignInApi.revokeAccess(activity.apiClient);
		activity.showSignedOutState();
	}
}
