/*
 * Opens the tracker for the fragment's origin station. Each code in routeCodes is added as a route
 * from fromStation. The builder then turns the station and routes into an intent built with
 * MainActivity.class.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meldavio.infokrl.view.activity.MainActivity;
import com.meldavio.infokrl.view.activity.TrackerActivity;

public final class TrackerLaunchListener implements View.OnClickListener {
    public final MonitorListFragment fragment;

    public TrackerLaunchListener(MonitorListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        TrackerActivity.TrackerBuilder builder = new TrackerActivity.TrackerBuilder();
        builder.setStation(fragment.fromStation);
        // Routes are added in the iteration order of routeCodes; with no codes, only the station
        // is set.
        for (String code : fragment.routeCodes) {
            builder.addRoute(fragment.fromStation, code);
        }
        Activity activity = fragment.getActivity();
        // The intent is built before the activity is checked for null below.
        Intent intent = builder.buildIntent(activity, MainActivity.class);

        // Launches only with a live activity, isAdded() true and a resolvable intent.
        if (null != activity && fragment.isAdded() && intent.resolveActivity(activity.getPackageManager()) != null) {
            fragment.startActivity(intent);
        }
    }
}
