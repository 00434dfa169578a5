/*
 * Builds one equal-width TextView per title, colours the tabs by the selected index and draws an
 * underline under the selected tab in dispatchDraw. mSelected is shared by the pager callback and
 * the tab rebuild, so setTabItemTitles and setViewPager may be called in either order and the
 * highlight survives a rebuild. A tap moves the pager, and the pager's onPageSelected callback
 * then moves the highlight.
 */
package com.cyterio.app.reduceweight.selfdefineui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A horizontal strip of page titles for a ViewPager. The selected page's title is highlighted and
 * underlined; a tap on a title shows its page.
 */
public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
	private static final int COLOR_NORMAL = 0xff999999;
	private static final int COLOR_SELECTED = 0xff3f51b5;
	private final Paint mPaint = new Paint();
	private final float mDensity;
	private ViewPager mViewPager;
	/**
	 * Index of the selected page; kept so a later setTabItemTitles highlights the same tab again.
	 */
	private int mSelected;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mDensity = getResources().getDisplayMetrics().density;
		mPaint.setColor(COLOR_SELECTED);
	}

	public void setTabItemTitles(List<String> titles) {
		// Old tabs are removed first, so each call replaces the strip rather than adding to it.
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(titles.get(i));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			int padding = (int) (10 * mDensity);
			tab.setPadding(0, padding, 0, padding);
			// Each tab captures its own index; a tap before setViewPager does nothing.
			final int page = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(page);
					}
				}
			});
			// Width 0 with weight 1 gives every tab an equal share: 3 tabs in 900px are 300px
			// each.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		highlight(mSelected);
	}

	public void setViewPager(ViewPager viewPager, int position) {
		mViewPager = viewPager;
		// Each call registers this listener again, so repeated calls leave several registrations
		// on the same pager.
		viewPager.addOnPageChangeListener(this);
		viewPager.setCurrentItem(position);
		// Also highlights directly, since setCurrentItem on the page already shown does not fire
		// onPageSelected.
		highlight(position);
	}

	private void highlight(int position) {
		mSelected = position;
		// An index outside the tabs colours none of them, and dispatchDraw then finds no child and
		// draws no underline.
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
		}
		// Needed because the underline is drawn by this view, not by the tabs.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View tab = getChildAt(mSelected);
		if (tab != null) {
			// A bar 3dp tall along the bottom edge, spanning the tab: at density 3 it is 9px.
			canvas.drawRect(tab.getLeft(), getHeight() - 3 * mDensity, tab.getRight(), getHeight(), mPaint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		highlight(position);
	}

	/**
	 * Scroll progress is ignored, so the underline jumps on a page change instead of sliding.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
