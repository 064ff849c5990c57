// Stand-in for Google Maps' Polyline (play-services-maps): no renderer draws it, so removing it only marks it gone.
package com.google.android.gms.maps.model;

public final class Polyline {
    private boolean removed;

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
