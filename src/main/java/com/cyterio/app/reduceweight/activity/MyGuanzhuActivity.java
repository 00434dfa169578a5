/*
 * Shows a pull-to-refresh list of the users the logged-in user follows, fetched page by page from
 * the userLikes/getPage endpoint, and opens a user's detail screen on tap. initUI wires the back
 * button, item clicks and the refresh/load-more listener, then sends the first request.
 * getAllMembers sends the current page number, and its callback either builds a fresh adapter or
 * hands the new page to the existing one. The listener and the callback share the page counter and
 * the adapter field, and a refresh resets both so the next response starts the list over.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.adapter.GuanzhuAdapter;
import com.cyterio.app.reduceweight.bean.GuanzhuBean;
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

public class MyGuanzhuActivity extends BaseActivity {
	private ImageView iv_back ;
	private TextView tv_title;
	private XListView memberlist;
	/**
	 * 1-based page index sent as the "page" parameter; onLoadMore raises it before requesting, and
	 * the failure and empty-page branches lower it again so it matches the last page actually
	 * loaded.
	 */
	private int page = 1;
	/**
	 * Null means the next successful response is treated as the first page and gets a new adapter.
	 */
	private GuanzhuAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mygroupmembers);
		initUI();
	}
	
	
	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyGuanzhuActivity.this.finish();
			}
		});
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的关注");
		memberlist =  (XListView) findViewById(R.id.memberlist);
		memberlist.setPullLoadEnable(true);
		memberlist.setPullRefreshEnable(true);
		memberlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GuanzhuBean guanzhuBean = (GuanzhuBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent(MyGuanzhuActivity.this,UserDetailsActivity1.class);
				// The followed user's id, not the row's own id, is what the detail screen receives
				// under "id".
				intent.putExtra("id", guanzhuBean.getLikesUserId());
				MyGuanzhuActivity.this.startActivity(intent);
			}
		});
		
		memberlist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				// Clearing the adapter sends the next response down the new-adapter branch, so the
				// old rows are replaced rather than handed to the old adapter.
				mAdapter = null;
				getAllMembers();
			}
			
			@Override
			public void onLoadMore() {
				page++;
				getAllMembers();
			}
		});
		getAllMembers();
	}

	private void getAllMembers() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("page", ""+page);
		String url = MyApplication.getUrl1()+"userLikes/getPage";
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
				memberlist.stopLoadMore();
				memberlist.stopRefresh();
				// Undoes the increment from onLoadMore so a retry asks for the same page; page 1
				// is never lowered.
				if (page > 1) page--;
				Toast.makeText(MyGuanzhuActivity.this, MyGuanzhuActivity.this.getResources().getString(R.string.netfail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				memberlist.stopLoadMore();
				memberlist.stopRefresh();
				dismissProgress();
				if (arg2 != null) Log.i("test", new String(arg2));
				if (arg2 == null || "".equals(arg2)) {
					
				} else {
					try {
						String temp = new String(arg2);
						JSONObject jobj = new JSONObject(temp);
						String data = jobj.getString("data");
						int count = jobj.getInt("count");
						Gson gson = new Gson();
						Type type = new TypeToken<List<GuanzhuBean>>() {
						}.getType();
						List<GuanzhuBean>  storelist = gson.fromJson(data, type);
						if(mAdapter == null){
							mAdapter = new GuanzhuAdapter(MyGuanzhuActivity.this, storelist);
							memberlist.setAdapter(mAdapter);
							// Pages are taken to hold 10 rows, so a count below 10 means there is
							// no second page and load-more is switched off.
							if (count < 10) {
								memberlist.setPullLoadEnable(false);
							} else {
								memberlist.setPullLoadEnable(true);
							}
						}else{
							// Rows remaining from this page on, treating count as a total: count
							// 25 on page 3 gives 25 - 20 = 5, so the rows are added and load-more
							// stops; count 20 on page 3 gives 0, so page returns to 2 and nothing
							// is added.
							int temp1 = count -  (page -1) * 10;
							if(temp1 == 0){
								page--;
								memberlist.setPullLoadEnable(false);
							}else{
								mAdapter.refresh(storelist);
								if (temp1 < 10) {
									memberlist.setPullLoadEnable(false);
								} else {
									memberlist.setPullLoadEnable(true);
								}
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
