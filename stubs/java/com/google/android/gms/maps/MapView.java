// Stand-in for com.google.android.gms:play-services-maps (the renderer lives in Play services, absent here): only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * A view holding a GoogleMap. It draws plainly: a background colour per map type, the 256dp tile
 * grid, and each marker (its icon bitmap, or a red dot) anchored bottom-centre at its projected
 * position; an open info window is a child view above its marker. Taps hit markers (topmost first)
 * or the map.
 */
public class MapView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GoogleMap map;
    private View infoWindow;
    private float downX;
    private float downY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
    }

    // ---- lifecycle, forwarded by the hosting fragment ----

    /** Creates the map and hands it to callbacks that asked before. */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(this);
        for (OnMapReadyCallback callback : pendingCallbacks) deliver(callback);
        pendingCallbacks.clear();
        invalidate();
    }

    /**
     * Empty in this stub, like onResume, onPause and onStop below; the real MapView needs all of
     * these forwarded from the host to start and stop its rendering.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** Drops the map; callbacks not yet delivered are not called. */
    public void onDestroy() {
        pendingCallbacks.clear();
        setInfoWindow(null);
        map = null;
        invalidate();
    }

    /** Delivers the GoogleMap to callback from the main looper (after onCreate if that has not run yet). */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Unlike the real getMapAsync, which must be called on the main thread, this stub does not
        // check the calling thread.
        if (callback == null) throw new NullPointerException("callback must not be null");
        if (map == null) {
            pendingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap ready = map;
        mainHandler.post(() -> {
            if (map == ready) callback.onMapReady(ready);
        });
    }

    // ---- hooks for GoogleMap ----

    void onMapChanged() {
        invalidate();
        if (infoWindow != null) requestLayout();
    }

    void setInfoWindow(View window) {
        if (infoWindow != null) removeView(infoWindow);
        infoWindow = window;
        if (window != null) {
            final GoogleMap owner = map;
            window.setOnClickListener(v -> {
                if (owner != null) owner.performInfoWindowClick(owner.infoWindowMarker());
            });
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    // ---- layout and drawing ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (map != null && w > 0 && h > 0) map.onViewSized();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map != null ? map.infoWindowMarker() : null;
        if (infoWindow == null || marker == null) return;
        PointF p = map.getProjection().toScreen(marker.getPosition());
        int w = infoWindow.getMeasuredWidth();
        int h = infoWindow.getMeasuredHeight();
        int x = Math.round(p.x - w / 2f);
        int y = Math.round(p.y - markerHeight(marker) - h);
        infoWindow.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            canvas.drawColor(Color.LTGRAY);
            return;
        }
        canvas.drawColor(backgroundFor(map.getMapType()));
        drawTileGrid(canvas);
        Projection projection = map.getProjection();
        for (Marker marker : map.markers()) {
            PointF p = projection.toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null && !icon.isRecycled()) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                float r = dotRadius();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE53935);
                canvas.drawCircle(p.x, p.y - r, r, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(r / 4f);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y - r, r, paint);
            }
        }
    }

    private void drawTileGrid(Canvas canvas) {
        int type = map.getMapType();
        if (type == GoogleMap.MAP_TYPE_NONE) return;
        boolean dark = type == GoogleMap.MAP_TYPE_SATELLITE || type == GoogleMap.MAP_TYPE_HYBRID;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(dark ? 0x40FFFFFF : 0x30000000);
        double tile = Projection.TILE_DP * map.density();
        double scale = tile * Math.pow(2.0, map.getCameraPosition().zoom);
        double cx = Projection.worldX(map.getCameraPosition().target.longitude) * scale;
        double cy = Projection.worldY(map.getCameraPosition().target.latitude) * scale;
        double originX = getWidth() / 2.0 - cx; // screen x of the world's left edge
        double originY = getHeight() / 2.0 - cy;
        double startX = originX + Math.ceil(-originX / tile) * tile;
        for (double x = startX; x < getWidth(); x += tile) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), paint);
        }
        double startY = originY + Math.ceil(-originY / tile) * tile;
        for (double y = startY; y < getHeight(); y += tile) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, paint);
        }
    }

    private static int backgroundFor(int mapType) {
        switch (mapType) {
            case GoogleMap.MAP_TYPE_NORMAL:
                return 0xFFEAE6DC;
            case GoogleMap.MAP_TYPE_SATELLITE:
                return 0xFF2E4A33;
            case GoogleMap.MAP_TYPE_HYBRID:
                return 0xFF3A5A3F;
            case GoogleMap.MAP_TYPE_TERRAIN:
                return 0xFFD6E6C6;
            default:
                return 0xFFF2F2F2;
        }
    }

    private float dotRadius() {
        return 8f * getResources().getDisplayMetrics().density;
    }

    private float markerHeight(Marker marker) {
        Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
        return icon != null ? icon.getHeight() : 2f * dotRadius();
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a tap with little movement does anything here; drags and pinches are consumed but
        // ignored, unlike the real map, which pans and zooms on these gestures.
        if (map == null) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    performClick();
                    Marker hit = markerAt(event.getX(), event.getY());
                    if (hit != null) {
                        map.performMarkerClick(hit);
                    } else {
                        map.performMapClick(new Point(Math.round(event.getX()), Math.round(event.getY())));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private Marker markerAt(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            PointF p = projection.toScreen(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            float halfW = icon != null ? icon.getWidth() / 2f : dotRadius();
            float h = markerHeight(marker);
            if (x >= p.x - halfW && x <= p.x + halfW && y >= p.y - h && y <= p.y) return marker;
        }
        return null;
    }
}
