/*
 * Shows a book's detail screen with its reply thread, plus a like button and a reply box. Intent
 * extras build a HeadBean header that is handed to every new CommonAdapter. Replies for the book's
 * tableId are fetched page by page into the XListView. Pull-to-refresh and a successful reply both
 * reset curPage and drop the adapter, so the next response builds a fresh list; load-more keeps
 * the adapter and refreshes it instead. A successful like locks the icon and broadcasts to the two
 * book list fragments. onCreate must call initUI before initData, since initData uses iv_liked and
 * triggers getReplies, which drives list_replies.
 */
package com.cyterio.app.reduceweight.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyHottestBookFragment;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyNewestBookFragment;
import com.cyterio.app.reduceweight.adapter.CommonAdapter;
import com.cyterio.app.reduceweight.bean.HeadBean;
import com.cyterio.app.reduceweight.bean.RepliesBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍详情
 */
public class ReadBookDetailActivity1 extends BaseActivity {
	private Button bt_reply;
	private EditText input_reply;
	private ImageView iv_liked;
	private XListView list_replies;
	private CommonAdapter mAdapter;
	/**
	 * Page size used to turn the server's total reply count into a page count.
	 */
	private static int ITEM_NUM = 10;
	/**
	 * Next page to request. It starts at 1, is advanced after each successful load while more
	 * pages remain, and is reset to 1 on refresh or after posting a reply.
	 */
	private int curPage = 1;
	private String userId, tableId, likeState;
	/**
	 * Header data for the book, passed to each adapter created in getReplies.
	 */
	private HeadBean bean;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enjoymoviedetail);
		initUI();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		String image = intent.getStringExtra("image");
		String imgUrl = intent.getStringExtra("imgUrl");
		String detail = intent.getStringExtra("detail");
		String abstracts = intent.getStringExtra("abstracts");
		String name = intent.getStringExtra("name");
		userId = intent.getStringExtra("userId");
		// Identifies the book in the like, fetch-replies and add-reply requests.
		tableId = intent.getStringExtra("tableId");
		// Only the exact string "1" counts as already liked; null or any other value leaves the
		// icon clickable.
		likeState = intent.getStringExtra("likeState");
		url = intent.getStringExtra("url");

		// ADD HEAD
		bean = new HeadBean();
		bean.setImage(image);
		bean.setImgUrl(imgUrl);
		bean.setDetail(detail);
		bean.setAbstracts(abstracts);
		bean.setName(name);
		bean.setUserId(userId);
		bean.setUrl(url);
		// type 2: 书籍
		bean.setType("2");
		// get comment
		getReplies();

		if ("1".equals(likeState)) {
			// 已点赞
			iv_liked.setImageResource(R.drawable.like_selected);
			iv_liked.setClickable(false);
		} else {
			// 未点赞
			iv_liked.setImageResource(R.drawable.like_normal);
			iv_liked.setClickable(true);
		}
	}

	@SuppressLint("InflateParams")
	private void initUI() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mOnclickListener);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		input_reply = (EditText) findViewById(R.id.input_reply);
		tv_title.setText("书籍");

		iv_liked = (ImageView) findViewById(R.id.iv_liked);
		iv_liked.setOnClickListener(mOnclickListener);

		list_replies = (XListView) findViewById(R.id.list_replies);
		bt_reply = (Button) findViewById(R.id.bt_reply);
		bt_reply.setOnClickListener(mOnclickListener);

		// 刷新，加载更多
		list_replies.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting the page and nulling the adapter makes the next successful response
				// create a new adapter rather than call refresh.
				curPage = 1;
				mAdapter = null;
				getReplies();
			}

			@Override
			public void onLoadMore() {
				// Requests curPage, which the previous successful load already advanced to the
				// next page.
				getReplies();
			}
		});

		list_replies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
			case R.id.iv_liked:
				bookLike();
				break;
			case R.id.bt_reply:
				// Trimming makes whitespace-only input count as empty.
				String reply = input_reply.getText().toString().trim();
				if ("".equals(reply)) {
					showAlert("请输入内容");
				} else {
					reply(reply);
				}
				break;
			default:
				break;
			}
		}

	}

	private void bookLike() {
		RequestParams params = new RequestParams();
		// Sends the logged-in user's id, not the userId extra from the intent.
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("tableId", tableId);

		String url = MyApplication.getUrl5() + "bookLike";
		AsyncHttpClient client = new AsyncHttpClient();
		showProgress();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissProgress();
				if (responseBody != null && !"".equals(responseBody)) {
					try {
						JSONObject json = new JSONObject(new String(responseBody));
						boolean result = json.getBoolean("success");
						if (result) {
							String msg = json.getString("msg");
							// With success true, only this exact msg is treated as a completed
							// like; any other msg is shown as an alert and the icon stays
							// clickable.
							if ("操作成功!".equals(msg)) {
								iv_liked.setImageResource(R.drawable.like_selected);
								iv_liked.setClickable(false);
								// refresh book fragments
								sendBroadcast(new Intent(EnjoyNewestBookFragment.class + "readBook"));
								sendBroadcast(new Intent(EnjoyHottestBookFragment.class + "readBook"));
							} else {
								showAlert(msg);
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissProgress();
				showAlert(getResources().getString(R.string.netfail));
			}
		});
	}

	private void getReplies() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("tieId", tableId);
		params.add("page", "" + curPage);
		// Uses the same type value "1" as reply(), so fetched replies and posted replies belong to
		// the same thread.
		params.add("type", "1");

		String url = MyApplication.getUrl1() + "contentTie/getByTieId";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Both indicators are stopped on failure as well as success, so the list can be
				// pulled again.
				list_replies.stopLoadMore();
				list_replies.stopRefresh();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				list_replies.stopLoadMore();
				list_replies.stopRefresh();

				if (responseBody != null && !"".equals(responseBody)) {
					try {

						String temp = new String(responseBody);
						JSONObject jobj = new JSONObject(temp);
						// "data" holds the reply array as JSON text, which Gson parses into
						// RepliesBean objects; "count" is the total number of replies.
						String data = jobj.getString("data");

						Type type = new TypeToken<List<RepliesBean>>() {
						}.getType();
						Gson gson = new Gson();
						List<RepliesBean> templist = gson.fromJson(data, type);

						int count = jobj.getInt("count");

						// A null adapter means a first load or a reset, so a new adapter is built;
						// otherwise the existing one is given the new page.
						if (mAdapter == null) {
							mAdapter = new CommonAdapter(ReadBookDetailActivity1.this, templist, bean);
							list_replies.setAdapter(mAdapter);
						} else {
							mAdapter.refresh(templist);
						}

						// Example with ITEM_NUM 10: count 20 gives 2 pages, count 25 gives 2 + 1 =
						// 3, and counts 0 to 9 leave pages at 1.
						int pages = 1;
						if (count % ITEM_NUM == 0 && (count / ITEM_NUM) > 0) {
							pages = (count / ITEM_NUM);
						} else if ((count % ITEM_NUM != 0) && (count / ITEM_NUM) > 0) {
							pages = (count / ITEM_NUM + 1);
						}

						// loadmore or not
						if (curPage < pages) {
							curPage++;
							list_replies.setPullLoadEnable(true);
						} else {
							list_replies.setPullLoadEnable(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	public void reply(String reply) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("tieId", tableId);
		params.add("type", "1");
		params.add("content", reply);
		String url = MyApplication.getUrl1() + "contentTie/addConent";
		showProgress();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.i("test", String.valueOf(responseBody));
				dismissProgress();
				showAlert(getResources().getString(R.string.netfail));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissProgress();
				if (responseBody != null && !"".equals(responseBody)) {
					try {
						String temp = new String(responseBody);
						JSONObject jobj = new JSONObject(temp);
						boolean success = jobj.getBoolean("success");
						if (success) {
							// reload replies
							input_reply.setText("");
							// Clears the input and reloads from page 1 with a new adapter, so the
							// new reply shows in a freshly built list.
							curPage = 1;
							mAdapter = null;
							getReplies();
						} else {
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
