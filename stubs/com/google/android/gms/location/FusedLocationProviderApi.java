// Stand-in for Google Play services location (play-services-location): FusedLocationProviderApi,
// with the implementation LocationServices.FusedLocationApi hands out. It hands on to the device's
// android.location.LocationManager (which Robolectric lets a run set): last known fix of the
// GPS/network providers, updates from GPS for high accuracy and from network otherwise.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.WeakHashMap;

public interface FusedLocationProviderApi {
    Location getLastLocation(GoogleApiClient client);

    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);

    /** The stand-in implementation behind LocationServices.FusedLocationApi. */
    @SuppressLint("MissingPermission")
    final class PlatformLocation implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> active = new WeakHashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // Answers with the newer of the GPS and network last known fixes, skipping providers
            // that throw, or null when neither has one. The library answers from its own fused
            // provider instead.
            LocationManager manager = manager(client);
            Location best = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
                } catch (SecurityException | IllegalArgumentException ignored) {
                    // no permission for, or no such, provider
                }
            }
            return best;
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            LocationManager manager = manager(client);
            removeLocationUpdates(client, listener);
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            android.location.LocationListener platform = new android.location.LocationListener() {
                private int remaining = request.getNumUpdates();

                @Override
                public void onLocationChanged(Location location) {
                    if (remaining <= 0) return;
                    if (--remaining == 0) {
                        manager.removeUpdates(this);
                        active.remove(listener);
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }
            };
            try {
                Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
                // Only the fastest interval reaches the platform, as the minimum time between
                // fixes. The request's normal interval is ignored, and priority only picks between
                // GPS and network, unlike the library's fused provider.
                manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, platform, looper);
                active.put(listener, platform);
                return OptionalPendingResult.completed(Status.RESULT_SUCCESS);
            } catch (SecurityException | IllegalArgumentException e) {
                return OptionalPendingResult.completed(new Status(CommonStatusCodes.ERROR, e.getMessage()));
            }
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            LocationManager manager = manager(client);
            android.location.LocationListener platform = active.remove(listener);
            if (platform != null) manager.removeUpdates(platform);
            return OptionalPendingResult.completed(Status.RESULT_SUCCESS);
        }
    }
}
