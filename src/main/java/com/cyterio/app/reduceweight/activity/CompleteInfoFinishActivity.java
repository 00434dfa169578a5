/*
 * Ends the profile-completion flow: its single button opens MainActivity and finishes this screen,
 * so pressing back from the main screen does not return here.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyterio.app.reduceweight.R;

public class CompleteInfoFinishActivity extends BaseActivity{
	private Button finishbt;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completeinfofinish);
		initUI();
		initData();
	}
	
	private void initUI() {
		finishbt=(Button) findViewById(R.id.finishbt);
		finishbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CompleteInfoFinishActivity.this,MainActivity.class));
				finish();
			}
		});
	}

	private void initData() {

	}
}
