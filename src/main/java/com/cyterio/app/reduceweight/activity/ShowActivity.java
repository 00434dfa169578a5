/*
 * Shows a confirmation screen whose back arrow and commit button behave the same way. If the
 * launching intent carried flag=true, they open CompleteInfoStep4Activity before closing;
 * otherwise they only close this screen.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyterio.app.reduceweight.R;

public class ShowActivity extends BaseActivity {
	/**
	 * Read once in onCreate; it is false when the extra is absent, as when ResetActivity starts
	 * this screen.
	 */
	private boolean flag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show);
		flag = getIntent().getBooleanExtra("flag", false);
		initUI();
	}

	private void initUI() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		Button btn_commit = (Button) findViewById(R.id.btn_commit);

		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					startActivity(new Intent(ShowActivity.this, CompleteInfoStep4Activity.class));
					finish();
				} else {
					finish();
				}
			}
		});
		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag) {
					startActivity(new Intent(ShowActivity.this, CompleteInfoStep4Activity.class));
					finish();
				} else {
					finish();
				}
			}
		});
	}

}
