/*
 * Robolectric tests of the post detail screens, using FeedTestSupport to save posts and comments
 * and to start a screen for a post id. Each detail screen shows the post in the first row of
 * reply_listView, which headerText reads through the adapter, with its comments below, newest
 * first. send types into comment_edittext, taps send_button, idles the looper and returns the
 * toast. The tests cover the diary detail's fields, pet age, comment posting, image enlarging and
 * Back handling. They also cover the other three detail screens, a non-numeric birthday, and a
 * comment reload during relayouts.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import static com.ixvevik.petdiary.app.activity.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivitiesTest {

    /**
     * Builds adapter position 0 directly, so the post header can be read even when it is not laid
     * out on screen.
     */
    static String headerText(Activity activity, int id) {
        ListView list = (ListView) activity.findViewById(R.id.reply_listView);
        View header = list.getAdapter().getView(0, null, list);
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    /** Types a comment (maybe empty), sends it and returns the toast it gives. */
    static String send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText(text);
        activity.findViewById(R.id.send_button).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void diaryDetailShowsPostAgeAndCommentsTakesCommentsAndEnlargesImages() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dog.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PetDiaryLists diary = post("amy", 0, "first walk", true);
        diary.setPet_name("Coco");
        diary.setPosition("Park");
        // Two URLs joined by a semicolon, both pointing to the same file.
        diary.setPet_image_urls("file://" + picture + ";file://" + picture);
        // 10 days (and an hour, against daylight saving) before the midnight that opens today
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting today and parsing it back drops the time of day, leaving local midnight in
        // milliseconds.
        long midnight = day.parse(day.format(new Date())).getTime();
        diary.setPet_birhtday(String.valueOf(midnight - 10 * 86400000L - 3600000L));
        save(diary);
        comment(diary.getObjectId(), "older");
        comment(diary.getObjectId(), "newer");
        comment("another post", "elsewhere");

        DiaryDetailActivity activity = start(DiaryDetailActivity.class, diary.getObjectId());
        ListView list = (ListView) activity.findViewById(R.id.reply_listView);
        assertEquals("first walk", headerText(activity, R.id.title_TextView));
        assertEquals("Coco", headerText(activity, R.id.pet_name_TextView));
        // The pet age is shown as a bare day count: the birthday was set 10 days and an hour
        // before midnight, so the header reads 10.
        assertEquals("10", headerText(activity, R.id.pet_age_TextView));
        assertEquals("Park", headerText(activity, R.id.position_TextView));
        // The comment on another post id is left out, and the two on this post come newest first.
        assertEquals(Arrays.asList("newer", "older"), comments(list));

        // An empty comment is refused and leaves the list unchanged.
        assertEquals("评论不能为空", send(activity, ""));
        assertEquals(Arrays.asList("newer", "older"), comments(list));
        assertEquals("评论成功", send(activity, "newest"));
        assertEquals(Arrays.asList("newest", "newer", "older"), comments(list));
        // A sent comment also clears the input box.
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_edittext)).getText().toString());

        // Clicking the header's image banner opens a PopupWindow. Back then closes the popup and
        // is consumed, since the activity does not finish.
        list.getAdapter().getView(0, null, list).findViewById(R.id.images_banner).performClick();
        PopupWindow big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(big.isShowing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(big.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void experienceLostPetAndWalkDetailsShowTheirPostAndTakeComments() {
        Class<?>[] screens = {ExperienceDetailActivity.class, FindPetDetailActivity.class,
                WalkDogDetailActivity.class};
        // savedPostWithTexts gets i + 1 while screens, TYPE_TEXTS and TYPE_TEXT_IDS use index i,
        // so index 1 pairs FindPetDetailActivity with the second text and view id.
        for (int i = 0; i < 3; i++) {
            PetDiaryLists post = savedPostWithTexts(i + 1);
            comment(post.getObjectId(), "old");

            Activity activity = start(screens[i].asSubclass(Activity.class), post.getObjectId());
            ListView list = (ListView) activity.findViewById(R.id.reply_listView);
            assertEquals(TYPE_TEXTS[i], headerText(activity, TYPE_TEXT_IDS[i]));
            assertEquals(Collections.singletonList("old"), comments(list));
            assertEquals("评论不能为空", send(activity, ""));
            assertEquals("评论成功", send(activity, "new"));
            assertEquals(Arrays.asList("new", "old"), comments(list));
        }
    }

    @Test
    public void diaryDetailShowsAPostWhoseBirthdayIsNoNumber() {
        PetDiaryLists diary = post("amy", 0, "first walk", true);
        // An empty birthday cannot be read as a number of milliseconds; the screen still opens and
        // leaves the age blank.
        diary.setPet_birhtday("");

        DiaryDetailActivity activity = start(DiaryDetailActivity.class, save(diary).getObjectId());
        assertEquals("first walk", headerText(activity, R.id.title_TextView));
        assertEquals("", headerText(activity, R.id.pet_age_TextView));
    }

    @Test
    public void aCommentReloadKeepsTheListInStepWithItsRowsWhileTheQueryRuns() {
        PetDiaryLists diary = save(post("amy", 0, "first walk", true));
        comment(diary.getObjectId(), "older");
        DiaryDetailActivity activity = start(DiaryDetailActivity.class, diary.getObjectId());
        ListView list = (ListView) activity.findViewById(R.id.reply_listView);
        // This comment is added after the screen has loaded, so only the reload can show it.
        comment(diary.getObjectId(), "newer");

        activity.onRefresh();
        // the list is laid out anew (as when the keyboard resizes it) after each step of the reload
        while (list.getAdapter().getCount() < 3) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        }
        assertEquals(Arrays.asList("newer", "older"), comments(list));
    }
}
