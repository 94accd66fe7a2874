/*
 * Robolectric tests for RecognResultActivity, opened with a pet type extra. Each test saves
 * PetImage and PetVoice rows through the Bmob SDK and opens the screen. The tests then check that
 * the GIF for that type appears and its voice loops, and that the next button releases the player
 * and fetches again. They also cover leaving before the queries return, zoom limits under a pinch,
 * having no rows at all, and the reward prompt. setUp registers the test media and records every
 * MediaPlayer the activity creates into players, so tests count and inspect players in creation
 * order. Helpers that save rows or open the screen idle the main looper afterwards, so callbacks
 * posted to it have run before the next assertion.
 */
package com.ixvevik.petdiary.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.PetImage;
import com.ixvevik.petdiary.app.bmob.PetVoice;
import com.ixvevik.petdiary.app.dialog.BaseDialog;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class RecognResultActivityTest {

    /**
     * Voice URL saved for pet type 1. setUp registers it with the shadow media player so that
     * setting it as a data source and preparing it succeed.
     */
    private static final String CAT_VOICE = "http://voices.test/cat.mp3";
    /**
     * Filled by the create listener in creation order, so index 0 is the first player the activity
     * made; a JUnit instance is new for each test, so the list starts empty.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay, so preparation
        // completes as soon as the looper idles, without advancing the clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CAT_VOICE), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Runs for each MediaPlayer constructed while the test runs, including the ones the
        // activity creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // a call in a wrong state puts the player in its error state, as on a device
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    /**
     * Stores one PetVoice row; the activity is expected to choose the voice whose type matches its
     * pet type extra.
     */
    private static void saveVoice(int type, String url) {
        PetVoice voice = new PetVoice();
        voice.setType(type);
        voice.setPet_voice_url(url);
        save(voice);
    }

    /**
     * Saves any Bmob row and asserts in the callback that the save raised no exception.
     */
    private static void save(BmobObject row) {
        row.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
                assertNull(e);
            }
        });
        // The save callback is delivered through the main looper; idling here makes it run before
        // the caller saves the next row or opens the activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() drives the activity through create, start and resume, with the pet type in the extra
     * key the activity reads.
     */
    private ActivityController<RecognResultActivity> open(int petType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognResultActivity.class)
                .putExtra("PREFERENCES_GLOBAL_PET_TYE", petType);
        ActivityController<RecognResultActivity> controller =
                Robolectric.buildActivity(RecognResultActivity.class, intent).setup();
        // Lets the activity's queries report back and start image and voice loading before the
        // test inspects anything.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Glide fades from the placeholder to the GIF. */
    private static boolean showsGif(ImageView image) {
        // While Glide fades in, the view holds a TransitionDrawable whose layer 1 is the loaded
        // image; otherwise the drawable itself is checked.
        Drawable drawable = image.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return drawable instanceof GifDrawable;
    }

    private static void saveCatGif() throws Exception {
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cat.gif");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "gif", gif);
        PetImage cat = new PetImage();
        cat.setType(1);
        cat.setPet_image_url("file://" + gif.getPath());
        save(cat);
    }

    /**
     * Glide decodes off the main thread and posts its result back, so the loop sleeps and idles up
     * to 300 times, about 3 seconds, then fails if no GIF is shown.
     */
    private static ImageView awaitGif(RecognResultActivity activity) throws Exception {
        ImageView image = activity.findViewById(R.id.match_pet_iv);
        for (int i = 0; i < 300 && !showsGif(image); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(showsGif(image));
        return image;
    }

    @Test
    public void showsGifAndLoopsSoundOfTheType() throws Exception {
        saveCatGif();
        PetImage dog = new PetImage();
        dog.setType(0);
        // The dog row points at a file that does not exist; opening with type 1 must show the cat
        // GIF instead, so only matching rows are used.
        dog.setPet_image_url("file:///no/such/dog.gif");
        save(dog);
        saveVoice(1, CAT_VOICE);
        saveVoice(0, "http://voices.test/dog.mp3");

        RecognResultActivity activity = open(1).get();
        awaitGif(activity);
        // Exactly one player, and its source is the cat voice rather than the dog voice.
        assertEquals(1, players.size());
        ShadowMediaPlayer first = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(CAT_VOICE), first.getDataSource());
        assertTrue(players.get(0).isLooping());
        assertTrue(players.get(0).isPlaying());

        // next stops the sound and fetches again
        activity.findViewById(R.id.next_image_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first player must be released (END), not merely paused, before the next fetch starts
        // another one.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertEquals(2, players.size());
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void nextTappedTwiceWhileTheSoundPreparesPlaysOnlyTheNewest() {
        String slow = "http://voices.test/slow.mp3";
        // A 100 ms preparation delay keeps each player preparing while both taps happen, so the
        // taps race against unfinished preparations.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow), new ShadowMediaPlayer.MediaInfo(1000, 100));
        saveVoice(1, slow);
        View next = open(1).get().findViewById(R.id.next_image_tv);
        next.performClick();
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Advancing the clock 100 ms lets every pending preparation finish; by then the first
        // player must be released and the third, from the second tap, playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // One player from opening the screen and one per tap.
        assertEquals(3, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(2).isPlaying());
    }

    @Test
    public void leavingBeforeTheQueriesReturnLoadsNothing() throws Exception {
        saveCatGif();
        saveVoice(1, CAT_VOICE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecognResultActivity.class)
                .putExtra("PREFERENCES_GLOBAL_PET_TYE", 1);
        // The whole lifecycle runs before the looper idles, so the query callbacks arrive only
        // after destroy; the idle on the next line delivers them, and no player may be created.
        Robolectric.buildActivity(RecognResultActivity.class, intent).create().start().resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.isEmpty());
    }

    /**
     * Builds a touch event with fingers pointers at the view's vertical centre. Pointer 0 sits at
     * centre minus half and pointer 1 at centre plus half, so two fingers are 2*half apart; with a
     * 400 px wide view and half 100 they are at x 100 and 300.
     */
    private static MotionEvent touch(long time, int action, int fingers, View view, float half) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -half : half);
            coords[i].y = view.getHeight() / 2f;
        }
        // Down time 0 and the given event time; meta state, button state, device id, edge flags,
        // source and flags are all 0, and the x and y precision are 1.
        return MotionEvent.obtain(0, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Two fingers 2*from apart move to 2*to apart. They go down a little off from, so the gesture
     * has begun once they are at from.
     */
    private static void pinch(View view, float from, float to) {
        // Puts pointer index 1 into the action's pointer-index bits, so POINTER_DOWN and
        // POINTER_UP refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // For pinch(image, 100, 250) the fingers go down at half-distance 80, so the first move to
        // 100 already widens the span.
        float down = from + (to > from ? -20 : 20);
        view.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 1, view, down));
        view.dispatchTouchEvent(touch(0, MotionEvent.ACTION_POINTER_DOWN | second, 2, view, down));
        for (int i = 0; i <= 10; i++) {
            // Eleven moves, i from 0 to 10, spaced 10 ms apart; from 100 to 250 the half-distance
            // steps by 15 px: 100, 115, through 250.
            view.dispatchTouchEvent(touch(10 + i * 10, MotionEvent.ACTION_MOVE, 2, view, from + (to - from) * i / 10));
        }
        view.dispatchTouchEvent(touch(120, MotionEvent.ACTION_POINTER_UP | second, 2, view, to));
        view.dispatchTouchEvent(touch(120, MotionEvent.ACTION_UP, 1, view, to));
    }

    /**
     * Reads only the horizontal scale from the image matrix.
     */
    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void pinchZoomsBetweenShownSizeAndFourTimes() throws Exception {
        saveCatGif();
        ImageView image = awaitGif(open(1).get());
        float shown = scale(image);
        pinch(image, 100, 250);
        // A span going from 200 to 500 is a factor of 2.5 on the fitted scale, with 1 % tolerance.
        assertEquals(shown * 2.5f, scale(image), shown * 0.01f);
        pinch(image, 100, 400);
        // Starting at 2.5x, a further factor of 4 would reach 10x. Expecting 4x means the zoom is
        // capped at four times the shown size.
        assertEquals(shown * 4, scale(image), shown * 0.01f);
        pinch(image, 400, 90);
        // From 4x, a factor of 90/400 = 0.225 would give 0.9x. Expecting the shown scale means the
        // image cannot shrink below its fitted size.
        assertEquals(shown, scale(image), shown * 0.01f);
    }

    @Test
    public void noRowsChangeNothing() {
        // No rows are saved, so the queries find nothing; the image and sound must stay empty, and
        // a next tap must not change that.
        RecognResultActivity activity = open(1).get();
        ImageView image = activity.findViewById(R.id.match_pet_iv);
        assertNull(image.getDrawable());
        assertTrue(players.isEmpty());
        activity.findViewById(R.id.next_image_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(image.getDrawable());
        assertTrue(players.isEmpty());
    }

    /** The prompt comes on about one resume in five. */
    private static BaseDialog awaitRewardPrompt(ActivityController<RecognResultActivity> controller) {
        // Dialogs from earlier cycles stay in the shown list, so only one that is still showing
        // counts; the loop returns null after 300 pause-resume cycles without one.
        for (int i = 0; i < 300; i++) {
            controller.pause().resume();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof BaseDialog && dialog.isShowing()) {
                    return (BaseDialog) dialog;
                }
            }
        }
        return null;
    }

    @Test
    public void rewardOpensAlipayWhenInstalled() {
        // Pet type 0 here; no image or voice rows are needed for the prompt.
        ActivityController<RecognResultActivity> controller = open(0);
        RecognResultActivity activity = controller.get();
        String award = activity.getString(R.string.button_award);

        BaseDialog prompt = awaitRewardPrompt(controller);
        // The first round has no payment app installed: the prompt must close, the not-installed
        // toast appear, and no activity start.
        FeedTestSupport.findText(prompt.getWindow().getDecorView(), award).performClick();
        assertFalse(prompt.isShowing());
        assertEquals("未检测到支付宝，无法实现打赏功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers the payment app's package name with the shadow package manager, so the
        // activity's installed check now succeeds.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        prompt = awaitRewardPrompt(controller);
        FeedTestSupport.findText(prompt.getWindow().getDecorView(), award).performClick();
        // The started intent must be a VIEW aimed at that package, with a data string carrying the
        // pay code text.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("com.eg.android.AlipayGphone", next.getPackage());
        assertTrue(next.getDataString().contains("YOUR_ALIPAY_PAY_CODE"));
    }
}
