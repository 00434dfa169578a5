/*
 * Lists the posts the logged-in user has published, loaded page by page from
 * publishThread/getMyPublicThread into a pull-to-refresh list, and lets the user open a post or
 * start writing a new one. initUI registers a broadcast receiver and wires the list, back and
 * publish controls, then initData requests the first page through getMyNotes. Three paths restart
 * the list from page one by clearing the adapter and requesting again: pull-to-refresh, a
 * broadcast carrying the package action, and a successful return from the publish screen. The
 * receiver registered in initUI is unregistered in onDestroy, so the two calls must stay paired.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.adapter.MyNotesAdapter;
import com.cyterio.app.reduceweight.bean.NotesDesBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyNotesActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView title;
	private TextView tv_publishNote;
	private MyOnClickListener mlistener;
	private XListView xlistview;
	/**
	 * 1-based page index sent with each request; onLoadMore raises it first, and the failure and
	 * empty-page branches step it back.
	 */
	private int page = 1;
	/**
	 * Null marks that the next response starts a new list; each reset path sets it to null before
	 * requesting.
	 */
	private MyNotesAdapter adapter;
	/**
	 * Matched in onActivityResult to recognise the return from PublishNoteActivity.
	 */
	private static int REQUEST_CODE = 1;//发表帖子请求码
	private MyBroadcastReceiver mBroadcastReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mynotes);

		initUI();
		initData();
	}

	private void initData() {
		getMyNotes();

	}

	private void getMyNotes() {
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("page", ""+page);
		String url = MyApplication.getUrl1()+"publishThread/getMyPublicThread";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Loading indicators stop before parsing, so they end even when parsing throws or
				// the body is empty.
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				if (arg2 == null || "".equals(arg2)) {

				} else {
					String temp = new String(arg2);
					try {
						JSONObject jobj = new JSONObject(temp);
						int count = jobj.getInt("count");
						Type listType = new TypeToken<List<NotesDesBean>>() {
						}.getType();
						// The "data" value is read back as text and then parsed by Gson into a
						// list of NotesDesBean.
						List<NotesDesBean> dataList = new Gson().fromJson(jobj.getString("data"), listType);
						if (adapter == null) {
							adapter = new MyNotesAdapter(MyNotesActivity.this, dataList);
							xlistview.setAdapter(adapter);
							// With 10 rows per page, a count under 10 means the first page is also
							// the last, so load-more is turned off.
							if (count < 10) {
								xlistview.setPullLoadEnable(false);
							} else {
								xlistview.setPullLoadEnable(true);
							}
						} else {
							// Same remaining-rows arithmetic as the follow list: count 15 on page
							// 2 gives 5, so the rows are added and load-more stops; count 10 on
							// page 2 gives 0, so page drops back to 1.
							int temp1 =  count -  (page -1) * 10;
							if (temp1==0){
								page--;
								xlistview.setPullLoadEnable(false);
							}else{
								adapter.refresh(dataList);
								if (temp1 < 10) {
									xlistview.setPullLoadEnable(false);
								} else {
									xlistview.setPullLoadEnable(true);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Toast.makeText(MyNotesActivity.this, MyNotesActivity.this.getResources().getString(R.string.netfail), Toast.LENGTH_SHORT).show();
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				// Rolls back the increment from onLoadMore so the next load-more retries the same
				// page.
				if (page > 1) page--;
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mBroadcastReceiver);
	}

	private void initUI() {
		mBroadcastReceiver = new MyBroadcastReceiver();
		// Any broadcast sent with this action reloads the list from page one while this screen
		// exists.
		this.registerReceiver(mBroadcastReceiver, new IntentFilter("com.cyterio.app.reduceweight.activity"));
		xlistview = (XListView) this.findViewById(R.id.list_mycollection);
		// Load-more stays off until the first response shows whether count reaches 10.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NotesDesBean bean = (NotesDesBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MyNotesActivity.this,NoteDetailActivity.class);
				// putExtra accepts the bean only because NotesDesBean is Serializable or
				// Parcelable; the detail screen receives it under "bean".
				intent.putExtra("bean", bean);
				MyNotesActivity.this.startActivity(intent);
			}
		});

		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				adapter = null;
				getMyNotes();
			}

			@Override
			public void onLoadMore() {
				page++;
				getMyNotes();
			}
		});
		title = (TextView) findViewById(R.id.tv_title);
		tv_publishNote = (TextView) this.findViewById(R.id.tv_publishNote);
		title.setText("我的帖子");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mlistener = new MyOnClickListener();
		iv_back.setOnClickListener(mlistener);
		tv_publishNote.setOnClickListener(mlistener);
	}
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			page = 1;
			adapter = null;
			getMyNotes();
		}
	}
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				MyNotesActivity.this.finish();
				break;
			case R.id.tv_publishNote:
				startActivityForResult(new Intent(MyNotesActivity.this,PublishNoteActivity.class), REQUEST_CODE);
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the publish screen reloads, so a cancelled publish leaves
		// the list as it was.
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
			page = 1;
			adapter = null;
			getMyNotes();
		}
	}
}
