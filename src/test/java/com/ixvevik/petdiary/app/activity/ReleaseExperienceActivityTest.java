/*
 * Robolectric tests for ReleaseExperienceActivity. The first test logs in as "tom" and gives the
 * device a location. It waits until the activity has read that location, posts, and checks the
 * saved row: public, type 1, with title, content and coordinates. It also checks that the
 * discovery feed and the user's own post list both show the title. The second test sets no
 * location. Each missing field produces its own toast and nothing is saved, and a valid post then
 * saves an empty position and latitude 0.
 */
package com.ixvevik.petdiary.app.activity;

import android.app.Activity;
import android.widget.EditText;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.constants.GlobalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.ixvevik.petdiary.app.activity.PostTestSupport.rows;
import static com.ixvevik.petdiary.app.activity.PostTestSupport.texts;
import static com.ixvevik.petdiary.app.activity.PostTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReleaseExperienceActivityTest {

    @Test
    public void postSavesPublicExperienceAtTheDevicePositionAndShowsInFeedAndMyPosts() throws Exception {
        GlobalInfo.setUserName(RuntimeEnvironment.getApplication(), "tom");
        // Sets the device position that the activity is expected to copy into the saved row.
        PostTestSupport.locateAt(31.5, 121.25);
        ReleaseExperienceActivity activity = Robolectric.buildActivity(ReleaseExperienceActivity.class).setup().get();
        // The location arrives asynchronously into the private field mLatitude, read by
        // reflection. 0 counts as not located yet, and posting earlier would save zero
        // coordinates, as the second test shows.
        waitFor(() -> (double) ReflectionHelpers.getField(activity, "mLatitude") != 0);

        ((EditText) activity.findViewById(R.id.release_title_editText)).setText("洗澡心得");
        ((EditText) activity.findViewById(R.id.release_content_editText)).setText("水温要合适");
        activity.findViewById(R.id.upload_server_button).performClick();
        waitFor(activity::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        List<PetDiaryLists> rows = rows();
        assertEquals(1, rows.size());
        PetDiaryLists post = rows.get(0);
        assertEquals(1, post.getDiscovery_type());
        assertTrue(post.isPublic());
        assertEquals("tom", post.getUser_name());
        assertEquals("洗澡心得", post.getRelease_title());
        assertEquals("水温要合适", post.getExperience_content());
        assertEquals(31.5, post.getLatitude(), 1e-9);
        assertEquals(121.25, post.getLongitude(), 1e-9);

        // Both screens query the saved rows on their own; each wait polls until the title appears
        // somewhere in the view tree.
        Activity feed = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        waitFor(() -> texts(feed.getWindow().getDecorView()).contains("洗澡心得"));
        Activity mine = Robolectric.buildActivity(MyReleaseRecordActivity.class).setup().get();
        waitFor(() -> texts(mine.getWindow().getDecorView()).contains("洗澡心得"));
    }

    @Test
    public void emptyTitleOrContentGivesItsToastAndUnknownPositionStaysEmpty() throws Exception {
        ReleaseExperienceActivity activity = Robolectric.buildActivity(ReleaseExperienceActivity.class).setup().get();
        // Logging in after setup is enough, since the user name is only needed when posting.
        GlobalInfo.setUserName(activity, "tom");
        ((EditText) activity.findViewById(R.id.release_content_editText)).setText("水温要合适");
        activity.findViewById(R.id.upload_server_button).performClick();
        // Content is filled but the title is empty, so the title check fires first.
        assertEquals("发布标题不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.release_title_editText)).setText("洗澡心得");
        ((EditText) activity.findViewById(R.id.release_content_editText)).setText("");
        activity.findViewById(R.id.upload_server_button).performClick();
        assertEquals("发布内容不能为空", ShadowToast.getTextOfLatestToast());

        // Neither rejected attempt finishes the screen or saves a row.
        assertFalse(activity.isFinishing());
        assertTrue(rows().isEmpty());

        // the device has no last known location: the post goes without position and coordinates
        ((EditText) activity.findViewById(R.id.release_content_editText)).setText("水温要合适");
        activity.findViewById(R.id.upload_server_button).performClick();
        waitFor(activity::isFinishing);
        PetDiaryLists post = rows().get(0);
        assertEquals("", post.getPosition());
        // A delta of 0 demands exactly 0.0 when no position is known.
        assertEquals(0.0, post.getLatitude(), 0);
    }
}
