/*
 * Hosts HisPicsFragment in fl_container with a back button and a fixed title. Because this host is
 * not UserDetailsActivity1, the fragment loads the signed-in user's own photos.
 */
package com.cyterio.app.reduceweight.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.fragment.HisPicsFragment;

/**
 * 我的照片：与他人详情页的图文纪录相同，显示的是自己的照片
 */
public class MyPhotoActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myphoto);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的照片");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The fragment is added only on the first creation; after recreation the fragment manager
		// restores it, and adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_container, new HisPicsFragment()).commit();
		}
	}
}
