/*
 * Opens departure search from the drawer and picks a station and the time 07:17. It lays out the
 * result list tall enough to bind every row, checks which departures are listed and in what order,
 * then opens one train's stops and closes them again with Back.
 */
package app.chat.ui;

import static com.meldavio.infokrl.view.fragment.RouteScreens.choose;
import static com.meldavio.infokrl.view.fragment.RouteScreens.launch;
import static com.meldavio.infokrl.view.fragment.RouteScreens.pickStation;
import static com.meldavio.infokrl.view.fragment.RouteScreens.pickTime;
import static com.meldavio.infokrl.view.fragment.RouteScreens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Departure search (job 22) from its drawer item: a station and a time give the station's
 * departures from then on, in order; a departure opens its train's stops.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartureSearchFragmentTest {

    @Test
    public void listsDeparturesAfterATimeInOrderAndOpensATrainsStops() {
        MainActivity activity = launch();
        DepartureSearchFragment departures = (DepartureSearchFragment) choose(activity, R.id.drawer_menu_search_departure);
        // Before any pick, the search holds MRI as its station.
        assertEquals("MRI", departures.stationCode);

        pickStation(departures.fromText, departures.getFragmentManager(), "Tanah Abang");
        departures.timeText.performClick();
        // Answers the time picker that the click opened, with 07:17.
        pickTime(7, 17);

        RecyclerView list = departures.getView().findViewById(R.id.list_search_departure);
        // The list is measured and laid out by hand at 800 by 4000 pixels so that all nine rows
        // get view holders; rows that are not laid out have none.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        // 06:46 and 07:04 have left already; 07:17 is still listed
        assertEquals(9, list.getAdapter().getItemCount());
        // A departure exactly at the picked time is kept, so the cut-off is inclusive.
        assertEquals("07:17", time(list, 0));
        assertEquals("07:59", time(list, 1));
        assertEquals("08:15", time(list, 2));
        // Position 8 is the last of the nine rows, so 18:00 is the last departure listed.
        assertEquals("18:00", time(list, 8));

        // Position 2 is the 08:15 departure, train 1802.
        View serpong = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("1802", ((TextView) serpong.findViewById(R.id.text_view_departure_train_code)).getText().toString());
        serpong.performClick();
        settle();

        // The train's stops open in a child fragment under the tag train_details_fragment.
        assertTrue(departures.getChildFragmentManager().findFragmentByTag("train_details_fragment") instanceof RouteDetailsFragment);
        assertTrue(departures.detailsVisible);
        // Eight timetable entries, one per stop, running from THB to SRP.
        assertEquals(8, departures.getTimetables().size());
        assertEquals("THB", departures.getStations().getFirst().code);
        assertEquals("SRP", departures.getStations().getLast().code);
        RouteDetailsFragment details = (RouteDetailsFragment) departures.getChildFragmentManager().findFragmentByTag("train_details_fragment");
        // The details list shows one row per timetable entry, so it also has 8 rows.
        assertEquals(8, ((ListView) details.getView().findViewById(R.id.list_status)).getAdapter().getCount());

        // Back closes the details first and leaves the departure search showing.
        activity.onBackPressed();
        settle();
        assertFalse(departures.detailsVisible);
    }

    private static String time(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.text_view_departure_time)).getText().toString();
    }
}
