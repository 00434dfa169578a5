/*
 * Keeps the current index and a pixel offset. A drag adds to the offset, and each half row of
 * travel becomes a one-row step of the index through setCurrentItem, which wraps or bounds the
 * index and notifies the changing listeners. onDraw paints the rows around the current index
 * shifted by the offset, and release resets the offset so the current row settles in the middle.
 * Scrolling listeners hear of each touch-down and each release.
 */
package com.cyterio.app.reduceweight.selfdefineui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker showing the adapter's items, the current one in the middle between two
 * lines. A vertical drag moves the items; each item that passes the middle becomes current (cyclic
 * wheels wrap round, others stop at the ends) and the changing listeners hear of it.
 */
public class WheelView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Row height is 2.2 text sizes: 18sp at a scaled density of 2 is 36px, giving 79.2px rows.
	 */
	private final float mItemHeight;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * Listeners can be added but not removed.
	 */
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private WheelAdapter mAdapter;
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private int mCurrentItem;
	private int mCurrentItemColor = 0xff333333;
	private int mItemColor = 0xff999999;
	/**
	 * mOffset is how far, in pixels, the rows sit from their rest position during a drag.
	 */
	private float mLastY, mOffset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
		mItemHeight = mPaint.getTextSize() * 2.2f;
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setAdapter(WheelAdapter adapter) {
		// The current index is kept across a change of adapter.
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCurrentItemColor(int color) {
		mCurrentItemColor = color;
		invalidate();
	}

	public void setItemColor(int color) {
		mItemColor = color;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private int itemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (mCyclic) {
			// Wraps any integer into range: with 10 items, -1 becomes 9 and 12 becomes 2.
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			// A non-cyclic index out of range is ignored without notice.
			return;
		}
		// Listeners get the old and new index only on a real change.
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = mAdapter == null ? 0 : mAdapter.getMaximumLength();
		// Text size times the longest item's length plus two, with the length taken as at least 2:
		// items of 4 characters give 6 text sizes.
		int width = (int) (mPaint.getTextSize() * (Math.max(length, 2) + 2));
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize((int) (mItemHeight * mVisibleItems), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int count = itemsCount();
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// Each half row of downward drag moves to the previous item and takes a full row off
			// the offset: with 80px rows, an offset of 50 becomes -30. The loop handles several
			// rows in one fast move.
			while (mOffset > mItemHeight / 2 && (mCyclic || mCurrentItem > 0)) {
				mOffset -= mItemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			while (mOffset < -mItemHeight / 2 && (mCyclic || mCurrentItem < count - 1)) {
				mOffset += mItemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			// At the ends of a non-cyclic wheel, the rows cannot slide past the first or last
			// item.
			if (!mCyclic && (mCurrentItem == 0 && mOffset > 0 || mCurrentItem >= count - 1 && mOffset < 0)) {
				mOffset = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release drops any part-row offset, leaving the current item in the middle.
			mOffset = 0;
			invalidate();
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingFinished(this);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemsCount();
		float centerX = getWidth() / 2f, centerY = getHeight() / 2f;
		mPaint.setColor(mItemColor);
		canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		// Shifts the baseline so the text sits vertically centred on each row.
		float baseline = -(metrics.ascent + metrics.descent) / 2;
		// One extra row beyond each edge lets rows slide into view during a drag: 5 visible rows
		// draws rows -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic && count > 0) {
				index = (index % count + count) % count;
			}
			// Outside the range of a non-cyclic wheel, or with no adapter, nothing is drawn for
			// that row.
			String text = index >= 0 && index < count ? mAdapter.getItem(index) : null;
			if (text != null) {
				mPaint.setColor(i == 0 ? mCurrentItemColor : mItemColor);
				canvas.drawText(text, centerX, centerY + i * mItemHeight + mOffset + baseline, mPaint);
			}
		}
	}
}
