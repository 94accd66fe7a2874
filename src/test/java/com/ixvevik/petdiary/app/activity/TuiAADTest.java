/*
 * Checks the ad flow end to end. A `TuiAADUrl` row is saved through Bmob, the main tab screen
 * reads it during setup, and then both the personal centre's lucky-draw entry and the discovery
 * screen's ad image start `HtmlTuiAADActivity` with the stored URL as an extra. Building that page
 * from the discovery intent must load the same URL into its WebView.
 */
package com.ixvevik.petdiary.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.TuiAADUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

@RunWith(RobolectricTestRunner.class)
public class TuiAADTest {

    /**
     * The ad URL every started intent and the WebView must carry.
     */
    private static final String AD_URL = "http://localhost/tuia/lucky.html";

    @Test
    public void storedAdRowOpensAdPageFromDiscoveryAndPersonalCentre() {
        TuiAADUrl row = new TuiAADUrl();
        row.setADUrl(AD_URL);
        // The image path points at no file, so the test does not depend on any image loading.
        row.setSucai("file:///nonexistent/tuia.gif");
        // The save result is ignored; the main tab query only needs the row to be stored.
        row.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
            }
        });

        // 主界面启动时读取并保存广告地址（Robolectric 不创建 tab 里的页面，直接打开它们）
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // Runs the query callback posted to the main looper, so the URL is stored before the other
        // screens read it.
        shadowOf(Looper.getMainLooper()).idle();

        Activity personal = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        personal.findViewById(R.id.lucky_draw_layout).performClick();
        assertAdPage(shadowOf(personal).getNextStartedActivity());

        Activity discovery = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        discovery.findViewById(R.id.tuia_ad_imageview).performClick();
        Intent intent = shadowOf(discovery).getNextStartedActivity();
        assertAdPage(intent);

        // The ad page is built from the exact intent the discovery screen sent.
        HtmlTuiAADActivity page = Robolectric.buildActivity(HtmlTuiAADActivity.class, intent).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.tuia_ad_webView);
        assertEquals(AD_URL, shadowOf(webView).getLastLoadedUrl());
    }

    private static void assertAdPage(Intent intent) {
        assertEquals(HtmlTuiAADActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AD_URL, intent.getStringExtra("PREFERENCES_GLOBAL_HTML_TUIA_AD"));
    }
}
