/*
 * Drawer search entry: when search is not already current, it becomes current and
 * pendingNavigation is set; the drawer closes either way.
 */
package app.drawer;

import android.view.View;

import com.meldavio.infokrl.R;

final class DrawerSearchListener implements View.OnClickListener {
	private final DrawerActivity activity;

	DrawerSearchListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		if (activity.currentMenuId != R.id.drawer_menu_search) {
			activity.setCurrentMenu(R.id.drawer_menu_search);
			activity.pendingNavigation = true;
		}

		activity.closeDrawer();
	}
}
