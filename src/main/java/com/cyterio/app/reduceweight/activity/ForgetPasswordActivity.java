/*
 * Lets a user reset a password by phone. One request asks the server to send a verification code,
 * and another submits the phone, code and new password. The code button is locked by a 60-second
 * countdown that starts only after the server reports that the code request succeeded. The reset
 * closes the screen only when the server reports success with one specific message; every other
 * outcome shows an alert.
 */
package com.cyterio.app.reduceweight.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgetPasswordActivity extends BaseActivity {
	/**
	 * Text view used as the code-request button; TimeCount rewrites its label and clickability.
	 */
	private TextView getcode;
	private EditText et_phoneNum, et_veryCode, et_newPSW, et_confirmPSW;
	/**
	 * Timer of 60 seconds that ticks each second. It is created once in initUI and started in
	 * sendMessage.
	 */
	private TimeCount time;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		initUI();
	}

	private void initUI() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("忘记密码");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mOnclickListener);
		TextView tv_OK = (TextView) findViewById(R.id.tv_OK);
		tv_OK.setVisibility(View.VISIBLE);
		tv_OK.setText("确定");
		tv_OK.setOnClickListener(mOnclickListener);
		getcode = (TextView) findViewById(R.id.getcode);
		getcode.setOnClickListener(mOnclickListener);
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_veryCode = (EditText) findViewById(R.id.et_veryCode);
		et_newPSW = (EditText) findViewById(R.id.et_newPSW);
		et_confirmPSW = (EditText) findViewById(R.id.et_confirmPSW);
		time = new TimeCount(60000, 1000);
	}

	/**
	 * 获取验证码
	 */
	private void getVeryCode() {
		String phone = et_phoneNum.getText().toString().trim();
		// Only emptiness is checked here; the phone number's format is left to the server.
		if ("".equals(phone)) {
			showAlert("请输入手机号！");
		} else {
			sendMessage(phone);
		}
	}

	/**
	 * Reads and trims all four fields and checks them in order: phone, code, password, match. It
	 * alerts on the first failure and sends the request only when all pass. The match compares
	 * trimmed values, so "abc " and "abc" count as equal.
	 */
	private void resetPassword() {
		String phone = et_phoneNum.getText().toString().trim();
		String psw = et_newPSW.getText().toString().trim();
		String pswAgain = et_confirmPSW.getText().toString().trim();
		String veryCode = et_veryCode.getText().toString().trim();
		if ("".equals(phone)) {
			showAlert("请输入手机号！");
		} else if ("".equals(veryCode)) {
			showAlert("请输入验证码");
		} else if ("".equals(psw)) {
			showAlert("密码不能为空!");
		} else if (!psw.equals(pswAgain)) {
			showAlert("两次输入密码不一致!");
		} else {
			showProgress();
			RequestParams params = new RequestParams();
			params.add("mobile", phone);
			params.add("verifyCode", veryCode);
			params.add("newPassword", psw);
			String url = MyApplication.getUrl() + "findUserPassword";
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dismissProgress();
					if (!"".equals(responseBody) && responseBody != null) {
						String temp = new String(responseBody);
						try {
							JSONObject json = new JSONObject(temp);
							boolean result = json.getBoolean("success");
							// Success needs both success true and the exact message literal.
							// Success with a different message, or success false, shows the
							// server's message and keeps the screen open.
							if (result) {
								String msg = json.getString("msg");
								if ("请求成功".equals(msg)) {
									finish();
								}else {
									showAlert(json.getString("msg"));
								}
							}else {
								showAlert(json.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dismissProgress();
					showAlert(getResources().getString(R.string.netfail));
					// The body of a failed response is only logged, after the generic network
					// alert.
					if (responseBody != null) {
						Log.i("test", new String(responseBody));
					}
				}
			});
		}
	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 */
	private void sendMessage(String phone) {
		// Sends the phone with smsMark "fpwd" as a GET request.
		showProgress();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("mobile", phone);
		params.add("smsMark", "fpwd");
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
						// The countdown starts only on success; in either case the server's msg is
						// shown.
						if (result) {
							time.start();
							String msg = jobj.getString("msg");
							showAlert(msg);
						} else {
							String msg = jobj.getString("msg");
							showAlert(msg);
						}
					} catch (Exception e) {
						// A malformed body only prints a stack trace; the timer stays off, so the
						// user can ask again.
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Drives getcode's label. Each tick shows the whole seconds left and keeps it unclickable;
	 * finish restores the "get again" text and makes it clickable again.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			getcode.setText(getResources().getString(R.string.getagain));
			getcode.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {
			getcode.setClickable(false);
			// Integer division truncates, so 59400 ms left shows 59.
			getcode.setText(millisUntilFinished / 1000
					+ getResources().getString(R.string.second));
		}
	}

	/**
	 * Routes clicks by view id: back closes the screen, OK submits the reset, and getcode requests
	 * a code.
	 */
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_OK:
				resetPassword();
				break;
			case R.id.getcode:
				getVeryCode();
				break;

			default:
				break;
			}

		}

	}
}
