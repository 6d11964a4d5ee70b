// Stand-in for the Baidu map SDK's BaiduMap: the map's state kept in plain Java objects (overlays, user location,
// camera and listeners; the MapView places the info window), nothing is drawn. Camera changes apply at once (no
// animation) and fire the OnMapStatusChangeListener's start, change and finish.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /**
     * This stub has no setter for the listener, so no map click is ever reported. The SDK's
     * BaiduMap takes one through setOnMapClickListener.
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

    private final MapView view;
    final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(0, new LatLng(39.915, 116.404), 12);
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    /** Called by the MapView after its first layout. */
    void loaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The stand-in draws no location layer, so its look is not kept. */
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public void showInfoWindow(InfoWindow window) {
        view.showInfoWindow(window);
    }

    /** Null until the MapView has been laid out. */
    public Projection getProjection() {
        return view.getWidth() == 0 ? null : new Projection(status, view.getWidth(), view.getHeight());
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        LatLng target = update.target != null ? update.target : status.target;
        float zoom = Float.isNaN(update.zoom) ? status.zoom : update.zoom;
        LatLngBounds b = update.bounds;
        if (b != null && b.northeast != null) {
            target = new LatLng((b.northeast.latitude + b.southwest.latitude) / 2, (b.northeast.longitude + b.southwest.longitude) / 2);
            double dx = Projection.x(b.northeast.longitude) - Projection.x(b.southwest.longitude);
            double dy = Projection.y(b.southwest.latitude) - Projection.y(b.northeast.latitude);
            if (view.getWidth() > 0 && dx + dy > 0) {
                zoom = (float) (Math.log(Math.min(view.getWidth() / dx, view.getHeight() / dy) / 256) / Math.log(2));
            }
        }
        status = new MapStatus(status.rotate, target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
        view.requestLayout();
    }

    // What the map holds, for tests.

    public List<Marker> getMarkers() {
        return overlaysOf(Marker.class);
    }

    public List<Polyline> getPolylines() {
        return overlaysOf(Polyline.class);
    }

    private <T extends Overlay> List<T> overlaysOf(Class<T> type) {
        List<T> list = new ArrayList<T>();
        for (Overlay o : overlays) {
            if (type.isInstance(o)) {
                list.add(type.cast(o));
            }
        }
        return list;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }
}
