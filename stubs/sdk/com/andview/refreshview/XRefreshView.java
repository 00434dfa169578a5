package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Small working replacement for the XRefreshView pull-to-refresh container (not served by a registry): a vertical
 * LinearLayout around the layout's list. A downward drag past a threshold while the list is at its top calls onRefresh; an
 * upward drag while it is at its bottom calls onLoadMore, when load-more is enabled. No header or footer is drawn. As in
 * the library, a refresh or load-more under way takes no new pull of its kind until stopRefresh / stopLoadMore.
 */
public class XRefreshView extends LinearLayout {
    private XRefreshViewListener listener;
    private boolean pullLoadEnable;
    private final int touchSlop;
    private final float threshold;
    private float downX;
    private float downY;
    private boolean refreshing;
    private boolean loading;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 60 * getResources().getDisplayMetrics().density;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    /** Options of the library's silent footer, header animation, preloading and horizontal moves: none of these exist here. */
    public void setSilenceLoadMore(boolean silence) {
    }

    public void setPinnedTime(int time) {
    }

    public void setMoveForHorizontal(boolean isForHorizontalMove) {
    }

    public void setPreLoadCount(int count) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return false;
        }
        float dy = event.getY() - downY;
        // The list never follows the finger during the drag here; the library moves its content
        // and header along with the pull.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dy) > touchSlop
                && Math.abs(dy) > Math.abs(event.getX() - downX) && canPull(dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            float dy = event.getY() - downY;
            if (Math.abs(dy) > threshold && canPull(dy)) {
                if (dy > 0 && !refreshing) {
                    refreshing = true;
                    listener.onRefresh(true);
                } else if (dy < 0 && !loading) {
                    loading = true;
                    // isSilence is always true here, whatever setSilenceLoadMore was given; the
                    // library passes true only for a silent load-more and false for one started
                    // from its visible footer.
                    listener.onLoadMore(true);
                }
            }
        }
        return true;
    }

    /** Down (dy > 0): no child can scroll further up. Up: load-more is on and no child can scroll further down. */
    private boolean canPull(float dy) {
        if (dy < 0 && !pullLoadEnable) {
            return false;
        }
        int direction = dy > 0 ? -1 : 1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.canScrollVertically(direction)) {
                return false;
            }
        }
        return true;
    }

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }
}
