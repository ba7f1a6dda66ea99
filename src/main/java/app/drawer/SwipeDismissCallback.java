package app.drawer;

import de.timroes.android.listview.EnhancedListView;

/**
 * Keeps the activity reference but declares no methods of its own.
 */
final class SwipeDismissCallback implements EnhancedListView.b {
	private final DrawerActivity activity;

	SwipeDismissCallback(DrawerActivity activity) {
		this.activity = activity;
	}
}
