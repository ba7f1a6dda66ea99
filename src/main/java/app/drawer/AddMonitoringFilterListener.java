package app.drawer;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import java.util.ArrayList;

import app.billing.PreferenceHelper;
import app.trains.StationRouteKey;

final class AddMonitoringFilterListener implements View.OnClickListener {
	private final DrawerActivity activity;

	AddMonitoringFilterListener(DrawerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Pins the current station and its saved filters as a quick monitor, unless an equal entry
	 * already exists.
	 */
	@Override public void onClick(View v) {
		final StationRouteKey model = new StationRouteKey();
		model.station = activity.preferenceHelper.getMonitoringStation();

		// Saved filters are '|'-separated indices into the filter station names
		final PreferenceHelper preferences = activity.preferenceHelper;
		final String savedFilters = preferences.preferences.getString("MONITORING_FILTERS", "");
		final ArrayList<String> selectedNames = new ArrayList<>();
		if (!savedFilters.equals("")) {
			final String[] indices;
			// A value with no '|' is a single index, e.g. "2"; "0|2" selects positions 0 and 2.
			if (savedFilters.contains("|")) {
				indices = savedFilters.split("\\|");
			} else {
				indices = new String[]{savedFilters};
			}

			for (String index : indices) {
				try {
					// Non-numeric entries are skipped, since only NumberFormatException is caught.
					final int position = Integer.parseInt(index);
					selectedNames.add((String) preferences.destinationCodes.get(position));
				} catch (NumberFormatException ignored) {
				}
			}
		}

		// Names joined by '/', e.g. [A, C] gives "A/C"; no filters give an empty route.
		// RouteItemClickListener splits on the same separator.
		model.route = TextUtils.join("/", selectedNames);
		// contains uses equals, so StationRouteKey.equals decides what is a duplicate.
		if (activity.monitorAdapter.monitors.contains(model)) {
			Toast.makeText(activity.monitorAdapter.context,
					activity.monitorAdapter.context.getResources().getString(R.string.toast_pin_exists),
					Toast.LENGTH_SHORT).show();
		} else {
			// Non-premium users keep only a limited number of quick monitors
			if (activity.monitorAdapter.monitors.size() >= App.quickMonitorLimit &&
					!activity.preferenceHelper.preferences.getBoolean("IS_PREMIUM", false)) {
				activity.monitorAdapter.monitors.removeFirst();
			}

			// 1-based and taken after any removal: with a limit of 3 and three pins, one is
			// dropped and the new one gets 3.
			model.sequence = activity.monitorAdapter.monitors.size() + 1;
			activity.monitorAdapter.monitors.addLast(model);
			activity.preferenceHelper.saveQuickMonitors(activity.monitorAdapter.monitors);
			activity.monitorAdapter.notifyDataSetChanged();
		}
	}
}
