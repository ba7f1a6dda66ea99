/*
 * Click handler that slides the activity's navigation drawer open from the start edge, the left
 * side in left-to-right layouts.
 */
package app.drawer;

import android.view.View;

import androidx.core.view.GravityCompat;

final class DrawerOpenListener implements View.OnClickListener {
	private final DrawerActivity activity;

	DrawerOpenListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		activity.drawerLayout.openDrawer(GravityCompat.START);
	}
}
