/*
 * Drawer departure search entry: it selects that menu and flags a pending navigation unless it is
 * already current, then closes the drawer regardless.
 */
package app.drawer;

import android.view.View;

import com.meldavio.infokrl.R;

final class DrawerSearchDepartureListener implements View.OnClickListener {
	private final DrawerActivity activity;

	DrawerSearchDepartureListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		if (activity.currentMenuId != R.id.drawer_menu_search_departure) {
			activity.setCurrentMenu(R.id.drawer_menu_search_departure);
			activity.pendingNavigation = true;
		}

		activity.closeDrawer();
	}
}
