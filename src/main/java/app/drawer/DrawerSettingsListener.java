/*
 * Settings drawer entry: unlike the other entries, it flags a pending navigation even when
 * settings is already current, then closes the drawer.
 */
package app.drawer;

import android.view.View;

import com.meldavio.infokrl.R;

final class DrawerSettingsListener implements View.OnClickListener {
	private final DrawerActivity activity;

	DrawerSettingsListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		activity.pendingNavigation = true;
		activity.setCurrentMenu(R.id.drawer_menu_settings);
		activity.closeDrawer();
	}
}
