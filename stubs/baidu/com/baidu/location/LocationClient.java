// Stand-in for the Baidu location SDK's LocationClient, over Android's LocationManager: once started it asks the
// GPS and network providers for updates and, on the main thread, hands every registered listener the
// newest last-known fix at start and then every scanSpan ms, and the first fix as soon as it arrives.
// Without location permission or providers it just delivers nothing.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean delivered;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!delivered) {
                deliver(location);
            }
        }
    };

    private final Runnable tick = new Runnable() {
        public void run() {
            Location last = lastKnown();
            if (last != null) {
                deliver(last);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started || manager == null) {
            return;
        }
        started = true;
        for (String p : PROVIDERS) {
            try {
                manager.requestLocationUpdates(p, Math.max(option.scanSpan, 1000), 0, updates, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // no permission or no such provider: this provider gives nothing
            }
        }
        handler.post(tick);
    }

    public void stop() {
        if (started) {
            started = false;
            handler.removeCallbacks(tick);
            manager.removeUpdates(updates);
        }
    }

    public boolean isStarted() {
        return started;
    }

    private Location lastKnown() {
        Location best = null;
        for (String p : PROVIDERS) {
            try {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                // no permission or no such provider
            }
        }
        return best;
    }

    private void deliver(Location location) {
        delivered = true;
        BDLocation bd = new BDLocation(location);
        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
            l.onReceiveLocation(bd);
        }
    }
}
