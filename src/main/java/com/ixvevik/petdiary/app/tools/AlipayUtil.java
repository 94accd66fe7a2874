/*
 * Helpers for the Alipay app: hasInstalledAlipayClient checks for its package, and
 * startAlipayClient builds a payment link from a code and opens it in that app only.
 */
package com.ixvevik.petdiary.app.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * 支付宝打赏：检查是否安装了支付宝，并打开支付宝的付款码页面
 */
public class AlipayUtil {

    private static final String TAG = "AlipayUtil";
    //支付宝的包名
    private static final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
    //打开支付宝扫码付款的地址，{code} 换成付款码
    private static final String INTENT_URL_FORMAT = "alipayqr://platformapi/startapp?saId=10000007&clientVersion=3.7.0.0718&qrcode=https%3A%2F%2Fqr.alipay.com%2F{code}%3F_s%3Dweb-other&_t=";

    //是否安装了支付宝
    public static boolean hasInstalledAlipayClient(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which the
            // catch turns into false.
            return pm.getPackageInfo(ALIPAY_PACKAGE_NAME, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //打开支付宝的付款页面
    public static void startAlipayClient(Activity activity, String code) {
        // The code replaces {code} exactly as given, without encoding, so it must already be
        // URL-safe; the current time in milliseconds fills the trailing _t= so every link differs.
        String url = INTENT_URL_FORMAT.replace("{code}", code) + System.currentTimeMillis();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setPackage limits the intent to that app; when it is missing, startActivity throws
        // ActivityNotFoundException, which is only logged.
        intent.setPackage(ALIPAY_PACKAGE_NAME);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "start alipay failed", e);
        }
    }
}
