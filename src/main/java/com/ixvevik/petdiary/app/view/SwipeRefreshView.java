/*
 * A SwipeRefreshLayout that adds load-more to the first ListView found among its descendants.
 * dispatchTouchEvent records where the finger went down. On release after an upward drag longer
 * than the touch slop, it asks canLoadMore whether a listener is set, no load is running, and the
 * list's last row is visible with at least one page of rows. If so it calls setLoading(true) and
 * then the listener. The caller ends the load with setLoading(false), which removes the footer
 * again. Every touch is still passed on to the normal pull-to-refresh handling.
 */
package com.ixvevik.petdiary.app.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvevik.petdiary.app.R;

/**
 * 下拉刷新控件，并支持上拉加载更多：列表显示到最后一行后继续上拉，且列表已有一页（setItemCount）的行数时，
 * 回调 OnLoadMoreListener.onLoadMore()，加载期间在列表底部显示“加载中”。
 */
public class SwipeRefreshView extends SwipeRefreshLayout {
    /**
     * Minimum upward travel, in pixels, before a release counts as a pull-up.
     */
    private final int mTouchSlop;
    /**
     * Looked up on first use and then cached; a list added or replaced afterwards is not searched
     * for again.
     */
    private ListView mListView = null;
    private View mFooterView = null;  // 底部“加载中”
    /**
     * Tracks whether mFooterView is attached, so repeated setLoading calls neither add it twice
     * nor remove it when it is absent.
     */
    private boolean mFooterAdded = false;
    private OnLoadMoreListener mListener = null;
    private boolean mIsLoading = false;
    /**
     * Rows needed before load-more fires; at 0 the row count never blocks loading.
     */
    private int mItemCount = 0;  // 一页的行数
    private float mDownY = 0;

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setItemCount(int itemCount) {
        mItemCount = itemCount;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mListener = listener;
    }

    /**
     * 设置加载状态，加载中时列表底部显示“加载中”
     */
    public void setLoading(boolean loading) {
        // The flag is set even when no ListView is found, so canLoadMore still refuses a second
        // load.
        mIsLoading = loading;
        ListView listView = getListView();
        if (listView == null) {
            return;
        }
        if (loading && !mFooterAdded) {
            if (mFooterView == null) {
                mFooterView = createFooterView();
            }
            // The footer is added with isSelectable false, so it cannot be picked as a row. It is
            // counted by getFooterViewsCount, which canLoadMore subtracts.
            listView.addFooterView(mFooterView, null, false);
            mFooterAdded = true;
        } else if (!loading && mFooterAdded) {
            listView.removeFooterView(mFooterView);
            mFooterAdded = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // 手指向上拉过一段距离，且列表已显示最后一行
                if (mDownY - ev.getY() > mTouchSlop && canLoadMore()) {
                    // Loading is set before the callback, so a listener that calls
                    // setLoading(false) synchronously is not overridden afterwards.
                    setLoading(true);
                    mListener.onLoadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoadMore() {
        ListView listView = getListView();
        if (mListener == null || mIsLoading || listView == null || listView.getAdapter() == null) {
            return false;
        }
        // Counts data rows only. For example, getCount 21 with one header gives 20 rows, which is
        // enough for a page of 20.
        int rows = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        // The last position counts headers and footers, so the bottom-most entry of the whole list
        // must be on screen.
        return rows >= mItemCount && listView.getLastVisiblePosition() == listView.getCount() - 1;
    }

    private ListView getListView() {
        if (mListView == null) {
            mListView = findListView(this);
        }
        return mListView;
    }

    /**
     * Searches depth-first in child order, so a ListView nested in an earlier child wins over one
     * in a later child.
     */
    private static ListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView listView = findListView((ViewGroup) child);
                if (listView != null) {
                    return listView;
                }
            }
        }
        return null;
    }

    private View createFooterView() {
        LinearLayout footer = new LinearLayout(getContext());
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        // Converts 10dp to pixels using the screen density, e.g. 30 px at density 3.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.addView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall));
        TextView textView = new TextView(getContext());
        textView.setText(R.string.loading);
        textView.setPadding(padding, 0, 0, 0);
        footer.addView(textView);
        return footer;
    }

    /**
     * 加载更多监听
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
