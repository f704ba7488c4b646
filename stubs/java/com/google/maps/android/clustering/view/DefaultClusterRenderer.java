// Stand-in for com.google.maps.android:android-maps-utils clustering (the map renderer it draws on lives in Play services, absent here): only the members this app calls.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Draws a ClusterManager's clusters as markers: a cluster that shouldRenderAsCluster (default: 4 or
 * more items) becomes one round marker coloured by getColor(size) showing the count; otherwise each
 * of its items gets its own marker. Subclasses adjust the markers in the onBefore...Rendered hooks.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context appContext;
    private final GoogleMap googleMap;
    private final Map<Marker, T> itemMarkers = new LinkedHashMap<>();
    private final Map<Marker, Cluster<T>> clusterMarkers = new LinkedHashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.appContext = context;
        this.googleMap = map;
    }

    /** Replaces the markers this renderer drew with markers for the given clusters. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        onRemove();
        if (googleMap == null) return;
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterMarkers.put(googleMap.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    itemMarkers.put(googleMap.addMarker(options), item);
                }
            }
        }
    }

    /** Removes every marker this renderer drew. */
    public void onRemove() {
        for (Marker marker : itemMarkers.keySet()) marker.remove();
        for (Marker marker : clusterMarkers.keySet()) marker.remove();
        itemMarkers.clear();
        clusterMarkers.clear();
    }

    /** The item a marker drawn by this renderer stands for, or null. */
    public T getClusterItem(Marker marker) {
        return itemMarkers.get(marker);
    }

    /** The cluster a cluster marker drawn by this renderer stands for, or null. */
    public Cluster<T> getCluster(Marker marker) {
        return clusterMarkers.get(marker);
    }

    /** Default: the item's title and snippet, when not null. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        if (item.getTitle() != null) markerOptions.title(item.getTitle());
        if (item.getSnippet() != null) markerOptions.snippet(item.getSnippet());
    }

    /** Default: a round icon in getColor(size) with the item count. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(drawClusterIcon(cluster.getSize())));
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    /** Fill colour of a cluster icon: hue runs from blue for small clusters to red for 100+ items. */
    protected int getColor(int clusterSize) {
        float share = Math.min(clusterSize, 100) / 100f;
        return Color.HSVToColor(new float[] {220f * (1f - share), 0.8f, 0.8f});
    }

    private Bitmap drawClusterIcon(int size) {
        float density = appContext.getResources().getDisplayMetrics().density;
        int diameter = Math.round(40 * density);
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = diameter / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(r, r, r, paint);
        paint.setColor(getColor(size));
        canvas.drawCircle(r, r, r - 3 * density, paint);
        paint.setColor(Color.WHITE);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
        canvas.drawText(String.valueOf(size), r, r - (paint.descent() + paint.ascent()) / 2f, paint);
        return bitmap;
    }
}
