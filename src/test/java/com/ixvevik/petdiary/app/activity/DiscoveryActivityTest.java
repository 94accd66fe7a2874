/*
 * Checks the discovery feed screen against posts saved through FeedTestSupport: which posts it
 * lists and in what order, which detail screen a tapped row opens, how pulling up at the end and
 * refreshing change the row count, and that a refresh that empties the feed still notifies the
 * adapter's observers. Each test saves its rows before starting the activity, because the screen
 * loads its first page when it starts.
 */
package com.ixvevik.petdiary.app.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixvevik.petdiary.app.R;
import com.ixvevik.petdiary.app.bmob.PetDiaryLists;
import com.ixvevik.petdiary.app.view.SwipeRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import static com.ixvevik.petdiary.app.activity.FeedTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {

    @Test
    public void listsPublicPostsNewestFirstAndOpensEachTypesDetailPastTheAdHeader() {
        // The four public posts have discovery types 0 to 3, one each, and are saved in this
        // order, so the walk post (type 3) is the newest.
        PetDiaryLists diary = save(post("amy", 0, "diary", true));
        PetDiaryLists experience = save(post("amy", 1, "experience", true));
        PetDiaryLists lost = save(post("bob", 2, "lost", true));
        PetDiaryLists walk = save(post("bob", 3, "walk", true));
        // This post is not public, so the expected count of 1 + 4 below only holds if the screen
        // leaves it out.
        save(post("amy", 1, "private", false));

        DiscoveryActivity activity = start(DiscoveryActivity.class, null);
        ListView list = (ListView) activity.findViewById(R.id.discovery_listView);
        // The native ad stand-in sits at the top as the list's one header.
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(1 + 4, list.getAdapter().getCount());

        // The screens line up by index with the posts, newest first: row 1 is the walk post and
        // opens WalkDogDetailActivity, and row 4 is the diary post and opens DiaryDetailActivity.
        Class<?>[] screens = {WalkDogDetailActivity.class, FindPetDetailActivity.class,
                ExperienceDetailActivity.class, DiaryDetailActivity.class};
        PetDiaryLists[] posts = {walk, lost, experience, diary};
        for (int i = 0; i < 4; i++) {
            // Positions start at 1 because tapRow uses adapter positions, and position 0 is the
            // header.
            Intent next = tapRow(activity, list, 1 + i);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(posts[i].getObjectId(), next.getStringExtra(ID_EXTRA));
        }

        // The first Back only shows a toast and keeps the screen open; the second Back finishes
        // it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadMoreAppendsTheNextPageAndRefreshStartsPagingAgain() {
        // 45 public type-1 posts, p0 oldest and p44 newest, so pages of 20 split them 20, 20 and
        // 5.
        for (int i = 0; i < 45; i++) {
            save(post("amy", 1, "p" + i, true));
        }
        DiscoveryActivity activity = start(DiscoveryActivity.class, null);
        ListView list = (ListView) activity.findViewById(R.id.discovery_listView);
        SwipeRefreshView swipe = (SwipeRefreshView) activity.findViewById(R.id.discovery_SwipeRefreshView);
        int header = list.getHeaderViewsCount();
        assertEquals(20, list.getAdapter().getCount() - header);
        assertEquals("p44", rowText(list, header, R.id.title_TextView));

        pullUpAtEnd(list, swipe);
        assertEquals(40, list.getAdapter().getCount() - header);
        // The first row of the second page sits at header + 20 and is the 21st newest: 44 - 20
        // gives p24.
        assertEquals("p24", rowText(list, header + 20, R.id.title_TextView));
        pullUpAtEnd(list, swipe);
        // The third pull adds only the 5 left, p4 to p0, and the list ends with no footer view.
        assertEquals(45, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals(0, list.getFooterViewsCount());

        activity.onRefresh();
        idle();
        header = list.getHeaderViewsCount();
        assertEquals(20, list.getAdapter().getCount() - header);
        // After a refresh the next page is rows 21 to 40 again.
        pullUpAtEnd(list, swipe);
        assertEquals(40, list.getAdapter().getCount() - header);
        assertEquals("p24", rowText(list, header + 20, R.id.title_TextView));
    }

    @Test
    public void refreshThatFindsNoRowsLeavesNoChangeUnannounced() {
        PetDiaryLists only = save(post("amy", 1, "only", true));
        DiscoveryActivity activity = start(DiscoveryActivity.class, null);
        ListView list = (ListView) activity.findViewById(R.id.discovery_listView);
        // The list wraps the feed adapter in a HeaderViewListAdapter to add the header, so the
        // observer goes on the wrapped adapter to see that adapter's own change notices.
        final ListAdapter feed = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Holds the count at the latest change notice; it is a one-element array so the anonymous
        // observer can write to it.
        final int[] announced = {feed.getCount()};
        feed.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                announced[0] = feed.getCount();
            }
        });
        // Removes the only post from the store, so the refresh finds no rows; the empty listener
        // ignores the result.
        only.delete(new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        activity.onRefresh();
        idle();
        // The list view has been told of every row the adapter holds now.
        assertEquals(announced[0], feed.getCount());
        assertEquals(0, feed.getCount());
    }
}
