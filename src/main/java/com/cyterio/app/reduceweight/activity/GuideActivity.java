/*
 * First-run guide: three plain text pages are built in code and paged with a ViewPager. The start
 * button opens the login and register screen and closes the guide.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 首次启动的引导页，翻完后进入登录注册界面
 */
public class GuideActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initUI();
	}

	private void initUI() {
		// Each page is a centred 24sp TextView made in code, so the page count is the length of
		// texts.
		ArrayList<View> pages = new ArrayList<View>();
		String[] texts = { "科学制定减肥计划", "每天记录体重和饮食", "和群友一起坚持瘦身" };
		for (String text : texts) {
			TextView page = new TextView(this);
			page.setText(text);
			page.setTextSize(24);
			page.setGravity(Gravity.CENTER);
			pages.add(page);
		}
		ViewPager vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		vp_guide.setAdapter(new ViewPagerAdapter(pages));

		Button btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginAndRegisterActivity.class));
				// Finishing here removes the guide from the back stack, so pressing back on the
				// login screen does not return to it.
				finish();
			}
		});
	}
}
