/*
 * Wraps a Google Play services location client for one activity. The constructor checks whether
 * Play services are usable and either builds the client or shows a dialog saying why not. Callers
 * start tracking with startTracking or startPassiveTracking. If the client is not yet connected,
 * the start is remembered in pendingStart and carried out from onConnected through
 * requestLocationUpdates. Fixes reach the nested LocationListener, and the flags connected,
 * connecting, pendingStart and singleUpdate are shared state that the callbacks and the start,
 * stop and disconnect methods read and reset. The location preference is re-read on each start or
 * query, and turning it off disconnects the client.
 */
package app.billing;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.meldavio.infokrl.R;

import app.alert.SnackbarBuilder;
import app.alert.SnackbarCallback;

import java.lang.ref.WeakReference;

/**
 * The same instance is the fix listener, the connection listener and the failure listener, so it
 * is the one object registered with and removed from the client.
 */
public class LocationProvider implements com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code passed to requestPermissions from the rationale snackbar; the permission result
     * reaches the activity tagged with this value.
     */
    public static final int REQUEST_PERMISSIONS = 100;

    /**
     * Held weakly so the provider does not keep the activity alive; once cleared,
     * requestLocationUpdates returns early and showPermissionRationale throws.
     */
    public WeakReference<Activity> activityRef;

    /**
     * When false, a denied permission makes requestLocationUpdates return silently instead of
     * calling onPermissionDenied.
     */
    public final boolean notifyWhenDenied;

    /**
     * Cached copy of the location preference, refreshed by connect and isEnabled before each use.
     */
    public boolean locationEnabled;
    /**
     * GPS preference, re-read in requestLocationUpdates to choose high accuracy or balanced power.
     */
    public boolean useGps;

    /**
     * Set true by startTracking and getLocation and false by startPassiveTracking; it limits the
     * request to one update and makes onLocationChanged remove updates.
     */
    public boolean singleUpdate = false;
    public boolean playServicesAvailable = false;
    /**
     * connected is set by onConnected and cleared by suspension or disconnect. connecting is set
     * by connect and cleared by each connection callback, so together they stop connect from
     * starting a second attempt.
     */
    public boolean connected = false;
    public boolean connecting = false;
    /**
     * Records a start requested before the client connected; onConnected runs it, and
     * removeUpdates cancels it.
     */
    public boolean pendingStart = false;


    /**
     * May be null; every call on it in this class is guarded.
     */
    public LocationListener locationListener;

    public PreferenceHelper prefs;
    public GoogleApiClient apiClient;

    /**
     * Play services availability is decided here once for the provider's whole life; no later
     * method repeats the check.
     */
    public LocationProvider(Activity activity, boolean notifyWhenDenied, PreferenceHelper prefs) {
        this.notifyWhenDenied = notifyWhenDenied;
        activityRef = new WeakReference<>(activity);
        this.prefs = prefs;
        this.locationEnabled = prefs.isUsingLocation();
        this.useGps = prefs.preferences.getBoolean(PreferenceHelper.PK_USE_GPS, true);
        this.pendingStart = false;
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // Check if Google Play services are available
        int gmsCode = availability.isGooglePlayServicesAvailable(activity);
        // SUCCESS is the only code treated as available; for any other code apiClient stays
        // null, and every method that touches it first checks playServicesAvailable.
        playServicesAvailable = (gmsCode == ConnectionResult.SUCCESS);
        if (playServicesAvailable) {
            // The same instance is registered as connection and failure listener; connect() and
            // disconnect() later check registration before adding or removing it again.
            apiClient = new GoogleApiClient.Builder(activity.getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        } else {
            boolean isUserRecoverable = availability.isUserResolvableError(gmsCode);
            // Starts from the library's text for the code; only the listed codes get a localized
            // message, so RESOLUTION_REQUIRED and unknown codes keep the default.
            String message = availability.getErrorString(gmsCode);
            switch (gmsCode) {
                case ConnectionResult.SERVICE_MISSING:
                    message = activity.getString(R.string.gms_error_service_missing);
                    break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    message = activity.getString(R.string.gms_error_service_version_update_required);
                    break;
                case ConnectionResult.SERVICE_DISABLED:
                    message = activity.getString(R.string.gms_error_service_disabled);
                    break;
                case ConnectionResult.SIGN_IN_REQUIRED:
                    message = activity.getString(R.string.gms_error_sign_in_required);
                    break;
                case ConnectionResult.INVALID_ACCOUNT:
                    message = activity.getString(R.string.gms_error_invalid_account);
                    break;
                case ConnectionResult.NETWORK_ERROR:
                    message = activity.getString(R.string.gms_error_network_error);
                    break;
                case ConnectionResult.INTERNAL_ERROR:
                    message = activity.getString(R.string.gms_error_internal_error);
                    break;
                case ConnectionResult.SERVICE_INVALID:
                    message = activity.getString(R.string.gms_error_service_invalid);
                    break;
                case ConnectionResult.DEVELOPER_ERROR:
                    message = activity.getString(R.string.gms_error_developer_error);
                    break;
                case ConnectionResult.LICENSE_CHECK_FAILED:
                    message = activity.getString(R.string.gms_error_license_check_failed);
                    break;
                default:
                    break;
            }
            // The dialog is cancelable and its OK button has no listener, so it only informs, and
            // the provider stays without a client.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(message);
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Forwards the fix to the listener first. When singleUpdate is set, it then removes the
     * updates as removeUpdates does, so a one-shot start stops after its first fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        }
        if (singleUpdate) {
            try {
                // An IllegalStateException from the removal is ignored, so a fix that arrives
                // after the client stopped being usable does not throw out of this callback.
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only connecting is reset, so a later connect call can try again; pendingStart stays set
        // and runs if a later attempt succeeds.
        connecting = false;
    }

    /**
     * A start that came in before the connection existed is carried out here, using the
     * singleUpdate value set by the last start call.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        connecting = false;
        connected = true;
        if (pendingStart) {
            requestLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Both flags drop so that connect can reconnect; pendingStart is left as it was.
        connecting = false;
        connected = false;
    }

    /**
     * Re-reads the preference and starts a connection only when location is enabled, the client
     * exists and it is neither connected nor connecting, so repeated calls while connecting are
     * ignored. Listeners are registered again here because disconnect unregisters them.
     */
    public void connect() {
        locationEnabled = prefs.isUsingLocation();
        if (locationEnabled && playServicesAvailable && !connected && !connecting) {
            connecting = true;
            if (!apiClient.isConnectionCallbacksRegistered(this)) {
                apiClient.registerConnectionCallbacks(this);
            }
            if (!apiClient.isConnectionFailedListenerRegistered(this)) {
                apiClient.registerConnectionFailedListener(this);
            }
            apiClient.connect();
        }
    }

    /**
     * After this, requestLocationUpdates stops after onLocationRequested, and
     * showPermissionRationale throws.
     */
    public void releaseActivity() {
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    public void disconnect() {
        if (playServicesAvailable) {
            connecting = false;
            connected = false;
            // Runs while the client may still be connected, so active updates are removed first;
            // it also cancels any pending start and tells the listener that location is
            // unavailable.
            removeUpdates();
            if (apiClient.isConnectionCallbacksRegistered(this)) {
                apiClient.unregisterConnectionCallbacks(this);
            }
            if (apiClient.isConnectionFailedListenerRegistered(this)) {
                apiClient.unregisterConnectionFailedListener(this);
            }
            apiClient.disconnect();
        }
    }

    /**
     * Returns the last known location only while connected. If Play services are present but not
     * yet connected, it returns null without telling the listener. It also sets singleUpdate,
     * so the next onLocationChanged call removes updates.
     */
    public Location getLocation() {
        if (isEnabled()) {
            singleUpdate = true;
            if (playServicesAvailable) {
                if (connected) {
                    if (locationListener != null) {
                        // The listener sees onLocationRequested before the outcome, then either
                        // onLocationChanged with the cached fix or onLocationUnavailable when the
                        // client has none.
                        locationListener.onLocationRequested();
                    }
                    Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                    if (location != null) {
                        if (locationListener != null) {
                            locationListener.onLocationChanged(location);
                        }
                        return location;
                    }
                    if (locationListener != null) {
                        locationListener.onLocationUnavailable();
                    }
                }
            } else {
                if (locationListener != null) {
                    locationListener.onLocationUnavailable();
                }
            }
        }
        // Null covers a disabled preference, a client not yet connected, no cached fix and no Play
        // services alike, so the return value alone cannot tell these cases apart.
        return null;
    }

    /**
     * When the preference was turned off while a connection is open or opening, this disconnects,
     * so any start or getLocation call stops tracking once the user disables location.
     */
    public boolean isEnabled() {
        locationEnabled = prefs.isUsingLocation();
        if (!locationEnabled && (connecting || connected)) {
            disconnect();
        }
        return locationEnabled;
    }

    /**
     * Clears active and pending updates rather than starting them; tracking has to be started
     * again afterwards.
     */
    public void resume() {
        if (playServicesAvailable) {
            removeUpdates();
        }
    }

    /**
     * Dereferences apiClient without a check, so it needs a built client; disconnect and resume
     * call it only when playServicesAvailable is true.
     */
    public final void removeUpdates() {
        pendingStart = false;
        if (locationListener != null) {
            // The listener hears onLocationUnavailable on every call, even when no updates were
            // active.
            locationListener.onLocationUnavailable();
        }
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    /**
     * Differs from startPassiveTracking only in singleUpdate. Here it is true, giving a single
     * update that onLocationChanged then removes. Without Play services it does nothing.
     */
    public void startTracking() {
        if (isEnabled()) {
            singleUpdate = true;
            if (playServicesAvailable) {
                if (!connected) {
                    // If connect declines, for example because a connection is already in
                    // progress, this flag still makes the later onConnected perform the request.
                    pendingStart = true;
                    connect();
                } else {
                    requestLocationUpdates();
                }
            }
        }
    }

    /**
     * Updates keep running until removeUpdates or disconnect, because onLocationChanged removes
     * them only when singleUpdate is set.
     */
    public void startPassiveTracking() {
        if (isEnabled()) {
            singleUpdate = false;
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

    /**
     * Throws IllegalStateException if the weak reference or its activity is gone. Otherwise it
     * shows a snackbar whose action requests both location permissions with REQUEST_PERMISSIONS.
     */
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
        SnackbarCallback snackbarCallback = new SnackbarCallback(builder, null, callback);
        // register the callback on the snackbar's callback list
        builder.snackbar.addCallback(snackbarCallback);
        builder.show();
    }

    /**
     * Reached from onConnected and from the start methods once connected. It announces the
     * request, checks the activity and permissions, delivers any cached fix at once, then asks for
     * fresh updates.
     */
    public final void requestLocationUpdates() {
        if (locationListener != null) {
            locationListener.onLocationRequested();
        }
        Activity activity = activityRef.get();
        if (activity == null) return;
        // Stops only when both coarse and fine are denied. For example, coarse granted with fine
        // denied still continues to the request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!notifyWhenDenied) return;
            if (locationListener != null) {
                locationListener.onPermissionDenied();
            }
            return;
        }
        // The cached fix goes straight to the listener, not through this class's
        // onLocationChanged, so with singleUpdate it does not trigger removal before the real
        // update arrives.
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        if (location != null) {
            if (locationListener != null) {
                locationListener.onLocationChanged(location);
            }
        }
        LocationRequest locationRequest = new LocationRequest();
        if (singleUpdate) {
            // a single update only
            locationRequest.setNumUpdates(1);
        }
        // Re-read here so a GPS setting changed after construction applies to the next request.
        useGps = prefs.preferences.getBoolean(PreferenceHelper.PK_USE_GPS, true);
        if (useGps) {
            // intervals of 10 s and 30 s
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10 * 1000L);
            locationRequest.setFastestInterval(30 * 1000L);
        } else {
            // intervals of 60 s and 120 s
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationRequest.setInterval(60 * 1000L);
            locationRequest.setFastestInterval(120 * 1000L);
        }
        // Must be called on a thread with a Looper, such as the main thread.
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    /**
     * Adds three status events to the Play services fix callback, so one listener object receives
     * both fixes and the unavailable, requested and denied signals.
     */
    public interface LocationListener extends com.google.android.gms.location.LocationListener {
        void onLocationUnavailable();

        void onLocationRequested();

        void onPermissionDenied();
    }
}
