/*
 * Form for posting a thread with a title and content to getUrl2() plus addPublicThread. The target
 * group is the GroupBean passed as the Serializable extra "bean", or the user's own group when
 * that extra is absent. On a success reply it returns RESULT_OK and closes, and any other reply
 * shows the server's msg.
 */
package com.cyterio.app.reduceweight.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.GroupBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发帖：发到extra "bean"的群组，没有时发到自己所在的群组
 */
public class PublishNoteActivity extends BaseActivity {
	private EditText et_title, et_content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishnote);
		initUI();
	}

	private void initUI() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("发帖");
		TextView tv_OK = (TextView) findViewById(R.id.tv_OK);
		tv_OK.setVisibility(View.VISIBLE);
		tv_OK.setText("发布");
		tv_OK.setOnClickListener(mOnclickListener);
		findViewById(R.id.iv_back).setOnClickListener(mOnclickListener);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_OK:
				publishNote();
				break;
			}
		}
	}

	private void publishNote() {
		String title = et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		// Checks run in order, so with both fields empty only the title prompt appears.
		if ("".equals(title)) {
			showAlert("请输入标题");
			return;
		}
		if ("".equals(content)) {
			showAlert("请输入内容");
			return;
		}
		UserInfoBean user = MyApplication.getSHAREDDATA().getUserinfo();
		// Null when the screen was started without a "bean" extra; the groupId line below relies
		// on that null to fall back.
		GroupBean group = (GroupBean) getIntent().getSerializableExtra("bean");
		showProgress();
		RequestParams params = new RequestParams();
		params.add("userId", user.getId());
		// For example, a GroupBean with id "7" sends groupId 7 whatever group the user belongs to.
		params.add("groupId", group != null ? group.getId() : user.getGroupId());
		params.add("title", title);
		params.add("detail", content);
		// Threads go to the getUrl2() base, unlike the entry publish screens, which use getUrl1().
		String url = MyApplication.getUrl2() + "addPublicThread";
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissProgress();
				if (responseBody != null) {
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						if (json.getBoolean("success")) {
							// Lets a caller that started this screen for a result see RESULT_OK
							// and reload its thread list.
							setResult(RESULT_OK);
							finish();
						} else {
							showAlert(json.getString("msg"));
						}
					} catch (Exception e) {
						// Unparsable replies are only printed, and the screen stays open without
						// an alert.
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
