package app.billing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationRequest;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.meldavio.infokrl.R;

import app.alert.SnackbarBuilder;
import app.alert.SnackbarCallback;

import e.c.b.b.h.i.a0;
import e.c.b.b.h.i.c0;
import e.c.b.b.h.i.d0;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Holds the activity only weakly so this provider does not keep it alive; once it is cleared,
 * requestLocationUpdates returns early and showPermissionRationale throws.
 */
public class LocationProvider implements e.c.b.b.i.a, e.c.b.b.e.l.d_2.b, e.c.b.b.e.l.d_2.c_2 {

    public static final int REQUEST_PERMISSIONS = 100;

    public WeakReference<Activity> activityRef;

    public final boolean notifyWhenDenied;

    public boolean locationEnabled;
    public boolean useGps;

    public boolean updatesRequested = false;
    public boolean playServicesAvailable = false;
    public boolean connected = false;
    public boolean connecting = false;
    public boolean pendingStart = false;


    public LocationListener listener;

    public PreferenceHelper prefs;
    public e.c.b.b.e.l.d_2 apiClient;

    /**
     * Reads both preferences once here; locationEnabled and useGps are read again later, so later
     * preference changes still take effect.
     */
    public LocationProvider(Activity activity, boolean notifyWhenDenied, PreferenceHelper prefs) {
        this.notifyWhenDenied = notifyWhenDenied;
        activityRef = new WeakReference<>(activity);
        this.prefs = prefs;
        this.locationEnabled = prefs.isUsingLocation();
        this.useGps = prefs.preferences.getBoolean(PreferenceHelper.PK_USE_GPS, true);
        this.pendingStart = false;
        Object availabilityObject = e.c.b.b.e.e_2.c;
        // Check if Google Play services are available
        int gmsCode = e.c.b.b.e.e_2.d.d(activity, e.c.b.b.e.f_2.a_4);
        // A code of 0 is the only value treated as available; for any other code apiClient stays
        // null, and every method that touches it first checks playServicesAvailable.
        playServicesAvailable = (gmsCode == 0);
        if (playServicesAvailable) {
            e.c.b.b.e.l.d_2.a mBuilder = new e.c.b.b.e.l.d_2.a(activity.getApplicationContext());
            e.c.b.b.e.l.a locationApi = e.c.b.b.i.b.c;
            e.c.b.b.c.a.r(locationApi, "Api must not be null");
            mBuilder.g.put(locationApi, null);
            e.c.b.b.e.l.a.e_2 clientBuilder = locationApi.a_4;
            e.c.b.b.c.a.r(clientBuilder, "Base client builder must not be null");
            List scopes = clientBuilder.a(null);
            mBuilder.b.addAll(scopes);
            mBuilder.a_4.addAll(scopes);
            // The same instance goes into both the n and o lists; connect() and disconnect() later
            // check registration with m and n before adding or removing it again.
            e.c.b.b.c.a.r(this, "Listener must not be null");
            mBuilder.n.add(this);
            e.c.b.b.c.a.r(this, "Listener must not be null");
            mBuilder.o.add(this);
            apiClient = mBuilder.a();
        } else {
            boolean isUserRecoverable = e.c.b.b.e.i_2.a_4;
            // Starts from the library's text for the code; only the listed codes get a localized
            // message, so 6 and unknown codes keep the default.
            String message = e.c.b.b.e.b.y(gmsCode);
            switch (gmsCode) {
                case 1:
                    message = activity.getString(R.string.gms_error_service_missing);
                    break;
                case 2:
                    message = activity.getString(R.string.gms_error_service_version_update_required);
                    break;
                case 3:
                    message = activity.getString(R.string.gms_error_service_disabled);
                    break;
                case 4:
                    message = activity.getString(R.string.gms_error_sign_in_required);
                    break;
                case 5:
                    message = activity.getString(R.string.gms_error_invalid_account);
                    break;
                case 7:
                    message = activity.getString(R.string.gms_error_network_error);
                    break;
                case 8:
                    message = activity.getString(R.string.gms_error_internal_error);
                    break;
                case 9:
                    message = activity.getString(R.string.gms_error_service_invalid);
                    break;
                case 10:
                    message = activity.getString(R.string.gms_error_developer_error);
                    break;
                case 11:
                    message = activity.getString(R.string.gms_error_license_check_failed);
                    break;
                default:
                    break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Forwards the fix to the listener first. When updatesRequested is set, it then sends the same
     * d0 request that removeUpdates sends, so a one-shot start stops after its first fix.
     */
    @Override
    public void G(Location location) {
        if (listener != null) {
            listener.G(location);
        }
        if (updatesRequested) {
            try {
                a0 locationApi = e.c.b.b.i.b.d;
                e.c.b.b.e.l.d_2 client = apiClient;
                Objects.requireNonNull(locationApi);
                // An IllegalStateException here is ignored; the listener has already received the
                // location.
                client.h(new d0(client, this));
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void q0(e.c.b.b.e.b connectionResult) {
    }

    /**
     * A start that came in before the connection existed is carried out here, using the
     * updatesRequested value set by the last start call.
     */
    @Override
    public void F0(Bundle connectionHint) {
        connecting = false;
        connected = true;
        if (pendingStart) {
            requestLocationUpdates();
        }
    }

    /**
     * Clearing both flags lets the next connect() try again.
     */
    @Override
    public void Y(int cause) {
        connecting = false;
        connected = false;
    }

    /**
     * Rereads the preference each time. The connecting flag stops a second connect while the first
     * is still in flight.
     */
    public void connect() {
        locationEnabled = prefs.isUsingLocation();
        if (locationEnabled && playServicesAvailable && !connected && !connecting) {
            connecting = true;
            if (!apiClient.m(this)) {
                apiClient.q(this);
            }
            if (!apiClient.n(this)) {
                apiClient.r(this);
            }
            apiClient.d();
        }
    }

    public void releaseActivity() {
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    public void disconnect() {
        if (playServicesAvailable) {
            connecting = false;
            connected = false;
            // Runs before the client is taken down; it also tells the listener that location is
            // unavailable.
            removeUpdates();
            if (apiClient.m(this)) {
                apiClient.s(this);
            }
            if (apiClient.n(this)) {
                apiClient.t(this);
            }
            apiClient.e();
        }
    }

    /**
     * Returns the last known location only while connected. If Play services are present but not
     * yet connected, it returns null without telling the listener. It also sets updatesRequested,
     * so the next G call removes updates.
     */
    public Location getLocation() {
        if (isEnabled()) {
            updatesRequested = true;
            if (playServicesAvailable) {
                if (connected) {
                    if (listener != null) {
                        listener.onLocationRequested();
                    }
                    Location location = e.c.b.b.i.b.d.a(apiClient);
                    if (location != null) {
                        if (listener != null) {
                            listener.G(location);
                        }
                        return location;
                    }
                    if (listener != null) {
                        listener.onLocationUnavailable();
                    }
                }
            } else {
                if (listener != null) {
                    listener.onLocationUnavailable();
                }
            }
        }
        return null;
    }

    /**
     * Has a side effect: if the user has turned location off, an open or opening connection is
     * closed.
     */
    public boolean isEnabled() {
        locationEnabled = prefs.isUsingLocation();
        if (!locationEnabled && (connecting || connected)) {
            disconnect();
        }
        return locationEnabled;
    }

    public void resume() {
        if (playServicesAvailable) {
            removeUpdates();
        }
    }

    public final void removeUpdates() {
        pendingStart = false;
        if (listener != null) {
            listener.onLocationUnavailable();
        }
        if (apiClient.l()) {
            a0 locationApi = e.c.b.b.i.b.d;
            e.c.b.b.e.l.d_2 client = apiClient;
            Objects.requireNonNull(locationApi);
            client.h(new d0(client, this));
        }
    }

    /**
     * Differs from startPassiveTracking only in updatesRequested. Here it is true, giving a single
     * update that G then removes. Without Play services it does nothing.
     */
    public void startTracking() {
        if (isEnabled()) {
            updatesRequested = true;
            if (playServicesAvailable) {
                if (!connected) {
                    pendingStart = true;
                    connect();
                } else {
                    requestLocationUpdates();
                }
            }
        }
    }

    public void startPassiveTracking() {
        if (isEnabled()) {
            updatesRequested = false;
            if (playServicesAvailable) {
                if (!connected) {
                    pendingStart = true;
                    connect();
                } else {
                    requestLocationUpdates();
                }
            }
        }
    }

    public void showPermissionRationale(View view, SnackbarBuilder.ActionCallback callback) {
        if (activityRef == null) {
            throw new IllegalStateException("contextReference reference is null");
        }
        if (activityRef.get() == null) {
            throw new IllegalStateException("contextReference in contextReference reference is null");
        }
        final Activity activity = activityRef.get();
        SnackbarBuilder builder = new SnackbarBuilder(view);
        builder.make(activity.getString(R.string.permission_rationale_location), 1);
        builder.setAction(activity.getString(R.string.permission_rationale_allow), new SnackbarBuilder.ActionCallback() {
            @Override
            public void onAction() {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSIONS);
            }
        });
        BaseTransientBottomBar snackbar = builder.snackbar;
        SnackbarCallback snackbarCallback = new SnackbarCallback(builder, null, callback);
        // register the callback on the snackbar's callback list
        if (snackbar.l == null) {
            snackbar.l = new ArrayList<>();
        }
        snackbar.l.add(snackbarCallback);
        builder.show();
    }

    /**
     * onLocationRequested fires before the permission check, even when the method then returns
     * early.
     */
    public final void requestLocationUpdates() {
        if (listener != null) {
            listener.onLocationRequested();
        }
        Activity activity = activityRef.get();
        if (activity == null) return;
        // Treated as denied only when both coarse and fine are missing. Without notifyWhenDenied,
        // it returns silently.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!notifyWhenDenied) return;
            if (listener != null) {
                listener.onPermissionDenied();
            }
            return;
        }
        // Delivers the last known fix right away, before the new request is sent.
        Location location = e.c.b.b.i.b.d.a(apiClient);
        if (location != null) {
            if (listener != null) {
                listener.G(location);
            }
        }
        LocationRequest locationRequest = new LocationRequest();
        if (updatesRequested) {
            // a single update only
            locationRequest.h = 1;
        }
        useGps = prefs.preferences.getBoolean(PreferenceHelper.PK_USE_GPS, true);
        if (useGps) {
            // intervals of 10 s and 30 s
            locationRequest.w(100);
            LocationRequest.x(10 * 1000L);
            locationRequest.d = 10 * 1000L;
            if (!locationRequest.f) {
                locationRequest.e_4 = (long) (10 * 1000L / 6.0);
            }
            LocationRequest.x(30 * 1000L);
            locationRequest.f = true;
            locationRequest.e_4 = 30 * 1000L;
        } else {
            // intervals of 60 s and 120 s
            locationRequest.w(102);
            LocationRequest.x(60 * 1000L);
            locationRequest.d = 60 * 1000L;
            if (!locationRequest.f) {
                locationRequest.e_4 = (long) (60 * 1000L / 6.0);
            }
            LocationRequest.x(120 * 1000L);
            locationRequest.f = true;
            locationRequest.e_4 = 120 * 1000L;
        }
        e.c.b.b.e.l.d_2 client = apiClient;
        // Must be called on a thread with a Looper, such as the main thread, or this check fails.
        e.c.b.b.c.a.r(Looper.myLooper(), "Calling thread must be a prepared Looper thread.");
        client.h(new c0(client, locationRequest, this));
    }

    public interface LocationListener extends e.c.b.b.i.a {
        void onLocationUnavailable();

        void onLocationRequested();

        void onPermissionDenied();
    }
}
