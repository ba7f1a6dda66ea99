// Stand-in for Google Maps Android API (play-services-maps): model.Circle, kept as values.
package com.google.android.gms.maps.model;

/**
 * Unlike the Maps SDK's Circle, which draws on the map, this stub only stores the values, and
 * nothing here reads them back.
 */
public final class Circle {
    private LatLng center;
    private double radius;
    private int strokeColor;
    private int fillColor;
    private boolean visible;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        center = options.getCenter();
        radius = options.getRadius();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        visible = options.isVisible();
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
