/*
 * Draws a route as a vertical station timeline, one row per StationDetail. Each row shows the
 * station title, the distance from the previous row (read from ScheduleDatabase) and timeline
 * images chosen by selection state and position. Selected stations list a row for each of their
 * lines, showing departure and arrival times, platform, delay and running state, with line colours
 * from the Link that RouteFinder finds. Stations that are highlighted but not selected read as the
 * transit finish or, in the last row, the final arrival. Every position has its own view type, so
 * ListView only recycles a row into the same position.
 */
package app.route.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldavio.infokrl.R;

import app.transit.db.ScheduleDatabase;
import app.timetable.LineInfo;
import app.route.Journey;
import app.route.Link;
import app.route.RouteFinder;
import app.route.StationDetail;
import app.route.StationDirectory;

import java.util.Calendar;
import java.util.LinkedList;

public class StationTimelineAdapter extends BaseAdapter {

	/**
	 * Rows in route order; getView reads the row before each one to compute distances.
	 */
	public final LinkedList<StationDetail> stations;
	
	/**
	 * Built on the same database and used only to find a line's colours.
	 */
	public final RouteFinder routeFinder;
	public final ScheduleDatabase database;

	public final Context context;

	public StationTimelineAdapter(Context context, ScheduleDatabase database) {
		this.stations = new LinkedList<>();

		this.context = context;
		this.database = database;
		this.routeFinder = new RouteFinder(database, new StationDirectory(database));
	}

	@Override
	public boolean hasStableIds() {
	    // Keeps BaseAdapter's default of no stable IDs.
	    return super.hasStableIds();
	}
	
	@Override
	public int getCount() {
		return stations.size();
	}

	@Override
	public StationDetail getItem(int position) {
		// Null past the end, but a negative position reaches LinkedList.get and throws.
		if (stations.size() > position) {
			return this.stations.get(position);
		}

		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// One type per row, with a minimum of one because ListView needs at least one view type
		// even when empty.
		return (stations.size() > 0) ? stations.size() : 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Matches getViewTypeCount: each position is its own type.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StationViewHolder holder = new StationViewHolder();

		StationDetail item = this.getItem(position);
		// Stays null for row 0, which hides the distance.
		StationDetail previous = null;

		if (position > 0) {
			previous = this.getItem(position-1);
		}

		Resources resources = context.getResources();

		// These three flags pick the position image at the end of getView.
		boolean first = false;
		boolean home = false;
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			convertView = inflater.inflate(R.layout.list_item_route_station_timeline, parent, false);

			holder.titleView = (TextView) convertView.findViewById(R.id.text_view_title);
			holder.distanceView = (TextView) convertView.findViewById(R.id.text_view_distance);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.text_view_description);
			holder.positionImage = (ImageView) convertView.findViewById(R.id.image_view_position);
			holder.lineImage = (ImageView) convertView.findViewById(R.id.image_view_position_line);
			holder.timelineContainer = (LinearLayout) convertView.findViewById(R.id.listTimelines);

			convertView.setTag(holder);
		} else {
			holder = (StationViewHolder) convertView.getTag();
		}

		View detail;
		// Clears schedule rows left by an earlier binding of this view.
		holder.timelineContainer.removeAllViews();

		holder.titleView.setText(item.title);

		if (previous != null) {
			float distance = database.getDistance(previous.code, item.code);

			// A zero or negative distance hides the text as INVISIBLE, which keeps its space in
			// the layout.
			if (distance > 0) {
				holder.distanceView.setVisibility(View.VISIBLE);
				holder.distanceView.setText(String.format(resources.getString(R.string.route_search_distance),
						Journey.formatDecimal(distance)));
			} else holder.distanceView.setVisibility(View.INVISIBLE);
		} else holder.distanceView.setVisibility(View.INVISIBLE);

		// Reset on each bind because a transit row replaces it with the transit line image.
		holder.lineImage.setImageResource(R.drawable.timeline_line_mid);
		boolean last = false;

		// A selected row is the departure (row 0) or a transit start, and lists its lines; a
		// highlighted-only row is the arrival in the last row and a transit finish elsewhere.
		if (item.selected == true || item.highlighted == true) {
			if (item.selected == true) {
				if (position == 0) {
					first = true;
					holder.descriptionView.setText(Html.fromHtml(String.format(resources.getString(R.string.route_search_station_departure), item.baseStation.title, item.subtitle)));
				} else {
					first = false;
					holder.descriptionView.setText(Html.fromHtml(String.format(resources.getString(R.string.route_search_station_transit_start), item.baseStation.title, item.subtitle)));
				}

				if (item.allLines().size() > 0) {
					LayoutInflater inflater = ((Activity) context).getLayoutInflater();

					for (LineInfo lineInfo : item.allLines()) {
						detail = inflater.inflate(R.layout.list_item_route_station_timeline_schedule, holder.timelineContainer, false);

						// The ends are joined and split on "-", so departure "A" and arrival "B"
						// give ["A", "B"] for findLine.
						String[] routeEnds = String.format("%s-%s", lineInfo.routeDeparture, lineInfo.routeArrival).split("-");
						Link link = routeFinder.findLine(routeEnds[0], routeEnds[1]);

						TextView timeView = (TextView) detail.findViewById(R.id.text_view_departure_time);
						TextView trainView = (TextView) detail.findViewById(R.id.text_view_departure_train_code);
						TextView platformView = (TextView) detail.findViewById(R.id.text_view_platform);
						TextView lateView = (TextView) detail.findViewById(R.id.text_view_late_minute);
						TextView routeView = (TextView) detail.findViewById(R.id.text_view_departure_route_code);

						// The format receives the line's departure time and then its arrival time.
						String dateBlock = context.getResources().getString(R.string.route_search_schedule_time);
						timeView.setText(String.format(
								dateBlock,
								lineInfo.departureTime, lineInfo.arrivalTime
						));
						
						// Platform 0 hides the platform view.
						if (lineInfo.platform != 0) {
							platformView.setText(String.format(context.getResources().getString(R.string.commuter_status_platform_number_compact), lineInfo.platform));
							platformView.setVisibility(View.VISIBLE);
						} else platformView.setVisibility(View.GONE);
						
						// Delay 0 hides the late label; any other value is formatted and
						// uppercased.
						if (lineInfo.delay != 0) {
							lateView.setText(String.format(context.getString(R.string.commuter_status_schedule_late_minute), lineInfo.delay).toUpperCase());
							lateView.setVisibility(View.VISIBLE);
						} else lateView.setVisibility(View.GONE);
						
						if (lineInfo.isRunning == false) {
							// Each schedule view is newly inflated, so there is no earlier colour
							// to reset when the line is running.
							timeView.setTextColor(ContextCompat.getColor(context, R.color.alert_error));
						}
						
						trainView.setText(lineInfo.trainCode);
						routeView.setText(String.format("%s - %s", lineInfo.routeDeparture, lineInfo.routeArrival));
						// White is the default. A line found by findLine replaces the text colour
						// and sets the background from backgroundDrawable().
						routeView.setTextColor(ContextCompat.getColor(context, R.color.text_destination_white));

						if (link != null) {
							routeView.setBackgroundResource(link.backgroundDrawable());
							routeView.setTextColor(ContextCompat.getColor(context, link.textColor()));
						} else
							routeView.setBackgroundResource(R.drawable.rounded_background_default);

						holder.timelineContainer.addView(detail);
						// Only the time text opens the calendar flow, for this line at this
						// station.
						timeView.setOnClickListener(new CalendarEventClickListener(this, lineInfo, item));
					}
				}
			} else {
				// Only the last row of the list counts as the arrival.
				if (position == this.getCount() - 1) {
					last = true;
					holder.descriptionView.setText(Html.fromHtml(String.format(resources.getString(R.string.route_search_station_arrival), item.title)));
				} else {
					holder.lineImage.setImageResource(R.drawable.timeline_line_transit);
					holder.descriptionView.setText(Html.fromHtml(String.format(resources.getString(R.string.route_search_station_transit_finish), item.title)));
				}
			}
			
			// Selected and highlighted rows get the darker title, the description and the home
			// images.
			holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.global_card_title_text_darker));
			holder.descriptionView.setVisibility(View.VISIBLE);
			home = true;
		} else {
			holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.global_card_title_text_dark));
			holder.descriptionView.setVisibility(View.GONE);
			home = false;
		}
		
		// Within each image set, first wins over last, and any other row uses the mid image.
		if (home == false) {
			if (first == true) {
				holder.positionImage.setImageResource(R.drawable.timeline_station_top);
			} else if (last == true) {
				holder.positionImage.setImageResource(R.drawable.timeline_station_bottom);
			} else {
				holder.positionImage.setImageResource(R.drawable.timeline_station_mid);
			}
		} else {
			if (first == true) {
				holder.positionImage.setImageResource(R.drawable.timeline_home_top);
			} else if (last == true) {
				holder.positionImage.setImageResource(R.drawable.timeline_home_bottom);
			} else {
				holder.positionImage.setImageResource(R.drawable.timeline_home_mid);
			}	
		}
		return convertView;
	}
	
	/**
	 * Builds a calendar insert or edit intent for a one-minute weekday event that starts at the
	 * calendar's time. Because the passed calendar is moved, a caller who reuses it sees the end
	 * time.
	 */
	public final Intent createCalendarIntent(String method, StationDetail station, Calendar calendar, String uri) {
		Intent data = new Intent(method);
		data.setData(Events.CONTENT_URI);

		// The begin time is read before the calendar moves.
		long interval = calendar.getTimeInMillis();
		data.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, interval);

		// The event lasts one minute; the passed calendar is moved forward
		calendar.add(Calendar.MINUTE, 1);
		data.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.getTimeInMillis());
		data.putExtra(Events.ALL_DAY, false);

		data.putExtra(Events.HAS_ALARM, true);
		data.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);

		data.putExtra(Events.EVENT_LOCATION, station.title);

		// Repeats weekly on Monday to Friday, with weeks starting on Sunday.
		String repeatCalendar = "FREQ=WEEKLY;WKST=SU;BYDAY=MO,TU,WE,TH,FR";
		data.putExtra(Events.RRULE, repeatCalendar);

		data.putExtra(Events.TITLE, String.format(context.getString(R.string.route_search_calendar_title), station.title));
		// The description gets the station title and the link, in that order.
		data.putExtra(Events.DESCRIPTION, String.format(context.getString(R.string.route_search_calendar_description), station.title, uri));
		// The calendar app can link the event back to this package and URI.
		data.putExtra(Events.CUSTOM_APP_PACKAGE, context.getPackageName());
		data.putExtra(Events.CUSTOM_APP_URI, uri);

		return data;
	}
	
	/**
	 * Filled once per inflated row and stored in the view's tag.
	 */
	public static class StationViewHolder {
		public TextView titleView;
		public TextView distanceView;
		public TextView descriptionView;
		public ImageView positionImage;
		public ImageView lineImage;
		
		public LinearLayout timelineContainer;
	}
}
