/*
 * Tests the camera screen from preview through recognition to the result list. `JpegCamera`
 * replaces Robolectric's camera shadow: it records the opened camera, hands the JPEG callback real
 * bytes and can refuse parameters. Its static fields are shared state that `setUp` resets before
 * each test, together with starting the `RecognitionServer` stub. `show` builds the activity and
 * fires the surface callback the way the system would, and `open` also checks that the preview
 * runs. After a shot, the screen's worker thread starts `RecognResultActivity` and finishes
 * itself, and `waitForNextActivity` polls the main looper until both have happened.
 */
package com.ixvevik.petdiary.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;


import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.stub.RecognitionServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TakePictureActivityTest.JpegCamera.class)
public class TakePictureActivityTest {

    /** Robolectric's camera hands the picture callback no bytes; this one hands it a JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Bytes handed to the JPEG callback. Set to null to simulate a shot that brings no
         * picture.
         */
        static byte[] sJpeg;
        /**
         * The last camera opened through the shadow, which lets tests read the parameters the
         * activity set and the preview state.
         */
        static Camera sLast;
        /**
         * When true, every `setParameters` call throws.
         */
        static boolean sRejectParameters;
        @RealObject Camera real;

        @Implementation
        protected static Camera open() {
            // Delegates to `ShadowCamera.open` so the camera is created as usual, then remembers
            // it for the tests.
            sLast = ShadowCamera.open();
            return sLast;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpeg) {
            // The JPEG callback runs synchronously on the calling thread, and the shutter and raw
            // callbacks are never called. The picture handler has therefore already run by the
            // time `performClick` returns.
            jpeg.onPictureTaken(sJpeg, real);
        }

        /** A device refuses parameters it cannot take. */
        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            if (sRejectParameters) {
                throw new RuntimeException("setParameters failed");
            }
            // Without the flag, parameters are stored by `ShadowCamera` as normal, so
            // `getParameters` later returns them.
            super.setParameters(parameters);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Starts the stub the screen sends shots to. `failedRecognitionGivesToastAndRetry` stops
        // it to force a failure.
        RecognitionServer.start();
        // A 40×30 landscape image compressed to JPEG at quality 90. The result test expects it
        // back as 30×40 after being turned upright.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        JpegCamera.sJpeg = out.toByteArray();
        // Static fields outlive a single test, so the last camera and the reject flag are cleared
        // each time.
        JpegCamera.sLast = null;
        JpegCamera.sRejectParameters = false;
    }

    /** Opens the screen, lets the surface come up and checks that the preview runs. */
    private TakePictureActivity open(int type) throws Exception {
        TakePictureActivity activity = show(type);
        // `Shadow.extract` gives the `ShadowCamera` state, which tells whether a preview is
        // running and on which display.
        ShadowCamera camera = Shadow.extract(JpegCamera.sLast);
        assertTrue(camera.isPreviewing());
        // The preview must be drawn on the fake holder of this screen's own surface view.
        assertEquals(shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder(),
                camera.getPreviewDisplay());
        return activity;
    }

    /** Opens the screen and lets the surface come up, as the system does once it is shown. */
    private TakePictureActivity show(int type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePictureActivity.class)
                .putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", type);
        TakePictureActivity activity = Robolectric.buildActivity(TakePictureActivity.class, intent).setup().get();
        SurfaceView surfaceView = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // The surface callback may not be registered yet when setup returns, so this waits up to
        // 200 × 10 ms = 2 s for one to appear.
        for (int i = 0; i < 200 && holder.getCallbacks().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Robolectric's fake holder never creates a surface by itself, so `surfaceCreated` is
        // called by hand to start the camera code.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** The worker thread starts the result screen and then finishes this one. */
    private Intent waitForNextActivity(TakePictureActivity activity) throws Exception {
        Intent next = null;
        // Gives up after 500 rounds of 20 ms, about 10 s. It stops early only once an intent has
        // been seen and the activity is finishing.
        for (int i = 0; i < 500 && (next == null || !activity.isFinishing()); i++) {
            // Work posted from the worker thread to the main looper runs only when the looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            // The intent is read only until the first one is found, because each read removes it
            // from the queue.
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(20);
        }
        return next;
    }

    @Test
    public void shotIsRecognisedAndResultRowsShown() throws Exception {
        // Each recognition type 1 to 3 goes through the whole flow with a fresh activity.
        for (int type = 1; type <= 3; type++) {
            TakePictureActivity activity = open(type);
            activity.findViewById(R.id.takepicture).performClick();
            Intent next = waitForNextActivity(activity);
            assertNotNull("type " + type, next);
            assertEquals(RecognResultActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(type, next.getIntExtra("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 0));
            assertTrue(activity.isFinishing());
            // the shot was saved as a JPEG, turned upright like the preview
            Bitmap saved = BitmapFactory.decodeFile(next.getStringExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE"));
            // Width and height are swapped from the 40×30 shot, showing the saved file was rotated
            // a quarter turn.
            assertEquals(30, saved.getWidth());
            assertEquals(40, saved.getHeight());

            RecognResultActivity result = Robolectric.buildActivity(RecognResultActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView listView = result.findViewById(R.id.recogn_result_listView);
            // The first entry of the "result" array in the JSON handed to the result screen, used
            // to check the first list row.
            JSONObject first = new JSONObject(next.getStringExtra("PREFERENCES_GLOBAL_COMMON_RESULT"))
                    .getJSONArray("result").getJSONObject(0);
            // The result list is expected to show three rows for the stub's answer.
            assertEquals(3, listView.getAdapter().getCount());
            View row = listView.getAdapter().getView(0, null, listView);
            assertEquals(first.getString("name"), text(row, R.id.name_TextView));
            // Type 1 reads "probability" and the other types read "score".
            String score = first.getString(type == 1 ? "probability" : "score");
            // The score is shown as its float value times 100 with "%" appended, so "0.5" becomes
            // "50.0%".
            assertEquals(Float.parseFloat(score) * 100 + "%", text(row, R.id.similar_TextView));
            assertEquals(first.getJSONObject("baike_info").getString("description"), text(row, R.id.description_TextView));
            // Only type 1 shows the calorie row, as the calorie value followed by "/100g"; the
            // other types hide that row.
            if (type == 1) {
                assertEquals(first.getString("calorie") + "/100g", text(row, R.id.calorie_TextView));
                assertEquals(View.VISIBLE, row.findViewById(R.id.calorie_layout).getVisibility());
            } else {
                assertEquals(View.GONE, row.findViewById(R.id.calorie_layout).getVisibility());
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void flashSwitchesTorchOnlyWithFlash() throws Exception {
        TakePictureActivity activity = open(2);
        ImageButton flash = activity.findViewById(R.id.flash_imageButton);
        // Robolectric reports no flash feature by default, so this first click must leave the
        // flash mode and the open-flash icon unchanged.
        String mode = JpegCamera.sLast.getParameters().getFlashMode();
        flash.performClick();
        assertEquals(mode, JpegCamera.sLast.getParameters().getFlashMode());
        assertEquals(R.mipmap.open_flash_icon, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // Once the feature is declared, clicks toggle between torch with the close icon and off
        // with the open icon.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, JpegCamera.sLast.getParameters().getFlashMode());
        assertEquals(R.mipmap.close_flash_icon, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, JpegCamera.sLast.getParameters().getFlashMode());
        assertEquals(R.mipmap.open_flash_icon, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chosenPictureAndPreviewSizesAreOnesTheCameraSupports() throws Exception {
        open(1);
        Camera.Parameters parameters = JpegCamera.sLast.getParameters();
        // The picture and preview sizes the activity chose must each appear in the camera's
        // supported lists.
        assertTrue(parameters.getSupportedPictureSizes().contains(parameters.getPictureSize()));
        assertTrue(parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()));
    }

    @Test
    public void flashAfterRejectedParametersSendsNothing() throws Exception {
        JpegCamera.sRejectParameters = true;
        // Uses `show` rather than `open`, so the preview checks are skipped when parameters are
        // refused.
        TakePictureActivity activity = show(2);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ImageButton flash = activity.findViewById(R.id.flash_imageButton);
        flash.performClick();
        // When `setParameters` throws, the flash click must leave the icon showing the open state.
        assertEquals(R.mipmap.open_flash_icon, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedRecognitionGivesToastAndRetry() throws Exception {
        // With the stub stopped, the recognition call fails.
        RecognitionServer.stop();
        TakePictureActivity activity = open(2);
        View button = activity.findViewById(R.id.takepicture);
        button.performClick();
        // Recognition runs off the main thread, so this waits until the button is enabled again on
        // the failure path.
        PostTestSupport.waitFor(button::isEnabled);
        assertEquals("识别失败，请重试!", ShadowToast.getTextOfLatestToast());
        // After the failure the progress dialog is closed, the preview runs again and no result
        // screen has started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Shadow.<ShadowCamera>extract(JpegCamera.sLast).isPreviewing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyShotGivesToastAndRetry() throws Exception {
        // a shot that brings no picture gives the toast and the button back
        JpegCamera.sJpeg = null;
        TakePictureActivity activity = open(3);
        View button = activity.findViewById(R.id.takepicture);
        button.performClick();
        // The toast can be read without waiting, because the shadow's `takePicture` calls back
        // synchronously.
        assertEquals("获取图片失败，请重试!", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
