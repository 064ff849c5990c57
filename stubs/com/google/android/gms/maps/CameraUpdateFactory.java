// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the view less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((from, w, h) -> {
            double[] sw = Projection.world(bounds.southwest, 0);
            double[] ne = Projection.world(bounds.northeast, 0);
            double spanX = Math.max(Math.abs(ne[0] - sw[0]), 1e-9);
            double spanY = Math.max(Math.abs(sw[1] - ne[1]), 1e-9);
            // A view that has no size yet gives the minimum zoom here, where Google Maps throws
            // IllegalStateException.
            double zoom = Math.min(Math.log(Math.max(w - 2 * padding, 1) / spanX),
                    Math.log(Math.max(h - 2 * padding, 1) / spanY)) / Math.log(2);
            float z = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom));
            return new CameraPosition(bounds.getCenter(), z, from.tilt, from.bearing);
        });
    }
}
