/*
 * Walks the launch sequence on the main looper's clock. StartingActivity hands off to
 * SplashActivity after a delay and finishes, the splash screen stays while its ad shows, and then
 * it starts MainTabActivity once and finishes.
 */
package com.ixvevik.petdiary.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchAdTest {

    @Test
    public void launchShowsSplashAdThenMainTab() {
        StartingActivity starting = Robolectric.buildActivity(StartingActivity.class).setup().get();
        // 700 ms of looper time is enough for the starting screen's delayed hand-off to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        Intent toSplash = shadowOf(starting).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertTrue(starting.isFinishing());

        // Built from the captured intent, so the splash screen gets whatever StartingActivity put
        // on it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // 广告展示期间停留在开屏页
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // 广告关闭后进入主界面
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The queue is empty after one read, so the main screen was started only once.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
