/*
 * Snackbar action that clears the location listener on a weakly held provider. It does nothing
 * once the provider has been garbage-collected.
 */
package app.drawer;

import app.alert.SnackbarBuilder;
import app.billing.LocationProvider;

import java.lang.ref.WeakReference;

public final class TrackerDetachCallback implements SnackbarBuilder.ActionCallback {
	private final WeakReference<LocationProvider> providerRef;

	public TrackerDetachCallback(WeakReference<LocationProvider> providerRef) {
		this.providerRef = providerRef;
	}

	@Override public void onAction() {
		if (providerRef.get() != null) {
			providerRef.get().locationListener = null;
		}
	}
}
