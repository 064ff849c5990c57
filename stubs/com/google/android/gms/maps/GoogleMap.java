// Stand-in for Google Maps' GoogleMap (play-services-maps): no renderer is here, so the map only keeps its markers,
// camera and the listeners that a renderer calls when the user taps a marker or the map.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class GoogleMap {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final Supplier<View> view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private OnMarkerClickListener onMarkerClick;
    private OnMapClickListener onMapClick;

    GoogleMap(Supplier<View> view) {
        this.view = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClick = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClick = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers::remove);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        View v = view.get();
        camera = update.move.apply(camera, v == null ? 0 : v.getWidth(), v == null ? 0 : v.getHeight());
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /** Applies a style given as a JSON array of styling rules; false when it is not one. */
    public boolean setMapStyle(MapStyleOptions options) {
        try {
            new JSONArray(options.getJson());
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public Projection getProjection() {
        View v = view.get();
        return new Projection(camera, v == null ? 0 : v.getWidth(), v == null ? 0 : v.getHeight());
    }
}
