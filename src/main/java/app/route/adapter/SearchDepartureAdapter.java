/*
 * Lists departures from a search in a RecyclerView, one row per ClockTime. Each bind looks up the
 * line that joins the departure's two route ends. When a line is found, its end station, codes and
 * colours label the row. Otherwise the departure station's title and default colours are used.
 * Each row gets a click listener that opens that train's details through the owning adapter's
 * selection listener.
 */
package app.route.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meldavio.infokrl.R;

import app.route.Line;
import app.route.Link;
import app.route.RouteFinder;
import app.route.Station;
import app.route.StationDirectory;
import app.timetable.ClockTime;

import java.util.LinkedList;
import java.util.Locale;

public class SearchDepartureAdapter extends RecyclerView.Adapter<SearchDepartureAdapter.SearchDepartureViewHolder>
{
    public final Context context;
    /**
     * May be null. The click listener checks for null before using it.
     */
    public final DepartureSelectionListener listener;
    public final RouteFinder routeFinder;
    public final StationDirectory stationRepository;
    /**
     * A public, replaceable list. Callers that change it must notify the adapter so the item count
     * stays correct.
     */
    public LinkedList<ClockTime> departures;

    public class SearchDepartureViewHolder extends RecyclerView.ViewHolder
    {
        // gives the click listener access to the owning adapter
        final SearchDepartureAdapter adapter = SearchDepartureAdapter.this;

        public View itemView;
        public TextView destinationText;
        public TextView departureTimeText;
        public TextView trainCodeText;
        public TextView routeCodeText;

        public SearchDepartureViewHolder(View itemView)
        {
            super(itemView);
            this.itemView = itemView;
            destinationText = (TextView) itemView.findViewById(R.id.text_view_departure_to);
            departureTimeText = (TextView) itemView.findViewById(R.id.text_view_departure_time);
            trainCodeText = (TextView) itemView.findViewById(R.id.text_view_departure_train_code);
            routeCodeText = (TextView) itemView.findViewById(R.id.text_view_departure_route_code);
        }
    }

    public SearchDepartureAdapter(Context context, RouteFinder routeFinder, StationDirectory stationRepository, DepartureSelectionListener listener)
    {
        this.context = context;
        this.departures = new LinkedList<>();
        this.routeFinder = routeFinder;
        this.stationRepository = stationRepository;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return departures.size();
    }

    @Override
    public SearchDepartureViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_departure, parent, false);
        return new SearchDepartureViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SearchDepartureViewHolder holder, int position)
    {
        final ClockTime departure = departures.get(position);
        // null means no line matches the departure's two route ends; the row then falls back
        // to the station lookup.
        Link link = routeFinder.findLine(departure.routeDeparture, departure.routeArrival);

        holder.departureTimeText.setText(departure.formatTime());
        holder.trainCodeText.setText(departure.trainCode);

        String description = String.format(Locale.getDefault(),"%s - %s", departure.routeDeparture, departure.routeArrival);

        if(link != null)
        {
            // The result of findLine is treated as a Line, so any other Link subtype would throw
            // ClassCastException here.
            Line line = (Line) link;
            // The route text switches from the departure's raw route ends to the matched line's
            // current start and end codes.
            description = String.format(Locale.getDefault(),"%s - %s", line.currentStart().code, line.currentEnd().code);
            holder.destinationText.setText(line.currentEnd().title);
            holder.routeCodeText.setBackgroundResource(link.backgroundDrawable());
            holder.routeCodeText.setTextColor(ContextCompat.getColor(context, link.textColor()));
        }
        else
        {
            // The fallback names the row after the departure station, and findStation must return
            // a station, because its title is read directly.
            Station station = stationRepository.findStation(departure.routeDeparture);
            holder.destinationText.setText(station.title);
            holder.routeCodeText.setBackgroundResource(R.drawable.rounded_background_default);
            holder.routeCodeText.setTextColor(ContextCompat.getColor(context, R.color.text_destination_default));
        }

        holder.routeCodeText.setText(description);
        // A new listener is set on each bind so it captures this position's departure, not one
        // left from a recycled row.
        holder.itemView.setOnClickListener(new DepartureDetailsClickListener(holder, departure));
    }

    public interface DepartureSelectionListener
    {
    }
}
