/*
 * Collects sex, height and weight through two ruler widgets and two gender images, keeping the
 * current picks in three fields. Next calls submitInfo. If the server accepts, it stores the
 * values in the shared user info and chains into recordWeight. When that also succeeds, it opens
 * CompleteInfoStep2Activity and finishes. Progress is dismissed by whichever callback ends the
 * chain, so the success path of submitInfo leaves it open for recordWeight.
 */
package com.cyterio.app.reduceweight.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.cyterio.app.reduceweight.selfdefineui.rule.ScaleView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class CompleteInfoStep1Activity extends BaseActivity {
	private ImageView img_male, img_female;
	private ScaleView rule_height, rule_weight;
	private TextView person_weight, person_height, sex;
	private Button next_step;
	private MyOnclickListener mlistener;

	/**
	 * These defaults match the rulers' starting centres, 50 kg and 165 cm, so pressing Next
	 * without moving either ruler submits them. storesex starts at 1, the same value the female
	 * branch sets.
	 */
	private int storeweight=50;
	private int storeheight=165;
	private int storesex =1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completeinfostep1);
		initUI();
	}

	private void initUI() {
		mlistener = new MyOnclickListener();
		rule_height = (ScaleView) findViewById(R.id.rule_height);
		person_height = (TextView) findViewById(R.id.person_height);

		// The height ruler runs from 100 to 240 in steps of 1, centred on 165. Its listener keeps
		// storeheight and the cm label in step with each change.
		rule_height.setMaxNumber(240);
		rule_height.setMinNumber(100);
		rule_height.setScaleNumber(1);

		rule_height.setAllBlockNum(30);
		rule_height.setTextSize(30);
		rule_height.setCenterNum(165);
		rule_height.setNumberListener(new ScaleView.NumberListener() {
			@Override
			public void onChanged(int mCurrentNum) {
				storeheight = mCurrentNum;
				person_height.setText(mCurrentNum + "cm");
			}
		});

		rule_weight = (ScaleView) findViewById(R.id.rule_weight);
		person_weight = (TextView) findViewById(R.id.person_weight);
		// The weight ruler runs from 30 to 300 in steps of 1, centred on 50. Its listener updates
		// storeweight and the Kg label.
		rule_weight.setMaxNumber(300);
		rule_weight.setMinNumber(30);
		rule_weight.setScaleNumber(1);
		rule_weight.setAllBlockNum(30);
		rule_weight.setTextSize(30);
		rule_weight.setCenterNum(50);

		rule_weight.setNumberListener(new ScaleView.NumberListener() {
			@Override
			public void onChanged(int mCurrentNum) {
				storeweight = mCurrentNum;
				person_weight.setText(mCurrentNum + "Kg");
			}
		});
		next_step = (Button) findViewById(R.id.next_step);
		next_step.setOnClickListener(mlistener);
		img_male = (ImageView) findViewById(R.id.img_male);
		img_male.setOnClickListener(mlistener);
		img_female = (ImageView) findViewById(R.id.img_female);
		img_female.setOnClickListener(mlistener);

		sex = (TextView) findViewById(R.id.sex);
	}

	private class MyOnclickListener implements View.OnClickListener {
		/**
		 * setBackground(Drawable) needs API level 16, which is why the lint check is suppressed
		 * here.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.next_step:
				submitInfo();
				break;

			// The male tap stores 0 and the female tap stores 1. Each highlights the tapped image
			// and clears the other with resource 0, so at most one image appears selected.
			case R.id.img_male: {
				img_male.setBackground(getResources().getDrawable(R.drawable.gender_selected));
				img_female.setBackgroundResource(0);
				storesex = 0;
				sex.setText("男");
				break;
			}
			case R.id.img_female: {
				storesex = 1;
				img_female.setBackground(getResources().getDrawable(R.drawable.gender_selected));
				img_male.setBackgroundResource(0);
				sex.setText("女");
				break;
			}
			}

		}
	}

	/**
	 * All four values are sent as strings, e.g. sex "1", weight "50", height "165". The same
	 * userId taken from shared data is used again in recordWeight.
	 */
	private void submitInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("sex", storesex + "");
		params.add("weight", storeweight + "");
		params.add("height", storeheight + "");

		String url = MyApplication.getUrl1() + "saveuserinformation";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissProgress();
				showAlert(getResources().getString(R.string.netfail));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if ((responseBody != null) && !("").equals(responseBody)) {
					try {
						String temp = new String(responseBody);
						JSONObject jobj = new JSONObject(temp);
						boolean result = jobj.getBoolean("success");
						if (result) {
							
							// The sex, height and weight fields are set on the object that
							// getUserinfo returns, and then commit is called.
							SharedPreference share = MyApplication.getSHAREDDATA();
							UserInfoBean user = share.getUserinfo();
							user.setHeight(storeheight+"");
							user.setWeight(storeweight+"");
							user.setSex(storesex+"");
							share.commit();
							
							// The value is passed as an argument, and recordWeight's parameter
							// shadows the field of the same name.
							recordWeight(storeweight);

						} else {
							// Failure paths dismiss progress themselves, because recordWeight will
							// not run to do it.
							dismissProgress();
							String msg = jobj.getString("msg");
							showAlert(msg);
						}
					} catch (Exception e) {
						dismissProgress();
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	

	/**
	 * Sends the chosen weight with the user id. Only a true "success" moves on to step 2, and
	 * finishing means back will not return to this screen. On a false "success" the "msg" is shown
	 * and the user stays here; pressing Next again resends both requests.
	 */
	private void recordWeight(int storeweight) {
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("weight", storeweight + "");
		String url = MyApplication.getUrl1() + "weightrecord";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissProgress();
				if (!("").equals(responseBody) && responseBody != null) {
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						if (json.getBoolean("success")) {

							Intent intent = new Intent(CompleteInfoStep1Activity.this, CompleteInfoStep2Activity.class);
							startActivity(intent);
							finish();
						} else {
							showAlert(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissProgress();
				showAlert(getString(R.string.netfail));
			}
		});
	}
}
