package app.drawer;

import de.timroes.android.listview.EnhancedListView;

/**
 * Removes the swiped quick monitor from the drawer list and from the stored set.
 */
final class SwipeDismissCallback implements EnhancedListView.OnDismissCallback {
	private final DrawerActivity activity;

	SwipeDismissCallback(DrawerActivity activity) {
		this.activity = activity;
	}

	/**
	 * The position counts list items only (the header is not included). No undo is offered.
	 */
	@Override public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int position) {
		activity.monitorAdapter.monitors.remove(position);
		activity.preferenceHelper.saveQuickMonitors(activity.monitorAdapter.monitors);
		activity.monitorAdapter.notifyDataSetChanged();
		return null;
	}
}
