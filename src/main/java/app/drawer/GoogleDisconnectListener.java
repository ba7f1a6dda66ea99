/*
 * Google account button handler. If the user is already signed in, it asks for confirmation and
 * hands the OK press to DisconnectConfirmListener; in every other case it starts the sign-in flow.
 */
package app.drawer;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.OptionalPendingResult;

final class GoogleDisconnectListener implements View.OnClickListener {
	private final DrawerActivity activity;

	GoogleDisconnectListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		final OptionalPendingResult<GoogleSignInResult> result = Auth.GoogleSignInApi.silentSignIn(activity.apiClient);
		// silentSignIn may finish at once from cached credentials. Only a finished, successful
		// result counts as signed in, so both a pending result and a failed one fall through to
		// interactive sign-in.
		if (result.isDone()) {
			final GoogleSignInResult signInResult = result.get();
			if (signInResult.isSuccess()) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Disconnect Google");
				builder.setMessage("Disconnect your Google Account from Info KRL?");
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.setPositiveButton(android.R.string.ok, new DisconnectConfirmListener(activity));
				builder.show();
			} else {
				activity.startGoogleSignIn();
			}
		} else {
			activity.startGoogleSignIn();
		}
	}
}
