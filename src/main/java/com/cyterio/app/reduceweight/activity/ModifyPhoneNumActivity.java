/*
 * Rebinds the account to a new phone number using an SMS verification code. Tapping getcode runs
 * getVeryCode, which checks that the old-number field is filled and then calls sendMessage.
 * sendMessage requests the code and, on a successful reply, starts the shared TimeCount timer,
 * which locks the getcode label during its countdown. Tapping save runs ModifyPhoneNum, which
 * requires all three fields and sends user id, old number, code and new number to the server. The
 * cached mobile is replaced and the screen closed only when the reply is successful and its
 * message matches a fixed success literal.
 */
package com.cyterio.app.reduceweight.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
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
import org.json.JSONObject;

public class ModifyPhoneNumActivity extends BaseActivity {

	private EditText et_oldPhoneNum, et_newPhoneNum, et_veryCode;
	/**
	 * Label whose text and clickability are driven by TimeCount, created in initUI.
	 */
	private TextView getcode;
	/**
	 * Built once in initUI and started only by a successful code request, so initUI must run
	 * first.
	 */
	private TimeCount time;
	private SharedPreference sp;
	private UserInfoBean userInfoBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyphonenum);
		initUI();
	}

	private void initUI() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		sp = MyApplication.getSHAREDDATA();
		userInfoBean = sp.getUserinfo();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改绑定手机");

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mOnclickListener);

		TextView tv_OK = (TextView) findViewById(R.id.tv_OK);
		tv_OK.setVisibility(View.VISIBLE);
		tv_OK.setOnClickListener(mOnclickListener);

		getcode = (TextView) findViewById(R.id.getcode);
		getcode.setOnClickListener(mOnclickListener);

		et_oldPhoneNum = (EditText) findViewById(R.id.et_oldPhoneNum);

		et_veryCode = (EditText) findViewById(R.id.et_veryCode);
		et_newPhoneNum = (EditText) findViewById(R.id.et_newPhoneNum);
		// 60000 ms total with 1000 ms ticks, so about sixty ticks. A tick with 59999 ms left shows
		// 59 through integer division.
		time = new TimeCount(60000, 1000);

	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_OK:
				ModifyPhoneNum();
				break;
			case R.id.getcode:
				getVeryCode();
				break;
			case R.id.iv_back:
				finish();
				break;

			default:
				break;
			}
		}

	}

	private void getVeryCode() {
		// The code is requested for the number typed in the old-number field, not for the cached
		// mobile.
		String phone = et_oldPhoneNum.getText().toString().trim();
		if ("".equals(phone)) {
			showAlert("请输入手机号！");
		} else {
			sendMessage(phone);
		}
	}

	private void ModifyPhoneNum() {
		final String phone = et_oldPhoneNum.getText().toString().trim();
		final String newPhoneNum = et_newPhoneNum.getText().toString().trim();
		String veryCode = et_veryCode.getText().toString().trim();
		// Checked in order old number, new number, code; the first empty one shows its prompt and
		// stops the request.
		if ("".equals(phone)) {
			showAlert("请输入原手机号码");
		} else if ("".equals(newPhoneNum)) {
			showAlert("请输入新手机号码");
		} else if ("".equals(veryCode)) {
			showAlert("请输入验证码");
		} else {
			showProgress();
			RequestParams params = new RequestParams();
			params.add("userId", userInfoBean.getId());
			params.add("mobile", phone);
			params.add("veriCode", veryCode);
			params.add("newmobile", newPhoneNum);
			String url = MyApplication.getUrl() + "updateBindMobile";
			AsyncHttpClient client = new AsyncHttpClient();
			// Sent as GET, so all four values travel as query parameters.
			client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dismissProgress();
					if (!"".equals(arg2) && arg2 != null) {
						String temp = new String(arg2);
						try {
							JSONObject json = new JSONObject(temp);
							boolean result = json.getBoolean("success");
							if (result) {
								// Saving needs both success == true and an exact match of "msg"
								// against this literal. A true reply with any other message only
								// shows that message and keeps the screen open.
								if ("修改成功!".equals(json.getString("msg"))) {
									sp = MyApplication.getSHAREDDATA();
									// The cached user record changes only here, after both checks
									// pass.
									userInfoBean.setMobile(newPhoneNum);
									sp.setUserinfo(userInfoBean);
									sp.commit();
									finish();
								} else {
									showAlert(json.getString("msg"));
								}

							} else {
								showAlert(json.getString("msg"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					dismissProgress();
					showAlert(getResources().getString(R.string.netfail));

				}
			});

		}
	}

	private void sendMessage(String phone) {
		showProgress();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("mobile", phone);
		// Tags the code request with smsMark "umobile" alongside the number.
		params.add("smsMark", "umobile");
		String url = MyApplication.getUrl() + "deleteMyInfo";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
				showAlert(getResources().getString(R.string.netfail));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {
					try {
						String temp = new String(arg2);

						JSONObject jobj = new JSONObject(temp);
						boolean result = jobj.getBoolean("success");
						// The countdown starts only on success, while "msg" is shown in both
						// branches.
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

	/**
	 * Countdown that blocks repeated code requests until it finishes.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {

			// At the end, the label shows the "get again" text and becomes tappable again.
			getcode.setText(getResources().getString(R.string.getagain));
			getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabled on every tick, so taps during the countdown do nothing.
			getcode.setClickable(false);
			getcode.setText(millisUntilFinished / 1000
					+ getResources().getString(R.string.second));

		}
	}

}
