package app.trains;

import com.meldavio.infokrl.R;

import app.route.Link;
import app.route.RouteFinder;
import app.transit.db.ScheduleDatabase;
import app.timetable.ClockTime;

import java.util.Calendar;
import java.util.TimeZone;

public class TrainResolver {
    /**
     * Selects the branch used by Train.compareTo.
     */
    public static boolean useDelayOrdering = true;

    public static Train resolveTrain(Train train, String viewedStation,
                                     ScheduleDatabase scheduleDb, RouteFinder routeFinder) {
        Link link = routeFinder.findLine(train.origin, train.destination);
        if (link != null) {
            train.iconRes = link.backgroundDrawable();
            train.colorRes = link.textColor();
        } else {
            // Defaults are used when no line links origin and destination.
            train.iconRes = R.drawable.rounded_background_default;
            train.colorRes = R.color.text_destination_default;
        }

        // calculate stop distance away
        if (train.atStation != null && train.destination != null) {
            // Priority is set only when both atStation and destination are known; otherwise it
            // keeps its value.
            int offset = routeFinder.stopOffset(train.atStation, viewedStation, train.destination);
            train.priority = offset;
            if (!train.hasArrivalSchedule()) {
                // The arrival is looked up at the viewed station (viewedStation). An existing schedule
                // is kept.
                ClockTime arrival = findSchedule(train.trainCode, viewedStation, scheduleDb);
                if (arrival != null) train.arrivalSchedule = arrival;
            }
        }

        if (train.atStation != null) {
            if (!train.hasDepartureSchedule()) {
                ClockTime schedule = findSchedule(train.trainCode, train.atStation, scheduleDb);
                if (schedule != null) {
                    train.departureSchedule = schedule;
                }
            }
            if (train.hasDepartureSchedule()) {
                // compute initial delay
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
                train.computeDelay(now);
                // A train that has already passed the viewed station gets one extra minute of
                // delay.
                if (train.passed && train.atStation.equals(viewedStation))
                    train.setDelay(train.delayMinutes + 1);
            }
        }
        return train;
    }

    /**
     * Search schedule by both train number and station
     *
     * @param trainCode Train number
     * @param stationCode Station code
     * @return Scheduled time, or null if none was found
     */
    public static ClockTime findSchedule(String trainCode, String stationCode, ScheduleDatabase scheduleDb) {
        // treat a missing station as empty
        if (stationCode == null) stationCode = "";
        ClockTime time = scheduleDb.findSchedule(trainCode, stationCode);

        // Fallback to the train code without its last character
        if (time == null && trainCode.length() > 4) {
            // Example: "1234A" retries as "1234". Codes of 4 characters or fewer are not retried.
            time = scheduleDb.findSchedule(trainCode.substring(0, trainCode.length()-1), stationCode);
        }

        return time;
    }
}
