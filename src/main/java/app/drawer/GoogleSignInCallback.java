/*
 * Handles the outcome of a Google sign-in attempt. On success the account is shown in the profile
 * UI and then stored; a failed result changes nothing.
 */
package app.drawer;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

final class GoogleSignInCallback implements ResultCallback<Result> {
	private final DrawerActivity activity;

	GoogleSignInCallback(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onResult(Result result) {
		// The cast expects this callback to be attached only to sign-in requests; any other Result
		// type would throw ClassCastException.
		final GoogleSignInResult signInResult = (GoogleSignInResult) result;
		if (signInResult.isSuccess()) {
			final GoogleSignInAccount acct = signInResult.getSignInAccount();
			activity.updateProfileUi(acct);
			activity.storeSignedInAccount(acct);
		}
	}
}
