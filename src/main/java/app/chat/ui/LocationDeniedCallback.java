/*
 * Snackbar action for a denied location permission: clears the search fragment's nearest station
 * title, makes its placeholder view visible and replaces the current-position text with the prompt
 * to allow location.
 */
package app.chat.ui;

import android.view.View;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.fragment.SearchRouteFragment;

import app.alert.SnackbarBuilder.ActionCallback;

public final class LocationDeniedCallback implements ActionCallback {
	public final SearchRouteFragment fragment;

	public LocationDeniedCallback(SearchRouteFragment searchFragment) {
		fragment = searchFragment;
	}

	@Override
	public final void onAction() {
		/* Location is denied so null the location var. */
		fragment.nearestStationTitle = null;
		fragment.placeholderView.setVisibility(View.VISIBLE);
		fragment.currentPositionText.setText(R.string.permission_allow_location);
	}
}
