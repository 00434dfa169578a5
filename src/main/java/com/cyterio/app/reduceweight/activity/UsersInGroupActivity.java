/*
 * Opens the group users screen and, on creation, requests a chat token for the current user and
 * stores it on the shared user info. The private-chat connect in the user details screen reads the
 * token from there. While the request runs, a progress dialog is shown.
 */
package com.cyterio.app.reduceweight.activity;

import android.os.Bundle;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersInGroupActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersingroup);
		initUI();
		initData();
	}

	private void initUI() {

	}

	private void initData() {
		getToken();
	}

	/**
	 * Asks for a chat token with the current user's id, nickname and portrait. The token is read
	 * only when "code" is "200", and kept as the stored user's chat token.
	 */
	private void getToken() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo()
				.getId());
		params.add("userName", MyApplication.getSHAREDDATA().getUserinfo()
				.getNickName());
		// A null portrait falls back to a fixed image address, so the request always carries a
		// portraitUri.
		params.add(
				"portraitUri",
				MyApplication.getSHAREDDATA().getUserinfo().getImageUrl() == null ? "http://g.hiphotos.baidu.com/image/pic/item/14ce36d3d539b600eca8b9aaeb50352ac65cb74d.jpg"
						: MyApplication.getSHAREDDATA().getUserinfo()
								.getImageUrl());
		params.add("format", "json");
		String url = MyApplication.getUrl1() + "gettoken";

		// Both callbacks dismiss the dialog, so it closes whether the request succeeds or fails.
		showProgress();// 显示对话框
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
				// Only a network failure alerts the user; a non-"200" code or bad JSON passes
				// silently.
				showAlert(getResources().getString(R.string.netfail));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {

					try {
						String temp = new String(arg2);
						JSONObject jobj = new JSONObject(temp);
						String code = jobj.getString("code");
						// Any code other than "200" leaves the stored chat token untouched.
						if ("200".equals(code)) {

							String token = jobj.getJSONObject("result")
									.getString("token");
							MyApplication.getSHAREDDATA().getUserinfo().setChatToken(token);
							MyApplication.getSHAREDDATA().commit();

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

	}
}
