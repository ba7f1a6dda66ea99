// Stand-in for Google Maps Android API (play-services-maps): model.BitmapDescriptor, kept as the value
// it was made from (a default marker hue or a drawable resource).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;
    private final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }
}
