/*
 * Sets up the process-wide state the rest of the app reads through static fields and the two
 * database fields. onCreate reads limits from resources, opens the schedule database, builds the
 * shared station directory on it, opens the route-search database and clears its rows from before
 * today, then creates the notification channels. loadSettings resets the ad fields to resource
 * defaults and then fetches JSON settings asynchronously. Its callback passes the parsed JSON to
 * applySettings, which overwrites those fields key by key. onTerminate closes both databases
 * opened in onCreate.
 */
package com.meldavio.infokrl;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import androidx.multidex.MultiDex;

import app.route.StationDirectory;
import app.transit.db.RouteSearchDatabase;
import app.transit.db.ScheduleDatabase;
import app.util.AppUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Top-level application object.
 */
public class App extends Application {
    /**
     * Ad settings shared statically; loadSettings resets them to resource values and applySettings
     * may overwrite them from the server.
     */
    public static boolean bannerEnabled = false;
    public static boolean interstitialEnabled = false;
    public static int interstitialInterval = 0;
    public static int retryCount = 0;
    /**
     * False while a load is pending; only applySettings sets it true, including for a payload that
     * is not a JSON object.
     */
    public static boolean settingsLoaded = false;

    /**
     * Both values are replaced from resources in onCreate.
     */
    public static boolean restrictBackground = true;
    public static int quickMonitorLimit = 5;

    /**
     * Created in onCreate and closed in onTerminate.
     */
    public ScheduleDatabase scheduleDatabase;
    public RouteSearchDatabase database;

    /**
     * Loads application settings from Internet.
     *
     * @param listener Optional callback notified when the request completes.
     */
    public void loadSettings(final Callback listener) {
        Resources resources = getResources();
        // Cleared first so readers cannot treat an earlier load as current while this request is
        // pending.
        settingsLoaded = false;
        // Resource values act as defaults that stay in force if the request or parsing fails.
        retryCount = resources.getInteger(R.integer.ads_retry_trial);
        bannerEnabled = resources.getBoolean(R.bool.ads_enable_banner);
        interstitialEnabled = resources.getBoolean(R.bool.ads_enable_interstitial);
        interstitialInterval = resources.getInteger(R.integer.ads_interstitial_interval);
        String adProvider = resources.getString(R.string.ads_provider_smaato);
        OkHttpClient client = AppUtils.createHttpClient(this);
        // The proxy address resource is used as a plain prefix with "settings" appended, so it
        // must end where a path segment can follow.
        Request request = new Request.Builder()
                .url(getString(R.string.api_address_proxy) + "settings")
                .method("GET", null)
                .build();

        // Hold a weak reference to application in case the app is closed before
        // this async callback is executed.
        final WeakReference<Application> appRef = new WeakReference<>(this);
        // OkHttp runs these callbacks on a background thread, so the static fields are written off
        // the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) {
                    try {
                        // On failure the listener gets a null response and must handle that.
                        listener.onResponse(call, null);
                    } catch (IOException ignored) {
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-success status skips parsing, but the listener is still notified and the
                // response closed.
                if (response.isSuccessful()) {
                    Application app = appRef.get();
                    // If the application has been collected, the response is closed and the
                    // listener is not called.
                    if (app == null) {
                        response.close();
                        return;
                    }

                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }

                    // Read or parse errors keep the resource defaults and leave settingsLoaded
                    // false; a non-numeric count also leaves it false, with the keys before it
                    // already applied.
                    try {
                        // body.string() reads the whole body, so the listener below receives a
                        // response whose body is already consumed.
                        JsonElement element = JsonParser.parseString(body.string());
                        ((App) app).applySettings(element);
                    } catch (IOException | JsonParseException | NumberFormatException ignored) {
                    }
                }

                if (listener != null) {
                    try {
                        listener.onResponse(call, response);
                    } catch (IOException ignored) {
                    }
                }
                // Closed after the listener returns, so the listener must finish with the response
                // synchronously.
                response.close();
            }
        });
    }

    public static StationDirectory stationDirectory;

    @Override
    public void onTerminate() {
        super.onTerminate();
        database.close();
        scheduleDatabase.close();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Read here so the static values follow the resources before any screen uses them.
        quickMonitorLimit = getResources().getInteger(R.integer.quick_monitor_limit);
        restrictBackground = getResources().getBoolean(R.bool.restrict_background_monitoring);
        scheduleDatabase = new ScheduleDatabase(this);
        // The directory is built on the scheduleDatabase, so the scheduleDatabase must exist first.
        stationDirectory = new StationDirectory(scheduleDatabase);
        database = new RouteSearchDatabase(this);
        // Opens, and creates if needed, the database so the cleanup below can run at startup.
        SQLiteDatabase db = database.getWritableDatabase();
        if (db.isOpen()) {
            // Remove records created before today.
            db.execSQL("delete from frequent_platform where created_at < ? ",
                    new String[]{database.getTodayDate()});
            db.execSQL("delete from average_delay where created_at < ? ",
                    new String[]{database.getTodayDate()});
        }

        AppUtils.createBackgroundNotificationChannel(this, null);
        AppUtils.createMonitoringUpdateChannel(this, null);
        AppUtils.createMonitoringAlarmChannel(this, null);
        AppUtils.createDiscussionNotificationChannel(this, null);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext because MultiDex needs the base context to load the
        // secondary dex files.
        MultiDex.install(this);
    }

    /**
     * Updates application settings.
     *
     * @param settings Settings.
     */
    public void applySettings(JsonElement settings) {
        // Arrays, primitives and JSON null mark the load done without changing any value.
        if (!(settings instanceof JsonObject)) {
            settingsLoaded = true;
            return;
        }

        JsonObject json = settings.getAsJsonObject();
        // Each key is applied only when it is present and primitive; a string primitive is read
        // with Boolean.parseBoolean, so "yes" or 1 both give false.
        if (json.has("BannerEnabled")
                && json.get("BannerEnabled") instanceof JsonPrimitive) {
            bannerEnabled = json.get("BannerEnabled").getAsBoolean();
        }

        if (json.has("InterstitialEnabled")
                && json.get("InterstitialEnabled") instanceof JsonPrimitive) {
            interstitialEnabled = json.get("InterstitialEnabled").getAsBoolean();
        }

        if (json.has("RetryCount")
                && json.get("RetryCount") instanceof JsonPrimitive) {
            // A numeric string primitive such as "3" also parses, giving 3.
            retryCount = json.get("RetryCount").getAsInt();
        }

        if (json.has("InterstitialInterval")
                && json.get("InterstitialInterval") instanceof JsonPrimitive) {
            interstitialInterval = json.get("InterstitialInterval").getAsInt();
        }

        if (json.has("InterstitialProvider")
                && json.get("InterstitialProvider") instanceof JsonPrimitive) {
            String adProvider = json.get("InterstitialProvider").getAsString();
        }

        // Reached only when no key threw, since an exception leaves this method before this line.
        settingsLoaded = true;
    }

    static {
        // Load the native library before it is used.
        try {
            // A load failure is swallowed, so the class still initializes and startup does not
            // depend on the library.
            System.loadLibrary("kcjNative");
        } catch (UnsatisfiedLinkError e) {
            // Ignore the exception and continue.
        }
    }
}
