/*
 * Pins the current monitoring station, plus its selected destination filters, as a quick monitor
 * in the drawer list. Stored filter indices become names through destinationCodes, and the
 * resulting key is checked against existing pins. A new pin is appended, persisted and then shown
 * by refreshing the adapter.
 */
package app.drawer;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import java.util.ArrayList;

import app.billing.PreferenceHelper;
import app.trains.StationRouteKey;

final class PinQuickMonitorListener implements View.OnClickListener {
	private final DrawerActivity activity;

	PinQuickMonitorListener(DrawerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		final StationRouteKey pin = new StationRouteKey();
		pin.station = activity.preferenceHelper.getMonitoringStation();

		// Saved filters are '|'-separated indices into the filter station names
		final PreferenceHelper helper = activity.preferenceHelper;
		final String savedFilters = helper.preferences.getString("MONITORING_FILTERS", "");
		final ArrayList<String> selectedNames = new ArrayList<>();
		// An empty string means no filters were chosen, so the route stays empty. For example,
		// "0|3" yields the pieces ["0","3"] and "2" yields ["2"].
		if (!savedFilters.equals("")) {
			final String[] indices;
			if (savedFilters.contains("|")) {
				indices = savedFilters.split("\\|");
			} else {
				indices = new String[]{savedFilters};
			}

			for (String index : indices) {
				try {
					// Pieces that are not integers are skipped, such as the empty first piece from
					// "|3".
					final int position = Integer.parseInt(index);
					selectedNames.add(helper.destinationCodes.get(position));
				} catch (NumberFormatException ignored) {
				}
			}
		}

		// Names joined by '/', e.g. [A, C] gives "A/C"; no filters give an empty route.
		// QuickMonitorClickListener splits on the same separator.
		pin.route = TextUtils.join("/", selectedNames);
		// This relies on StationRouteKey's equals. An equal pin already in the list only produces
		// a toast, and nothing is saved.
		if (activity.monitorAdapter.monitors.contains(pin)) {
			Toast.makeText(activity.monitorAdapter.context,
					activity.monitorAdapter.context.getResources().getString(R.string.toast_pin_exists),
					Toast.LENGTH_SHORT).show();
		} else {
			// Non-premium users keep only a limited number of quick monitors
			if (activity.monitorAdapter.monitors.size() >= App.quickMonitorLimit &&
					!activity.preferenceHelper.preferences.getBoolean("IS_PREMIUM", false)) {
				// The oldest pin, at the head of the list, is evicted to make room; premium users
				// skip this cap.
				activity.monitorAdapter.monitors.removeFirst();
			}

			// Sequence is 1-based from the size after any eviction. For example, with three pins
			// and a limit of three, one is evicted and the new pin gets 3. Earlier pins keep their
			// numbers.
			pin.sequence = activity.monitorAdapter.monitors.size() + 1;
			activity.monitorAdapter.monitors.addLast(pin);
			// The whole list is saved before the adapter refreshes, so the stored order matches
			// the drawer.
			activity.preferenceHelper.saveQuickMonitors(activity.monitorAdapter.monitors);
			activity.monitorAdapter.notifyDataSetChanged();
		}
	}
}
