/*
 * Shared steps of the posting tests: PNG pictures written to the public pictures folder, a last
 * known GPS fix set through the shadow LocationManager, a polling wait that keeps running the main
 * looper, a query for the stored posts, the texts of a view tree, and a Back press. The query
 * helper rows depends on waitFor to block until its callback has run on the main looper.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvevik.petdiary.app.bmob.PetDiaryLists;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the posting tests: pictures on the device, a location fix, waiting, stored rows. */
final class PostTestSupport {

    private PostTestSupport() {
    }

    /** Runs the main looper until the condition holds (worker threads post back to it), at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Uses a wall-clock deadline, not looper time, because the work being waited on runs on
        // real threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the looper first, so callbacks posted by worker threads run before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails with "timed out" once 10 s pass without the condition; the short sleep gives
            // worker threads time to post.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Writes count small PNGs into the device's pictures folder, the last one the newest. */
    static List<String> putPictures(int count) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(dir, "pic" + i + ".png");
            paths.add(writePicture(file, 8, 8));
            // The files' modification times are one second apart from a fixed base, so pic0 is the
            // oldest and the last file is the newest.
            file.setLastModified(1500000000000L + i * 1000L);
        }
        return paths;
    }

    static String writePicture(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes an empty 8 x 8 ARGB bitmap as PNG; PNG is lossless, so the quality of 100 has
            // no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Gives the device a last known GPS position. */
    static void locateAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the last known fix is set, so code that asks the provider for it gets this position
        // without any updates being sent.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** All stored posts, newest first. */
    static List<PetDiaryLists> rows() throws Exception {
        final List<PetDiaryLists> rows = new ArrayList<>();
        final boolean[] done = {false};
        // The leading minus sorts by creation time in descending order, newest first.
        new BmobQuery<PetDiaryLists>().order("-createdAt").findObjects(new FindListener<PetDiaryLists>() {
            @Override
            public void done(List<PetDiaryLists> list, BmobException e) {
                // On an error the list can be null; done is still set, so the wait ends and an
                // empty list is returned.
                if (list != null) {
                    rows.addAll(list);
                }
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        return rows;
    }

    /** The texts a view tree shows. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Walks the tree depth-first and adds a parent's own text before its children's, so the
        // texts come in tree order.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Presses Back as the device does (down then up) and returns the dialog shown, or null. */
    static Dialog pressBack(Activity activity) {
        // Sends both the down and the up event, so code that reacts to either one runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or when the latest one is no longer showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
