/*
 * Lets a user who arrives with a UserInfoBean in the intent extra "bean" attach a mobile number.
 * Requesting a code calls sendMessage, which starts the 60-second TimeCount only when the server
 * reports success. The next-step button checks that phone, code and password are non-empty, then
 * calls submitBindInfo. A successful bind sets the mobile on the bean, saves it into the shared
 * preferences and opens CompleteInfoStep1Activity. The skip button saves the bean unchanged and
 * goes to the same screen, and back returns to LoginAndRegisterActivity.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * qq绑定手机号
 */

public class BindMobileActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title;
	private TextView tv_OK;
	private TextView getcode;
	private EditText et_oldPhoneNum;
	private EditText et_veryCode;
	private Button next_step;
	private MyOnClickListener mlistener;
	private TimeCount time;
	private EditText et_pw;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindmobile);
		initUI();
		initData();
	}

	private void initUI() {
		// 60000 ms in total with a tick every 1000 ms; the single instance is reused for every
		// code request.
		time = new TimeCount(60000, 1000);
		mlistener = new MyOnClickListener();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_OK = (TextView) findViewById(R.id.tv_OK);
		tv_OK.setVisibility(View.VISIBLE);
		tv_title.setText("绑定手机号");
		tv_OK.setText("跳过");
		getcode = (TextView) findViewById(R.id.getcode);
		getcode.setOnClickListener(mlistener);
		et_oldPhoneNum = (EditText) findViewById(R.id.et_oldPhoneNum);
		et_veryCode = (EditText) findViewById(R.id.et_veryCode);
		next_step = (Button) findViewById(R.id.next_step);
		next_step.setOnClickListener(mlistener);
		iv_back.setOnClickListener(mlistener);
		tv_OK.setOnClickListener(mlistener);
		et_pw = (EditText) findViewById(R.id.et_pw);

	}

	private void initData() {

	}

	/**
	 * One listener serves all four clickable views and dispatches on the view id.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.getcode:
				// Only emptiness is checked; the number's format is left to the server.
				String phone = et_oldPhoneNum.getText().toString().trim();
				if ("".equals(phone)) {
					showAlert("请输入手机号！");
					return;
				}
				// The progress indicator shown here is dismissed in both callbacks of sendMessage.
				showProgress();
				sendMessage(phone);

				break;
			case R.id.next_step:
				String phonenum = et_oldPhoneNum.getText().toString().trim();
				if ("".equals(phonenum)) {
					showAlert("请输入手机号！");
					return;
				}
				String code = et_veryCode.getText().toString().trim();
				if ("".equals(code)) {
					showAlert("请输入验证码！");
					return;
				}
				String password = et_pw.getText().toString().trim();
				if ("".equals(password)) {
					showAlert("请输入密码！");
					return;
				}
				submitBindInfo(phonenum, code, password);
				break;
			case R.id.iv_back:
				startActivity(new Intent(BindMobileActivity.this,LoginAndRegisterActivity.class));
				finish();
				break;
			// Skipping stores the intent's bean as it is, with no mobile set, and then moves on to
			// the profile step.
			case R.id.tv_OK:

				UserInfoBean bean = (UserInfoBean) getIntent().getSerializableExtra("bean");
				SharedPreference share = MyApplication.getSHAREDDATA();
				share.setUserinfo(bean);
				share.commit();
				startActivity(new Intent(BindMobileActivity.this,CompleteInfoStep1Activity.class));
				finish();
			}
		}
	}

	/**
	 * Drives the getcode button: every tick disables it and shows the whole seconds remaining, and
	 * the finish re-enables it with the "get again" text.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getcode.setText(getResources().getString(R.string.getagain));
			getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getcode.setClickable(false);
			getcode.setText(millisUntilFinished / 1000 + getResources().getString(R.string.second));
		}
	}

	/**
	 * 发送验证码
	 */

	private void sendMessage(String phone) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("mobile", phone);
		params.add("smsMark", "rst");
		// The code request uses getUrl(), while the bind uses getUrl1(); smsMark is sent as the
		// fixed value shown.
		String url = MyApplication.getUrl() + "deleteMyInfo";
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dismissProgress();
				showAlert(getResources().getString(R.string.netfail));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dismissProgress();
				if (responseBody != null && !"".equals(responseBody)) {
					try {
						String temp = new String(responseBody);
						JSONObject jobj = new JSONObject(temp);
						boolean result = jobj.getBoolean("success");
						// Both outcomes show the server's msg, but only success starts the
						// countdown, so a failed send leaves the button clickable.
						if (result) {
							time.start();
							String msg = jobj.getString("msg");
							showAlert(msg);
						} else {
							String msg = jobj.getString("msg");
							showAlert(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// qq绑定手机号
	private void submitBindInfo(String phonenum, String code, String password) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Requires the "bean" extra on the launching intent; its id names the account to bind.
		params.add("id", ((UserInfoBean) getIntent().getSerializableExtra("bean")).getId());
		params.add("mobile", phonenum);
		params.add("verifyCode", code);
		params.add("password", password);
		String url = MyApplication.getUrl1() + "qqbingmobile";
		client.get(url, params,new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody,
							Throwable error) {
						dismissProgress();
						showAlert(getResources().getString(R.string.netfail));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						dismissProgress();
						if (responseBody != null && !"".equals(responseBody)) {
							try {
								String temp = new String(responseBody);
								JSONObject jobj = new JSONObject(temp);
								boolean success = jobj.getBoolean("success");
								if (success) {
									// The bean is read again from the intent, so the saved copy is
									// what the launching screen passed plus the new mobile number.
									UserInfoBean bean = (UserInfoBean) getIntent().getSerializableExtra("bean");
									bean.setMobile(phonenum);
									SharedPreference share = MyApplication.getSHAREDDATA();
									share.setUserinfo(bean);
									// commit writes the stored user before this screen opens the
									// next one and finishes.
									share.commit();
									startActivity(new Intent(BindMobileActivity.this,CompleteInfoStep1Activity.class));
									finish();
								} else {
									// On a rejected bind the server's msg is shown and the user
									// stays on this screen to retry.
									String msg = jobj.getString("msg");
									showAlert(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

}
