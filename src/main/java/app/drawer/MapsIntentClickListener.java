/*
 * Opens a maps app searching for the tracker's nearest station, using a geo URI with a free-text
 * query.
 */
package app.drawer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meldavio.infokrl.view.activity.TrackerActivity;

import java.util.Locale;

public final class MapsIntentClickListener implements View.OnClickListener {
	private final TrackerActivity activity;

	public MapsIntentClickListener(TrackerActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View v) {
		// For example, title "Alpha" gives the query "alpha train station" and the URI
		// geo:0,0?q=alpha train station.
		String query = String.format("%s train station", activity.nearestStationTitle.toLowerCase());
		final String fmt = String.format(Locale.getDefault(), "geo:0,0?q=%s", query);
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fmt));
		try {
			// With no app that handles geo URIs, resolveActivity returns null and the click does
			// nothing. An ActivityNotFoundException that is still thrown is reported to
			// Crashlytics instead of crashing.
			if (intent.resolveActivity(activity.getPackageManager()) != null) {
				activity.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}
}
