package app.drawer;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

final class GoogleSignInCallback implements e.c.b.b.e.l.l_2 {
	private final DrawerActivity activity;

	GoogleSignInCallback(DrawerActivity activity) {
		this.activity = activity;
	}

	/**
	 * The result is cast to the sign-in type; the account updates the UI and is stored only when
	 * its check passes.
	 */
	@Override public void a(e.c.b.b.e.l.k_2 result) {
		final e.c.b.b.b.a.d.c_2 signInResult = (e.c.b.b.b.a.d.c_2) result;
		if (signInResult.a()) {
			final GoogleSignInAccount acct = signInResult.d;
			activity.updateProfileUi(acct);
			activity.storeSignedInAccount(acct);
		}
	}
}
