// Plain stand-in of the location service's client (com.baidu.location is not served by any
// registry). start() reports once, on the main thread, the device's last known location from
// Android's LocationManager (its address from android.location.Geocoder when that answers), and
// nothing when there is none. Listeners removed by unRegisterLocationListener get nothing more.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the library client, which keeps locating at the scan span set in the options and calls
 * its listeners each time, start() here answers at most once per call and uses only the GPS and
 * address options, ignoring the scan span and the rest.
 */
public class LocationClient {

    private static final String TAG = "LocationClient";

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerNotifyLocationListener(BDLocationListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 在后台线程取最近一次定位（地址查询可能走网络），结果在主线程交给监听者
     */
    public void start() {
        final LocationClientOption option = mOption;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate(option);
                if (location == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (BDLocationListener listener : mListeners) {
                            listener.onReceiveLocation(location);
                        }
                    }
                });
            }
        }).start();
    }

    private BDLocation locate(LocationClientOption option) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        // 取各定位源中最新的一次定位；不开 GPS 时跳过 GPS
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException e) {
                Log.w(TAG, "no permission for " + provider);
            }
        }
        if (best == null) {
            return null;
        }
        String address = "";
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address first = addresses.get(0);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= first.getMaxAddressLineIndex(); i++) {
                        sb.append(first.getAddressLine(i));
                    }
                    address = sb.toString();
                }
            } catch (Exception e) {
                Log.w(TAG, "no address: " + e.getMessage());
            }
        }
        // The coordinates are passed on as Android reports them, with no conversion to the
        // coordinate type set through setCoorType as the library does.
        return new BDLocation(best.getLatitude(), best.getLongitude(), address);
    }
}
