/*
 * Drives SwipeRefreshView's load-more rule with real touch events after setItemCount(20).
 * onLoadMore runs only when the list holds 20 rows, sits at its last row and the finger moves up.
 * It runs only once while loading, and a footer view is shown during that time. setLoading(false)
 * removes the footer and allows the next call. Each gesture goes through drag, which positions the
 * list, lets the main looper settle and then dispatches a down, move and up sequence.
 */
package com.ixvevik.petdiary.app.view;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshViewTest {

    /**
     * An array, so the anonymous listener can increment it while the assertions read it after each
     * drag.
     */
    private final int[] mCalls = {0};

    /** Puts the list at (end) or away from its last row, then moves a finger from fromY to toY. */
    private void drag(SwipeRefreshView view, ListView list, boolean end, float fromY, float toY) {
        list.smoothScrollBy(0, 0); // ends the last drag's fling
        list.setSelection(end ? list.getAdapter().getCount() - 1 : 0);
        // Idling the main looper lets the selection and layout settle before the gesture, so the
        // view sees the list's real position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        long t = SystemClock.uptimeMillis();
        // Down at fromY, a move halfway, and up at toY, 20 ms apart. A toY smaller than fromY is
        // an upward swipe, for example 300 to 50 passes through 175.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void loadsMoreOncePastTheLastRowOfAFullPageAndShowsAFooterWhileLoading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeRefreshView view = new SwipeRefreshView(activity);
        ListView list = new ListView(activity);
        view.addView(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 19; i++) {
            rows.add("row " + i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        activity.setContentView(view);
        view.setItemCount(20);
        view.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mCalls[0]++;
            }
        });

        // Only 19 rows against an item count of 20, so an upward swipe at the end gives no call.
        drag(view, list, true, 300, 50);       // less than a page
        assertEquals(0, mCalls[0]);
        rows.add("row 19");
        adapter.notifyDataSetChanged();
        drag(view, list, false, 300, 250);     // a short pull away from the end
        drag(view, list, true, 50, 300);       // pulled down, not up
        assertEquals(0, mCalls[0]);

        // Now 20 rows, at the last row, swiped up from 300 to 50: the listener runs once and one
        // footer is added.
        drag(view, list, true, 300, 50);
        assertEquals(1, mCalls[0]);
        assertEquals(1, list.getFooterViewsCount());
        drag(view, list, true, 300, 50);       // still loading
        assertEquals(1, mCalls[0]);

        // Ending the load removes the footer, so the next upward swipe counts again and takes the
        // total to 2.
        view.setLoading(false);
        assertEquals(0, list.getFooterViewsCount());
        drag(view, list, true, 300, 50);
        assertEquals(2, mCalls[0]);
    }
}
