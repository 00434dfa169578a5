/*
 * Form that posts a new entry (name, abstracts, detail, image, url) for the signed-in user to
 * getUrl1() plus path. Subclasses change only title, path and actions in their constructors, which
 * run before onCreate, so initUI and publish read the subclass values. On a success reply it
 * broadcasts every action, so the matching lists reload, and then closes. A failure reply shows
 * the server's msg, and a network failure shows the netfail text.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyHottestMovieFragment;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyNewestMovieFragment;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发布影视。发布游戏、书籍的界面只换了标题、地址和刷新列表的广播
 */
public class PublishMovieNoteActivity extends BaseActivity {
	/**
	 * Protected so subclasses can overwrite it in their constructors; initUI reads it only after
	 * that has happened.
	 */
	protected String title = "发布影视";
	protected String path = "movie/addMovie";
	/**
	 * Each entry is the fragment class's toString, "class " plus the full name, followed by a
	 * suffix; the broadcast reaches only receivers that registered the identical string.
	 */
	protected String[] actions = { String.valueOf(EnjoyNewestMovieFragment.class) + "enjoyMovie",
			String.valueOf(EnjoyHottestMovieFragment.class) + "enjoyMovie" };
	/**
	 * Looked up once in initUI; publish reads and trims their text on every tap.
	 */
	private EditText et_name, et_abstracts, et_detail, et_image, et_url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishenjoynote);
		initUI();
	}

	private void initUI() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView tv_OK = (TextView) findViewById(R.id.tv_OK);
		tv_OK.setVisibility(View.VISIBLE);
		tv_OK.setText("发布");
		tv_OK.setOnClickListener(mOnclickListener);
		findViewById(R.id.iv_back).setOnClickListener(mOnclickListener);
		et_name = (EditText) findViewById(R.id.et_name);
		et_abstracts = (EditText) findViewById(R.id.et_abstracts);
		et_detail = (EditText) findViewById(R.id.et_detail);
		et_image = (EditText) findViewById(R.id.et_image);
		et_url = (EditText) findViewById(R.id.et_url);
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_OK:
				publish();
				break;
			}
		}
	}

	private void publish() {
		String name = et_name.getText().toString().trim();
		// Only the name is required; the other four fields are sent trimmed even when empty.
		if ("".equals(name)) {
			showAlert("请输入名称");
			return;
		}
		showProgress();
		RequestParams params = new RequestParams();
		// The poster's id comes from the locally saved user info, not from the form.
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("name", name);
		params.add("abstracts", et_abstracts.getText().toString().trim());
		params.add("detail", et_detail.getText().toString().trim());
		params.add("image", et_image.getText().toString().trim());
		params.add("url", et_url.getText().toString().trim());
		// The address is the base from getUrl1() with path appended, for example base plus
		// "movie/addMovie" for this class.
		String url = MyApplication.getUrl1() + path;
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissProgress();
				// A null body leaves the screen open with no message; the progress dialog is
				// already gone.
				if (responseBody != null) {
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						// A body that is not JSON or lacks "success" or "msg" throws; the catch
						// only prints it, so the user sees nothing and can tap publish again.
						if (json.getBoolean("success")) {
							// 最新、最热两个列表收到广播后从第一页重新加载
							for (String action : actions) {
								sendBroadcast(new Intent(action));
							}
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissProgress();
				// The server's own error text is shown only on a success status with
				// success=false; transport failures get the fixed netfail text.
				showAlert(getResources().getString(R.string.netfail));
			}
		});
	}
}
