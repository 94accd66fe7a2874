// Stand-in of the map SDK's SDKInitializer: the map/location service is not here, so initialize
// only logs.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {

    private static final String TAG = "SDKInitializer";

    public static void initialize(Context context) {
        Log.i(TAG, "initialize " + context.getPackageName());
    }
}
