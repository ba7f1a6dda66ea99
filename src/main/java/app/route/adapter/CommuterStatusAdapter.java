/*
 * Shows live train statuses in a list view, one row per train, in either a compact or a full
 * layout. Callers fill statusesByCode and call notifyDataSetChanged. That call sorts the statuses
 * and rebuilds the ordered codes list, and getItem and getView read rows through that list.
 * Display switches are static fields, so every instance shares them. getView chooses which labels
 * are shown from those switches and from each status's schedule and delay fields.
 */
package app.route.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldavio.infokrl.R;

import app.trains.Train;
import app.trains.TrainResolver;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.TimeZone;

public class CommuterStatusAdapter extends BaseAdapter
{
    /**
     * Gives the row order: the position in this list maps to a train code, and statusesByCode maps
     * that code to its status. Both are rebuilt together in notifyDataSetChanged, so they stay in
     * step.
     */
    public final LinkedList<String> codes = new LinkedList<>();
    public final LinkedHashMap<String, Train> statusesByCode = new LinkedHashMap<>();

    /**
     * Static and shared by every adapter instance. compactLayout also decides the view type, so
     * change it before the list next asks for views.
     */
    public static boolean compactLayout, showDirectionTitle;
    public static boolean showRawSchedule = true, lateDisplayMode;

    public final Context context;

    public CommuterStatusAdapter(Context context)
    {
        super();
        this.context = context;
    }

    @Override
    public Train getItem(int position)
    {
        // Returns null for a position past the end of codes, and also for a code with no entry in
        // the map.
        return codes.size() > position ? statusesByCode.get(codes.get(position)) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getCount()
    {
        return codes.size();
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every row reports the same type, taken from the global compactLayout flag. Two types are
        // declared so that compact and full views are never recycled into each other, because
        // compact holders lack arrivalTime and lateMinute.
        return compactLayout ? 0 : 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        CommuterStatusViewHolder holder;
        final Train status = getItem(position);

        // recycle view if exists
        if (view == null)
        {
            holder = new CommuterStatusViewHolder();

            // inflate new view
            if (compactLayout)
            {
                view = View.inflate(context, R.layout.list_item_commuter_status_compact, null);
            }
            else
            {
                view = View.inflate(context, R.layout.list_item_commuter_status_full, null);
                // These two labels exist only in the full layout. In compact holders they stay
                // null, which is why each later use is guarded by !compactLayout.
                holder.arrivalTime = (TextView) view.findViewById(R.id.text_view_arrival_time);
                holder.lateMinute = (TextView) view.findViewById(R.id.text_view_late_minute);
            }

            holder.distance = (TextView) view.findViewById(R.id.text_view_distance);
            holder.title = (TextView) view.findViewById(R.id.text_view_title);
            holder.destination = (TextView) view.findViewById(R.id.text_view_destination);
            holder.cars = (TextView) view.findViewById(R.id.text_view_cars);
            holder.departureTime = (TextView) view.findViewById(R.id.text_view_departure_time);
            holder.positionImage = (ImageView) view.findViewById(R.id.image_view_position);
            holder.departureTrainCode = (TextView) view.findViewById(R.id.text_view_departure_train_code);

            view.setTag(holder);
        }
        else
        {
            holder = (CommuterStatusViewHolder) view.getTag();
        }

        holder.destination.setText(String.format("%s - %s",

                status.origin,

                status.destination));
        holder.departureTrainCode.setText(status.trainCode);

        Resources res = context.getResources();

        // Reset first, because a recycled view may still show the previous row's badge.
        holder.distance.setVisibility(View.GONE);

        // A priority of 0 counts as arrived. Any other value is shown as a distance.
        boolean arrived = status.priority == 0;

        if (!arrived)
        {
            holder.distance.setBackground(context.getDrawable(R.drawable.background_realtime_distance));
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(String.format(res.getString(R.string.commuter_status_distance), status.priority));
        }

        // Runs after the distance step, so a nonzero lane replaces the distance badge with the
        // platform number, reusing the same view.
        if (status.lane != 0)
        {
            holder.distance.setBackground(context.getDrawable(R.drawable.background_realtime_platform));
            holder.distance.setVisibility(View.VISIBLE);
            holder.distance.setText(String.format(res.getString(R.string.commuter_status_platform_number), status.lane));
        }

        // Cars are shown only for a non-empty carriages string. Their background differs for
        // arrived trains, meaning priority 0.
        boolean hasCars = status.carriages != null && !status.carriages.isEmpty();

        holder.cars.setVisibility(View.GONE);

        if (hasCars)
        {
            if (arrived)
            {
                holder.cars.setBackground(context.getDrawable(R.drawable.background_train_cars_arrived));
            }
            else
            {
                holder.cars.setBackground(context.getDrawable(R.drawable.background_train_cars));
            }
            holder.cars.setVisibility(View.VISIBLE);
            holder.cars.setText(status.carriages);
        }

        if (status.hasDeparted)
        {
            holder.positionImage.setImageResource(R.drawable.ic_list_status_depart);
        }
        else
        {
            holder.positionImage.setImageResource(R.drawable.ic_list_status_arrive);
        }
        if (showDirectionTitle)
        {
            res = context.getResources();
            if (status.hasDeparted)
            {
                holder.title.setText(String.format(res.getString(R.string.commuter_status_title_departure), status.getDisplayName()));
            }
            else
            {
                holder.title.setText(String.format(res.getString(R.string.commuter_status_title_arrival), status.getDisplayName()));
            }
        }
        else
        {
            holder.title.setText(status.getDisplayName());
        }

        // Normal mode shows only the schedule and hides the full layout's arrival and lateness
        // labels. Late mode can also show the scheduled time, the arrival text and the delay.
        if(!lateDisplayMode)
        {
            if (status.hasArrivalSchedule())
            {
                holder.departureTime.setVisibility(View.VISIBLE);
                holder.departureTime.setTextColor(ContextCompat.getColor(context, R.color.global_card_text));
                if (showRawSchedule)
                {
                    holder.departureTime.setText(status.getArrivalText());
                }
                else
                {
                    int minutes;
                    if (status.hasArrivalSchedule())
                    {
                        Calendar schedule = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
                        Calendar now = (Calendar) schedule.clone();
                        schedule.set(Calendar.HOUR_OF_DAY, status.arrivalSchedule.hour);
                        schedule.set(Calendar.MINUTE, status.arrivalSchedule.minute);
                        schedule.set(Calendar.SECOND, 0);

                        // early morning schedules seen late at night belong to the next day
                        if (schedule.get(Calendar.HOUR_OF_DAY) < 4 && now.get(Calendar.HOUR_OF_DAY) > 22)
                        {
                            schedule.add(Calendar.DAY_OF_YEAR, 1);
                        }
                        // The difference is rounded down to whole minutes and is at least 1.
                        // Example: at 23:30 with an arrival schedule of 00:15, the schedule moves
                        // to the next day, giving 2,700,000 ms, which is 45 minutes. At 21:10 with
                        // a 21:05 schedule, the negative result becomes 1.
                        minutes = Math.max((int) (schedule.getTimeInMillis() - now.getTimeInMillis()) / 60000, 1);
                    }
                    else
                    {
                        minutes = 0;
                    }

                    double displayMinutes = minutes;
                    holder.departureTime.setText(String.format(context.getString(R.string.commuter_status_schedule_use_minute), displayMinutes));
                    if (displayMinutes < 0)
                    {
                        holder.departureTime.setTextColor(ContextCompat.getColor(context, R.color.alert_error));
                    }
                }
            }
            else
            {
                holder.departureTime.setVisibility(View.GONE);
            }

            if (!compactLayout)
            {
                holder.arrivalTime.setVisibility(View.GONE);
                holder.lateMinute.setVisibility(View.GONE);
            }
        }
        else
        {
            if (status.hasArrivalSchedule())
            {

                // Clear unused label
                if (!compactLayout)
                {
                    holder.arrivalTime.setVisibility(View.GONE);
                    holder.lateMinute.setVisibility(View.GONE);
                }

                // Assign schedule label
                if (showRawSchedule)
                {
                    holder.departureTime.setText(status.getArrivalText());
                }
                else
                {
                    holder.departureTime.setText(String.format(context.getString(R.string.commuter_status_schedule_use_minute), status.minutesUntil(null)));
                    if (!compactLayout)
                    {
                        holder.arrivalTime.setVisibility(View.VISIBLE);
                        holder.arrivalTime.setText(status.getScheduledTime());
                    }
                }

                // The visibility and normal colour are applied after the text in both raw and
                // minute modes, and the delayed branch below may then override them.
                holder.departureTime.setVisibility(View.VISIBLE);
                holder.departureTime.setTextColor(ContextCompat.getColor(context, R.color.global_card_title_text));

                // Update schedule label if delayed
                if (status.passed)
                {
                    holder.departureTime.setTextColor(ContextCompat.getColor(context, R.color.alert_error));
                    if (showRawSchedule)
                    {
                        holder.departureTime.setText(status.getScheduledTime());
                    }
                    else
                    {
                        holder.departureTime.setText(String.format(context.getString(R.string.commuter_status_schedule_use_minute), status.minutesUntil(null)));
                    }
                    if (!compactLayout)
                    {
                        holder.arrivalTime.setVisibility(View.VISIBLE);
                        holder.arrivalTime.setText(status.getArrivalText());

                        holder.lateMinute.setVisibility(View.VISIBLE);
                        holder.lateMinute.setText((showRawSchedule
                                ? String.format(context.getString(R.string.commuter_status_schedule_late_minute), status.delayMinutes).toUpperCase()
                                : status.getScheduledTime()));
                    }
                }
            }
            else
            {

                // A status without an arrival schedule hides every time label, so a recycled view
                // shows no stale times.
                holder.departureTime.setVisibility(View.GONE);
                if (!compactLayout)
                {
                    holder.arrivalTime.setVisibility(View.GONE);
                    holder.lateMinute.setVisibility(View.GONE);
                }
            }
        }


        // The route label takes its text colour and background from each status's own resource
        // ids.
        holder.destination.setTextColor(ContextCompat.getColor(context, status.colorRes));
        holder.destination.setBackgroundResource(status.iconRes);

        return view;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Sorting first tries delay ordering. If the sort throws IllegalArgumentException, it runs
        // again with that ordering off. The flag is static on TrainResolver and keeps whichever
        // value the last sort used.
        LinkedList<Train> statuses = new LinkedList<>(statusesByCode.values());
        try
        {
            TrainResolver.useDelayOrdering = true;
            Collections.sort(statuses);
        }
        catch (IllegalArgumentException e)
        {
            TrainResolver.useDelayOrdering = false;
            Collections.sort(statuses);
        }
        // Both collections are cleared and refilled in sorted order, so the LinkedHashMap
        // iteration order and the codes positions match the sorted list.
        codes.clear();
        statusesByCode.clear();
        for (Train status : statuses)
        {
            codes.add(status.trainCode);
            statusesByCode.put(status.trainCode, status);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views in the view's tag so recycled rows skip findViewById. arrivalTime
     * and lateMinute are null in compact rows.
     */
    public static class CommuterStatusViewHolder
    {
        public TextView distance;
        public TextView title;
        public TextView destination;
        public TextView cars;
        public TextView departureTrainCode;
        public TextView departureTime;
        public TextView arrivalTime;
        public TextView lateMinute;
        public ImageView positionImage;
    }
}
