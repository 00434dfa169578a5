/*
 * onTouchEvent turns the vertical drag into header height. Four flags are kept: whether pull
 * refresh and load more are enabled, and whether each is running. A running refresh or load blocks
 * a new one until the caller ends it with stopRefresh or stopLoadMore. Header and footer are shown
 * and hidden only by setting their layout height to 0 or to a size.
 */
package com.cyterio.app.reduceweight.selfdefineui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull to refresh and load more. A header (always the list's position 0, not
 * clickable) grows while the top of the list is dragged down; released past a threshold it calls
 * onRefresh. A footer, shown while load more is enabled, calls onLoadMore when tapped or when the
 * list comes to rest scrolled to its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Called on the UI thread from touch and scroll handling; each call should be followed by the
	 * matching stop method.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView mHeader;
	private final TextView mFooter;
	private final int mThreshold;
	private IXListViewListener mListener;
	private boolean mPullRefresh = true, mPullLoad, mRefreshing, mLoading;
	/**
	 * -1 means no touch is tracked, so a MOVE that arrives without a DOWN starts tracking from its
	 * own position.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The release threshold, also used as the header height while refreshing: 60dp, which is
		// 120px at density 2.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		setHeight(mHeader, 0);
		// Not selectable, and as position 0 it shifts the adapter's rows by one in list positions.
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		// A quarter of the threshold, 15dp, above and below the text.
		mFooter.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setPullLoadEnable(true).
		setHeight(mFooter, 0);
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	private static void setHeight(View v, int height) {
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
	}

	private int headerHeight() {
		// Always a plain pixel height, since setHeight is the only place the header's layout
		// params are set.
		return mHeader.getLayoutParams().height;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
		// A refresh that is running keeps its header until stopRefresh.
		if (!enable && !mRefreshing) {
			setHeight(mHeader, 0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		setHeight(mFooter, enable ? AbsListView.LayoutParams.WRAP_CONTENT : 0);
	}

	public void stopRefresh() {
		// Clears the flag that blocks new pulls and the load more started when scrolling stops.
		mRefreshing = false;
		setHeight(mHeader, 0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void startLoadMore() {
		// Prevents a second load while one runs, and any load while load more is off.
		if (!mPullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooter.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only while the top row is showing; the header-height test lets an upward drag
			// shrink a header already pulled out.
			if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || dy > 0)) {
				// The header grows by half the finger's travel: a 250px drag gives 125px, past the
				// 120px threshold at density 2.
				setHeight(mHeader, Math.max(0, headerHeight() + (int) (dy / 2)));
				mHeader.setText(headerHeight() > mThreshold ? "松开刷新" : "下拉刷新");
				// Keeps the header in view while it grows.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A header pulled during a refresh is left as is; otherwise the release either starts
			// a refresh or hides the header.
			if (!mRefreshing && headerHeight() > 0) {
				if (mPullRefresh && headerHeight() > mThreshold) {
					mRefreshing = true;
					// The header is held at the threshold height while the refresh runs.
					setHeight(mHeader, mThreshold);
					mHeader.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeight(mHeader, 0);
				}
			}
			break;
		}
		// The list still handles the event, so it scrolls normally apart from the header.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Load more starts when scrolling stops with the last position, the footer, in view and no
		// refresh running; a list shorter than the screen meets this after any scroll.
		if (scrollState == SCROLL_STATE_IDLE && !mRefreshing
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
