/*
 * Lets the user create or edit a reminder clock: two cyclic wheels pick the hour and minute, an
 * edit field holds the note, and saving writes a ClockBean through LitePal. The intent extra "id"
 * picks the mode; zero means a new record, and any other value loads that record and fills the
 * screen from it. Wheel listeners keep chooseHour and chooseMinute in step with the selection, and
 * both save paths store them as hour+"时"+minute+"分". The activity finishes with result code 10
 * after adding and 20 after editing, while cancel finishes with no result set.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.ClockBean;
import com.cyterio.app.reduceweight.selfdefineui.wheel.ArrayWheelAdapter;
import com.cyterio.app.reduceweight.selfdefineui.wheel.OnWheelChangedListener;
import com.cyterio.app.reduceweight.selfdefineui.wheel.WheelView;

import org.litepal.crud.DataSupport;

/**
 * 添加闹钟Activity界面
 * 
 *
 */
public class AddClockActivity extends BaseActivity {


	private WheelView wheel_left,wheel_right;
	private String[] hour;
	/**
	 * Minute labels are "00" then "1" to "59", so single-digit minutes are not zero-padded.
	 */
	private String[] minute;
	/**
	 * These defaults match the initial wheel positions (hour index 11 is "12", minute index 0 is
	 * "00"), so a wheel the user never turns still saves a valid value.
	 */
	private String chooseHour="12",chooseMinute="00";
	private String pushTittle = "饿狼减肥";
	private EditText et_beizhu;
	/**
	 * Loaded only in edit mode; modifyData reads its on/off flag from it.
	 */
	private ClockBean changeBean;
	private int mId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addclock);
		initUI();
	}
	private void initUI() {

		// A missing extra yields the default 0, which means add mode everywhere below.
		mId = getIntent().getIntExtra("id", 0);
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		TextView tv_keep = (TextView) findViewById(R.id.tv_keep);
		wheel_left = (WheelView) findViewById(R.id.wheel_left);
		wheel_right = (WheelView) findViewById(R.id.wheel_right);
		et_beizhu = (EditText) findViewById(R.id.et_beizhu);

		tv_cancel.setOnClickListener(mOnclickListener);
		tv_keep.setOnClickListener(mOnclickListener);

		initData();
	}
	private void initData() {

		hour = new String[24];
		minute = new String[60];
		for (int i = 0; i < 24; i++) {
			// Index i holds i+1, so labels run "1" to "24"; for example index 11 is "12", which is
			// why edit mode subtracts 1 when restoring.
			hour[i]=""+(i+1);
		}
		minute[0]="00";
		for (int j = 1; j < 60; j++) {
			// For example, index 7 gives "7", so a saved time can read "8时7分".
			minute[j]=""+j;
		}
		
		wheel_left.setVisibleItems(7);
		wheel_left.setCyclic(true);
		wheel_left.setAdapter(new ArrayWheelAdapter<String>(hour));
		wheel_left.setCurrentItem(11);
		wheel_left.setCurrentItemColor(getResources().getColor(R.color.white));
		wheel_left.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				chooseHour = hour[newValue];
			}
		});

		wheel_right.setVisibleItems(7);
		wheel_right.setCyclic(true);
		wheel_right.setAdapter(new ArrayWheelAdapter<String>(minute));
		wheel_right.setCurrentItem(0);
		wheel_right.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				chooseMinute = minute[newValue];
			}
		});
		
		// In edit mode the note is restored and the wheels start at the stored time
		// (hour+"时"+minute+"分"), so a wheel left alone keeps it.
		if(mId!=0){
			changeBean = DataSupport.find(ClockBean.class, mId);
			et_beizhu.setText(changeBean.getBeizhu());
			// Splitting on either character turns "8时30分" into ["8","30"], because split drops the
			// trailing empty piece.
			String[] time = changeBean.getTime().split("[时分]");
			wheel_left.setCurrentItem(Integer.parseInt(time[0]) - 1);
			// Minute labels sit at the index equal to their value, and "00" parses to 0, so no
			// offset is needed.
			wheel_right.setCurrentItem(Integer.parseInt(time[1]));
		}
	}

	private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancel:
				finish();
				break;
			case R.id.tv_keep:
				String beizhu = et_beizhu.getText().toString().trim();
				// An empty or whitespace-only note shows an alert and returns, so nothing is saved
				// and the screen stays open.
				if("".equals(beizhu)){
					showAlert("请输入提醒内容");
					return;
				}
				if(mId!=0){
					modifyData(beizhu);
				}else{
					addData(beizhu);
				}
				break;
			default:
				break;
			}			
		}
	}
	private void addData(String beizhu){
		ClockBean clockBean = new ClockBean();
		clockBean.setBeizhu(beizhu);
		clockBean.setIfOpen(true);
		clockBean.setTime(chooseHour+"时"+chooseMinute+"分");
		// Whatever save returns, the toast reports it, and the activity still sets result 10 and
		// finishes.
		boolean save = clockBean.save();
		if(save){
			Toast.makeText(AddClockActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(AddClockActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
		}
		setResult(10);
		finish();	
	}
	private void modifyData(String beizhu){
		ContentValues contentValue = new ContentValues();
		contentValue.put("time", chooseHour+"时"+chooseMinute+"分");
		contentValue.put("beizhu", beizhu);
		// The on/off flag is copied from the loaded record so editing keeps its state, whereas
		// addData always starts a new clock switched on.
		contentValue.put("ifOpen", changeBean.isIfOpen());
		// The row is updated by id from the column values above.
		DataSupport.update(ClockBean.class, contentValue, mId);
		setResult(20);
		finish();	
	}
}
