// Stand-in for Google Maps' Marker (play-services-maps): a marker that its GoogleMap keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private LatLng position;
    private BitmapDescriptor icon;
    private final String snippet;
    private boolean visible;
    private final Consumer<Marker> onRemove;

    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        position = options.position;
        icon = options.icon;
        snippet = options.snippet;
        visible = options.visible;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Only drops the marker from the list its GoogleMap keeps; the Maps SDK also takes it off the
     * drawn map.
     */
    public void remove() {
        onRemove.accept(this);
    }
}
