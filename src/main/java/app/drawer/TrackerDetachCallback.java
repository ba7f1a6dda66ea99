package app.drawer;

import app.alert.SnackbarBuilder;
import app.billing.LocationProvider;

import java.lang.ref.WeakReference;

public final class TrackerDetachCallback implements SnackbarBuilder.ActionCallback {
	/**
	 * Held weakly so a pending action does not keep the provider alive; once collected, nothing
	 * happens.
	 */
	private final WeakReference providerRef;

	public TrackerDetachCallback(WeakReference providerRef) {
		this.providerRef = providerRef;
	}

	@Override public void onAction() {
		if (providerRef.get() != null) {
			((LocationProvider) providerRef.get()).locationListener = null;
		}
	}
}
