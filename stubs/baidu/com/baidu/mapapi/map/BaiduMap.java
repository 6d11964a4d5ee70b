// Stand-in for the Baidu map SDK's BaiduMap: the map's state kept in plain Java objects (overlays, user-location
// layer, info window, camera and listeners), nothing is drawn. Camera changes apply at once (no animation) and
// fire the OnMapStatusChangeListener's start, change and finish.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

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
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private InfoWindow infoWindow;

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

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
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
        infoWindow = window;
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

    // What the map holds, for tests and the stand-in views.

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    public List<Marker> getMarkers() {
        List<Marker> markers = new ArrayList<Marker>();
        for (Overlay o : overlays) {
            if (o instanceof Marker) {
                markers.add((Marker) o);
            }
        }
        return markers;
    }

    public List<Polyline> getPolylines() {
        List<Polyline> lines = new ArrayList<Polyline>();
        for (Overlay o : overlays) {
            if (o instanceof Polyline) {
                lines.add((Polyline) o);
            }
        }
        return lines;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return markerClickListener;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public MyLocationConfiguration getMyLocationConfiguration() {
        return myLocationConfiguration;
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }
}
