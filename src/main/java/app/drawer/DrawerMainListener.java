/*
 * Drawer main entry: it switches to main and sets pendingNavigation only when another menu is
 * current, then closes the drawer in every case.
 */
package app.drawer;

import android.view.View;

import com.meldavio.infokrl.R;

final class DrawerMainListener implements View.OnClickListener {
	private final DrawerActivity activity;

	DrawerMainListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		if (activity.currentMenuId != R.id.drawer_menu_main) {
			activity.setCurrentMenu(R.id.drawer_menu_main);
			activity.pendingNavigation = true;
		}

		activity.closeDrawer();
	}
}
