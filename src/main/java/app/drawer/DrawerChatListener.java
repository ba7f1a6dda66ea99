/*
 * Drawer chat entry: it selects chat and flags a pending navigation only when chat is not already
 * current, then always closes the drawer.
 */
package app.drawer;

import android.view.View;

import com.meldavio.infokrl.R;

final class DrawerChatListener implements View.OnClickListener {
	private final DrawerActivity activity;

	DrawerChatListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		if (activity.currentMenuId != R.id.drawer_menu_chat) {
			activity.setCurrentMenu(R.id.drawer_menu_chat);
			activity.pendingNavigation = true;
		}

		activity.closeDrawer();
	}
}
