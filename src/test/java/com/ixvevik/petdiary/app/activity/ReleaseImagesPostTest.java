/*
 * Robolectric tests for the picture-posting forms, plus the leave confirmation on all four post
 * screens. Before each test the user is "tom" and the device sits at 30.25, 120.5. open() waits
 * until the activity has read that location, because the located address would overwrite typed
 * text. The tests cover the nine-picture cap and deleting a thumbnail, the saved fields and type
 * of each form, and downscaling to JPEG. They also check the toast order when fields are missing,
 * and that only the confirm button leaves a screen.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.GlobalInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.ixvevik.petdiary.app.activity.PostTestSupport.rows;
import static com.ixvevik.petdiary.app.activity.PostTestSupport.texts;
import static com.ixvevik.petdiary.app.activity.PostTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ReleaseMissPetActivity and ReleaseWalkDogActivity: pictures picked, shown, deleted, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseImagesPostTest {

    /**
     * Runs before each test, so the location is in place before any activity is opened.
     */
    @Before
    public void logIn() {
        GlobalInfo.setUserName(RuntimeEnvironment.getApplication(), "tom");
        PostTestSupport.locateAt(30.25, 120.5);
    }

    /**
     * Generic over the activity class so every form test can share the wait for mLatitude.
     */
    private static <T extends Activity> T open(Class<T> type) throws Exception {
        final T activity = Robolectric.buildActivity(type).setup().get();
        // the located address overwrites the address field, so the fix must arrive before typing
        waitFor(() -> (double) ReflectionHelpers.getField(activity, "mLatitude") != 0);
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Thumbnail count is the grid adapter's item count.
     */
    private static int thumbnails(Activity activity) {
        return ((GridView) activity.findViewById(R.id.images_GridView)).getAdapter().getCount();
    }

    /**
     * The picked pictures are delivered through the main looper; idling makes them visible to the
     * next assertion.
     */
    private static void addImages(Activity activity) {
        activity.findViewById(R.id.add_image_textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void missPetPicksAtMostNineShowsAndDeletesOneThenPostsTypeTwo() throws Exception {
        // Eleven pictures are available, two more than the cap.
        List<String> pictures = PostTestSupport.putPictures(11);
        ReleaseMissPetActivity activity = open(ReleaseMissPetActivity.class);

        addImages(activity);
        // Only nine of the eleven are taken.
        assertEquals(9, thumbnails(activity));
        addImages(activity);
        // A second add with the grid full must still leave nine.
        assertEquals(9, thumbnails(activity));

        // the newest picture comes first; tapping it shows it enlarged, delete removes it
        GridView grid = activity.findViewById(R.id.images_GridView);
        grid.performItemClick(null, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.delete_btn).performClick();
        assertFalse(popup.isShowing());
        // Deleting through the popup leaves eight, and eight URLs are expected later.
        assertEquals(8, thumbnails(activity));

        type(activity, R.id.misss_describte_editText, "黑色短毛");
        type(activity, R.id.pet_name_editText, "旺财");
        type(activity, R.id.pet_age_editText, "3岁");
        type(activity, R.id.misss_time_editText, "昨天傍晚");
        type(activity, R.id.miss_address_editText, "西湖边");
        type(activity, R.id.connect_me_editText, "13800000000");
        activity.findViewById(R.id.upload_server_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        PetDiaryLists post = rows().get(0);
        assertEquals(2, post.getDiscovery_type());
        assertTrue(post.isPublic());
        assertEquals("tom", post.getUser_name());
        assertEquals("黑色短毛", post.getMiss_pet_describe());
        assertEquals("旺财", post.getPet_name());
        assertEquals("3岁", post.getPet_birhtday());
        assertEquals("昨天傍晚", post.getMiss_pet_time());
        assertEquals("西湖边", post.getMiss_pet_address());
        assertEquals("13800000000", post.getMiss_pet_connecter());
        assertEquals(30.25, post.getLatitude(), 1e-9);
        // Each of the eight URLs must point at a file that exists on disk.
        String[] urls = post.getPet_image_urls().split(";");
        assertEquals(8, urls.length);
        for (String url : urls) {
            assertTrue(url, new File(Uri.parse(url).getPath()).isFile());
        }
        // The eleventh picture is the newest, the one deleted from position 0, so its file name
        // must not appear.
        assertFalse(post.getPet_image_urls().contains(new File(pictures.get(10)).getName()));
    }

    @Test
    public void walkDogPostsTypeThreeWithImagesAndFields() throws Exception {
        List<String> pictures = PostTestSupport.putPictures(2);
        // Rewrites the second picture at 1700x900, larger than 800 on its long side, to force
        // downscaling.
        PostTestSupport.writePicture(new File(pictures.get(1)), 1700, 900);
        ReleaseWalkDogActivity activity = open(ReleaseWalkDogActivity.class);
        addImages(activity);
        assertEquals(2, thumbnails(activity));

        type(activity, R.id.release_title_editText, "柯基一只");
        type(activity, R.id.walk_time_editText, "每晚八点");
        type(activity, R.id.walk_address_editText, "小区花园");
        type(activity, R.id.connect_me_editText, "13900000000");
        activity.findViewById(R.id.upload_server_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        PetDiaryLists post = rows().get(0);
        assertEquals(3, post.getDiscovery_type());
        assertTrue(post.isPublic());
        assertEquals("tom", post.getUser_name());
        assertEquals("柯基一只", post.getRelease_title());
        assertEquals("每晚八点", post.getWalk_dog_time());
        assertEquals("小区花园", post.getWalk_dog_address());
        assertEquals("13900000000", post.getWalk_dog_connecter());
        assertEquals(120.5, post.getLongitude(), 1e-9);
        String[] urls = post.getPet_image_urls().split(";");
        assertEquals(2, urls.length);
        // the newest, large picture is uploaded as a JPEG scaled down to at most 800 px a side
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(urls[0]).getPath(), bounds);
        byte[] head = Files.readAllBytes(new File(Uri.parse(urls[0]).getPath()).toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the upload was re-encoded rather than
        // copied.
        assertTrue(head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
        // The size appears in the message on failure; a width of 0 would mean the file could not
        // be decoded.
        assertTrue(bounds.outWidth + "x" + bounds.outHeight, bounds.outWidth <= 800 && bounds.outWidth > 0);
    }

    @Test
    public void eachMissingFieldOrImageGivesItsToastInFormOrder() throws Exception {
        // Each row holds the activity class, the field ids in the order the form validates them,
        // and the toast expected for each. For the walk form, the first empty field is the title,
        // with its own message.
        Object[][] forms = {
                {ReleaseMissPetActivity.class, new int[]{R.id.misss_describte_editText, R.id.pet_name_editText,
                        R.id.pet_age_editText, R.id.misss_time_editText, R.id.miss_address_editText, R.id.connect_me_editText},
                        new String[]{"发布内容不能为空", "宠物名称不能为空", "请输入一下宠物的年龄吧", "丢失时间不能为空",
                                "丢失地点不能为空", "联系方式不能为空"}},
                {ReleaseWalkDogActivity.class, new int[]{R.id.release_title_editText, R.id.walk_time_editText,
                        R.id.walk_address_editText, R.id.connect_me_editText},
                        new String[]{"宠物基本信息不能为空", "遛狗时间不能为空", "遛狗地点不能为空", "联系方式不能为空"}},
        };
        for (Object[] form : forms) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Class<? extends Activity>) form[0]);
            int[] fields = (int[]) form[1];
            String[] toasts = (String[]) form[2];
            // Each round clicks post, expects toast i, then fills field i with "x", so the next
            // click moves to the next check.
            for (int i = 0; i < fields.length; i++) {
                activity.findViewById(R.id.upload_server_button).performClick();
                assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
                type(activity, fields[i], "x");
            }
            activity.findViewById(R.id.upload_server_button).performClick();
            // With every field filled, the missing pictures are checked last.
            assertEquals("请上传至少一张照片吧", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
        }
        // No attempt in either form may save a row.
        assertTrue(rows().isEmpty());
    }

    @Test
    public void backAsksBeforeLeavingAndOnlyTheConfirmationLeaves() throws Exception {
        // All four post screens must raise the same leave question.
        Class<?>[] screens = {ReleaseMissPetActivity.class, ReleaseWalkDogActivity.class,
                ReleaseExperienceActivity.class, ReleaseDiaryActivity.class};
        for (Class<?> type : screens) {
            // No location wait is needed here, since nothing is posted.
            Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
            // pressBack is expected to return the dialog raised by the back press; a null means no
            // question appeared.
            Dialog question = PostTestSupport.pressBack(activity);
            assertNotNull(type.getSimpleName(), question);
            assertTrue(texts(question.getWindow().getDecorView()).contains("要放弃发布吗"));
            assertFalse(type.getSimpleName(), activity.isFinishing());

            // Button labels come from resources, so the search matches whatever text the dialog
            // shows.
            String sure = activity.getString(R.string.button_sure);
            clickButton(question, activity.getString(R.string.button_cancel));
            assertFalse(question.isShowing());
            assertFalse(activity.isFinishing());

            // Cancelling dismissed the first dialog, so a second back press must raise a new one.
            question = PostTestSupport.pressBack(activity);
            clickButton(question, sure);
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * Clicks the first touchable Button in the dialog whose text equals the label, and fails the
     * test when none matches.
     */
    private static void clickButton(Dialog dialog, String text) {
        android.view.View root = dialog.getWindow().getDecorView();
        for (android.view.View view : root.getTouchables()) {
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }
}
