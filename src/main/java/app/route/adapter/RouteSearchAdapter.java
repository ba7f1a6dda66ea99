/*
 * Builds one list row per journey in a search result: endpoints, times, a distance and price line,
 * and one inflated view per leg title. Callers fill the routes list, and the adapter only reads
 * it. All row buttons share one click handler, the view holder, which casts the listener to
 * SearchResultFragment. Depending on showSaveFavorite, the handler stores the route as a favourite
 * or opens a weekday calendar event with a monitor link; the other buttons ask the fragment to
 * open the schedule or the tracker for that row. Click branches read the journey through
 * fragment.resultsAdapter, so that adapter must hold the same rows as this one.
 */
package app.route.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldavio.infokrl.R;

import app.route.RouteQuery;
import app.timetable.Departure;
import app.route.Journey;
import app.route.Line;
import app.route.Station;
import app.chat.ui.SearchResultFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

public class RouteSearchAdapter extends BaseAdapter {
	
	/**
	 * Rows in display order; getCount and getItem read it directly.
	 */
	public final LinkedList<Journey> routes;
	
	/**
	 * Must be an Activity, because getView casts it to get the layout inflater.
	 */
	public final Context context;
	/**
	 * The interface declares no methods, so every click branch casts this to SearchResultFragment;
	 * any other type throws ClassCastException.
	 */
	public final RouteActionListener listener;
	
	/**
	 * Read at bind time to pick the button label and again at click time to pick the action, so
	 * the two only agree after the row is rebound.
	 */
	public boolean showSaveFavorite;
	
	public RouteSearchAdapter(Context context, RouteActionListener listener, boolean showSaveFavorite) {
		this.context = context;
		this.listener = listener;
		this.showSaveFavorite = showSaveFavorite;
		this.routes = new LinkedList<Journey>();
	}
	
	@Override
	public int getCount() {
		return routes.size();
	}

	@Override
	public Journey getItem(int position) {
		// A position past the end gives null, but a negative one reaches LinkedList.get and throws
		// IndexOutOfBoundsException.
		if (routes.size() > position) {
			return this.routes.get(position);
		}
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The ID is the position, so IDs shift when rows are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RouteViewHolder holder = new RouteViewHolder();	
		// getView then dereferences item without a check, so position must be within the list.
		Journey item = this.getItem(position);
		
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_item_search_result_relayout, parent, false);
			
			holder.titleDeparture = (TextView) convertView.findViewById(R.id.text_view_title_departure);
			holder.titleArrival = (TextView) convertView.findViewById(R.id.text_view_title_arrival);
			holder.timeDeparture = (TextView) convertView.findViewById(R.id.text_view_title_departure_time);
			holder.timeArrival = (TextView) convertView.findViewById (R.id.text_view_title_arrival_time);
			holder.transitContainer = (LinearLayout) convertView.findViewById(R.id.layout_placeholder);
			holder.stationsText = (TextView) convertView.findViewById(R.id.text_view_stations);
			
			holder.saveFavoriteButton = (Button) convertView.findViewById(R.id.button_save_favorite);
			holder.scheduleButton = (Button) convertView.findViewById(R.id.button_schedule);
			holder.realtimePositionButton = (Button) convertView.findViewById(R.id.button_realtime_position);
			
			convertView.setTag(holder);
		} else{
			// A recycled row brings its own holder from the tag, and the holder created above is
			// dropped.
			holder = (RouteViewHolder) convertView.getTag();
		}
	
		// Refreshed on every bind because a recycled holder last served another row, and onClick
		// looks the journey up by this value.
		holder.position = position;
		holder.titleDeparture.setText((item.fromStation.title));
		holder.titleArrival.setText((item.toStation.title));
		holder.timeDeparture.setText(item.startTime);
		holder.timeArrival.setText(item.arrivalTime);
		
		float distance = item.totalDistance();
		// The resource format takes two arguments, both derived from the same total distance: the
		// formatted decimal and the price computed from it.
		String individualDistance = String.format(context.getResources().getString(R.string.route_search_description),
				Journey.formatDecimal(distance), Journey.formatPrice(distance));
		holder.stationsText.setText(individualDistance);
		// Clears the leg views of a recycled row; without this, legs from earlier bindings would
		// pile up.
		holder.transitContainer.removeAllViews();
		
		int index = 0;
		for(String line : item.legTitles) {
			// With attachToRoot set to true, inflate returns the container rather than the new
			// child, so the child is fetched by index; the index matches because the container was
			// just emptied.
			LayoutInflater.from(context).inflate(R.layout.list_item_transition_transit, holder.transitContainer, true);
			
			TextView transit = (TextView) holder.transitContainer.getChildAt(index);
			if (transit != null) transit.setText(line);
			
			index++;
		}
		
		// Both branches attach the same holder as the listener; only the label differs, and
		// onClick reads the flag again to choose the action.
		if (this.showSaveFavorite) {
			holder.saveFavoriteButton.setText(R.string.transit_button_save_favorite);
			holder.saveFavoriteButton.setOnClickListener(holder);
		} else {
			holder.saveFavoriteButton.setText(R.string.transit_button_add_to_calendar);
			holder.saveFavoriteButton.setOnClickListener(holder);
		}
		
		holder.scheduleButton.setOnClickListener(holder);
		holder.realtimePositionButton.setOnClickListener(holder);
		
		return convertView;
	}
	
	/**
	 * Compares the clicked view's ID against each button to decide the action.
	 */
	public class RouteViewHolder implements View.OnClickListener {
		
		public TextView titleDeparture;
		public TextView titleArrival;
		public TextView timeDeparture;
		public TextView timeArrival;
		public LinearLayout transitContainer;
		public TextView stationsText;
		public Button saveFavoriteButton;
		public Button scheduleButton;
		public Button realtimePositionButton;
		
		public int position;
		
		@Override
		public void onClick(View v) {
			if (v.getId() == this.saveFavoriteButton.getId()) {
				if (showSaveFavorite == true) {
					SearchResultFragment fragment = (SearchResultFragment) listener;
					Journey item = fragment.resultsAdapter.getItem(position);
					ArrayList<String> lines = new ArrayList<>();
					Departure favorite = new Departure();
					// The route name joins the station titles, so departure "A" and arrival "B"
					// give "A-B".
					favorite.routeName = String.format("%s-%s", item.fromStation.title, item.toStation.title);
					favorite.departureCode = fragment.fromStation;
					favorite.arrivalCode = fragment.toStation;
					favorite.departureHour = fragment.fromHour;
					// Each leg adds its first segment's origin and destination codes, so legs X→Y
					// and Y→Z store "X-Y, Y-Z"; a leg with no segments makes getFirst throw
					// NoSuchElementException.
					for (String line : item.legTitles) {
						RouteQuery first = item.segmentsFor(line).getFirst();
						lines.add(String.format("%s-%s", first.origin.code, first.destination.code));
					}
					favorite.transitions = TextUtils.join(", ", lines);
					
					// Inserts only when no equal favourite exists. Both toasts show the hour as
					// "%02d:00", so hour 7 reads "07:00" and minutes are not shown.
					if (!fragment.routeDatabase.exists(favorite)) {
						fragment.routeDatabase.insertRouteSearch(favorite);
						Toast.makeText(fragment.getActivity(),
								String.format(fragment.getString(R.string.toast_favorite_route_add),
								String.format("%s-%s", item.fromStation.title, item.toStation.title),
								String.format(Locale.getDefault(), "%02d:00", Integer.valueOf(fragment.fromHour))), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(fragment.getActivity(),
								String.format(fragment.getString(R.string.toast_favorite_route_exists),
								String.format("%s-%s", item.fromStation.title, item.toStation.title),
								String.format(Locale.getDefault(), "%02d:00", Integer.valueOf(fragment.fromHour))), Toast.LENGTH_SHORT).show();
					}
				} else {
					SearchResultFragment fragment = (SearchResultFragment) listener;
					Journey item = fragment.resultsAdapter.getItem(position);
					// Each step is null- and size-checked before use, so an incomplete journey
					// does nothing.
					if (item != null && item.fromStation != null) {
						LinkedList<String> legTitles = item.legTitles;
						if (legTitles != null && legTitles.size() != 0) {
							String firstLine = item.legTitles.getFirst();
							if (item.segmentsFor(firstLine) != null && item.segmentsFor(firstLine).size() != 0
									&& item.segmentsFor(firstLine).getFirst() != null) {
								// The first segment's origin of the first leg becomes the event's
								// station.
								Station station = item.segmentsFor(firstLine).getFirst().origin;
								ArrayList<String> codes = new ArrayList<>();
								for (RouteQuery departure : item.segmentsFor(firstLine)) {
									departure.buildLine(fragment.stationRepository);
									// The line built for each segment is cast to Line, and its
									// direction key is collected in segment order.
									codes.add(((Line) departure.buildLine(fragment.stationRepository)).directionKey());
								}
								// Lowercased and then percent-decoded, so from code "ABC" with
								// keys "k1" and "k2" gives ".../monitor/abc/k1,k2".
								String monitorUri = Uri.decode(String.format("http://commuter.example/monitor/%s/%s", item.fromStation.code,
										TextUtils.join(",", codes)).toLowerCase());
								
								Calendar start = Calendar.getInstance();
								// A Sunday week start, as WKST=SU in the event's repeat rule.
								start.setFirstDayOfWeek(Calendar.SUNDAY);
								Calendar now = Calendar.getInstance();
								now.setFirstDayOfWeek(Calendar.SUNDAY);
								// Only the hour and minute are set, so the seconds and
								// milliseconds of the current time remain.
								start.set(Calendar.HOUR_OF_DAY, fragment.fromHour);
								start.set(Calendar.MINUTE, fragment.fromMinute);
								// Departure time already passed today: start tomorrow
								if (now.after(start)) {
									start.add(Calendar.DAY_OF_YEAR, 1);
								}
								// Weekend days are moved to the next Monday
								int dayOfWeek = start.get(Calendar.DAY_OF_WEEK);
								if (dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY) {
									// Saturday plus two days and Sunday plus one day both land on
									// Monday.
									start.add(Calendar.DAY_OF_YEAR, dayOfWeek == Calendar.SATURDAY ? 2 : 1);
								}
								
								// The insert action is tried first, and an
								// ActivityNotFoundException falls back to the edit action with the
								// same arguments. When resolveActivity finds no handler, nothing
								// starts and no message appears.
								try {
									Intent intent = fragment.createCalendarIntent(Intent.ACTION_INSERT, station, start, monitorUri);
									if (fragment.getActivity() != null && intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
										fragment.getActivity().startActivity(intent);
									}
								} catch (ActivityNotFoundException notFound) {
									try {
										Intent intent = fragment.createCalendarIntent(Intent.ACTION_EDIT, station, start, monitorUri);
										if (fragment.getActivity() != null && intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
											fragment.getActivity().startActivity(intent);
										}
									} catch (ActivityNotFoundException ignored) {}
								}
							}
						}
					}
				}

			} else if (v.getId() == this.scheduleButton.getId()) {
				((SearchResultFragment) listener).openSchedule(position);
			} else if (v.getId() == this.realtimePositionButton.getId()) {
				((SearchResultFragment) listener).openTracker(position);
			}
		}
	}
	
	/**
	 * A marker type with no methods; callbacks are reached by casting.
	 */
	public interface RouteActionListener {
	}
}
