// Plain stand-in of the location service's listener (com.baidu.location is not served by any
// registry; the stand-in reports the device's own last known location).
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation bdLocation);
}
