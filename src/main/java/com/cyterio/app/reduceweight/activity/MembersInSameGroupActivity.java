/*
 * Shows the members of the current user's group in a list, polling the server every ten seconds
 * and replacing the list with each response. The latest response, kept in storelist, also backs
 * the user and group-user info providers that are registered with RongIM when the chat button is
 * tapped. Chat display names therefore come from whichever poll finished last. Polling starts in
 * onCreate through initData and stops in onDestroy.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.adapter.PraiseRankAdapter;
import com.cyterio.app.reduceweight.bean.PraiseRankBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MembersInSameGroupActivity extends BaseActivity {
	private TextView tv_title;
	private TextView tv_OK;
	private ImageView iv_back;
	private ListView memberlist;
	/**
	 * Null until the first successful response; until then both lookup methods return null.
	 */
	private List<PraiseRankBean> storelist;

	private Handler handler = new Handler();
	/**
	 * Reschedules itself on the same handler after each fetch, forming a chain that lasts until
	 * the callbacks are removed. The fetch is asynchronous, so the interval is measured from
	 * sending, not from the reply.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {// 每隔10秒获取一次群里用户信息
			getAllMembers();
			handler.postDelayed(this, 10000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membersinsamegroup);
		initUI();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Removing the pending runnable before teardown ends the polling chain. Otherwise it would
		// keep firing and keep requesting after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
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
		tv_OK = (TextView) findViewById(R.id.tv_OK);
		tv_OK.setText("聊天");
		tv_OK.setVisibility(View.VISIBLE);
		tv_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
					@Override
					public UserInfo getUserInfo(String userId) {
						return findUser(userId);
					}
				}, false);
				RongIM.setGroupUserInfoProvider(
						new RongIM.GroupUserInfoProvider() {

							@Override
							public GroupUserInfo getGroupUserInfo(
									String groupId, String userId) {
								Log.i("ssss", "mmmmmmm");
								return findGroupUser(groupId, userId);
							}
						}, false);
				// Starts a group chat for the group id stored in the shared user info. Any
				// exception shows an alert instead of leaving the screen.
				try {
					RongIM.getInstance().startGroupChat(
							MembersInSameGroupActivity.this,
							MyApplication.getSHAREDDATA().getUserinfo()
									.getGroupId(), "群聊天");
				} catch (Exception e) {
					showAlert("对不起，暂时无法开启聊天服务！");
					e.printStackTrace();
				}
			}
		});
		memberlist = (ListView) findViewById(R.id.memberlist);
		memberlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are the PraiseRankBean objects from the adapter; the bean's id is passed
				// as the "id" extra.
				PraiseRankBean bean = (PraiseRankBean) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent(MembersInSameGroupActivity.this,
						UserDetailsActivity1.class);
				intent.putExtra("id", bean.getId());
				startActivity(intent);
			}
		});
	}

	private void initData() {
		// Calling run() directly makes the first fetch happen immediately and schedules the next
		// one ten seconds later.
		runnable.run();
	}

	// 当IMKIT向App请求用户信息提供者
	private UserInfo findUser(String id) {
		// Linear search of the latest member list by id. Builds the display name from the
		// nickname, hungry value and doing value, and the avatar from the image URL. Returns null
		// when there is no list or no match.
		UserInfo user = null;
		if (storelist != null) {
			int count = storelist.size();
			for (int i = 0; i < count; i++) {
				if (id.equals(storelist.get(i).getId())) {
					user = new UserInfo(id, storelist.get(i).getNickName() + ":饿了" + storelist.get(i).getHungry() + "小时，正在" + storelist.get(i).getDoing(), Uri.parse(storelist.get(i).getImageUrl()));
					break;
				}
			}
		}
		return user;
	}

	/**
	 * Same search as findUser, but returns group-scoped info without an avatar.
	 */
	private GroupUserInfo findGroupUser(String groupid, String userid) {
		GroupUserInfo user = null;
		if (storelist != null) {
			int count = storelist.size();
			for (int i = 0; i < count; i++) {
				if (userid.equals(storelist.get(i).getId())) {
					user = new GroupUserInfo(groupid, userid, storelist.get(i).getNickName() + ":饿了" + storelist.get(i).getHungry() + "小时，正在" + storelist.get(i).getDoing());
					break;
				}
			}
		}
		return user;
	}

	/**
	 * GETs the "allgroupuser" endpoint for the stored group id. Each call creates a new client.
	 */
	private void getAllMembers() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("groupId", MyApplication.getSHAREDDATA().getUserinfo().getGroupId());
		String url = MyApplication.getUrl1() + "allgroupuser";
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
				Toast.makeText(MembersInSameGroupActivity.this,
						getResources().getString(R.string.netfail),
						 Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {
					String temp;
					try {
						temp = new String(arg2);
						JSONObject object = new JSONObject(temp);
						// The "data" field holds a JSON array that Gson maps to a PraiseRankBean
						// list through the TypeToken. Each success replaces storelist and sets a
						// fresh adapter. A JSONException only logs, leaving the previous list in
						// place.
						String data = object.getString("data");
						Gson gson = new Gson();
						Type type = new TypeToken<List<PraiseRankBean>>() {
						}.getType();
						storelist = null;
						storelist = gson.fromJson(data, type);
						memberlist.setAdapter(new PraiseRankAdapter(
								MembersInSameGroupActivity.this, storelist));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
