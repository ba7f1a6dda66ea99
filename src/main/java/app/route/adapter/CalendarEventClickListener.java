/*
 * Opens the device calendar with a new event for a line's next weekday departure when a timetable
 * row is tapped. onClick reads the departure time and moves the date past the current moment and
 * past any weekend. It then builds a monitor address from the departure station code and the
 * station's line names. Both go to the adapter's createCalendarIntent, first with an INSERT action
 * and then, if no activity resolves it, with EDIT.
 */
package app.route.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import app.route.StationDetail;
import app.timetable.LineInfo;

import java.util.Calendar;

public final class CalendarEventClickListener implements View.OnClickListener
{

    public final StationTimelineAdapter adapter;
    public final LineInfo lineInfo;
    public final StationDetail station;

    public CalendarEventClickListener(StationTimelineAdapter adapter, LineInfo lineInfo, StationDetail station)
    {
        this.adapter = adapter;
        this.lineInfo = lineInfo;
        this.station = station;
    }

    @Override public final void onClick(View v)
    {
        // departureTime must have at least two numeric colon-separated parts: with fewer parts or
        // non-numeric text, the parsing below throws. Any third part, such as seconds, is ignored.
        String[] timeComps = lineInfo.departureTime.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        Calendar today = Calendar.getInstance();
        today.setFirstDayOfWeek(Calendar.SUNDAY);

        // determine schedule date
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeComps[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(timeComps[1]));
        // Seconds and milliseconds keep their current values, so only hour and minute are
        // replaced. Example: on a Friday at 08:00, a 07:30 departure has already passed, so the
        // date rolls to Saturday 07:30, and the weekend step below then moves it to Monday.
        if(today.after(calendar))
        {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // set to weekday if date is in the weekend
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if(day == Calendar.SUNDAY || day == Calendar.SATURDAY)
        {
            // Moves on to the next Monday: a Sunday by one day, a Saturday by two.
            calendar.add(Calendar.DAY_OF_YEAR, day == Calendar.SATURDAY ? 2 : 1);
        }

        // Line names are joined with commas. The whole address is lowercased after formatting, so
        // station codes and line names appear in lower case.
        String monitorUrl = String.format("http://commuter-info.example/monitor/%s/%s", lineInfo.departureStationCode, TextUtils.join(",", station.lineNames)).toLowerCase();
        String uri = Uri.decode(monitorUrl);

        try
        {
            Intent intent = adapter.createCalendarIntent("android.intent.action.INSERT", station, calendar, uri);
            Context context = adapter.context;
            if(context != null && intent.resolveActivity(context.getPackageManager()) != null)
            {
                adapter.context.startActivity(intent);
            }
            else
            {
                // Thrown directly so that a null context or an unresolved INSERT intent takes the
                // same EDIT fallback as a launch failure from startActivity.
                throw new android.content.ActivityNotFoundException();
            }
        }
        catch(android.content.ActivityNotFoundException ex)
        {
            // If no activity handles INSERT, EDIT is tried once; a second failure is dropped
            // silently.
            try
            {
                Intent intent = adapter.createCalendarIntent("android.intent.action.EDIT", station, calendar, uri);
                Context context = adapter.context;
                if(context != null && intent.resolveActivity(context.getPackageManager()) != null)
                {
                    adapter.context.startActivity(intent);
                }
            }
            catch(android.content.ActivityNotFoundException ignored){}
        }
    }
}
