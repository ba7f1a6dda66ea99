// Stand-in for Google Play services location (play-services-location): LocationServices.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi.PlatformLocation();

    private LocationServices() {
    }
}
