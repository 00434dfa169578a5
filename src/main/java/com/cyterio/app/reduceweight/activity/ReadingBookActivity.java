/*
 * Activity for reading a book that runs only the base setup and sets no layout.
 */
package com.cyterio.app.reduceweight.activity;

import android.os.Bundle;

/**
 * 阅读书籍 
 */
public class ReadingBookActivity extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
