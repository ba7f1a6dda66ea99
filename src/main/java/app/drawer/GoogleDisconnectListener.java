package app.drawer;

import android.view.View;

final class GoogleDisconnectListener implements View.OnClickListener {
	private final DrawerActivity activity;

	GoogleDisconnectListener(DrawerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Only a finished check with a passing sign-in result asks to disconnect; every other case
	 * starts sign-in. Cancel passes no listener.
	 */
	@Override public void onClick(View v) {
		final e.c.b.b.b.a.d.a api = e.c.b.b.b.a.a.f;
		final e.c.b.b.e.l.e_2<e.c.b.b.b.a.d.c_2> result = ((e.c.b.b.b.a.d.d.h_2) api).a(activity.apiClient);
		if (result.e()) {
			final e.c.b.b.b.a.d.c_2 signInResult = result.d();
			if (signInResult.a()) {
				final d.b.c.k_2.a builder = new d.b.c.k_2.a(activity);
				builder.a.d = "Disconnect Google";
				builder.a.f = "Disconnect your Google Account from Info KRL?";
				builder.c(android.R.string.cancel, null);
				builder.e(android.R.string.ok, new DisconnectConfirmListener(activity));
				builder.h();
			} else {
				activity.startGoogleSignIn();
			}
		} else {
			activity.startGoogleSignIn();
		}
	}
}
