package app.trains;

import app.timetable.ClockTime;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Trains are equal by trainCode alone, and ordering depends on TrainResolver.useDelayOrdering (see
 * compareTo).
 */
public class Train implements Comparable {
    public String trainCode;
    public String destination;
    public String origin;
    public String destinationRoute;
    public String carriages;
    public boolean hasLane = false;
    /**
     * Defaults to 0. hasLane tells whether the lane was actually parsed.
     */
    public int lane;
    public String position;
    public String displayName;
    public int iconRes;
    public int colorRes;
    /**
     * Written by computeDelay. It means the scheduled departure at atStation has gone by.
     */
    public boolean passed;
    public boolean hasDeparted = false;

    // time of arrival at station
    public ClockTime arrivalSchedule;

    // scheduled time at the station the train is currently at
    public ClockTime departureSchedule;

    public String atStation;
    public String stationAlias;
    public int delayMinutes = 0;


    /**
     * Stop offset set by TrainResolver. In delay ordering, 0 counts as not ready and disables
     * time-based comparison.
     */
    public int priority = 0;

    public Train() {
        lane = 0;
    }

    public String getDisplayName(){
        // The directory title takes precedence over the name parsed from the position text.
        return stationAlias != null ? stationAlias : displayName;
    }

    /**
     * Arrival time estimate
     * @param now ignored; the current time in GMT+07:00 is always used
     * @return minutes until arrival
     */
    public double minutesUntil(Calendar now) {
        // A train without an arrival schedule reports 0, so it sorts as if arriving now.
        if (!hasArrivalSchedule())
            return 0;

        // compareTo passes null, so the argument is replaced here before any use.
        now = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));

        int hour = arrivalSchedule.hour, minute = arrivalSchedule.minute;
        // The arrival is built on today's date in the same zone, and the delay is added after the
        // clock fields are set.
        Calendar arrival = (Calendar) now.clone();
        long nowTimeMillis = arrival.getTimeInMillis();

        arrival.set(Calendar.HOUR_OF_DAY, hour);
        arrival.set(Calendar.MINUTE, minute);
        arrival.set(Calendar.SECOND, 0);
        arrival.add(Calendar.MINUTE, delayMinutes);
        // An arrival scheduled before 05:00 seen from 22:00 on belongs to tomorrow.
        if (hour < 5 && now.get(Calendar.HOUR_OF_DAY) >= 22) {
            arrival.add(Calendar.DAY_OF_YEAR, 1);
        }

        // handle date crossover
        if (arrival.get(Calendar.HOUR_OF_DAY) < 5 && now.get(Calendar.HOUR_OF_DAY) < 5) {
            // Difference in whole minutes. Only a gap above one day (1440 min) moves the arrival
            // back. For example, 1500 min gives 1500/1440.0 ≈ 1.04, which shifts it; exactly 1440
            // does not.
            long diff = arrival.getTimeInMillis() - nowTimeMillis;
            diff /= 60000;

            if (diff / 1440.0 > 1) {
                arrival.add(Calendar.DAY_OF_YEAR, -1);
            }
        }

        // Seconds are truncated before dividing, so 90500 ms gives 90 s, which is 1.5 min.
        double estimate = (arrival.getTimeInMillis() - now.getTimeInMillis()) / 1000L / 60.0;
        // A past arrival reports 1.0 rather than a negative value. Estimates between 0 and 1 stay
        // below it.
        if (estimate < 0)
            estimate = 1.0;

        return estimate;
    }


    /**
     * Computes the delay of this train with the given time
     * @param now current time, in GMT+07:00.  If null, current time is used.
     */
    public void computeDelay(Calendar now) {
        if (!hasDepartureSchedule()) return;

        if (now == null) {
            now = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        }

        // The caller's Calendar is changed here: its seconds are zeroed.
        now.set(Calendar.SECOND, 0);
        Calendar departure = (Calendar) now.clone();
        departure.set(Calendar.HOUR_OF_DAY, departureSchedule.hour);
        departure.set(Calendar.MINUTE, departureSchedule.minute);
        departure.set(Calendar.SECOND, 0);

        // automatically handle midnight crossovers from 2359 to 0000
        if (departure.get(Calendar.HOUR_OF_DAY) >= 22 && now.get(Calendar.HOUR_OF_DAY) < 5) {
            // Example: scheduled 23:50 and now 00:10 makes the departure yesterday's, giving a
            // delay of 20 minutes.
            departure.add(Calendar.DAY_OF_YEAR, -1);
        } else if (departure.get(Calendar.HOUR_OF_DAY) < 5 && now.get(Calendar.HOUR_OF_DAY) >= 22) {
            // Scheduled 00:10 and now 23:50 makes the departure tomorrow's, 20 minutes ahead.
            departure.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Reset so values from an earlier call never survive.
        passed = false;
        delayMinutes = 0;

        if (hasDeparted) {
            // allow a grace period after the scheduled time
            departure.add(Calendar.MINUTE, departureSchedule.travelTime);
            // departureSchedule.travelTime is used as minutes of grace. With grace 2, scheduled 10:00
            // and now 10:03, the train is passed with a delay of 3.
            if (now.after(departure)) {
                passed = true;
                // The grace is removed again, so the delay counts from the scheduled time.
                departure.add(Calendar.MINUTE, departureSchedule.travelTime * -1);
                setDelay((int) (now.getTimeInMillis() - departure.getTimeInMillis()) / 60000);
            }
        } else {
            // The delay is computed even before departure. An early time gives a negative value,
            // which setDelay clamps to 0.
            passed = now.after(departure);
            setDelay((int) (now.getTimeInMillis() - departure.getTimeInMillis()) / 60000);
        }
    }

   public String getDisplayTime() {
        if (!hasDepartureSchedule())
            return null;

        // Only today's date is taken from the clock. The shown time is the departure plus the
        // delay, wrapping past midnight: 23:55 plus 10 gives 00:05.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        now.set(Calendar.HOUR_OF_DAY, departureSchedule.hour);
        now.set(Calendar.MINUTE, departureSchedule.minute);
        now.set(Calendar.SECOND, 0);
        now.add(Calendar.MINUTE, delayMinutes);
        return String.format(Locale.getDefault(), "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));

    }

    /**
     * Also adds delayMinutes, like getDisplayTime, but to the arrival.
     */
    public String getScheduledTime() {
        if (!hasArrivalSchedule())
            return null;

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        now.set(Calendar.HOUR_OF_DAY, arrivalSchedule.hour);
        now.set(Calendar.MINUTE, arrivalSchedule.minute);
        now.set(Calendar.SECOND, 0);
        now.add(Calendar.MINUTE, delayMinutes);
        return String.format(Locale.getDefault(), "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public String getDepartureText() {
        // Requires departureSchedule to be non-null. There is no placeholder here, unlike
        // getArrivalText.
        return departureSchedule.formatTime();
    }

    public String getArrivalText() { 
        if (hasArrivalSchedule()) {
            return arrivalSchedule.formatTime();
        }
        else return "--:--";
    }

    public boolean hasDepartureSchedule() { return departureSchedule != null; }

    public boolean hasArrivalSchedule() { return arrivalSchedule != null; }

    @Override
    public boolean equals(Object otherObj) {
        if (otherObj instanceof Train) {
            Train other = (Train) otherObj;
            // trainCode must be non-null on this object.
            return trainCode.equals(other.trainCode);
        } else return false;
    }

    @Override
    public int compareTo(Object otherObj) {
        Train other = (Train) otherObj;
        boolean theyHaveArrivalSchedule = other.hasArrivalSchedule();
        boolean iHaveArrivalSchedule = hasArrivalSchedule();
        int ret = 1;

        if (!TrainResolver.useDelayOrdering) {
            // Time ordering: earliest estimated arrival first, then display name, then train code.
            ret = Double.compare(minutesUntil(null), other.minutesUntil(null));

            // "Will depart" block
            if (ret == 0) {
                ret = getDisplayName().compareTo(other.getDisplayName());
                if (ret == 0) {
                    ret = trainCode.compareTo(other.trainCode);
                }
            }
        } else {
            int myPriority = priority, otherPriority = other.priority;
            // If either priority is 0 or either train lacks an arrival, only priorities are
            // compared.
            boolean notReady = (myPriority == 0 || otherPriority == 0) || !(iHaveArrivalSchedule && theyHaveArrivalSchedule);
            if (notReady) {
                ret = Integer.compare(myPriority, otherPriority);
            } else {
                // Equal estimates fall back to priority.
                ret = Double.compare(minutesUntil(null), other.minutesUntil(null));
                if (ret == 0) ret = Integer.compare(myPriority, otherPriority);
            }

            // If the trains have different priorities (have arrived already or not)
            if (ret <= 0) {
                // Negative results are normalized to -1. Zero goes on to name and code. Positive
                // results stay as they are.
                if (ret < 0) ret = -1;  // lock the order
                else {  // both trains (will) arrived at this station
                    // sort by display name
                    ret = getDisplayName().compareTo(other.getDisplayName());
                    if (ret == 0)
                        ret = trainCode.compareTo(other.trainCode);
                }
            }
        }

        return ret;
    }

    /**
     * Parse route name of format "Jakartakota-Manggarai" to origin/destination
     * @param routeName Route name
     */
    public final void parseRouteCode(String routeName) {
        // routeName must be non-null. Spaces go first, so "Jakarta Kota-Manggarai" yields origin
        // "JakartaKota". With several dashes, "A-B-C" gives origin "A" and destination "C".
        // Without a dash, origin is left unchanged and the whole name stays in destinationRoute.
        destinationRoute = routeName.replace(" ", "");
        if (destinationRoute.contains("-")) {
            // Jakartakota-Manggarai -> Jakartakota
            origin = destinationRoute.substring(0, destinationRoute.indexOf("-"));
            // Jakartakota-Manggarai -> Manggarai
            destinationRoute = destinationRoute.substring(destinationRoute.lastIndexOf("-") + 1);
            // fall back to empty
            if (origin == null) origin = "";
            if (destinationRoute == null) destinationRoute = "";
        }
    }

    /**
     * Automatically clamps minus value.
     */
    public void setDelay(int minutes) {
        // Example: -3 becomes 0.
        this.delayMinutes = Math.max(minutes, 0);
    }

    /**
     * Set position like "BER Kp. Bandan"
     *
     * @param position Position text
     */
    public void setPosition(String position) {
        // position must be non-null. Only on a Train whose hasDeparted is false does a "BER "
        // prefix set it to true; if it is already true, the next line sets it false. displayName
        // is the text after the first space, or the whole text if there is none.
        this.position = position;

        // Treat every "BER" position as departed train
        hasDeparted = !hasDeparted && position.indexOf("BER ") == 0;

        // Get station name
        this.displayName = this.position.substring(this.position.indexOf(" ") + 1);
    }
}
