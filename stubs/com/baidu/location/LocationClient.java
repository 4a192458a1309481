// Stand-in for Baidu's com.baidu.location.LocationClient (no registry serves the Baidu location SDK): a device that
// is where location.properties (beside this file, on the class path) says. Once started it reports that place to
// its listeners on the main thread, once, or every scan span when the option sets one of 1000 ms or more.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reports come from location.properties instead of a real fix, and the constructor ignores its
 * context.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readLocation();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    /**
     * Runs on every report. A missing file, or a missing or malformed locType, latitude or
     * longitude, throws on the main thread.
     */
    private BDLocation readLocation() {
        Properties settings = new Properties();
        InputStream in = LocationClient.class.getResourceAsStream("location.properties");
        if (in == null) {
            throw new IllegalStateException("location.properties is not on the class path");
        }
        try {
            settings.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("location.properties", e);
        }
        BDLocation location = new BDLocation();
        location.locType = Integer.parseInt(settings.getProperty("locType"));
        location.latitude = Double.parseDouble(settings.getProperty("latitude"));
        location.longitude = Double.parseDouble(settings.getProperty("longitude"));
        if (option.isNeedAddress) {
            location.city = settings.getProperty("city");
            location.district = settings.getProperty("district");
            location.addrStr = settings.getProperty("address");
        }
        if (option.isNeedLocationPoiList) {
            location.poiList = new ArrayList<>();
            for (String name : settings.getProperty("poi", "").split(",")) {
                if (!name.trim().isEmpty()) {
                    location.poiList.add(new Poi(name.trim()));
                }
            }
        }
        return location;
    }
}
