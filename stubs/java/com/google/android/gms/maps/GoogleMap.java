// Stand-in for com.google.android.gms:play-services-maps (the renderer lives in Play services, absent here): only the members this app calls.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map shown by a MapView: keeps its markers, camera, map type and listeners. Camera moves take
 * effect at once; the camera-idle listener is then called from the main looper (one call per
 * burst of moves).
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** Return true to consume the click; false lets the map center on the marker and open its info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Supplies an info window: getInfoWindow for the whole window, else getInfoContents inside the default frame. */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Marker.Owner owner = new MarkerOwner();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean indoorEnabled = true;
    private boolean buildingsEnabled = true;
    private boolean myLocationEnabled;
    private boolean idlePending;
    private Marker infoWindowMarker;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private InfoWindowAdapter infoWindowAdapter;

    GoogleMap(MapView view) {
        this.view = view;
    }

    // ---- state ----

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- camera ----

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight(), density());
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera, viewWidth(), viewHeight(), density());
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        camera = new CameraPosition(next.target, zoom);
        view.onMapChanged();
        if (!idlePending) {
            idlePending = true;
            mainHandler.post(() -> {
                idlePending = false;
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            });
        }
    }

    /** Same end state as moveCamera (no intermediate frames). */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    // ---- markers ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, owner);
        markers.add(marker);
        view.onMapChanged();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        hideInfoWindow();
        markers.clear();
        view.onMapChanged();
    }

    /** The markers now on the map, in drawing order. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /**
     * Simulates a tap on a marker: the marker click listener runs; unless it consumes the click,
     * the camera centers on the marker and its info window opens. Returns true if consumed.
     */
    public boolean performMarkerClick(Marker marker) {
        if (!markers.contains(marker)) return false;
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return true;
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
        return false;
    }

    /** Simulates a tap on a marker's open info window; returns false if that window is not open. */
    public boolean performInfoWindowClick(Marker marker) {
        if (marker == null || marker != infoWindowMarker) return false;
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        return true;
    }

    // ---- listeners ----

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Called once, from the main looper, when the map view has a size (at once if it already has). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (view.getWidth() > 0 && view.getHeight() > 0) onViewSized();
    }

    // ---- package-private hooks for MapView ----

    void onViewSized() {
        final OnMapLoadedCallback callback = mapLoadedCallback;
        if (callback == null) return;
        mapLoadedCallback = null;
        mainHandler.post(callback::onMapLoaded);
    }

    /** A tap on the map away from any marker: closes the info window and tells the map click listener. */
    void performMapClick(Point point) {
        hideInfoWindow();
        if (mapClickListener != null) mapClickListener.onMapClick(getProjection().fromScreen(point));
    }

    List<Marker> markers() {
        return markers;
    }

    Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    int viewWidth() {
        int w = view.getWidth();
        return w > 0 ? w : Math.round((float) Projection.TILE_DP * density());
    }

    int viewHeight() {
        int h = view.getHeight();
        return h > 0 ? h : Math.round((float) Projection.TILE_DP * density());
    }

    float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    private void hideInfoWindow() {
        if (infoWindowMarker != null) {
            infoWindowMarker = null;
            view.setInfoWindow(null);
        }
    }

    /** The adapter's window, else its contents in a plain frame, else title and snippet in that frame. */
    private View makeInfoWindow(Marker marker) {
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window != null) return window;
        }
        View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
        if (contents == null) {
            LinearLayout texts = new LinearLayout(view.getContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(view.getContext());
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(Color.BLACK);
            title.setText(marker.getTitle());
            texts.addView(title);
            if (marker.getSnippet() != null) {
                TextView snippet = new TextView(view.getContext());
                snippet.setTextColor(Color.DKGRAY);
                snippet.setText(marker.getSnippet());
                texts.addView(snippet);
            }
            contents = texts;
        }
        FrameLayout frame = new FrameLayout(view.getContext());
        int pad = Math.round(8 * density());
        frame.setPadding(pad, pad, pad, pad);
        frame.setBackgroundColor(Color.WHITE);
        frame.addView(contents);
        return frame;
    }

    private final class MarkerOwner implements Marker.Owner {
        @Override
        public void removeMarker(Marker marker) {
            if (marker == infoWindowMarker) GoogleMap.this.hideInfoWindow();
            if (markers.remove(marker)) view.onMapChanged();
        }

        @Override
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker)) return;
            if (marker.getTitle() == null && infoWindowAdapter == null) return;
            infoWindowMarker = marker;
            view.setInfoWindow(makeInfoWindow(marker));
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == infoWindowMarker) GoogleMap.this.hideInfoWindow();
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == infoWindowMarker;
        }
    }
}
