/*
 * Lets the user pick a current and a target weight on two identical ScaleView rulers. Listeners
 * copy each ruler's value into a field and a label. Confirm sends both values to the newplan
 * endpoint, but only when the target is below the current weight. On success, the returned
 * userInfo replaces the stored profile, a "firstFragmentChange" broadcast is sent, and the weights
 * go back to the caller with result code 10. ShowActivity is then started as this screen closes.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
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

public class ResetActivity extends BaseActivity {
	private TextView current_weight;
	private TextView target_weight;
	/**
	 * Both weights start at 50, the rulers' centre, so confirming without moving either ruler hits
	 * the equal-weight alert.
	 */
	private int currentWeight = 50;
	private int goalWeight = 50;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset);
		initUI();
		initData();
	}

	private void initData() {

	}

	private void initUI() {
		MyOnclickListener myOnclickListener = new MyOnclickListener();
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(myOnclickListener);
		current_weight = (TextView) findViewById(R.id.current_weight);
		target_weight = (TextView) findViewById(R.id.target_weight);

		ScaleView choose_currentweight = (ScaleView) findViewById(R.id.choose_currentweight);
		ScaleView choose_targetweight = (ScaleView) findViewById(R.id.choose_targetweight);

		Button confirm = (Button) findViewById(R.id.next_step);
		confirm.setOnClickListener(myOnclickListener);

		// Both rulers get the same settings: range 30 to 200, step 1, centre 50.
		choose_targetweight.setMaxNumber(200);
		choose_targetweight.setMinNumber(30);
		choose_targetweight.setScaleNumber(1);
		choose_targetweight.setAllBlockNum(30);
		choose_targetweight.setTextSize(30);
		choose_targetweight.setCenterNum(50);

		choose_currentweight.setMaxNumber(200);
		choose_currentweight.setMinNumber(30);
		choose_currentweight.setScaleNumber(1);
		choose_currentweight.setAllBlockNum(30);
		choose_currentweight.setTextSize(30);
		choose_currentweight.setCenterNum(50);

		// Keeps the fields equal to the rulers' starting centre until a listener reports a change.
		goalWeight = 50;
		currentWeight = 50;
		choose_targetweight.setNumberListener(new ScaleView.NumberListener() {

			@Override
			public void onChanged(int mCurrentNum) {
				goalWeight = mCurrentNum;
				target_weight.setText(mCurrentNum + "Kg");
			}
		});
		choose_currentweight.setNumberListener(new ScaleView.NumberListener() {

			@Override
			public void onChanged(int mCurrentNum) {
				currentWeight = mCurrentNum;
				current_weight.setText(mCurrentNum + "Kg");
			}
		});
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next_step:
				// The target must be strictly lower: current 70 with goal 70 is rejected, while 70
				// with goal 65 is committed.
				if (currentWeight <= goalWeight) {
					showAlert("目标体重必须小于当前体重！");
				} else {
					commit();
				}
				break;

			case R.id.iv_back:
				finish();
				break;
			default:
				break;
			}

		}

	}

	public void commit() {
		showProgress();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Sent as GET query parameters, together with the logged-in user's id.
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("presentWeight", "" + currentWeight);
		params.add("targetWeight", "" + goalWeight);
		String url = MyApplication.getUrl1() + "newplan";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissProgress();

				if (!"".equals(responseBody) && responseBody != null) {
					String string = new String(responseBody);
					Log.i("test", string);
					try {
						JSONObject json = new JSONObject(string);
						boolean result = json.getBoolean("success");
						if (result) {
							// update userInfoBean
							UserInfoBean bean = new Gson().fromJson(json.getString("userInfo"), UserInfoBean.class);
							SharedPreference sp = MyApplication.getSHAREDDATA();
							sp.setUserinfo(bean);
							sp.commit();
							// Reuses the launching intent as the result data, adding the two
							// weights as int extras.
							Intent intent = getIntent();
							intent.putExtra("goalWeight", goalWeight);
							intent.putExtra("currentWeight", currentWeight);
							// fresh fragment show
							Intent i = new Intent("firstFragmentChange");
							sendBroadcast(i);
							// setResult is called before finish so the caller receives code 10.
							// ShowActivity is started without a "flag" extra, so its buttons only
							// close it.
							setResult(10, intent);
							finish();
							startActivity(new Intent(ResetActivity.this, ShowActivity.class));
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
				showAlert(getResources().getString(R.string.netfail));
			}
		});
	}
}
