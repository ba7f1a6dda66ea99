package testing;

import java.util.Calendar;
import java.util.TimeZone;

/** Today's moment at a clock time in Jakarta, for fixing the stand-in server's train clock. */
public final class JakartaTime {

    private JakartaTime() {
    }

    public static long at(int hour, int minute) {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT+07:00"));
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time.getTimeInMillis();
    }
}
