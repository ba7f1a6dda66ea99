package app.route.adapter;

import android.view.View;

import com.meldavio.infokrl.R;

import androidx.fragment.app.FragmentTransaction;

import app.timetable.ClockTime;
import app.chat.ui.DepartureSearchFragment;
import app.chat.ui.RouteDetailsFragment;

/**
 * Click handler for one departure row: it opens the details of the train bound to that row and
 * records it as the selected train.
 */
public final class DepartureDetailsClickListener implements View.OnClickListener
{
    public final ClockTime departure;
    public final SearchDepartureAdapter.SearchDepartureViewHolder holder;

    public DepartureDetailsClickListener(SearchDepartureAdapter.SearchDepartureViewHolder holder,
                                  ClockTime departure)
    {
        this.holder = holder;
        this.departure = departure;
    }

    @Override public final void onClick(View v)
    {
        SearchDepartureAdapter.DepartureSelectionListener listener = holder.adapter.listener;
        if (listener != null)
        {
            // The selection listener must be a DepartureSearchFragment; any other implementation
            // fails this cast with ClassCastException.
            DepartureSearchFragment fragment = (DepartureSearchFragment) listener;
            // The code is stored before loadTrainDetails runs and before the details fragment is
            // built, because both read trainCode.
            fragment.trainCode = departure.trainCode;
            fragment.loadTrainDetails();
            RouteDetailsFragment detailsFragment = RouteDetailsFragment.newInstance(fragment.stationCode, "", "", fragment.trainCode, false, false, false, false);

            // show the train details with custom animations and add them to the back stack
            FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.grow_fade_in_from_bottom, R.anim.shrink_fade_out_from_bottom, R.anim.grow_fade_in_from_bottom, R.anim.shrink_fade_out_from_bottom);
            transaction.replace(R.id.fragment_departure_details, detailsFragment, "train_details_fragment");
            // This is the same string used as the tag in replace above.
            transaction.addToBackStack("train_details_fragment");
            transaction.commit();
        }
    }
}
