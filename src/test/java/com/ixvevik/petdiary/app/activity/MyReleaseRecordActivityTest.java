/*
 * Covers the logged-in user's list of released posts and the three per-type screens it opens. The
 * @Before step logs in through GlobalInfo, and the screens pick the posts that belong to that user
 * name. The tests check which posts are listed and how they page, which screen each row opens,
 * that each screen shows its post and takes comments, that a post is deleted only after the
 * confirm dialog, and that a post deleted elsewhere is gone when the list resumes. Stored posts
 * are counted with a direct BmobQuery.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.GlobalInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import static com.ixvevik.petdiary.app.activity.DetailActivitiesTest.headerText;
import static com.ixvevik.petdiary.app.activity.DetailActivitiesTest.send;
import static com.ixvevik.petdiary.app.activity.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyReleaseRecordActivityTest {

    @Before
    public void logIn() {
        // This user name matches the user of the posts saved as this user's own below.
        GlobalInfo.setUserName(RuntimeEnvironment.getApplication(), "amy");
        GlobalInfo.setUserPhone(RuntimeEnvironment.getApplication(), "13800000000");
    }

    @Test
    public void listsMyPostsOfTypesOneToThreeInPagesAndOpensTheirScreens() {
        // These 20 type-1 posts plus the walk and lost posts make 22 rows that belong on the list.
        // Another user's post and the type-0 diary must stay off it.
        for (int i = 0; i < 20; i++) {
            save(post("amy", 1, "e" + i, true));
        }
        save(post("bob", 1, "not mine", true));
        save(post("amy", 0, "my diary", true));
        // The lost post is not public and is still expected in the list.
        PetDiaryLists lost = save(post("amy", 2, "lost", false));
        // Saved last, so the walk post is the newest row and the lost post comes second.
        PetDiaryLists walk = save(post("amy", 3, "walk", true));

        MyReleaseRecordActivity activity = start(MyReleaseRecordActivity.class, null);
        ListView list = (ListView) activity.findViewById(R.id.record_listView);
        int header = list.getHeaderViewsCount();
        assertEquals(20, list.getAdapter().getCount() - header);
        pullUpAtEnd(list, activity.findViewById(R.id.record_SwipeRefreshView));
        // The second page holds only the 2 rows that are left, for 22 in all.
        assertEquals(22, list.getAdapter().getCount() - header);
        // The last row, at header + 21, is the oldest post, e0.
        assertEquals("e0", rowText(list, header + 21, R.id.title_TextView));

        Intent next = tapRow(activity, list, header);
        assertEquals(MyWalkDogActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(walk.getObjectId(), next.getStringExtra(ID_EXTRA));
        next = tapRow(activity, list, header + 1);
        assertEquals(MyReleaseFindPetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(lost.getObjectId(), next.getStringExtra(ID_EXTRA));
        // The third row is the newest type-1 post; only its screen is checked.
        next = tapRow(activity, list, header + 2);
        assertEquals(MyReleaseExperienceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void myPostScreensShowThePostTakeCommentsAndDeleteAfterTheConfirmDialog() {
        Class<?>[] screens = {MyReleaseExperienceActivity.class, MyReleaseFindPetActivity.class,
                MyWalkDogActivity.class};
        // Index i stands for post type i + 1, and the screens, TYPE_TEXT_IDS and TYPE_TEXTS all
        // follow that order.
        for (int i = 0; i < 3; i++) {
            PetDiaryLists post = savedPostWithTexts(i + 1);

            Activity activity = start(screens[i].asSubclass(Activity.class), post.getObjectId());
            ListView list = (ListView) activity.findViewById(R.id.reply_listView);
            assertEquals(TYPE_TEXTS[i], headerText(activity, TYPE_TEXT_IDS[i]));
            // An empty comment must give the error text, and a non-empty one the success text;
            // after that the list holds just that comment.
            assertEquals("评论不能为空", send(activity, ""));
            assertEquals("评论成功", send(activity, "nice"));
            assertEquals(Collections.singletonList("nice"), comments(list));

            activity.findViewById(R.id.delete_item_tv).performClick();
            // Cancel must leave the screen open and the post still stored, which the direct query
            // checks.
            clickInDialog(activity.getString(R.string.button_cancel));
            assertFalse(activity.isFinishing());
            assertEquals(1, storedPosts(post.getObjectId()));

            activity.findViewById(R.id.delete_item_tv).performClick();
            clickInDialog(activity.getString(R.string.button_sure));
            assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            assertEquals(0, storedPosts(post.getObjectId()));
        }
    }

    @Test
    public void myPostDeletedElsewhereLeavesTheListOnReturn() {
        PetDiaryLists walk = save(post("amy", 3, "walk", true));
        ActivityController<MyReleaseRecordActivity> screen =
                Robolectric.buildActivity(MyReleaseRecordActivity.class).setup();
        // Lets layout run so the list has child views, since texts reads the view tree and not the
        // adapter.
        idleFor(50);
        ListView list = (ListView) screen.get().findViewById(R.id.record_listView);
        assertTrue(PostTestSupport.texts(list).contains("walk"));

        walk.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        // Pausing and resuming acts like coming back to the screen, and the list must reload
        // without the deleted post.
        screen.pause().resume();
        idleFor(50);
        assertFalse(PostTestSupport.texts(list).contains("walk"));
    }

    /**
     * Starts at -1, so if the query's callback has not run by the end of idle, the caller's count
     * check fails instead of reading zero.
     */
    private static int storedPosts(String objectId) {
        final int[] count = {-1};
        new BmobQuery<PetDiaryLists>().addWhereEqualTo("objectId", objectId)
                .findObjects(new FindListener<PetDiaryLists>() {
                    @Override
                    public void done(List<PetDiaryLists> list, BmobException e) {
                        count[0] = list.size();
                    }
                });
        idle();
        return count[0];
    }
}
