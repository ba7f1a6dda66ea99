/*
 * Click listener that asks a map app to search for the route fragment's selected station through a
 * geo URI.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Locale;

public final class StationMapOpener implements View.OnClickListener {
    public final RouteDetailsFragment fragment;

    public StationMapOpener(RouteDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // For example, a selected station "Central" becomes the query "central train station" and
        // the URI "geo:0,0?q=central train station".
        String query = String.format("%s train station", fragment.selectedStationName.toLowerCase());
        String geoUri = String.format(Locale.getDefault(), "geo:0,0?q=%s", query);
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(geoUri));
        // Both the resolve check and the caught ActivityNotFoundException make the click a no-op
        // when no map app can handle the intent.
        try {
            Activity activity = fragment.getActivity();
            if (activity != null && fragment.isAdded() && intent.resolveActivity(activity.getPackageManager()) != null) {
                fragment.startActivity(intent);
            }
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
