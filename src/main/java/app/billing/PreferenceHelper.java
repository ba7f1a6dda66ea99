/*
 * Wraps the default SharedPreferences with typed reads and writes for the location, monitoring,
 * timetable-download and interstitial keys. When built with a StationDirectory, it also keeps
 * ordered lists of active station and destination codes, and the stored monitoring position
 * indexes into stationCodes.
 */
package app.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;

import app.route.Station;
import app.route.StationDirectory;
import app.trains.StationRouteKey;

import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;

public class PreferenceHelper {

    public final SharedPreferences preferences;

    /**
     * True when built without a context; otherwise read from the ads_retry_if_failed boolean
     * resource.
     */
    public final boolean retryAdsIfFailed;

    public final LinkedList<String> stationCodes;
    public final LinkedList<String> destinationCodes;

    /**
     * Treats App.interstitialInterval as minutes and halves it in milliseconds: 10 gives 10 × 60 ×
     * 1000 / 2 = 300000. It uses int arithmetic, so the result overflows past about 35791.
     */
    public static int getUpdateIntervalMillis() {
        return App.interstitialInterval * 60 * 1000 / 2;
    }

    public PreferenceHelper(Context context) {
        retryAdsIfFailed = (context == null) || context.getResources().getBoolean(R.bool.ads_retry_if_failed);
        stationCodes = new LinkedList<>();
        destinationCodes = new LinkedList<>();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @SuppressLint("DefaultLocale")
    public PreferenceHelper(Context context, StationDirectory stationDirectory) {
        this(context);
        // Inactive stations are skipped, so positions count only active ones, in directory order.
        for (Station station : stationDirectory.allStations()) {
            if (station.active) {
                stationCodes.add(station.code);
            }
        }
        for (Station destination : stationDirectory.mainStations.values()) {
            if (destination.active) {
                destinationCodes.add(destination.code);
            }
        }
        FirebaseCrashlytics.getInstance().log(String.format("Preference helper initialized with %d stations and %d destination codes", stationCodes.size(), destinationCodes.size()));
    }

    public void markInterstitialShown() {
        long nowShown = Calendar.getInstance().getTimeInMillis();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PK_ADS_INTERSTITIAL_LAST_SHOWN_MILLIS, nowShown);
        editor.apply();
    }

    /**
     * Returns -1 when no id has been saved.
     */
    public long getTimetableDownloadId() {
        return preferences.getLong(PK_TIMETABLE_DOWNLOAD_REFERENCE_ID, -1);
    }

    public String getMonitoringStation() {
        // A missing key falls back to 67, and any out-of-range position yields the first code.
        // stationCodes must not be empty, because getFirst then throws NoSuchElementException.
        int stationPosition = preferences.getInt(PreferenceHelper.PK_MONITORING_FROM, 67);
        if (stationPosition < 0 || stationPosition >= stationCodes.size()) {
            return stationCodes.getFirst();
        }
        return stationCodes.get(stationPosition);
    }

    public void setTimetableDownloadId(long downloadId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PreferenceHelper.PK_TIMETABLE_DOWNLOAD_REFERENCE_ID, downloadId);
        editor.apply();
    }

    public static final String PK_TIMETABLE_DOWNLOAD_REFERENCE_ID = "TIMETABLE_DOWNLOAD_REFERENCE_ID";
    public static final String PK_MONITORING_FROM = "MONITORING_FROM";
    public static final String PK_MONITORING_QUICK_MONITORS = "MONITORING_QUICK_MONITORS";
    public static final String PK_USE_LOCATION = "USE_LOCATION";
    public static final String PK_USE_GPS = "USE_GPS";
    public static final String PK_ADS_INTERSTITIAL_LAST_SHOWN_MILLIS = "ADS_INTERSTITIAL_LAST_SHOWN";

    public boolean isUsingLocation() {
        // Defaults to true, so location stays on until the user turns it off.
        return preferences.getBoolean(PK_USE_LOCATION, true);
    }

    public void saveQuickMonitors(LinkedList<StationRouteKey> quickMonitors) {
        HashSet<String> saved = new HashSet<>();
        for (StationRouteKey key : quickMonitors) {
            // Keys become sequence-station-route strings in a set, so duplicates collapse and the
            // order is lost.
            saved.add(String.format("%s-%s-%s", key.sequence, key.station, key.route));
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(PK_MONITORING_QUICK_MONITORS, saved);
        editor.apply();
    }
}
