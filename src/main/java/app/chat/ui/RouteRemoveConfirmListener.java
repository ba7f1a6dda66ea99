/*
 * Positive-button handler for removing a favorite route. It deletes the matching rows from the
 * route_search table. Only when at least one row was deleted does it remove the captured position
 * from the adapter's list and refresh the list.
 */
package app.chat.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import app.timetable.Departure;
import com.meldavio.infokrl.view.fragment.FavoriteFragment;

public final class RouteRemoveConfirmListener implements DialogInterface.OnClickListener {
    public final FavoriteFragment fragment;
    public final Departure route;
    public final int position;

    public RouteRemoveConfirmListener(FavoriteFragment fragment, Departure route, int position) {
        this.fragment = fragment;
        this.route = route;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean ok = false;
        SQLiteDatabase database = fragment.favoriteDatabase.getWritableDatabase();

        // If the database is not open, ok stays false and the list is left unchanged.
        if (database.isOpen()) {
            // The arguments below bind in this column order: departureCode, arrivalCode, departureHour as
            // text, transitions. Android rejects null bind values, so none of the four may be null.
            String whereClause = String.format("%s = ? AND %s = ? AND %s = ? AND %s = ?",
                    "departure",
                    "arrival",
                    "departure_time",
                    "transitions"
            );
            String[] args = new String[]{
                    route.departureCode,
                    route.arrivalCode,
                    String.valueOf(route.departureHour),
                    route.transitions
            };
            int rows = database.delete("route_search", whereClause, args);
            // Every row matching all four columns is deleted in one call, and a single deleted row
            // is enough for ok.
            ok = rows > 0;
        }

        if (ok) {
            FavoriteFragment.FavoriteAdapter adapter = fragment.adapter;
            // Removal is by the index captured when the dialog opened, not by route, so that index
            // must still point at the same entry when the user confirms.
            adapter.favorites.remove(position);
            adapter.notifyDataSetChanged();
        }
    }
}
