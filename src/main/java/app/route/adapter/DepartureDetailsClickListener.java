package app.route.adapter;

import android.view.View;

import com.meldavio.infokrl.R;

import d.m.a.k_2;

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
            // The code is stored before updateSelection runs and before the details fragment is
            // built, because both read selectedTrainCode.
            fragment.selectedTrainCode = departure.name;
            fragment.updateSelection();
            RouteDetailsFragment detailsFragment = RouteDetailsFragment.newInstance(fragment.stationCode, "", "", fragment.selectedTrainCode, false, false, false, false);

            // show the train details with custom animations and add them to the back stack
            k_2 fragmentManager = (k_2) fragment.s();
            d.m.a.a transaction = new d.m.a.a(fragmentManager);
            transaction.b_3 = R.anim.grow_fade_in_from_bottom;
            transaction.c = R.anim.shrink_fade_out_from_bottom;
            transaction.d_5 = R.anim.grow_fade_in_from_bottom;
            transaction.e_4 = R.anim.shrink_fade_out_from_bottom;
            transaction.g(R.id.fragment_departure_details, detailsFragment, "train_details_fragment");
            if (!transaction.i)
            {
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            }
            transaction.h = true;
            // This is the same string used as the tag in g above.
            transaction.j = "train_details_fragment";
            transaction.j();
        }
    }
}
