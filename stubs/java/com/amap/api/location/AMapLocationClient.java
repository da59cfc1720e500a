// Stand-in for AMap location 4.7 (com.amap.api.location.AMapLocationClient): the served jar locates
// through a device service and AMap's servers, which cannot answer here. Only the members this app calls.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reports the position set in the asset amap_location.properties (latitude, longitude, city_code,
 * city, poi_name, address) to the listener, once a start; without that setting, error 12.
 */
public class AMapLocationClient {

    static final String SETTING = "amap_location.properties";

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option;
    private boolean started;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.post(() -> {
            if (!started) return;
            // With a repeating option, started stays true but the listener is still called only
            // once. AMapLocationClient in continuous mode keeps reporting at the option's
            // interval.
            if (option == null || option.isOnceLocation()) started = false;
            if (listener != null) listener.onLocationChanged(locate());
        });
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation location = new AMapLocation("");
        Properties p = new Properties();
        try (InputStream in = context.getAssets().open(SETTING)) {
            p.load(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            return location;
        }
        location.setLatitude(Double.parseDouble(p.getProperty("latitude", "0")));
        location.setLongitude(Double.parseDouble(p.getProperty("longitude", "0")));
        location.setCityCode(p.getProperty("city_code", ""));
        location.setCity(p.getProperty("city", ""));
        location.setPoiName(p.getProperty("poi_name", ""));
        location.setAddress(p.getProperty("address", ""));
        location.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        return location;
    }
}
