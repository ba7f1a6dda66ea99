/*
 * Snackbar action that, when tapped, shows the snackbar held in the host conversation fragment's
 * snackbar field.
 */
package app.chat.ui;

import app.alert.SnackbarBuilder.ActionCallback;

public final class HostActionCallback implements ActionCallback {
	public final ChatConversationFragment host;

	public HostActionCallback(ChatConversationFragment hostFragment) {
		host = hostFragment;
	}

	@Override
	public final void onAction() {
		host.snackbar.show();
	}
}
