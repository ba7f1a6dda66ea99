/*
 * Gathers stateless static helpers: building Retrofit clients for the proxy API, mapping a line
 * key to a new line object and a terminus code to a colour resource, showing help overlays, and
 * setting up notification channels and per-notification sound and vibration. The class holds no
 * state of its own; it only reads preferences and hands work to Android and the libraries. Channel
 * setup and the per-notification setters are separate steps. From Android 8 on, the channel's
 * sound and vibration apply, and the builder settings matter on older versions.
 */
package app.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.meldavio.infokrl.R;

import app.billing.Callback;
import app.billing.DualCallback;
import app.route.Link;
import app.route.RouteException;
import app.route.StationDirectory;
import app.route.line.AmberMriDuLine;
import app.route.line.AmberMriKpbLine;
import app.route.line.AmberBooAkLine;
import app.route.line.AmberMriJakkLine;
import app.route.line.AmberMriThbLine;
import app.route.line.AmberBooDuLine;
import app.route.line.AmberNmoAkLine;
import app.route.line.AmberBooJngLine;
import app.route.line.AmberNmoDuLine;
import app.route.line.AmberBooKpbLine;
import app.route.line.AmberNmoKpbLine;
import app.route.line.AmberMriAkLine;
import app.route.line.BlueBksJakkLine;
import app.route.line.BlueMriCkrLine;
import app.route.line.BlueBksMriLine;
import app.route.line.BlueCkrBksLine;
import app.route.line.BlueCkrJakkLine;
import app.route.line.BrownTngDuLine;
import app.route.line.GreenPrpSdmLine;
import app.route.line.GreenPrpThbLine;
import app.route.line.GreenRkMjLine;
import app.route.line.GreenRkPrpLine;
import app.route.line.GreenMjPrpLine;
import app.route.line.GreenMjSrpLine;
import app.route.line.GreenMjThbLine;
import app.route.line.GreenRkThbLine;
import app.route.line.GreenSdmThbLine;
import app.route.line.GreenSrpThbLine;
import app.route.line.PinkKpbJakkLine;
import app.route.line.PinkKpbJngLine;
import app.route.line.PinkTpkJakkLine;
import app.route.line.RedDpJakkLine;
import app.route.line.RedBooJakkLine;
import app.route.line.RedBooMriLine;
import app.route.line.RedBjdJakkLine;
import app.route.line.YellowDpAkLine;
import app.route.line.YellowDpDuLine;
import app.route.line.YellowDpJngLine;
import app.route.line.YellowDpKpbLine;
import app.route.line.YellowDpMriLine;
import app.route.line.YellowDpThbLine;
import app.route.line.YellowBooDpLine;
import app.route.line.YellowNmoDpLine;
import app.route.line.YellowBjdDpLine;
import app.transit.db.ScheduleDatabase;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static helpers shared by the whole app: network clients, lines by key, destination colours,
 * one-shot help overlays and notification channels, sounds and vibration.
 */
public final class AppUtils {
    private static final String TAG = "AppUtils";

    /**
     * Private, so this class of static methods is never instantiated.
     */
    private AppUtils() {
    }

    /**
     * A new client with OkHttp's defaults (10 s connect, read and write timeouts).
     */
    public static OkHttpClient createHttpClient(Context context) {
        return new OkHttpClient.Builder().build();
    }

    /**
     * Retrofit on the proxy API ({@code R.string.api_address_proxy}) with Gson; callbacks run on
     * the main thread, as Retrofit gives them on a device.
     */
    public static Retrofit createRetrofit(Context context) {
        // Each call builds a new client and a new Retrofit instance, and Retrofit requires the
        // base URL from the resource to end in '/'. Posting to the main looper lets enqueue
        // callbacks touch views directly. execute() calls, as in ProfileRegistrationLoader, run on
        // the caller's thread.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_address_proxy))
                .client(createHttpClient(context))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }

    /**
     * Builds a new line for its key "FIRST-LAST" (the codes of its end stations, as Line.key()
     * gives them). An unknown key throws RouteException.
     */
    public static Link createRoute(String key, StationDirectory stations, ScheduleDatabase database) {
        // A null key skips the switch, because switching on a null String throws
        // NullPointerException. It then reaches the exception with the message "Route with code
        // null is not available".
        if (key != null) {
            switch (key) {
                // Keys match exactly and case-sensitively in FIRST-LAST order. "BOO-MRI" gives a
                // new RedBooMriLine, while "MRI-BOO" or "boo-mri" falls to the default branch and
                // throws. Every call returns a fresh line object.
                case "BKS-JAKK": return new BlueBksJakkLine(stations, database);
                case "BKS-MRI": return new BlueBksMriLine(stations, database);
                case "CKR-BKS": return new BlueCkrBksLine(stations, database);
                case "CKR-JAKK": return new BlueCkrJakkLine(stations, database);
                case "MRI-CKR": return new BlueMriCkrLine(stations, database);
                case "BOO-DP": return new YellowBooDpLine(stations, database);
                case "NMO-DP": return new YellowNmoDpLine(stations, database);
                case "BJD-DP": return new YellowBjdDpLine(stations, database);
                case "DP-KPB": return new YellowDpKpbLine(stations, database);
                case "DP-JNG": return new YellowDpJngLine(stations, database);
                case "DP-THB": return new YellowDpThbLine(stations, database);
                case "DP-DU": return new YellowDpDuLine(stations, database);
                case "DP-AK": return new YellowDpAkLine(stations, database);
                case "DP-MRI": return new YellowDpMriLine(stations, database);
                case "BOO-JAKK": return new RedBooJakkLine(stations, database);
                case "BOO-MRI": return new RedBooMriLine(stations, database);
                case "BJD-JAKK": return new RedBjdJakkLine(stations, database);
                case "DP-JAKK": return new RedDpJakkLine(stations, database);
                case "MRI-DU": return new AmberMriDuLine(stations, database);
                case "MRI-KPB": return new AmberMriKpbLine(stations, database);
                case "BOO-AK": return new AmberBooAkLine(stations, database);
                case "MRI-JAKK": return new AmberMriJakkLine(stations, database);
                case "MRI-THB": return new AmberMriThbLine(stations, database);
                case "BOO-DU": return new AmberBooDuLine(stations, database);
                case "NMO-AK": return new AmberNmoAkLine(stations, database);
                case "BOO-JNG": return new AmberBooJngLine(stations, database);
                case "NMO-DU": return new AmberNmoDuLine(stations, database);
                case "BOO-KPB": return new AmberBooKpbLine(stations, database);
                case "NMO-KPB": return new AmberNmoKpbLine(stations, database);
                case "MRI-AK": return new AmberMriAkLine(stations, database);
                case "PRP-SDM": return new GreenPrpSdmLine(stations, database);
                case "PRP-THB": return new GreenPrpThbLine(stations, database);
                case "RK-MJ": return new GreenRkMjLine(stations, database);
                case "RK-PRP": return new GreenRkPrpLine(stations, database);
                case "MJ-PRP": return new GreenMjPrpLine(stations, database);
                case "MJ-SRP": return new GreenMjSrpLine(stations, database);
                case "MJ-THB": return new GreenMjThbLine(stations, database);
                case "RK-THB": return new GreenRkThbLine(stations, database);
                case "SDM-THB": return new GreenSdmThbLine(stations, database);
                case "SRP-THB": return new GreenSrpThbLine(stations, database);
                case "KPB-JAKK": return new PinkKpbJakkLine(stations, database);
                case "KPB-JNG": return new PinkKpbJngLine(stations, database);
                case "TPK-JAKK": return new PinkTpkJakkLine(stations, database);
                case "TNG-DU": return new BrownTngDuLine(stations, database);
                default: break;
            }
        }
        // Reached for every key not listed above, so callers handle RouteException rather than a
        // null result.
        throw new RouteException(String.format("Route with code %s is not available", key));
    }

    /**
     * Background colour of a destination (terminus) code, by the line it ends.
     */
    public static int getDestinationColor(String code) {
        // The early return is needed because a switch on a null String throws. Null and any
        // unlisted code both give destination_default.
        if (code == null) return R.color.destination_default;
        switch (code) {
            // The colour depends only on the code. For example, "JAKK" gives destination_red,
            // "NMO" gives destination_yellow, and "XYZ" gives destination_default.
            case "BOO":
            case "JAKK":
            case "BJD":
                return R.color.destination_red;
            case "DP":
            case "NMO":
                return R.color.destination_yellow;
            case "BKS":
            case "CKR":
                return R.color.destination_blue;
            case "RK":
            case "PRP":
            case "SDM":
            case "SRP":
            case "MJ":
            case "THB":
                return R.color.destination_green;
            case "TNG":
            case "DU":
                return R.color.destination_brown;
            case "TPK":
            case "KPB":
            case "JNG":
                return R.color.destination_pink;
            case "MRI":
            case "AK":
                return R.color.destination_amber;
            default:
                return R.color.destination_default;
        }
    }

    /**
     * One-shot help overlay (ShowcaseView) on target, shown once per id. onShow runs when the
     * overlay shows, onHidden once it has gone (see DualCallback); either may be null.
     */
    public static void showTutorial(Activity activity, View target, String title, String content, int id,
                                    Callback onShow, Callback onHidden) {
        // singleShot(id) makes ShowcaseView remember the id, so a later call with the same id
        // shows nothing. Each distinct overlay therefore needs its own id. hideOnTouchOutside lets
        // a tap anywhere dismiss it.
        new ShowcaseView.Builder(activity)
                .setTarget(new ViewTarget(target))
                .setContentTitle(title)
                .setContentText(content)
                .singleShot(id)
                .hideOnTouchOutside()
                .setShowcaseEventListener(new DualCallback(onShow, onHidden))
                .build();
    }

    /**
     * Records the end of one help overlay.
     */
    public static void logTutorial(ShowcaseView view) {
        // getId() is the Android view id of the overlay, not the id passed to showTutorial.
        Log.d(TAG, "Help overlay done: " + view.getId());
    }

    // ---- Notification channels (Android 8+; created on every start, creating again is a no-op)

    public static void createBackgroundNotificationChannel(Context context, Uri sound) {
        // Low importance keeps these notifications out of the heads-up area without sound, and
        // vibration is off.
        createChannel(context, context.getString(R.string.notification_channel_background),
                NotificationManager.IMPORTANCE_LOW, sound, AudioAttributes.USAGE_NOTIFICATION, false);
    }

    public static void createMonitoringUpdateChannel(Context context, Uri sound) {
        createChannel(context, context.getString(R.string.notification_channel_monitoring_update),
                NotificationManager.IMPORTANCE_DEFAULT, sound, AudioAttributes.USAGE_NOTIFICATION, true);
    }

    public static void createMonitoringAlarmChannel(Context context, Uri sound) {
        // High importance plus USAGE_ALARM, so the sound plays with alarm audio attributes and the
        // notification may appear heads-up. Vibration is on.
        createChannel(context, context.getString(R.string.core_notification_channel_monitoring_alarm),
                NotificationManager.IMPORTANCE_HIGH, sound, AudioAttributes.USAGE_ALARM, true);
    }

    public static void createDiscussionNotificationChannel(Context context, Uri sound) {
        // Chat pushes use default importance, notification usage for the sound, and no vibration
        // on the channel.
        createChannel(context, context.getString(R.string.notification_channel_discussion),
                NotificationManager.IMPORTANCE_DEFAULT, sound, AudioAttributes.USAGE_NOTIFICATION, false);
    }

    /**
     * The same localized string is both the channel id and its visible name, so a different
     * translation of that string yields a different channel id.
     */
    private static void createChannel(Context context, String id, int importance, Uri sound, int usage,
                                      boolean vibrate) {
        // NotificationChannel exists only from API 26 (Android 8). Older versions return here
        // before touching the class, and the builder setters below carry sound and vibration
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel(id, id, importance);
        // A null sound leaves the channel with the system default notification sound, not silence.
        if (sound != null) {
            channel.setSound(sound, new AudioAttributes.Builder().setUsage(usage).build());
        }
        channel.enableVibration(vibrate);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Once a channel with this id exists, Android keeps the sound and vibration it was created
        // with. A changed ringtone setting therefore does not reach an existing channel.
        manager.createNotificationChannel(channel);
    }

    // ---- Sound and vibration of one notification (the sound URIs are the settings' ringtones;
    // an empty URI means silent)

    /**
     * Quiet update: lights only, no sound, no vibration.
     */
    public static void setSilent(Context context, NotificationCompat.Builder builder) {
        // setDefaults replaces the whole defaults mask, so calling this after another setter drops
        // any DEFAULT_VIBRATE that setter added. setOnlyAlertOnce keeps repeated updates of the
        // same notification from alerting again.
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setOnlyAlertOnce(true);
    }

    /**
     * Monitoring notification sound (MONITORING_NOTIFICATION_URI) and the default vibration.
     */
    public static void setNotificationSound(Context context, NotificationCompat.Builder builder) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Lights and vibration come from the system defaults, while the sound comes separately
        // from the chosen ringtone, if there is one.
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE);
        // A missing preference reads as null, which setSound skips, so no explicit sound is set.
        setSound(builder, preferences.getString("MONITORING_NOTIFICATION_URI", null), AudioManager.STREAM_NOTIFICATION);
    }

    /**
     * Arrival alarm sound (MONITORING_ALARM_URI) on the alarm stream; vibrates when
     * MONITORING_ALARM_VIBRATE is on.
     */
    public static void setAlarmSound(Context context, NotificationCompat.Builder builder) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // There is no setDefaults call here, so any defaults set earlier on the builder stay as
        // they were.
        setSound(builder, preferences.getString("MONITORING_ALARM_URI", null), AudioManager.STREAM_ALARM);
        // A missing key reads as true, so the alarm vibrates unless the user turned vibration off.
        if (preferences.getBoolean("MONITORING_ALARM_VIBRATE", true)) {
            vibrate(builder);
        }
    }

    /**
     * Chat push sound (DISCUSSION_NOTIFICATION_URI) when DISCUSSION_NOTIFICATION_USE_SOUND is on.
     */
    public static void setDiscussionSound(Context context, NotificationCompat.Builder builder) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        // A missing key reads as true, so sound is on by default. Turning it off leaves only the
        // lights.
        if (preferences.getBoolean("DISCUSSION_NOTIFICATION_USE_SOUND", true)) {
            setSound(builder, preferences.getString("DISCUSSION_NOTIFICATION_URI", null), AudioManager.STREAM_NOTIFICATION);
        }
    }

    /**
     * Long vibration pattern used by the arrival alarm.
     */
    public static void vibrate(NotificationCompat.Builder builder) {
        // Values are milliseconds, alternating wait and vibrate: 0 wait, then 500 on, 250 off, 500
        // on, 250 off, 500 on, 2000 ms in all.
        builder.setVibrate(new long[]{0, 500, 250, 500, 250, 500});
    }

    private static void setSound(NotificationCompat.Builder builder, String uri, int stream) {
        // TextUtils.isEmpty is true for null and "", so both leave the builder's sound untouched.
        // Any other string is parsed as a URI as it stands. The stream type only matters before
        // Android 8.
        if (!TextUtils.isEmpty(uri)) {
            builder.setSound(Uri.parse(uri), stream);
        }
    }
}
