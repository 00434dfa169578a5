/*
 * Lets the user change the nickname stored with their account. initUI reads the cached
 * UserInfoBean from the shared preference store and pre-fills the edit box. The save button's
 * click reaches keepNickname, which posts the user id and new nickname to the server. Only when
 * the JSON reply reports success is the bean updated, persisted and announced by broadcast, after
 * which the screen returns RESULT_OK and closes. Any other outcome shows an alert and keeps the
 * screen open.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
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

public class ModifyNicknameActivity extends BaseActivity {

	private EditText et_nickName;
	private SharedPreference sp;
	/**
	 * Cached user record, read once in initUI; keepNickname supplies its id to the request and
	 * writes the new nickname back into it.
	 */
	private UserInfoBean userInfoBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifynickname);

		initUI();
	}

	private void initUI() {
		sp = MyApplication.getSHAREDDATA();
		userInfoBean = sp.getUserinfo();
		MyOnclickListener mOnclickListener = new MyOnclickListener();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改昵称");

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mOnclickListener);

		TextView tv_OK = (TextView) findViewById(R.id.tv_OK);
		tv_OK.setVisibility(View.VISIBLE);
		tv_OK.setText("保存");
		tv_OK.setOnClickListener(mOnclickListener);

		et_nickName = (EditText) findViewById(R.id.et_nickName);

		// Pre-fills the current nickname so the user edits it rather than starting blank.
		et_nickName.setText(userInfoBean.getNickName());

	}

	/**
	 * One listener serves both the back icon and the save text and dispatches on view id; other
	 * ids are ignored.
	 */
	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_OK:
				keepNickname();
				break;

			case R.id.iv_back:
				finish();
				break;

			default:
				break;
			}

		}

	}

	private void keepNickname() {
		// Trimmed, so a name of only spaces counts as empty; final because the response handler
		// reads it later.
		final String nickName = et_nickName.getText().toString().trim();
		if ("".equals(nickName)) {
			showAlert("请输入昵称!");
		} else {
			// The progress shown here is dismissed in both onSuccess and onFailure.
			showProgress();
			RequestParams params = new RequestParams();
			params.add("userId", userInfoBean.getId());
			params.add("nickName", nickName);
			String url = MyApplication.getUrl() + "updateUserNickName";
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dismissProgress();

					if (arg2 != null && !"".equals(arg2)) {
						String temp = new String(arg2);
						try {
							JSONObject json = new JSONObject(temp);
							// getBoolean throws when "success" is missing or not boolean, which
							// lands in the catch below and shows the network-failure text.
							boolean result = json.getBoolean("success");
							if (result) {
								// The local copy changes only after the server confirms, so a
								// rejected name never reaches the cache.
								userInfoBean.setNickName(nickName);
								sp = MyApplication.getSHAREDDATA();
								sp.setUserinfo(userInfoBean);
								sp.commit();
								// Sends an intent with action "userinfohasChanged" so any
								// registered receiver can refresh its user data.
								sendBroadcast(new Intent("userinfohasChanged"));
								// Hands the original intent back with RESULT_OK so a caller that
								// started this screen for a result sees success.
								setResult(RESULT_OK, getIntent());
								finish();

							} else {
								// When success is false, the server's "msg" text is shown
								// unchanged.
								showAlert(json.getString("msg"));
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
					dismissProgress();
					showAlert(getResources().getString(R.string.netfail));
				}
			});
		}
	}

}
