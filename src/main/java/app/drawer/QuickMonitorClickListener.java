/*
 * Opens a tapped quick monitor. It builds a MonitorFragment whose arguments hold the pinned
 * station and destinations, makes the main menu current, retitles the toolbar, swaps in the
 * fragment and closes the drawer.
 */
package app.drawer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.meldavio.infokrl.R;

import app.chat.ui.MonitorFragment;
import app.trains.StationRouteKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class QuickMonitorClickListener implements AdapterView.OnItemClickListener {
	private final DrawerActivity activity;

	QuickMonitorClickListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		final StationRouteKey pin = (StationRouteKey) adapterView.getItemAtPosition(position);
		// Null when the tapped row has no item behind it, such as a header, so there is nothing to
		// open.
		if (pin == null) {
			return;
		}

		final Fragment fragment = new MonitorFragment();
		final Bundle bundle = new Bundle();
		// getInt on a fresh Bundle returns its default, so action_flag is always 1 here.
		final int action = bundle.getInt("action_flag", 1);
		bundle.putInt("action_flag", action);
		bundle.putString("from_station", pin.station);
		bundle.putStringArrayList("route_codes", new ArrayList<String>());
		// The route is the '/'-joined list written by PinQuickMonitorListener. For example, "A/C"
		// becomes [A, C], and a null or empty route gives an empty list.
		if (pin.route == null || pin.route.isEmpty()) {
			bundle.putStringArrayList("to_station", new ArrayList<String>());
		} else {
			final List<String> toStations = Arrays.asList(pin.route.split("/"));
			bundle.putStringArrayList("to_station", new ArrayList<>(toStations));
		}

		fragment.setArguments(bundle);

		// Navigation happens at once rather than through pendingNavigation. Setting the menu first
		// means getCurrentTitleResId gives the main title.
		activity.setCurrentMenu(R.id.drawer_menu_main);
		activity.setToolbarTitle(activity.getString(activity.getCurrentTitleResId()));
		activity.switchFragment(fragment, false);
		activity.drawerLayout.closeDrawer(GravityCompat.START);
	}
}
