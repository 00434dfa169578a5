/*
 * Shows the current user's collected notes in a pull-to-refresh XListView, fetched page by page
 * from the server's mycollection endpoint with the user id and page number. A refresh resets the
 * page and the adapter, so the next response builds a new adapter. A load-more raises the page,
 * and its response is handed to the existing adapter's refresh method. Tapping a row opens
 * NoteDetailActivity with the tapped bean and a true "flag" extra.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.adapter.MyCollectionAdapter;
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

public class MyCollectionActivity extends BaseActivity {
	private TextView title;
	private XListView xlistview;
	private ImageView iv_back;

	private MyOnClickListener mlistener;
	/**
	 * 1-based page number sent with each request. It is raised before a load-more request and
	 * stepped back when that request fails or brings nothing new.
	 */
	private int page = 1;
	/**
	 * Null marks the next response as the first page, which creates and sets the adapter;
	 * onRefresh sets it back to null to start over.
	 */
	private MyCollectionAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		initUI();
		initData();
	}

	private void initData() {
		getMyCollectionList();
	}

	private void getMyCollectionList() {
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("page", page + "");
		String url = MyApplication.getUrl1() + "mycollection";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				if (responseBody != null && !"".equals(responseBody)) {
					String temp = new String(responseBody);
					JSONObject jobj;
					try {
						jobj = new JSONObject(temp);
						Type listType = new TypeToken<List<NotesDesBean>>() {
						}.getType();

						// The response's count is checked against a page size of 10 to decide
						// whether load-more stays enabled.
						int count = jobj.getInt("count");
						List<NotesDesBean> dataList = new Gson().fromJson(jobj.getString("data"), listType);
						if (adapter == null) {
							adapter = new MyCollectionAdapter(MyCollectionActivity.this, dataList);
							xlistview.setAdapter(adapter);
							if (count < 10)
								xlistview.setPullLoadEnable(false);
							else
								xlistview.setPullLoadEnable(true);

						} else {
							// On later pages, 10 items for each earlier page are subtracted. With
							// count 25 on page 3 the remainder is 5, under 10, so load-more is
							// turned off. With count 20 on page 3 it is 0, so the page steps back
							// to 2 and nothing is added.
							count -= (page - 1) * 10;
							if (count == 0) {
								page--;
								xlistview.setPullLoadEnable(false);
							} else {
								adapter.refresh(dataList);
								if (count < 10)
									xlistview.setPullLoadEnable(false);
								else
									xlistview.setPullLoadEnable(true);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(MyCollectionActivity.this, getResources().getString(R.string.netfail), Toast.LENGTH_SHORT)
						.show();
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				// A failed load-more undoes its page increment, so the next attempt asks for the
				// same page; the page never drops below 1 here.
				if (page > 1) page--;
			}
		});

	}

	private void initUI() {
		xlistview = (XListView) findViewById(R.id.list_mycollection);
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes back from the adapter, is cast to NotesDesBean and is passed
				// whole as the "bean" extra.
				NotesDesBean bean = (NotesDesBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MyCollectionActivity.this, NoteDetailActivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("flag", true);
				startActivity(intent);

			}
		});

		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				adapter = null;
				getMyCollectionList();
			}

			@Override
			public void onLoadMore() {
				page++;
				getMyCollectionList();
			}
		});

		title = (TextView) findViewById(R.id.tv_title);
		title.setText("我的收藏");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		mlistener = new MyOnClickListener();
		iv_back.setOnClickListener(mlistener);
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			default:
				break;

			}

		}
	}

}
