/*
 * Round-trips a head image through `GlobalInfo` with the application context. There is no image
 * before one is set, the same size and pixel colours come back after setting one, and setting null
 * removes it again.
 */
package com.ixvevik.petdiary.app.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalInfoTest {

    @Test
    public void keepsHeadImageAndGivesItBack() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(GlobalInfo.getHeadImage(app));

        Bitmap head = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        head.eraseColor(Color.BLUE);
        // A single red pixel in the far corner, checked with a blue one at the origin, would fail
        // if the image came back flipped, shifted or with altered colours.
        head.setPixel(5, 3, Color.RED);
        GlobalInfo.setHeadImage(app, head);
        Bitmap back = GlobalInfo.getHeadImage(app);
        assertEquals(6, back.getWidth());
        assertEquals(4, back.getHeight());
        assertEquals(Color.BLUE, back.getPixel(0, 0));
        assertEquals(Color.RED, back.getPixel(5, 3));

        // Setting null must clear the stored image, not keep the previous one.
        GlobalInfo.setHeadImage(app, null);
        assertNull(GlobalInfo.getHeadImage(app));
    }
}
