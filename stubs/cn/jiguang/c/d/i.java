// Stand-in of a push SDK internal (cn.jiguang.c.d.i): the owner of PushRunnable. It holds the
// Context of the push service and g_2, whether the service is ready; it hands a push action and
// its extras on as a broadcast Intent.
package cn.jiguang.c.d;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class i {

    private final Context mContext;
    boolean g_2 = false;

    public i(Context context) {
        mContext = context;
    }

    static void access$3000(i owner, String action, Bundle extras) {
        access$3700(owner, owner.mContext, action, extras);
    }

    static void access$3700(i owner, Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }
}
