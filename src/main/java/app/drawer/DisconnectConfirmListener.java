package app.drawer;

import android.content.DialogInterface;

final class DisconnectConfirmListener implements DialogInterface.OnClickListener {
	private final DrawerActivity activity;

	DisconnectConfirmListener(DrawerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on OK; both calls use the activity's current apiClient, and the signed-out UI follows
	 * them.
	 */
	@Override public void onClick(DialogInterface dialog, int which) {
		final e.c.b.b.e.l.d_2 client = activity.apiClient;
		e.c.b.b.b.a.d.d.j_2.d(client, client.j(), false);
		final e.c.b.b.e.l.d_2 client2 = activity.apiClient;
		e.c.b.b.b.a.d.d.j_2.b(client2, client2.j(), false);
		activity.showSignedOutState();
	}
}
