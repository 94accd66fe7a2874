// Stand-in of the push SDK's internal logger (cn.jiguang.d.d): i(tag, message) logs at info level.
package cn.jiguang.d;

import android.util.Log;

public class d {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
