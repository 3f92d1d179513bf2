/*
 * Gets the device position and turns it into a city name. startLocation returns at once when
 * coarse location permission is missing. Otherwise it takes the first cached fix from the enabled
 * providers, or asks the network provider for one update on the main looper. onLocation stores
 * longitude and latitude in CommonAppConfig, and requestReverseGeocode reads them back and
 * geocodes them on a worker thread. The city is then saved and announced on the main thread, and a
 * LocationEvent is also posted when setNeedPostLocationEvent has enabled it.
 */
package com.pelbelia.common.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.pelbelia.common.CommonAppConfig;
import com.pelbelia.common.CommonAppContext;
import com.pelbelia.common.event.LocationCityEvent;
import com.pelbelia.common.event.LocationEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Locale;

/**
 * 定位：系统定位取经纬度，Geocoder 解析城市
 */
public class LocationUtil {

    private static LocationUtil sInstance;
    /**
     * Read in onLocation for each fix; it is false until set, so by default no LocationEvent is
     * posted.
     */
    private boolean mNeedPostLocationEvent;
    private Geocoder mGeocoder;

    public static LocationUtil getInstance() {
        if (sInstance == null) {
            sInstance = new LocationUtil();
        }
        return sInstance;
    }

    /**
     * 定位成功后是否发送 LocationEvent
     */
    public void setNeedPostLocationEvent(boolean needPostLocationEvent) {
        mNeedPostLocationEvent = needPostLocationEvent;
    }

    @SuppressWarnings("MissingPermission")
    public void startLocation() {
        CommonAppContext context = CommonAppContext.getInstance();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = context.getSystemService(LocationManager.class);
        // Providers are tried in the order getProviders returns them; the first non-null cached
        // fix wins and no fresh update is requested.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                onLocation(location);
                return;
            }
        }
        // Reached only when no provider has a cached fix; if the network provider is also off,
        // nothing is stored and no event is posted.
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this::onLocation, Looper.getMainLooper());
        }
    }

    private void onLocation(Location location) {
        CommonAppConfig.getInstance().setLocation(location.getLongitude(), location.getLatitude());
        requestReverseGeocode();
        if (mNeedPostLocationEvent) {
            EventBus.getDefault().post(new LocationEvent());
        }
    }

    /**
     * 用当前经纬度解析城市，成功后保存并发送 LocationCityEvent
     */
    public void requestReverseGeocode() {
        double lat = CommonAppConfig.getInstance().getLat();
        double lng = CommonAppConfig.getInstance().getLng();
        // Both coordinates at exactly zero are taken to mean no position has been stored, so no
        // lookup is made.
        if (lat == 0 && lng == 0) {
            return;
        }
        if (mGeocoder == null) {
            mGeocoder = new Geocoder(CommonAppContext.getInstance(), Locale.CHINA);
        }
        Geocoder geocoder = mGeocoder;
        new Thread(() -> {
            try {
                List<Address> list = geocoder.getFromLocation(lat, lng, 1);
                String city = list == null || list.isEmpty() ? null : list.get(0).getLocality();
                if (!TextUtils.isEmpty(city)) {
                    // Saving the city and posting LocationCityEvent happen on the main thread; a
                    // missing or empty locality sends nothing.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        CommonAppConfig.getInstance().setCity(city);
                        EventBus.getDefault().post(new LocationCityEvent(city));
                    });
                }
            } catch (Exception e) {
                L.e("LocationUtil", "requestReverseGeocode " + e);
            }
        }).start();
    }
}
