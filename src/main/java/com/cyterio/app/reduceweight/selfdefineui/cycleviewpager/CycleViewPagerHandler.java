/*
 * A Handler that keeps the Context given at construction in a package-visible field and adds no
 * message handling of its own.
 */
package com.cyterio.app.reduceweight.selfdefineui.cycleviewpager;

import android.content.Context;
import android.os.Handler;

/**
 * 持有Context的Handler类
 */
public class CycleViewPagerHandler extends Handler {
	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}
