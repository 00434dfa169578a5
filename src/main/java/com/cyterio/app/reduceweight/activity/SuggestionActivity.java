/*
 * Collects feedback text and shows how many of 200 characters remain as the user types. The
 * header's OK label submits the text to the userfeedback endpoint with the logged-in user's id. On
 * success, an alert's confirm button closes the screen. A server failure shows the returned msg,
 * and a network failure shows a generic message.
 */
package com.cyterio.app.reduceweight.activity;

import SweetAlert.SweetAlertDialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
 * 意见反馈
 */
public class SuggestionActivity extends BaseActivity {
	private TextView tv_leftCount;
	private EditText et_content;
	/**
	 * Equals 200 minus the current text length and is recomputed after every edit.
	 */
	private int leftCount = 200;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
		initUI();
	}

	private void initUI() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mOnclickListener);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("意见反馈");

		TextView tv_OK = (TextView) findViewById(R.id.tv_OK);
		tv_OK.setVisibility(View.VISIBLE);
		tv_OK.setText("提交");
		tv_OK.setOnClickListener(mOnclickListener);

		tv_leftCount = (TextView) findViewById(R.id.tv_leftCount);
		et_content = (EditText) findViewById(R.id.et_content);

		// The multi-line input type plus setSingleLine(false) lets the feedback wrap over several
		// lines.
		et_content.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		et_content.setSingleLine(false);

		// 剩余可输入字数
		et_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: 150 characters shows 50 in the normal colour, and 200 shows 0 in red. A
				// negative value matches neither branch, so the label keeps its previous text and
				// colour.
				leftCount = 200 - s.length();
				if (leftCount > 0) {
					tv_leftCount.setText(leftCount + "");
					tv_leftCount.setTextColor(getResources().getColor(R.color.text_color));
				} else if (leftCount == 0) {
					tv_leftCount.setText(leftCount + "");
					tv_leftCount.setTextColor(Color.RED);
				}
			}
		});
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_OK:
				submitSuggestion();
				break;
			default:
				break;
			}
		}
	}

	private void submitSuggestion() {
		// Trimming makes whitespace-only feedback count as empty.
		String suggestion = et_content.getText().toString().trim();
		if ("".equals(suggestion)) {
			showAlert("请输入内容");
		} else {
			showProgress();
			RequestParams params = new RequestParams();
			params.add("content", suggestion);
			// This endpoint takes the key user_id, unlike the userId used by the other requests in
			// these screens.
			params.add("user_id", MyApplication.getSHAREDDATA().getUserinfo().getId());
			String url = MyApplication.getUrl() + "userfeedback";

			AsyncHttpClient client = new AsyncHttpClient();
			// Sent as GET query parameters, so the feedback text travels in the URL.
			client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dismissProgress();
					if (responseBody != null && !"".equals(responseBody)) {
						String temp = new String(responseBody);
						try {
							JSONObject json = new JSONObject(temp);
							boolean result = json.getBoolean("success");
							if (result) {
								dismissProgress();
								// finish runs only when the user taps the alert's confirm button,
								// so the success message is seen before the screen closes.
								showAlert("反馈成功!", new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
										finish();
									}
								});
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
}
