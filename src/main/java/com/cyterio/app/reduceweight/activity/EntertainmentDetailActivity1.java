/*
 * Shows a game's detail page with a paged reply list, a like button and a reply box, all fed by
 * extras from the launching Intent. onCreate binds the views in initUI before initData copies the
 * extras into a HeadBean and requests the first page of replies, so the views exist before any
 * data arrives. curPage and mAdapter are shared by the pull-to-refresh callbacks, getReplies and
 * reply: setting them to 1 and null makes the next getReplies build a fresh adapter from page one.
 * Liking posts to a separate endpoint and, on success, sends broadcasts to the game list
 * fragments.
 */
package com.cyterio.app.reduceweight.activity;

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
import com.cyterio.app.reduceweight.activity.fragment.EnjoyHottestGameFragment;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyNewestGameFragment;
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
 * 娱乐-》游戏详情
 */
public class EntertainmentDetailActivity1 extends BaseActivity {
	
	/**
	 * Pull-to-refresh list of replies; both its refresh and load-more callbacks end in getReplies.
	 */
	private XListView list_replies;
	/**
	 * Header data handed to the adapter, built from Intent extras in initData with type fixed to
	 * "1".
	 */
	private HeadBean bean;
	/**
	 * Null until the first reply page arrives. Setting it back to null makes the next successful
	 * getReplies create and set a new adapter instead of calling refresh on the old one.
	 */
	private CommonAdapter mAdapter;
	private EditText input_reply;
	private ImageView iv_liked;
	private Button bt_reply;
	/**
	 * "1" means already liked; any other value, including a missing extra, shows the unliked,
	 * clickable icon.
	 */
	private String likeState;
	/**
	 * Id of this game, sent as tableId when liking and as tieId when loading or posting replies.
	 */
	private String tableId;
	private String url;
	private String userId;
	/**
	 * Page size, used only to turn the server's total count into a page count.
	 */
	private static int ITEM_NUM = 10;
	/**
	 * Next page to request. It starts at 1 and getReplies advances it only after a page loads and
	 * more pages remain.
	 */
	private int curPage = 1 ;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enjoymoviedetail);
		initUI();
		initData();
	}
	/**
	 * Copies the Intent extras into fields and the header bean, then starts the first reply
	 * request. That request is asynchronous, so the like icon is set before any replies arrive.
	 */
	private void initData() {
		Intent intent = this.getIntent();
		String image = intent.getStringExtra("image");
		String imgUrl = intent.getStringExtra("imgUrl");
		String detail = intent.getStringExtra("detail");
		String abstracts = intent.getStringExtra("abstracts");
		String name = intent.getStringExtra("name");
		userId = intent.getStringExtra("userId");
		tableId = intent.getStringExtra("tableId");
		likeState = intent.getStringExtra("likeState");
		url = intent.getStringExtra("url");
		bean = new HeadBean();
		bean.setImage(image);
		bean.setImgUrl(imgUrl);
		bean.setDetail(detail);
		bean.setAbstracts(abstracts);
		bean.setName(name);
		bean.setUserId(userId);
		bean.setUrl(url);
		bean.setType("1");
		getReplies();
		if ("1".equals(likeState)) {
			iv_liked.setImageResource(R.drawable.like_selected);
			iv_liked.setClickable(false);
		}else {
			iv_liked.setImageResource(R.drawable.like_normal);
			iv_liked.setClickable(true);
		}
	}
	private void initUI() {
		MyOnclickListener mOnclickListener= new MyOnclickListener();
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mOnclickListener);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		input_reply = (EditText) findViewById(R.id.input_reply);
		tv_title.setText("游戏");
		iv_liked = (ImageView) findViewById(R.id.iv_liked);
		iv_liked.setOnClickListener(mOnclickListener);
		list_replies = (XListView) findViewById(R.id.list_replies);
		bt_reply = (Button) findViewById(R.id.bt_reply);
		bt_reply.setOnClickListener(mOnclickListener);
		// Refresh restarts from page 1 with a new adapter. Load-more asks for curPage, which the
		// previous successful load has already advanced.
		list_replies.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				curPage = 1;
				mAdapter = null;
				getReplies();
			}
			
			@Override
			public void onLoadMore() {
				getReplies();
			}
		});
		list_replies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
			
		});
		
	}
	/**
	 * 喜欢
	 */
	private void gameLike() {
		// Sends the signed-in user's id from the shared data, not the userId extra, together with
		// this game's id.
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("tableId", tableId);
		String url = MyApplication.getUrl5() + "gameLike";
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
							// Only this exact message counts as a new like: the icon switches to
							// liked, stops taking clicks, and both game list fragments get a
							// broadcast. Any other message is shown as an alert.
							if ("操作成功!".equals(msg)) {
								iv_liked.setImageResource(R.drawable.like_selected);
								iv_liked.setClickable(false);
								// Each action string is the fragment class's toString(), which is
								// "class " plus its full name, followed by "entertainment".
								sendBroadcast(new Intent(String.valueOf(EnjoyHottestGameFragment.class)+"entertainment"));
								sendBroadcast(new Intent(String.valueOf(EnjoyNewestGameFragment.class)+"entertainment"));
							}else {
								showAlert(msg);
							}
						}
					} catch (Exception e) {
						// A malformed body only prints a stack trace; the like icon is left as it
						// was.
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
	/**
	 * 获取评论
	 */
	private void getReplies() {
		// Requests page curPage of type "2" replies for this game.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("tieId", tableId);
		params.add("page", ""+curPage);
		params.add("type", "2");
		String url = MyApplication.getUrl1() + "contentTie/getByTieId";
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				list_replies.stopLoadMore();
				list_replies.stopRefresh();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Both loading indicators stop before parsing, so they end even when the body
				// fails to parse.
				list_replies.stopLoadMore();
				list_replies.stopRefresh();
				if (responseBody != null && !"".equals(responseBody)) {
					try {
						String temp = new String(responseBody);
						JSONObject jobj = new JSONObject(temp);
						String data = jobj.getString("data");
						Type type = new TypeToken<List<RepliesBean>>() {}.getType();
						Gson gson = new Gson();
						List<RepliesBean> templist = gson.fromJson(data, type);
						int count = jobj.getInt("count");
						int pages = 1;
						if (mAdapter == null) {
							mAdapter = new CommonAdapter(EntertainmentDetailActivity1.this,templist,bean);
							list_replies.setAdapter(mAdapter);
						}else {
							mAdapter.refresh(templist);
						}
						// Computes the ceiling of count/ITEM_NUM with a floor of 1. Count 25 gives
						// 2 full pages plus a remainder, so 3; count 20 gives 2; counts 0 to 9
						// leave pages at 1.
						if (count%ITEM_NUM==0 && count/ITEM_NUM>0) {
							pages =  count/ITEM_NUM;
						}
						else if (count%ITEM_NUM !=0 && count/ITEM_NUM>0) {
							pages =  count/ITEM_NUM + 1 ;
						}
						
						// With count 25, loading pages 1 and 2 advances curPage to 2 and then 3
						// and keeps load-more on. Loading page 3 finds 3 < 3 false and turns
						// load-more off.
						if (curPage < pages) {
							curPage++;
						 	list_replies.setPullLoadEnable(true);
						}else {
							list_replies.setPullLoadEnable(false);
						}
					} catch (Exception e) {
						// Any parse failure leaves the list and curPage unchanged.
						e.printStackTrace();
					}
				}
				
			}
		});
	}
	/**
	 * 回复
	 * @param reply
	 */
	public void reply(String reply) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Posts the text under the same tieId and type "2" that getReplies reads.
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("tieId", tableId);
		params.add("type", "2");
		params.add("content", reply);
		String url = MyApplication.getUrl1() + "contentTie/addConent";
		showProgress();
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					Log.i("test", responseBody.toString());
				}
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
							// After a successful post, clears the box and reloads from page 1 with
							// a new adapter so the list includes the new reply.
							input_reply.setText("");
							curPage = 1;
							mAdapter = null;
							getReplies();
						}else {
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
	private class MyOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_liked:
				gameLike();
				break;
			case R.id.bt_reply:
				// Input is trimmed, so blank or whitespace-only text is rejected with an alert
				// before any request is sent.
				String reply = input_reply.getText().toString().trim();
				if ("".equals(reply)) {
					showAlert("请输入内容");
				}else {
					reply(reply);
				}
				break;

			default:
				break;
			}
		}
		
	}
}
