/*
 * Activity that only runs the base onCreate; its UI setup method is empty.
 */
package com.cyterio.app.reduceweight.activity;

import android.os.Bundle;

public class MialoMicroBlogActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI() {
		
	}
}
