/*
 * Robolectric tests of the diary tab: listing the logged-in user's diaries, writing a new one
 * through ReleaseDiaryActivity, and the checks made before writing. Login is simulated by storing
 * a name and phone in GlobalInfo. Rows are saved straight through Bmob's save, with the main
 * looper idled before a screen loads them. The default time zone is switched to UTC for each test
 * and restored afterwards, so a birthday text maps to a fixed millisecond value and day counts are
 * whole 24-hour spans.
 */
package com.ixvevik.petdiary.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.GlobalInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.TimeZone;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.finalteam.rxgalleryfinal.bean.MediaBean;

@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {

    /**
     * The zone in force before the test, put back in tearDown so later tests see the usual
     * default.
     */
    private TimeZone mTimeZone;

    @Before
    public void setUp() {
        // 避开夏令时：天数按整 24 小时计算
        mTimeZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mTimeZone);
    }

    @Test
    public void listsMyDiariesNewestFirstAndOpensOne() {
        login("tom");
        save("tom", 0, "older");
        String newest = save("tom", 0, "newest");
        // A type-1 row and another user's row are saved as well; the list must show neither.
        save("tom", 1, "lost pet");
        save("ann", 0, "not mine");

        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.diary_listView);
        // Only the user's two type-0 rows appear, with the newest on top.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("newest", title(list, 0));
        assertEquals("older", title(list, 1));

        // Clicking position 0 opens MyDiaryDetailActivity with that row's object id in the intent
        // extra.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyDiaryDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(newest, intent.getStringExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID"));
    }

    @Test
    public void writtenDiaryReachesReleaseAndShowsWithItsAge() throws Exception {
        login("tom");
        // The single picture prepared here must come back as the only image passed on.
        String picture = PostTestSupport.putPictures(1).get(0);
        ActivityController<DiaryActivity> controller = Robolectric.buildActivity(DiaryActivity.class).setup();
        DiaryActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.pet_name_editText)).setText("旺财");
        ((EditText) activity.findViewById(R.id.pet_birthday_editText)).setText("2020-01-01");
        // Writing hands the name, birthday and images to ReleaseDiaryActivity rather than saving a
        // row here.
        activity.findViewById(R.id.write_diary_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReleaseDiaryActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<MediaBean> images = (List<MediaBean>) intent.getExtras().get("PREFERENCES_GLOBAL_RELEASE_DIARY_IMAGES_URL");
        assertEquals(1, images.size());
        assertEquals(picture, images.get(0).getOriginalPath());
        assertEquals("旺财", intent.getStringExtra("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_NAME"));
        // The birthday text 2020-01-01 becomes epoch milliseconds of that midnight in UTC: 18262
        // days × 86400000 = 1577836800000. This is why setUp fixes the zone.
        assertEquals("1577836800000", intent.getStringExtra("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_BIRTHDAY"));
        // No head picture was chosen, so its extra is an empty string.
        assertEquals("", intent.getStringExtra("PREFERENCES_GLOBAL_RELEASE_DIARY_PET_HEAD_IMAGE_URL"));

        // 发布日记，回到日记 tab 后列表里有它和宠物的天数
        final ReleaseDiaryActivity release = Robolectric.buildActivity(ReleaseDiaryActivity.class, intent).setup().get();
        ((EditText) release.findViewById(R.id.release_text_editText)).setText("第一篇");
        release.findViewById(R.id.upload_server_button).performClick();
        // The test waits until the release screen is finishing before it looks at the diary list.
        PostTestSupport.waitFor(() -> release.isFinishing());

        // Pausing and resuming the diary screen must bring the released diary into its list.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.diary_listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("第一篇", ((TextView) row.findViewById(R.id.title_TextView)).getText().toString());
        assertEquals("旺财", ((TextView) row.findViewById(R.id.pet_name_TextView)).getText().toString());
        String released = ((TextView) row.findViewById(R.id.release_time_TextView)).getText().toString();
        // The age column is the day count from the 2020-01-01 birthday to the date in the first
        // ten characters of the release time. For example, a release on 2020-01-31 gives 30, shown
        // as 30天.
        long days = ChronoUnit.DAYS.between(LocalDate.of(2020, 1, 1), LocalDate.parse(released.substring(0, 10)));
        assertEquals(days + "天", ((TextView) row.findViewById(R.id.pet_age_TextView)).getText().toString());
    }

    @Test
    public void writeNeedsLoginAndADateBirthday() {
        // While logged out, the write button opens LoginActivity and shows the login toast.
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class).setup().get();
        activity.findViewById(R.id.write_diary_button).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先登录或注册", ShadowToast.getTextOfLatestToast());

        login("tom");
        // An empty, a non-date and an impossible date (February 30) are each rejected with a toast
        // mentioning 生日, and no screen is started.
        for (String birthday : new String[]{"", "abc", "2020-02-30"}) {
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.pet_birthday_editText)).setText(birthday);
            activity.findViewById(R.id.write_diary_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(ShadowToast.getTextOfLatestToast().contains("生日"));
        }
    }

    /**
     * Stores the name and phone that the screens read as the current user.
     */
    private static void login(String name) {
        GlobalInfo.setUserName(RuntimeEnvironment.getApplication(), name);
        GlobalInfo.setUserPhone(RuntimeEnvironment.getApplication(), "13800000000");
    }

    /**
     * Saves one row with a fixed pet name and birthday. Idling the looper lets the save callback
     * run before the object id is read.
     */
    private static String save(String user, int type, String title) {
        PetDiaryLists row = new PetDiaryLists();
        row.setUser_name(user);
        row.setDiscovery_type(type);
        row.setRelease_title(title);
        row.setPet_name("咪咪");
        row.setPet_birhtday("1577836800000");
        row.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return row.getObjectId();
    }

    /**
     * Builds the row view straight from the adapter, so rows off screen can be read too.
     */
    private static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title_TextView)).getText().toString();
    }
}
