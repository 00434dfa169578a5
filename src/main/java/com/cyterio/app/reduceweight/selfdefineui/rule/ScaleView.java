/*
 * Keeps the value under the centre line as a float, mCenter. A drag shifts it by block widths and
 * clamps it to min..max. currentNum rounds it to the nearest tick for the listener, and release
 * snaps mCenter onto that tick. onDraw places every tick relative to mCenter, so mCenter is the
 * only state that moves the picture. Setters other than setCenterNum neither redraw nor
 * re-measure.
 */
package com.cyterio.app.reduceweight.selfdefineui.rule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal ruler. Its ticks are scaleNumber apart, allBlockNum of them span the view's width,
 * and a horizontal drag moves the ruler under a fixed centre line. While dragging, the listener
 * gets each new whole number under that line, always within min..max. setCenterNum only moves the
 * ruler; it does not call the listener.
 */
public class ScaleView extends View {

	public interface NumberListener {
		void onChanged(int mCurrentNum);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Defaults: range 0 to 100, step 1, 30 steps across the width. mScaleNumber must not be 0,
	 * since onDraw divides by it in integer arithmetic.
	 */
	private int mMaxNumber = 100, mMinNumber, mScaleNumber = 1, mAllBlockNum = 30;
	private float mCenter;
	private float mLastX;
	private NumberListener mListener;

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Paint text size is in pixels, not sp.
		mPaint.setTextSize(30);
	}

	public void setMaxNumber(int maxNumber) {
		mMaxNumber = maxNumber;
	}

	public void setMinNumber(int minNumber) {
		mMinNumber = minNumber;
	}

	public void setScaleNumber(int scaleNumber) {
		mScaleNumber = scaleNumber;
	}

	public void setAllBlockNum(int allBlockNum) {
		mAllBlockNum = allBlockNum;
	}

	public void setTextSize(int textSize) {
		mPaint.setTextSize(textSize);
	}

	public void setCenterNum(int centerNum) {
		// Clamped but not snapped to a step: with a range of 30 to 150, 200 becomes 150.
		mCenter = Math.max(mMinNumber, Math.min(mMaxNumber, centerNum));
		invalidate();
	}

	public void setNumberListener(NumberListener listener) {
		mListener = listener;
	}

	private int currentNum() {
		// Rounds to the nearest step counted from min, capped at max. With min 30 and step 5, a
		// centre of 42.6 gives 30 + 3×5 = 45; with max 148, a centre of 148 rounds to 150 and is
		// capped to 148.
		return Math.min(mMaxNumber, mMinNumber + Math.round((mCenter - mMinNumber) / mScaleNumber) * mScaleNumber);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default height is three text sizes: 90px at text size 30.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (mPaint.getTextSize() * 3), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			// Stops a scrolling parent from taking over the horizontal drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Avoids dividing by a zero block width before layout.
			if (getWidth() == 0) {
				break;
			}
			int before = currentNum();
			float block = (float) getWidth() / mAllBlockNum;
			// Dragging right lowers the value. Width 300 with 30 blocks gives 10px per step, so a
			// 25px drag right with step 1 lowers it by 2.5.
			mCenter -= (event.getX() - mLastX) / block * mScaleNumber;
			mCenter = Math.max(mMinNumber, Math.min(mMaxNumber, mCenter));
			mLastX = event.getX();
			// The listener hears only when the rounded value changes, not on every move.
			if (currentNum() != before && mListener != null) {
				mListener.onChanged(currentNum());
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release snaps the ruler onto the tick given by currentNum without calling the
			// listener.
			mCenter = currentNum();
			invalidate();
			break;
		}
		// Every event is consumed, so the view receives the whole gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth(), height = getHeight();
		float block = width / mAllBlockNum;
		float textSize = mPaint.getTextSize();
		// Labels every tick, every 5th or every 10th, whichever leaves at least two text sizes
		// between labels: 10px blocks with text size 30 give every 10th.
		int labelEvery = block >= 2 * textSize ? 1 : block * 5 >= 2 * textSize ? 5 : 10;
		// Starts one tick beyond half the width left of the centre, and the loop covers
		// mAllBlockNum + 3 ticks, so partly visible ticks at both edges are drawn.
		int first = (int) Math.floor((mCenter - mMinNumber) / mScaleNumber) - mAllBlockNum / 2 - 1;
		mPaint.setStrokeWidth(2);
		for (int i = first; i <= first + mAllBlockNum + 2; i++) {
			int value = mMinNumber + i * mScaleNumber;
			if (value < mMinNumber || value > mMaxNumber) {
				continue;
			}
			float x = width / 2 + (value - mCenter) / mScaleNumber * block;
			// With step 1 and every 10th tick labelled, 0, 10, 20 and so on get labels and long
			// ticks.
			boolean labelled = (value / mScaleNumber) % labelEvery == 0;
			mPaint.setColor(0xff999999);
			// Labelled ticks reach half the height, others a quarter.
			canvas.drawLine(x, 0, x, labelled ? height / 2 : height / 4, mPaint);
			if (labelled) {
				mPaint.setColor(0xff666666);
				canvas.drawText(String.valueOf(value), x, height / 2 + textSize * 1.2f, mPaint);
			}
		}
		mPaint.setColor(0xffe64a19);
		mPaint.setStrokeWidth(4);
		// The fixed centre line, drawn last so it lies over the ticks.
		canvas.drawLine(width / 2, 0, width / 2, height * 0.6f, mPaint);
	}
}
