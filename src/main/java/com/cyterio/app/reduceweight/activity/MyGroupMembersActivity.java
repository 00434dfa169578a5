/*
 * Lists the members of the current user's group in a pull-to-refresh XListView, loaded page by
 * page from the allgroupuser endpoint with the group id and page number. The first load starts at
 * the end of initUI. A refresh resets the page and the adapter, and a load-more raises the page.
 * The shared response handler either builds a new GroupMemberAdapter or passes the new page to the
 * existing adapter's refresh. Tapping a member opens UserDetailsActivity1 with that member's id.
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
import com.cyterio.app.reduceweight.adapter.GroupMemberAdapter;
import com.cyterio.app.reduceweight.bean.PraiseRankBean;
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

public class MyGroupMembersActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_title;
	private XListView memberlist;
	/**
	 * 1-based page number for the next request. It is reset by refresh, raised by load-more and
	 * stepped back after a failed or empty load-more.
	 */
	private int page = 1;
	private GroupMemberAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mygroupmembers);
		initUI();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("同组成员");
		memberlist = (XListView) findViewById(R.id.memberlist);
		// Load-more starts enabled; the first response turns it off when count is under 10.
		memberlist.setPullLoadEnable(true);// 让脚部显示出来
		memberlist.setPullRefreshEnable(true);
		memberlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				PraiseRankBean praiseRankBean = (PraiseRankBean) parent.getAdapter().getItem(position);

				Intent intent = new Intent(MyGroupMembersActivity.this, UserDetailsActivity1.class);
				intent.putExtra("id", praiseRankBean.getId());
				startActivity(intent);

			}
		});
		memberlist.setXListViewListener(new XListView.IXListViewListener() {

			// 下拉的时候
			@Override
			public void onRefresh() {
				page = 1;
				mAdapter = null;
				getAllMembers();

			}

			// 拉底部的时候
			@Override
			public void onLoadMore() {
				page++;
				getAllMembers();
			}
		});
		// Initial page-1 request. mAdapter is still null, so its response creates and sets the
		// adapter.
		getAllMembers();
	}

	private void getAllMembers() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("groupId", MyApplication.getSHAREDDATA().getUserinfo().getGroupId());
		params.add("page", "" + page);
		String url = MyApplication.getUrl1() + "allgroupuser";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// The progress indicator and both list spinners are stopped on failure as well as
				// success, so a pull is never left hanging.
				dismissProgress();
				memberlist.stopLoadMore();
				memberlist.stopRefresh();
				// Undoes a load-more's page increment so a retry asks for the same page; page 1 is
				// never decremented.
				if (page > 1) page--;
				Toast.makeText(MyGroupMembersActivity.this, getResources().getString(R.string.netfail), Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				memberlist.stopLoadMore();
				memberlist.stopRefresh();
				dismissProgress();
				if (responseBody != null && !"".equals(responseBody)) {
					try {
						String temp = new String(responseBody);
						JSONObject jobj = new JSONObject(temp);
						String data = jobj.getString("data");
						int count = jobj.getInt("count");
						Gson gson = new Gson();
						Type type = new TypeToken<List<PraiseRankBean>>() {
						}.getType();
						List<PraiseRankBean> storelist = gson.fromJson(data, type);
						if (mAdapter == null) {
							mAdapter = new GroupMemberAdapter(MyGroupMembersActivity.this, storelist);
							memberlist.setAdapter(mAdapter);
							if (count < 10)
								memberlist.setPullLoadEnable(false);
							else
								memberlist.setPullLoadEnable(true);

						} else {
							// Later pages subtract 10 items per earlier page from count. With
							// count 12 on page 2 the remainder is 2, so the page is added and
							// load-more is turned off. With count 10 on page 2 it is 0, so the
							// page steps back to 1 and nothing is added.
							count -= (page - 1) * 10;
							if (count == 0) {
								page--;
								memberlist.setPullLoadEnable(false);
							} else {
								mAdapter.refresh(storelist);
								if (count < 10)
									memberlist.setPullLoadEnable(false);
								else
									memberlist.setPullLoadEnable(true);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
