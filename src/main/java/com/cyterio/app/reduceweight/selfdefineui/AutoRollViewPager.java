/*
 * Builds an image carousel from a ViewPager whose pages load URLs with Picasso, a row of dot views
 * marking the current image, and a Handler timer that moves one page forward every 3000 ms. For
 * more than one URL, initData pads the list with a copy of the last URL at the front and of the
 * first at the end. Swiping onto a copy lets onPageSelected map it to the matching real page, and
 * once scrolling stops the pager jumps there without animation, so the images loop endlessly.
 * While a finger is down the timer keeps ticking but does not advance.
 */
package com.cyterio.app.reduceweight.selfdefineui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyterio.app.reduceweight.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AutoRollViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener,android.view.View.OnClickListener{
	private ViewPager vp;
	private LinearLayout ll_points;
	private List<String> urlList = new ArrayList<String>();
	/**
	 * Pending copies are removed first, so reposting from initData, setAutoRoll or
	 * onAttachedToWindow keeps a single chain. While touched, the pager does not advance but keeps
	 * ticking every 3000 ms. Setting autoRoll false ends the chain.
	 */
	private Runnable showNextPagerRunnable = new Runnable() {
		
		@Override
		public void run() {
			handler.removeCallbacks(this);
			if (autoRoll) {
				if(!isTouch) showNextPager();
				handler.postDelayed(this, 3000);
			}
		}
	};
	private boolean autoRoll = true;
	private Handler handler = new Handler();
	/**
	 * Starts at 1, the first real page, matching the page set and the dot highlighted in initData.
	 */
	private int prePosition = 1;
	/**
	 * Real page index after onPageSelected maps the padding copies onto their originals.
	 */
	private int pos = 0;
	boolean isTouch = false;
	
	public AutoRollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.vp_main, this);
		init();
	}
	
	private void init(){
		initView();
	}

	private void initView() {
		vp = (ViewPager) findViewById(R.id.vp);
		ll_points = (LinearLayout) findViewById(R.id.ll_points);
		vp.setOnTouchListener(onTouchListener);
		gestureDetector = new GestureDetector(getContext(),gestureListener);
	}
	
	/**
	 * Each call appends to urlList and to the dot row and posts the timer again; with an empty
	 * list no dot is added, so getChildAt(0) returns null and the call throws.
	 */
	public void initData(List<String> urlList){
		// 首尾各补一页，用于循环滚动
		if (urlList.size() > 1) {
			this.urlList.add(urlList.get(urlList.size() - 1));
			this.urlList.addAll(urlList);
			this.urlList.add(urlList.get(0));
		}
		else this.urlList = urlList;
		// One dot per real URL, counted from the parameter, not the padded list.
		for (int i = 0, size = urlList.size(); i < size;i++) {
			View child = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.leftMargin = 10;
			child.setLayoutParams(params);
			child.setBackgroundResource(R.drawable.p_not_focus);
			ll_points.addView(child);
		}
		ll_points.getChildAt(0).setBackgroundResource(R.drawable.p_focused);
		vp.setAdapter(new MyAdapter());
		// Index 1 is the first real image, not the leading copy.
		vp.setCurrentItem(1);
		vp.setOnPageChangeListener(this);
		handler.postDelayed(showNextPagerRunnable, 3000);
	}
	
	/**
	 * Destroyed pages go into cache and instantiateItem reuses the oldest one, making a new
	 * ImageView only when none are left.
	 */
	private class MyAdapter extends PagerAdapter{
		List<ImageView> cache = new ArrayList<ImageView>();
		
		@Override
		public int getCount() {
			return urlList == null ? 0 : urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			cache.add((ImageView) object);
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (cache.isEmpty()) {
				ImageView iv = new ImageView(getContext());
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				cache.add(iv);
			}
			ImageView iv = cache.remove(0);
			String url = urlList.get(position);
			Picasso.with(getContext()).load(url).into(iv);
			container.addView(iv);
			return iv;
		}
	}
	
	private void showNextPager(){
		vp.setCurrentItem(vp.getCurrentItem() + 1);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		// Waiting for idle lets the slide onto a copy finish first. With three images, reaching
		// index 4 (the copy of A) sets pos to 1, and here the pager then snaps to index 1.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if (pos == urlList.size() - 2 || pos == 1) {
				vp.setCurrentItem(pos, false);
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		pos = position;
		// Page 0 is the copy of the last image, so it maps to size - 2; the last page is the copy
		// of the first, so it maps to 1.
		if (pos == 0) {
			pos = urlList.size() - 2;
		}else if (pos == urlList.size() - 1) {
			pos = 1;
		}
		if (prePosition != pos) {
			// Dot i belongs to page i + 1, hence the minus one.
			ll_points.getChildAt(pos - 1).setBackgroundResource(R.drawable.p_focused);
			ll_points.getChildAt(prePosition - 1).setBackgroundResource(R.drawable.p_not_focus);
			prePosition = pos;
		}
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view's tag must be an Integer page index, or this cast throws.
		int tag = (Integer) v.getTag();
		vp.setCurrentItem(tag);
	}
	
	private OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View v, MotionEvent event) {
			// Every event goes to the gesture detector so that a single tap turns into
			// performClick on the carousel.
			gestureDetector.onTouchEvent(event);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isTouch = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isTouch = false;
				break;
			default:
				break;
			}
			// Returning false leaves the event to the ViewPager, so swiping still works.
			return false;
		}
	};
	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			performClick();
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent arg0, MotionEvent arg1,
				float arg2, float arg3) {
			return false;
		}
	};
	
	public void setAutoRoll(boolean autoRoll) {
		this.autoRoll = autoRoll;
		// The timer is posted whatever the value, so passing true restarts a stopped timer.
		handler.postDelayed(showNextPagerRunnable, 3000);
	}

	// The chain runs only while the carousel is on screen: it ends when the view leaves its window
	// and starts again when the view comes back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		handler.postDelayed(showNextPagerRunnable, 3000);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(showNextPagerRunnable);
		super.onDetachedFromWindow();
	}

}
