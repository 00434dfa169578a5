/*
 * Changes the account password. keepPassword runs a fixed chain of input checks, and the first
 * failing check shows its alert without sending anything. If all checks pass, it posts the cached
 * mobile number with the old and new passwords to the server. A successful reply only closes the
 * screen, and no local data is changed. A false reply shows the server's message, and network or
 * parse errors show the generic failure text.
 */
package com.cyterio.app.reduceweight.activity;

import android.os.Bundle;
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

public class ModifyPasswordActivity extends BaseActivity {

	/**
	 * The three inputs are read only in keepPassword, each trimmed before use.
	 */
	private EditText et_oldPassword, et_newPassword, et_newPasswordAgain;
	private UserInfoBean userInfoBean;
	private SharedPreference sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);

		initUI();

	}

	private void initUI() {
		sp = MyApplication.getSHAREDDATA();
		// Only the mobile number from this record is used, as the account key in the request.
		userInfoBean = sp.getUserinfo();
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改密码");

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mOnclickListener);

		TextView tv_OK = (TextView) findViewById(R.id.tv_OK);
		tv_OK.setVisibility(View.VISIBLE);
		tv_OK.setText("保存");
		tv_OK.setOnClickListener(mOnclickListener);

		et_oldPassword = (EditText) findViewById(R.id.et_oldPassword);
		et_newPassword = (EditText) findViewById(R.id.et_newPassword);
		et_newPasswordAgain = (EditText) findViewById(R.id.et_newPasswordAgain);

	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_OK:
				keepPassword();
				break;

			case R.id.iv_back:
				finish();
				break;

			default:
				break;
			}

		}

	}

	private void keepPassword() {
		// Trimming means leading or trailing spaces are never part of a compared or submitted
		// password.
		String oldPassword = et_oldPassword.getText().toString().trim();
		String newPassword = et_newPassword.getText().toString().trim();
		String newPasswordAgain = et_newPasswordAgain.getText().toString()
				.trim();
		// The order decides which alert appears. For example, old "a", new "" gives the
		// new-password prompt. Old "a", new "b", repeat "c" gives the mismatch alert, and old "a",
		// new "a", repeat "a" gives the same-as-old alert.
		if ("".equals(oldPassword)) {
			showAlert("请输入旧密码");
		} else if ("".equals(newPassword)) {
			showAlert("请输入新密码");
		} else if (!newPassword.equals(newPasswordAgain)) {
			showAlert("两次输入密码不一致");
		} else if (newPassword.equals(oldPassword)) {
			showAlert("新密码和原密码不能相同");
		} else {
			RequestParams params = new RequestParams();
			params.add("mobile", userInfoBean.getMobile());
			params.add("pwd", oldPassword);
			params.add("newpwd", newPassword);
			String url = MyApplication.getUrl() + "updatePwd";
			AsyncHttpClient client = new AsyncHttpClient();
			// The progress indicator appears only once validation has passed, just before the
			// request is sent.
			showProgress();
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dismissProgress();

					if (arg2 != null && !"".equals(arg2)) {

						try {
							String temp = new String(arg2);
							JSONObject jobj = new JSONObject(temp);
							boolean result = jobj.getBoolean("success");
							// On success the screen just closes; the password is not stored
							// locally.
							if (result) {

								finish();

							} else {
								// getString throws if "msg" is absent, which the catch turns into
								// the network-failure alert.
								String msg = jobj.getString("msg");
								showAlert(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showAlert(getResources().getString(R.string.netfail));
						}

					}

				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					// Transport failures dismiss the progress and show the same generic text as
					// parse errors.
					dismissProgress();
					showAlert(getResources().getString(R.string.netfail));

				}
			});

		}
	}

}
