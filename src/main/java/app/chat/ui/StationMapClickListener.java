/*
 * Click handler that opens a map app searching for the search fragment's nearest station. It
 * expects nearestStationTitle to be set, since it lowercases that title directly.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.meldavio.infokrl.view.fragment.SearchRouteFragment;

import java.util.Locale;

public final class StationMapClickListener implements View.OnClickListener {
    public final SearchRouteFragment fragment;

    public StationMapClickListener(SearchRouteFragment searchFragment) {
        fragment = searchFragment;
    }

    @Override
    public final void onClick(View v) {
        // Builds a map search text such as "abc train station" from the lowercased nearest station
        // title.
        String query = String.format("%s train station", fragment.nearestStationTitle.toLowerCase());
        // A geo URI at 0,0 with a q parameter asks the map app for a text search; a title of "Abc"
        // gives geo:0,0?q=abc train station.
        Uri gmapIntentUri = Uri.parse(String.format(Locale.getDefault(), "geo:0,0?q=%s", query));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmapIntentUri);
        try {
            Activity activity = fragment.getActivity();
            // Nothing starts when the fragment is detached or no app resolves the intent, and a
            // failed start is caught and ignored.
            if (activity != null && fragment.isAdded() && mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                fragment.startActivity(mapIntent);
            }
        } catch (ActivityNotFoundException ignore) {}
    }
}
