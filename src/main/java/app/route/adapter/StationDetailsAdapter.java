/*
 * Draws a train's stops as a vertical timeline, one row per Train entry in stations. Callers fill
 * that list and set up to three station codes: the marked station, the latest position and the
 * departure position. getView compares each row's atStation with these codes to make the row bold,
 * describe it and pick a home icon. It also shows schedule and delay labels, and it picks top,
 * middle or bottom timeline icons from the row's position.
 */
package app.route.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldavio.infokrl.R;

import app.trains.Train;

import java.util.LinkedList;

public class StationDetailsAdapter extends BaseAdapter
{
    /**
     * These three codes are compared with status.atStation. When a row matches more than one, the
     * marked code wins, then the latest position, then the departure position. A null code matches
     * no row.
     */
    public String latestPositionCode = null;
    public String departurePositionCode = null;
    public String markedStationCode = null;

    /**
     * One entry per stop, in timeline order. The first and last rows get the top and bottom end
     * icons.
     */
    public final LinkedList<Train> stations = new LinkedList<>();
    public final Context context;

    public StationDetailsAdapter(Context context)
    {
        super();
        this.context = context;
    }

    public Train getStatus(int position)
    {
        return stations.get(position);
    }

    @Override
    public int getCount()
    {
        return stations.size();
    }

    @Override
    public Object getItem(int position)
    {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        StationDetailsViewHolder detailsViewHolder = new StationDetailsViewHolder();

        if (view == null)
        {
            // The context must be an Activity, because it is cast to one to get the layout
            // inflater. Any other Context would throw ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.list_item_details_station, parent, false);

            detailsViewHolder.title = (TextView) view.findViewById(R.id.text_view_title);
            detailsViewHolder.description = (TextView) view.findViewById(R.id.text_view_description);
            detailsViewHolder.departureTime = (TextView) view.findViewById(R.id.text_view_departure_time);
            detailsViewHolder.arrivalTime = (TextView) view.findViewById(R.id.text_view_arrival_time);
            detailsViewHolder.lateMinute = (TextView) view.findViewById(R.id.text_view_late_minute);
            detailsViewHolder.positionImage = (ImageView) view.findViewById(R.id.image_view_position);
            detailsViewHolder.positionLineImage = (ImageView) view.findViewById(R.id.image_view_position_line);

            view.setTag(detailsViewHolder);
        }
        else
        {
            detailsViewHolder = (StationDetailsViewHolder) view.getTag();
        }


        Train status = stations.get(position);
        detailsViewHolder.title.setText(status.getDisplayName());
        // Description text, icon and line image are reset because a recycled view may carry a
        // marked row's content.
        detailsViewHolder.description.setText("");
        detailsViewHolder.description.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        detailsViewHolder.positionLineImage.setImageResource(R.drawable.timeline_line_mid);

        boolean top = false;
        boolean bottom = false;
        boolean markedAsPosition = false;
        boolean markedAsHome = false;

        if (status.hasDepartureSchedule())
        {
            detailsViewHolder.departureTime.setText(status.getDepartureText());
            detailsViewHolder.departureTime.setVisibility(View.VISIBLE);
            detailsViewHolder.departureTime.setTextColor(ContextCompat.getColor(context, R.color.global_card_title_text));

            // A passed stop shows its display time in the error colour and the departure text in
            // arrivalTime. The late-minute text is prepared but hidden, and only the
            // latest-position or departure-position branch below makes it visible.
            if (status.passed)
            {

                detailsViewHolder.departureTime.setText(status.getDisplayTime());
                detailsViewHolder.departureTime.setTextColor(ContextCompat.getColor(context, R.color.alert_error));

                detailsViewHolder.arrivalTime.setText(status.getDepartureText());
                detailsViewHolder.arrivalTime.setVisibility(View.VISIBLE);

                detailsViewHolder.lateMinute.setText(String.format(context.getString(R.string.commuter_status_schedule_late_minute), status.delayMinutes).toUpperCase());
                detailsViewHolder.lateMinute.setTextColor(ContextCompat.getColor(context, R.color.alert_error));
                detailsViewHolder.lateMinute.setVisibility(View.GONE);
            }
            else
            {
                detailsViewHolder.lateMinute.setVisibility(View.GONE);
                // A positive travelTime value is shown with the late-minute format; zero or below
                // hides the label.
                if (status.departureSchedule.travelTime > 0)
                {
                    detailsViewHolder.arrivalTime.setVisibility(View.VISIBLE);
                    detailsViewHolder.arrivalTime.setText(String.format(context.getString(R.string.commuter_status_schedule_late_minute), status.departureSchedule.travelTime).toUpperCase());
                }
                else
                {
                    detailsViewHolder.arrivalTime.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // Without a departure schedule, all three time labels are hidden.
            detailsViewHolder.lateMinute.setVisibility(View.GONE);
            detailsViewHolder.arrivalTime.setVisibility(View.GONE);
            detailsViewHolder.departureTime.setVisibility(View.GONE);
        }

        Resources res;
        // atStation must be non-null, because equals is called on it.
        if (status.atStation.equals(markedStationCode))
        {
            //found marked station
            detailsViewHolder.title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

            res = context.getResources();
            detailsViewHolder.description.setText(String.format(res.getString(R.string.commuter_status_route_marked_position), status.trainCode));
            detailsViewHolder.description.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_action_alarm_on), null, null, null);

            // Recorded only for the icon choice at the end, where a marked row and a position row
            // both get home icons.
            markedAsHome = true;
        }
        else if (status.atStation.equals(latestPositionCode))
        {
            //found current latest position station
            detailsViewHolder.title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

            res = context.getResources();
            if (status.hasDeparted)
            {
                detailsViewHolder.description.setText(String.format(res.getString(R.string.commuter_status_route_latest_position_departure), status.getDisplayName()));
            }
            else
            {
                detailsViewHolder.description.setText(String.format(res.getString(R.string.commuter_status_route_latest_position_arrive), status.getDisplayName()));
            }
            // The late-minute label, hidden above, is shown only on this row and on the
            // departure-position row.
            if (status.passed)
            {
                detailsViewHolder.lateMinute.setVisibility(View.VISIBLE);
            }

            markedAsPosition = true;
        }
        else if (status.atStation.equals(departurePositionCode))
        {
            //found departure position station
            detailsViewHolder.title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

            res = context.getResources();
            detailsViewHolder.description.setText(String.format(res.getString(R.string.commuter_status_route_departure_position), status.getDisplayName()));
            if (status.passed)
            {
                detailsViewHolder.lateMinute.setVisibility(View.VISIBLE);
            }

            markedAsPosition = true;
        }
        else
        {
            // Resetting to normal is needed because recycled views may still be bold from a marked
            // row.
            detailsViewHolder.title.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        }

        // The first position is checked first, so a single-row list counts as top and never as
        // bottom.
        if (position == 0)
        {
            top = true;
        }
        else if (position == getCount() - 1)
        {
            bottom = true;
        }

        // Example: a marked station at position 0 gets timeline_home_top. An unmarked row in the
        // middle gets timeline_station_mid, and an unmarked last row gets timeline_station_bottom.
        detailsViewHolder.positionImage.setImageResource(
                (markedAsPosition || markedAsHome)
                        ? (top
                        ? R.drawable.timeline_home_top
                        : bottom
                        ? R.drawable.timeline_home_bottom
                        : R.drawable.timeline_home_mid)
                        : (top
                        ? R.drawable.timeline_station_top
                        : bottom
                        ? R.drawable.timeline_station_bottom
                        : R.drawable.timeline_station_mid));

        return view;
    }

    public static class StationDetailsViewHolder
    {
        public TextView title;
        public TextView description;
        public TextView departureTime;
        public TextView arrivalTime;
        public TextView lateMinute;
        public ImageView positionImage;
        public ImageView positionLineImage;
    }
}
