package app.chat.ui;

import app.alert.ActionCallback;

public final class HostActionCallback implements ActionCallback {
	public final HostFragment host;

	public HostActionCallback(HostFragment hostFragment) {
		host = hostFragment;
	}

	@Override
	public final void onAction() {
		// The host's snackbar must exist before this action fires.
		host.snackbar.show();
	}
}
