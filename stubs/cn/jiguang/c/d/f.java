// Stand-in of a push SDK internal (cn.jiguang.c.d.f): the single instance that PushRunnable asks,
// through a(Context), to go on with the push work after a message was handed on; it only logs.
package cn.jiguang.c.d;

import android.content.Context;

public class f {

    private static final String TAG = "PushManager";
    private static f sInstance = null;

    public static synchronized f a() {
        if (sInstance == null) {
            sInstance = new f();
        }
        return sInstance;
    }

    public void a(Context context) {
        cn.jiguang.d.d.i(TAG, "continue push work for " + context.getPackageName());
    }
}
