// Replacement of the Bmob cloud SDK's entry point: instead of a cloud app, initialize opens the
// on-device store (a folder under the app's files dir, see BmobStore).
package cn.bmob.v3;

import android.content.Context;

public class Bmob {

    public static void initialize(Context context, String appId) {
        BmobStore.open(context);
    }
}
