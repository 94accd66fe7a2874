/*
 * Robolectric tests for ReleaseDiaryActivity, started with one picked image and pet name and
 * birthday extras. The logged-in test adds two gallery pictures and deletes one thumbnail through
 * its popup. It switches the mode, posts, and checks the saved PetDiaryLists row from
 * PostTestSupport.rows(). The other test posts with no user name set and expects LoginActivity
 * instead of a saved row.
 */
package com.ixvevik.petdiary.app.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

import static com.ixvevik.petdiary.app.activity.PostTestSupport.rows;
import static com.ixvevik.petdiary.app.activity.PostTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReleaseDiaryActivityTest {

    /**
     * Writes an 8x8 picture to first.png in the cache directory and passes it as the only
     * MediaBean in the images extra. The birthday is a string that the post is expected to store
     * unchanged.
     */
    private static Intent diaryIntent() throws Exception {
        MediaBean first = new MediaBean();
        first.setOriginalPath(PostTestSupport.writePicture(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "first.png"), 8, 8));
        ArrayList<MediaBean> images = new ArrayList<>();
        images.add(first);
        return new Intent(RuntimeEnvironment.getApplication(), ReleaseDiaryActivity.class)
                .putExtra("PREFERENCES_GLOBAL_RELEASE_DIARY_IMAGES_URL", images)
                .putExtra("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_NAME", "豆豆")
                .putExtra("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_BIRTHDAY", "1500000000000");
    }

    @Test
    public void diaryWithAddedAndDeletedImagesPostsPrivatelyAsTypeZero() throws Exception {
        GlobalInfo.setUserName(RuntimeEnvironment.getApplication(), "tom");
        // Makes two pictures available to the add-image picker, so one add brings the grid from 1
        // to 3.
        PostTestSupport.putPictures(2);
        final ReleaseDiaryActivity activity = Robolectric.buildActivity(ReleaseDiaryActivity.class, diaryIntent()).setup().get();
        GridView grid = activity.findViewById(R.id.images_GridView);
        // Only the image from the intent is shown at first.
        assertEquals(1, grid.getAdapter().getCount());

        activity.findViewById(R.id.add_image_textView).performClick();
        // The picked pictures arrive asynchronously, so the test polls until the adapter holds 1 +
        // 2 items.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Tapping position 0 opens a popup whose delete button removes that thumbnail, leaving 2.
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.delete_btn).performClick();
        assertEquals(2, grid.getAdapter().getCount());

        // After one tap on the mode button the diary is expected to be saved as not public.
        activity.findViewById(R.id.switch_mode_imageButton).performClick();
        ((EditText) activity.findViewById(R.id.release_text_editText)).setText("今天第一次洗澡");
        activity.findViewById(R.id.upload_server_button).performClick();
        // The upload finishes asynchronously; the activity finishes only after a successful save.
        waitFor(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        PetDiaryLists diary = rows().get(0);
        assertEquals(0, diary.getDiscovery_type());
        assertFalse(diary.isPublic());
        assertEquals("tom", diary.getUser_name());
        assertEquals("今天第一次洗澡", diary.getRelease_title());
        assertEquals("豆豆", diary.getPet_name());
        assertEquals("1500000000000", diary.getPet_birhtday());
        // Image URLs are stored joined by ';'; two remain after the deletion, and none may contain
        // "first".
        assertEquals(2, diary.getPet_image_urls().split(";").length);
        assertFalse(diary.getPet_image_urls().contains("first"));
    }

    @Test
    public void withoutLoginPostingOpensLoginAndSavesNothing() throws Exception {
        // No user name is set in this test, so posting must redirect to LoginActivity before
        // anything is saved.
        ReleaseDiaryActivity activity = Robolectric.buildActivity(ReleaseDiaryActivity.class, diaryIntent()).setup().get();
        ((EditText) activity.findViewById(R.id.release_text_editText)).setText("今天第一次洗澡");
        activity.findViewById(R.id.upload_server_button).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rows().isEmpty());
    }
}
