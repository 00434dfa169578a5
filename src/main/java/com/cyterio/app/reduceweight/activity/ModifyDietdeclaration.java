/*
 * Lets the user edit their declaration text, prefilled from the user info in shared data, with a
 * live counter against a 20-character limit. Saving posts the trimmed text to
 * updateUserDeclaration. On a true success flag it updates and commits the stored user info, sends
 * a "userinfohasChanged" broadcast, returns RESULT_OK and finishes. Empty input is rejected before
 * any request is made.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class ModifyDietdeclaration extends BaseActivity {
	private EditText et_content;
	private TextView tv_leftCount;
	/**
	 * Characters remaining out of 20, recomputed on every text change.
	 */
	private int leftCount = 20;
	private UserInfoBean userInfoBean;
	private SharedPreference sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifydietdeclaretion);
		initUI();
	}

	private void initUI() {
		sp = MyApplication.getSHAREDDATA();
		userInfoBean = sp.getUserinfo();

		MyOnclickListener mOnclickListener = new MyOnclickListener();

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改减肥宣言");
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mOnclickListener);
		TextView tv_OK = (TextView) findViewById(R.id.tv_OK);
		tv_OK.setVisibility(View.VISIBLE);
		tv_OK.setText("保存");
		tv_OK.setOnClickListener(mOnclickListener);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_leftCount = (TextView) findViewById(R.id.tv_leftCount);
		et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Example: 15 characters gives 5, shown in the normal text color; 20 characters
				// gives 0, shown in red. A negative count matches neither branch, so the label
				// keeps its last value.
				leftCount = 20 - s.length();
				if (leftCount > 0) {
					tv_leftCount.setText(leftCount + "");
					tv_leftCount.setTextColor(getResources().getColor(
							R.color.text_color));
				} else if (leftCount == 0) {
					tv_leftCount.setText(leftCount + "");
					tv_leftCount.setTextColor(Color.RED);
				}
			}
		});
		// Set after the watcher is attached, so the prefilled text also updates the counter.
		et_content.setText(userInfoBean.getDeclaration());
	}

	private class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_OK:
				keepDietDeclaration();
				break;
			}
		}
	}

	private void keepDietDeclaration() {
		// Trimming means input made only of whitespace counts as empty and is rejected.
		final String dietDeclaration = et_content.getText().toString().trim();
		if ("".equals(dietDeclaration)) {
			showAlert("请输入内容");
		} else {
			showProgress();
			RequestParams params = new RequestParams();
			params.add("userId", userInfoBean.getId());
			params.add("declaration", dietDeclaration);
			String url = MyApplication.getUrl() + "updateUserDeclaration";
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dismissProgress();
					if (arg2 != null && !"".equals(arg2)) {
						String temp = new String(arg2);
						JSONObject json = null;
						try {
							json = new JSONObject(temp);
							boolean result = json.getBoolean("success");
							if (result) {
								// The local copy changes only after the server reports success, so
								// a failed save leaves the stored info as it was.
								userInfoBean.setDeclaration(dietDeclaration);
								// 将新的个人信息保存到共享文件中
								sp = MyApplication.getSHAREDDATA();
								sp.setUserinfo(userInfoBean);
								sp.commit();
								sendBroadcast(new Intent("userinfohasChanged"));
								ModifyDietdeclaration.this.setResult(RESULT_OK, getIntent());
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
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					dismissProgress();
					showAlert(getResources().getString(R.string.netfail));
				}
			});
		}
	}
}
