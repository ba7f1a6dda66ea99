/*
 * Runs a started background service that follows a train or route toward a marked station and
 * keeps a single notification, id 0, up to date. Each start intent supplies the route state as
 * extras, and its integer "flag" extra decides the step: begin, refresh, skip a train, stop, or
 * open a details screen. The periodic work is a StatusRefreshTask posted to a handler on its own
 * background thread, and scheduleRefresh arms a one-shot alarm that restarts the service with flag
 * 1, which posts the task again. Every notification action is a PendingIntent from
 * createActionIntent that carries the current fields back as extras, so the state round-trips
 * through intents.
 */
package com.meldavio.infokrl.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.meldavio.infokrl.App;
import com.meldavio.infokrl.R;
import com.meldavio.infokrl.view.activity.MainActivity;
import com.meldavio.infokrl.view.activity.TrackerActivity;
import com.meldavio.infokrl.view.activity.TrainDetailsActivity;

import androidx.core.app.NotificationCompat;

import app.transit.db.ScheduleDatabase;
import app.billing.PreferenceHelper;
import app.route.RouteFinder;
import app.route.Station;
import app.route.StationDirectory;
import app.chat.tasks.StatusRefreshTask;
import app.trains.Train;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/**
 * Started-only service whose public fields hold the route state and settings for the whole cycle;
 * the StatusRefreshTask built in onCreate is handed this instance.
 */
public class StatusService extends Service {

    private static final String ACTION_CANCEL = "CancelStatusService";
    private static final String ACTION_FORCE_REFRESH = "ForceRedeliverStatusService";
    private static final String ACTION_REFRESH = "RedeliverStatusService";
    private static final String ACTION_SKIP_TRAIN = "SkipTrainStatusService";
    private static final String ACTION_STOP = "StopStatusService";

    /**
     * The route objects are built in onCreate, all on one ScheduleDatabase that onDestroy closes.
     */
    public RouteFinder routeFinder;
    public NotificationManager notificationManager;
    public AlarmManager alarmManager;
    public PreferenceHelper preferenceHelper;

    public ScheduleDatabase database;
    public StationDirectory repository;

    /**
     * Bound to the background HandlerThread's looper, so refreshRunnable runs off the main thread.
     */
    public Handler handler;
    public Runnable refreshRunnable;
    /**
     * Gates scheduleRefresh: flags 0, 1, 6 and 7 set it true and flags 2 to 5 set it false, so
     * once a stop arrives no new alarm is armed.
     */
    public boolean monitoring = false;

    /**
     * Milliseconds after onCreate converts it; the stored preference counts seconds.
     */
    public int refreshInterval;
    public boolean useAlarmSound;
    public boolean alarmVibrate;
    public boolean useNotificationSound;

    public String departureStation;
    public String arrivalStation;
    public String currentStation;
    /**
     * Copied from currentStation on flags 1, 6 and 7 just before a refresh is posted, so it holds
     * the station from before that refresh.
     */
    public String lastCurrentStation;
    public String markedStation;
    public Station targetStation;
    public String trainCode;
    /**
     * Train offered in the skip action; set by updateNotification before it builds the flag 7
     * PendingIntent, which reads it.
     */
    public String skipTrain;
    public boolean hasDeparted;
    /**
     * Replaced on every start by the "destination_filter" extra; createActivityIntent turns each
     * entry into a tracker route.
     */
    public ArrayList<String> destinationFilter;
    /**
     * Unlike the other fields, it is replaced only when a start intent has a "skip" extra, so
     * earlier skips carry over to later refreshes while the service lives.
     */
    public ArrayList<String> skipList;
    /**
     * Rebuilt from scratch for each notification, since addAction adds to a builder and reusing
     * one would pile up duplicate buttons.
     */
    public NotificationCompat.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
        // The directory, route finder and preference helper all read this one database.
        database = new ScheduleDatabase(this);
        repository = new StationDirectory(database);
        routeFinder = new RouteFinder(database, repository);
        preferenceHelper = new PreferenceHelper(this, repository);

        boolean restrictBackground = App.restrictBackground;

        // Background priority keeps refresh work from competing with the UI thread.
        HandlerThread handlerThread = new HandlerThread("CommuterStatus", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        destinationFilter = new ArrayList<>();
        skipList = new ArrayList<>();
        lastCurrentStation = null;

        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Default of 20 seconds.
        refreshInterval = preferences.getInt("MONITORING_REFRESH_INTERVAL", 20);
        // Adds ten seconds and converts to milliseconds: the default 20 gives (20 + 10) * 1000 =
        // 30000 ms, and a stored 5 gives 15000 ms.
        refreshInterval = (refreshInterval + 10) * 1000;
        useAlarmSound = preferences.getBoolean("MONITORING_USE_ALARM_SOUND", true);
        alarmVibrate = preferences.getBoolean("MONITORING_ALARM_VIBRATE", true);
        useNotificationSound = preferences.getBoolean("MONITORING_USE_NOTIFICATION_SOUND", true);

        // getLooper waits until the started thread has prepared its looper, so the handler below
        // always gets a live looper.
        Looper handlerThreadLooper = handlerThread.getLooper();
        handler = new Handler(handlerThreadLooper);
        refreshRunnable = new StatusRefreshTask(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending alarm first, so no flag 1 intent starts the service again after it
        // stops.
        cancelRefreshAlarm();
        notificationManager.cancelAll();
        // Quitting the looper ends the background thread and drops any refresh still queued on it.
        handler.getLooper().quit();

        Objects.requireNonNull(preferenceHelper);
        preferenceHelper = null;
        database.close();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean restrictBackground = App.restrictBackground;

        // Every start overwrites the route fields from extras, so the latest intent, often one
        // built by createActionIntent, sets the state.
        departureStation = intent.getStringExtra("departure");
        arrivalStation = intent.getStringExtra("arrival");
        currentStation = intent.getStringExtra("current");
        markedStation = intent.getStringExtra("marked");
        trainCode = intent.getStringExtra("train_code");
        hasDeparted = intent.getBooleanExtra("has_depart", false);
        int flag = intent.getIntExtra("flag", 0);
        destinationFilter = intent.getStringArrayListExtra("destination_filter");
        // Without a "skip" extra the current list stays, which starts empty from onCreate.
        if (intent.hasExtra("skip"))
            skipList = intent.getStringArrayListExtra("skip");

        // Looked up again on each start; its code appears in the titles of flags 6 and 7 and in
        // updateNotification.
        targetStation = repository.findStation(markedStation);
        String NOTIFICATION_CHANNEL_ONGOING = getString(R.string.notification_channel_background);
        switch (flag) {
            // Initial start: clears any old alarm and notification, shows a silent "initializing"
            // notification, then runs the first refresh. lastCurrentStation is left alone here, so
            // on a fresh service it is still null from onCreate.
            case 0:
                monitoring = true;
                cancelRefreshAlarm();

                notificationManager.cancelAll();
                showNotification(getString(R.string.commuter_status_route_service_initializing),
                        getString(R.string.toast_commuter_status_initializing_request), R.drawable.ic_service_initializing, false);

                handler.post(refreshRunnable);
                break;
            // Flag 1 comes from the alarm that scheduleRefresh sets. The alarm is one-shot, so
            // there is nothing to cancel, and the shown notification is kept while the refresh
            // runs.
            case 1:
                monitoring = true;
                lastCurrentStation = currentStation;

                handler.post(refreshRunnable);
                break;
            // Flags 2 and 3 do the same thing; clearing monitoring first makes any later
            // scheduleRefresh call a no-op.
            case 2: // Stop
                monitoring = false;
                cancelRefreshAlarm();

                notificationManager.cancelAll();
                stopSelf();
                break;
            case 3: // Cancel
                monitoring = false;
                cancelRefreshAlarm();

                notificationManager.cancelAll();
                stopSelf();
                break;
            // Flags 4 and 5 differ only in the flag given to createActivityIntent. The activity is
            // started only if some activity resolves the intent.
            case 4: // Open details, continue
                monitoring = false;
                cancelRefreshAlarm();

                notificationManager.cancelAll();

                Intent toContinue = createActivityIntent(flag);
                if (toContinue.resolveActivity(getPackageManager()) != null)
                    startActivity(toContinue);

                stopSelf();
                break;
            case 5: // Open details, done
                monitoring = false;
                cancelRefreshAlarm();

                notificationManager.cancelAll();

                Intent toKeep = createActivityIntent(flag);
                if (toKeep.resolveActivity(getPackageManager()) != null)
                    startActivity(toKeep);

                stopSelf();
                break;
            // Manual refresh: cancels any pending alarm, so only the refresh posted here runs, and
            // shows a silent ongoing notification with just a cancel action until the refresh
            // produces new content.
            case 6: // Refresh
                monitoring = true;
                cancelRefreshAlarm();

                notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ONGOING);
                notificationBuilder.setSmallIcon(R.drawable.ic_service_initializing);
                notificationBuilder.setContentIntent(createActionIntent(4));
                notificationBuilder.setDeleteIntent(createActionIntent(3));
                notificationBuilder.addAction(R.drawable.ic_service_cancel,
                        getString(R.string.commuter_status_route_service_cancel), createActionIntent(3));

                String refreshTitle = String.format(getString(R.string.commuter_status_route_service_ready), targetStation.code);
                String refreshMessage = getString(R.string.commuter_status_route_service_refreshing);
                notificationBuilder.setContentTitle(refreshTitle);
                notificationBuilder.setContentText(refreshMessage);

                NotificationCompat.BigTextStyle refreshBigTextStyle = new NotificationCompat.BigTextStyle();
                refreshBigTextStyle.setBigContentTitle(refreshTitle);
                refreshBigTextStyle.bigText(refreshMessage);
                notificationBuilder.setStyle(refreshBigTextStyle);
                notificationBuilder.setOngoing(true);
                AppUtils.setSilent(this, notificationBuilder);
                notificationManager.notify(0, notificationBuilder.build());

                lastCurrentStation = currentStation;
                handler.post(refreshRunnable);
                break;
            // Skip: set up like flag 6, but the message lists the skip list just restored from the
            // "skip" extra, joined with ", ", for example "A, B".
            case 7:
                monitoring = true;
                cancelRefreshAlarm();

                notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ONGOING);
                notificationBuilder.setSmallIcon(R.drawable.ic_service_initializing);
                notificationBuilder.setContentIntent(createActionIntent(4));
                notificationBuilder.setDeleteIntent(createActionIntent(3));
                notificationBuilder.addAction(R.drawable.ic_service_cancel,
                        getString(R.string.commuter_status_route_service_cancel), createActionIntent(3));

                String skipTitle = String.format(getString(R.string.commuter_status_route_service_ready), targetStation.code);
                String skipMessage = String.format(getString(R.string.commuter_status_route_service_skipping), TextUtils.join(", ", skipList));
                notificationBuilder.setContentTitle(skipTitle);
                notificationBuilder.setContentText(skipMessage);

                NotificationCompat.BigTextStyle skipBigTextStyle = new NotificationCompat.BigTextStyle();
                skipBigTextStyle.setBigContentTitle(skipTitle);
                skipBigTextStyle.bigText(skipMessage);
                notificationBuilder.setStyle(skipBigTextStyle);
                notificationBuilder.setOngoing(true);
                AppUtils.setSilent(this, notificationBuilder);
                notificationManager.notify(0, notificationBuilder.build());

                lastCurrentStation = currentStation;
                handler.post(refreshRunnable);
                break;
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding; the service is driven only by start intents.
        return null;
    }

    /**
     * Arms a single RTC alarm refreshInterval ms from now, for example 30000 ms by default, that
     * delivers the flag 1 intent. FLAG_UPDATE_CURRENT on the same request code keeps it one
     * PendingIntent, and AlarmManager.set replaces an earlier alarm for an equal PendingIntent.
     */
    public final void scheduleRefresh() {
        if (monitoring) {
            PendingIntent operation = createActionIntent(1);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MILLISECOND, refreshInterval);
            long refreshTime = calendar.getTimeInMillis();
            alarmManager.set(AlarmManager.RTC, refreshTime, operation);
        }
    }

    /**
     * Rebuilds the flag 1 PendingIntent only to match the armed alarm; AlarmManager.cancel matches
     * by intent equality, not by extras.
     */
    public final void cancelRefreshAlarm() {
        PendingIntent operation = createActionIntent(1);
        alarmManager.cancel(operation);
    }

    /**
     * vibrate picks both the channel and the sound: true uses the update channel with the
     * notification sound, false uses the background channel and stays silent. Tapping opens
     * details (flag 4), and dismissing cancels (flag 3).
     */
    public final void showNotification(String title, String message, int icon, boolean vibrate) {
        String NOTIFICATION_CHANNEL_ONGOING = getString(R.string.notification_channel_background);
        String NOTIFICATION_CHANNEL_UPDATE = getString(R.string.notification_channel_monitoring_update);

        notificationBuilder = new NotificationCompat.Builder(this, !vibrate ? NOTIFICATION_CHANNEL_ONGOING : NOTIFICATION_CHANNEL_UPDATE);
        notificationBuilder.setSmallIcon(icon);
        notificationBuilder.setContentIntent(createActionIntent(4));
        notificationBuilder.setDeleteIntent(createActionIntent(3));
        notificationBuilder.addAction(R.drawable.ic_service_cancel,
                getString(R.string.commuter_status_route_service_cancel), createActionIntent(3));
        notificationBuilder.addAction(R.drawable.ic_service_refresh,
                getString(R.string.commuter_status_route_service_refresh), createActionIntent(6));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setTicker(title);

        NotificationCompat.BigTextStyle messageTextStyle = new NotificationCompat.BigTextStyle();
        messageTextStyle.setBigContentTitle(title);
        messageTextStyle.bigText(message);
        notificationBuilder.setStyle(messageTextStyle);
        notificationBuilder.setOngoing(true);
        if (vibrate)
            AppUtils.setNotificationSound(this, notificationBuilder);
        else
            AppUtils.setSilent(this, notificationBuilder);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Updates currentStation and hasDeparted from the train first, because every
     * createActionIntent call below copies those fields into its extras. forceUpdate picks the
     * update channel over the background one.
     */
    public final void updateNotification(Train item, boolean forceUpdate, long[] pattern) {
        currentStation = item.atStation;
        hasDeparted = item.hasDeparted;

        String NOTIFICATION_CHANNEL_ONGOING = getString(R.string.notification_channel_background);
        String NOTIFICATION_CHANNEL_UPDATE = getString(R.string.notification_channel_monitoring_update);

        notificationBuilder = new NotificationCompat.Builder(this, forceUpdate ? NOTIFICATION_CHANNEL_UPDATE : NOTIFICATION_CHANNEL_ONGOING);
        notificationBuilder.setSmallIcon(R.drawable.ic_service_ready);
        if (hasDeparted)
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_list_status_depart));
        else
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_list_status_arrive));
        notificationBuilder.setDeleteIntent(createActionIntent(3));
        // A vibration pattern is applied only when the preference allows it and one is passed.
        if (alarmVibrate && pattern != null)
            notificationBuilder.setVibrate(pattern);

        String subject = "";
        if (hasDeparted)
            subject = String.format(getString(R.string.commuter_status_title_departure), item.getDisplayName());
        else
            subject = String.format(getString(R.string.commuter_status_title_arrival), item.getDisplayName());
        notificationBuilder.setContentTitle(subject);
        // Arrival at the marked station: the notification turns dismissible and offers "stop"
        // (flag 2), and tapping it opens details with flag 5.
        if (currentStation.equals(markedStation)) {
            String message = "";
            if (hasDeparted)
                message = String.format(getString(R.string.commuter_status_route_service_leave_target), item.trainCode, targetStation.code);
            else
                message = String.format(getString(R.string.commuter_status_route_service_enter_target), item.trainCode, targetStation.code);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(subject);
            inboxStyle.addLine(message);
            inboxStyle.setSummaryText(String.format(getString(R.string.commuter_status_route_service_platform_number), item.lane));
            notificationBuilder.setStyle(inboxStyle);

            if (useAlarmSound)
                AppUtils.setAlarmSound(this, notificationBuilder);

            notificationBuilder.setContentText(message);
            notificationBuilder.setTicker(message);
            notificationBuilder.setContentInfo(getString(R.string.commuter_status_route_service_distance_arrived));
            notificationBuilder.addAction(R.drawable.ic_service_done, getString(R.string.commuter_status_route_service_stop),
                    createActionIntent(2));

            // The skip button appears only when watching a route rather than one train code.
            // skipTrain must be set before createActionIntent(7), which appends it to the skip
            // list it sends.
            if (trainCode == null) {
                this.skipTrain = item.trainCode;
                notificationBuilder.addAction(R.drawable.ic_service_skip,
                        getString(R.string.commuter_status_route_service_skip), createActionIntent(7));
            }
            notificationBuilder.setContentIntent(createActionIntent(5));
            // Not ongoing, so the user can swipe it away; that fires the flag 3 delete intent.
            notificationBuilder.setOngoing(false);
        } else {
            // Otherwise the train is still on its way: item.priority fills the distance text, and
            // the notification stays ongoing with cancel and refresh actions.
            String status = String.format(getString(R.string.commuter_status_route_service_distance), item.priority);
            notificationBuilder.setContentInfo(status);

            String message = "";
            if (trainCode == null)
                message = String.format(getString(R.string.commuter_status_route_service_ready), targetStation.code);
            else
                message = String.format(getString(R.string.commuter_status_route_service_follow_ready), trainCode, targetStation.code);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(subject);
            inboxStyle.addLine(message);
            // Schedule lines appear only if the train has an arrival schedule. When item.passed is
            // set, the predicted time and the delay minutes are added; otherwise the summary reads
            // "on time".
            if (item.hasArrivalSchedule()) {
                String schedule = String.format(getString(R.string.commuter_status_route_service_scheduled), item.getScheduledTime());
                inboxStyle.addLine(schedule);
                if (item.passed) {
                    schedule = String.format(getString(R.string.commuter_status_route_service_predicted), item.getDisplayTime());
                    inboxStyle.addLine(schedule);

                    String delay = String.format(getString(R.string.commuter_status_route_service_late), item.delayMinutes);
                    inboxStyle.setSummaryText(delay);
                } else {
                    schedule = getString(R.string.commuter_status_route_service_on_time);
                    inboxStyle.setSummaryText(schedule);
                }
                // A platform line is shown only for a nonzero lane that the train reports as
                // known.
                if (item.lane != 0 && item.hasLane) {
                    String platform = String.format(getString(R.string.commuter_status_route_service_platform), item.lane);
                    inboxStyle.addLine(platform);
                }
            }
            if (useNotificationSound)
                AppUtils.setNotificationSound(this, notificationBuilder);
            notificationBuilder.setStyle(inboxStyle);
            notificationBuilder.setContentText(message);
            notificationBuilder.setTicker(subject);
            notificationBuilder.addAction(R.drawable.ic_service_cancel,
                    getString(R.string.commuter_status_route_service_cancel), createActionIntent(3));
            notificationBuilder.addAction(R.drawable.ic_service_refresh,
                    getString(R.string.commuter_status_route_service_refresh), createActionIntent(6));
            notificationBuilder.setContentIntent(createActionIntent(4));
            notificationBuilder.setOngoing(true);
        }
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Packs every route field into a start intent for this service, so whatever the PendingIntent
     * triggers restarts onStartCommand with the same state plus the given flag. The action string
     * is set only for flags 1 to 7.
     */
    public final PendingIntent createActionIntent(int flag) {
        Intent intent = new Intent(this, StatusService.class);
        intent.putExtra("departure", departureStation);
        intent.putExtra("arrival", arrivalStation);
        intent.putExtra("current", currentStation);
        intent.putExtra("marked", markedStation);
        intent.putExtra("train_code", trainCode);
        intent.putExtra("has_depart", hasDeparted);
        intent.putExtra("destination_filter", destinationFilter);
        intent.putExtra("flag", flag);
        switch (flag) {
            case 1:
                intent.setAction(ACTION_REFRESH);
                break;
            case 2:
                intent.setAction(ACTION_STOP);
                break;
            case 3:
                intent.setAction(ACTION_CANCEL);
                break;
            case 4:
                intent.setAction("OpenDetailsActivityContinue");
                break;
            case 5:
                intent.setAction("OpenDetailsActivityDone");
                break;
            case 6:
                intent.setAction(ACTION_FORCE_REFRESH);
                break;
            case 7:
                // Sends a copy with skipTrain appended, so this.skipList changes only when the
                // skip intent comes back; with skipList [A] and skipTrain B the extra is [A, B].
                ArrayList<String> skipList = new ArrayList<>(this.skipList);
                skipList.add(skipTrain);
                intent.putExtra("skip", skipList);
                intent.setAction(ACTION_SKIP_TRAIN);
                break;
        }
        // The flag doubles as the request code, so each action gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT updates an earlier one with the same code, so the extras always
        // carry the fields as they are at this call and an earlier holder of it still works.
        return PendingIntent.getService(this, flag, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Picks the screen to open from a notification: train details when a single train is followed,
     * otherwise the tracker on MainActivity.
     */
    public final Intent createActivityIntent(int flag) {
        if (trainCode != null) {
            Intent activityIntent = new Intent(this, TrainDetailsActivity.class);
            activityIntent.putExtra("departure", departureStation);
            activityIntent.putExtra("current", currentStation);
            activityIntent.putExtra("train_code", trainCode);
            activityIntent.putExtra("has_depart", hasDeparted);
            activityIntent.putExtra("service", true);
            // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance instead of stacking a new one.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Only the "continue" path (flag 4) passes the marked station on to the details
            // screen.
            if (flag == 4) {
                activityIntent.putExtra("marked", markedStation);
            }

            return activityIntent;
        } else {
            // Builds one tracker route from the departure station to each destination in the
            // filter; with an empty filter only the station is set.
            TrackerActivity.TrackerBuilder trackerBuilder = new TrackerActivity.TrackerBuilder();
            trackerBuilder.setStation(departureStation);
            for (String destination : destinationFilter)
                trackerBuilder.addRoute(departureStation, destination);
            Intent activityIntent = trackerBuilder.buildIntent(this, MainActivity.class);
            activityIntent.putExtra("service", true);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Both flag 4 and flag 5 put action_flag 1 on the tracker intent.
            if (flag == 4) {
                activityIntent.putExtra("action_flag", 1);
            } else if (flag == 5) {
                activityIntent.putExtra("action_flag", 1);
            }

            return activityIntent;
        }
    }
}
