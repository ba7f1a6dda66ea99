/*
 * Handles a favorite row's remove control. It looks up the route at the row index kept in the
 * view's tag and shows a confirmation dialog. Deletion happens only if the user confirms, through
 * RouteRemoveConfirmListener.
 */
package app.chat.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.timetable.Departure;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.fragment.FavoriteFragment;

import java.util.Locale;

public final class FavoriteRemoveClickListener implements View.OnClickListener {
    public final FavoriteFragment.FavoriteAdapter.ViewHolder holder;

    public FavoriteRemoveClickListener(FavoriteFragment.FavoriteAdapter.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        FavoriteFragment.FavoriteAdapter adapter = holder.adapter;
        FavoriteFragment fragment = adapter.fragment;

        int idx = (Integer) v.getTag();
        // The tag index must be within adapter.favorites, or get throws.
        Departure route = fragment.adapter.favorites.get(idx);
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(fragment.activity);
        confirmationDialog.setTitle(fragment.getString(R.string.favorite_remove_dialog_title));
        // The hour is zero-padded to two digits, so a departureHour of 7 shows as 07:00.
        confirmationDialog.setMessage(String.format(fragment.getString(R.string.toast_favorite_route_remove_confirm),
                route.routeName,
                String.format(Locale.getDefault(), "%02d:00", route.departureHour)
        ));
        // The route and index captured now are what the confirm listener later deletes and
        // removes.
        confirmationDialog.setPositiveButton(fragment.getString(android.R.string.ok), new RouteRemoveConfirmListener(fragment,
                route, idx)
        );
        confirmationDialog.setNegativeButton(fragment.getString(android.R.string.cancel), DismissDialogListener.INSTANCE);
        confirmationDialog.show();
    }
}
