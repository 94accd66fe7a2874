/*
 * Spins the lucky wheel on the main looper's clock. It reads LuckyPanView's private fields
 * mStartAngle and mSpeed by reflection to see that the wheel turns, slows down, stops and points
 * at sector four.
 */
package com.ixvevik.petdiary.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.view.LuckyPanView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LuckyActivityTest {

    @Test
    public void wheelStopsOnSectorFourAfterStart() throws Exception {
        LuckyActivity activity = Robolectric.buildActivity(LuckyActivity.class).setup().get();
        LuckyPanView pan = (LuckyPanView) activity.findViewById(R.id.id_luckypan);
        // The sweep of one sector below is 360 divided by this count.
        int sectors = activity.getResources().getStringArray(R.array.lucky_pan_items).length;

        activity.findViewById(R.id.start_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        float spinning = angle(pan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A change in angle over 100 ms shows that the wheel is still spinning after the first
        // second.
        assertNotEquals(spinning, angle(pan), 0.001f);

        // 5 秒后开始减速，随后停下
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Steps 100 ms at a time until the speed reaches zero, at most 600 steps (60 s), so a
        // wheel that never stops fails the assertion below instead of looping forever.
        for (int i = 0; i < 600 && speed(pan) != 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0f, speed(pan), 0f);
        float stopped = angle(pan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A further second with no change shows that the wheel stays stopped.
        assertEquals(stopped, angle(pan), 0f);

        // 指针在正上方（270 度）；扇区 i 从 mStartAngle + i * sweep 画起
        float sweep = 360f / sectors;
        // Java's % keeps the sign of the dividend, so adding 360 and taking % again brings any
        // angle into 0 to 360. With six sectors (sweep 60) and stopped = 20: (250 % 360 + 360) %
        // 360 = 250, and 250 / 60 gives sector 4.
        float underPointer = ((270f - stopped) % 360f + 360f) % 360f;
        assertEquals(4, (int) (underPointer / sweep));
        // The pointer must fall in the middle 80% of the sector and not near an edge: in the
        // example, 250 - 240 = 10 lies between 6 and 54.
        assertTrue(underPointer - 4 * sweep > 0.1f * sweep && underPointer - 4 * sweep < 0.9f * sweep);
    }

    private static float angle(LuckyPanView pan) throws Exception {
        return field(pan, "mStartAngle");
    }

    private static float speed(LuckyPanView pan) throws Exception {
        return field(pan, "mSpeed");
    }

    /**
     * getFloat needs the field to be a float and throws otherwise.
     */
    private static float field(LuckyPanView pan, String name) throws Exception {
        Field field = LuckyPanView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getFloat(pan);
    }
}
