/*
 * Wraps the location SDK client. start registers a listener and begins periodic fixes, and each
 * usable fix is copied into a LocationInfo and posted on the default EventBus as a LocationEvent.
 * A fix of any other type stops the client and unregisters the listener, so start must be called
 * again to resume. start and stop both check isStarted, so a repeated call does nothing.
 */
package unnamed;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.greenrobot.eventbus.EventBus;

import wxc.android.logwriter.L;

public class LocationService {

    private LocationClient locationClient;
    private com.baidu.location.BDAbstractLocationListener locationListener;

    public LocationService(Context context) {
        // Only GPS, network and offline fix types count as results; every other type goes to the
        // else branch and shuts the client down.
        locationListener = new com.baidu.location.BDAbstractLocationListener() {  // 定位信息回调
            @Override
            public void onReceiveLocation(BDLocation location) {
                int locType = location.getLocType();
                L.e("locType: " + locType);
                if (locType == BDLocation.TypeGpsLocation || locType == BDLocation
                        .TypeNetWorkLocation || locType == BDLocation.TypeOffLineLocation) {
                    String city = location.getCity();
                    String district = location.getDistrict();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    L.e("city: " + city + ", latitude: " + latitude + ", longitude: " + longitude);
                    L.e(location.getAddrStr());

                    LocationInfo locationInfo = new LocationInfo();
                    locationInfo.city = city;
                    locationInfo.district = district;
                    locationInfo.latitude = latitude;
                    locationInfo.longitude = longitude;
                    locationInfo.address = location.getAddrStr();
                    locationInfo.poiList = location.getPoiList();

                    // Subscribers receive the fix only through this event; the service keeps no
                    // copy of the last location.
                    EventBus.getDefault().post(new LocationEvent(locationInfo));
                } else {
                    stop();
                }
            }
        };

        // The application context keeps the client from holding a reference to a shorter-lived
        // context such as an activity.
        locationClient = new LocationClient(context.getApplicationContext());
        configureClient();
    }

    private void configureClient() {
        LocationClientOption option = new LocationClientOption();
        // Requests a fix every 100 seconds (1000 * 100 ms) in battery-saving mode, using bd09ll
        // coordinates. Address, location description and POI list are included, which supply the
        // LocationInfo fields read in the listener.
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000 * 100);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        locationClient.setLocOption(option);
    }

    public void start() {
        if (!locationClient.isStarted()) {
            // The listener is registered each time the client starts, which pairs with the
            // unregister that follows the stop in stop().
            locationClient.registerLocationListener(locationListener);
            locationClient.start();
        }
    }

    public void stop() {
        if (locationClient.isStarted()) {
            locationClient.stop();
            locationClient.unRegisterLocationListener(locationListener);
        }
    }

    /**
     * Payload posted to EventBus for each accepted fix.
     */
    public static class LocationEvent {
        public LocationInfo location;

        public LocationEvent(LocationInfo location) {
            this.location = location;
        }
    }

}
