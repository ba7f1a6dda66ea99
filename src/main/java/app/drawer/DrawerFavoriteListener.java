/*
 * Drawer favorite entry: when favorites is not the current menu, it becomes current and a
 * navigation is flagged; either way the drawer then closes.
 */
package app.drawer;

import android.view.View;

import com.meldavio.infokrl.R;

final class DrawerFavoriteListener implements View.OnClickListener {
	private final DrawerActivity activity;

	DrawerFavoriteListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		if (activity.currentMenuId != R.id.drawer_menu_favorite) {
			activity.setCurrentMenu(R.id.drawer_menu_favorite);
			activity.pendingNavigation = true;
		}

		activity.closeDrawer();
	}
}
