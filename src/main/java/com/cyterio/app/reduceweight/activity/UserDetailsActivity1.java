/*
 * Shows another user's profile, chosen by the "id" intent extra, and lets the current user follow
 * or unfollow them, open a private chat with them, and switch between two tab fragments. On
 * creation it sends separate asynchronous GET requests for the profile and for the follow state.
 * The profile response then triggers the group-name request, and each response fills its own views
 * when it arrives, so they may finish in any order. The follow button's text doubles as the follow
 * state: the state query sets it, and the follow action reads it to choose between add and delete.
 * The chat path connects the chat SDK with the stored token, then registers a profile provider
 * that reads the fetched profile before starting the conversation.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.fragment.HisNotesFragment;
import com.cyterio.app.reduceweight.activity.fragment.HisPicsFragment;
import com.cyterio.app.reduceweight.bean.GroupBean;
import com.cyterio.app.reduceweight.bean.PictureBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;
import com.cyterio.app.reduceweight.utils.TimeUtils;
import com.cyterio.app.reduceweight.utils.UIUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 查看他人的详情页面
 */
public class UserDetailsActivity1 extends BaseActivity {
	private HisNotesFragment hisNotesFragment;
	private HisPicsFragment hisPicsFragment;
	/**
	 * One transaction shared by the tab switch and hide(); each switch begins a new one before
	 * hide() queues its hides on it.
	 */
	private FragmentTransaction ft;
	private ImageView iv_back;
	private RoundImageView user_head;
	private TextView user_name, tv_hisNotes, tv_hisPics, age, zone, group,
			persist_time;
	private ImageView iv_sex;
	private XListView note_listview;
	private Button btn_sixin, btn_guanzhu;
	private List<PictureBean> photoList;
	private View viewLeft, viewRight;
	/**
	 * Stays null until the profile request succeeds; the chat profile provider checks for null
	 * before using it.
	 */
	private UserInfoBean userInfobean;
	public String id;
	private int picWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userdetails1);
		initUI();
		initData(savedInstanceState);
	}

	private void initData(Bundle savedInstanceState) {
		// Stays disabled until the follow-state query answers, so guanzhu() does not read the
		// button text before ifGuanzhu() has set it.
		btn_guanzhu.setEnabled(false);
		picWidth = UIUtils.getScreenWidth() / 3;
		// Must be set before getUserInfo and ifGuanzhu run, since both send it as a request
		// parameter.
		id = getIntent().getStringExtra("id");
		getUserInfo(id);

		// On first creation only the notes tab is added; the pictures fragment is created only the
		// first time its tab is clicked.
		if (savedInstanceState == null) {
			hisNotesFragment = new HisNotesFragment();
			ft = this.getSupportFragmentManager().beginTransaction();
			ft.add(R.id.container, hisNotesFragment);
			ft.commit();
		} else {
			// Recreated: the system restored the tab fragments, so the fields (and the underline)
			// take those instead of another being added on top.
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				if (f instanceof HisNotesFragment) hisNotesFragment = (HisNotesFragment) f;
				if (f instanceof HisPicsFragment) hisPicsFragment = (HisPicsFragment) f;
			}
			// The underline follows the restored visible tab; if the pictures fragment is absent
			// or hidden, the underline is left as laid out.
			if (hisPicsFragment != null && !hisPicsFragment.isHidden()) {
				viewLeft.setVisibility(View.GONE);
				viewRight.setVisibility(View.VISIBLE);
			}
		}
		ifGuanzhu();
	}

	/**
	 * Fetches the user's picture list: the response's "data" field is parsed by Gson into
	 * PictureBean items and wrapped in a new MyAdapter for the list view. Malformed JSON or a
	 * missing field is only logged, and the list stays as it was.
	 */
	private void getuserimage(String id) {
		RequestParams params = new RequestParams();
		params.add("userId", id);
		String url = MyApplication.getUrl1() + "getuserimage";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {
					try {
						String temp = new String(arg2);
						JSONObject jobj = new JSONObject(temp);
						Type type = new TypeToken<List<PictureBean>>() {
						}.getType();

						photoList = new Gson().fromJson(
								jobj.getString("data"), type);
						MyAdapter mAdapter = new MyAdapter(
								UserDetailsActivity1.this, photoList);
						note_listview.setAdapter(mAdapter);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Loads the viewed user's profile, and only parses and shows "userInfo" when "success" is
	 * true. Any exception, such as a non-numeric create time or age, jumps to the catch and skips
	 * every later step in the block, including the group-name request.
	 */
	private void getUserInfo(String userId) {
		RequestParams params = new RequestParams();
		params.add("userId", userId);
		String url = MyApplication.getUrl1() + "finduserbyuserid";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (!"".equals(arg2) && arg2 != null) {
					try {
						JSONObject json = new JSONObject(new String(arg2));

						if (json.getBoolean("success")) {
							userInfobean = new Gson().fromJson(
									json.getString("userInfo"),
									UserInfoBean.class);

							Picasso.with(UserDetailsActivity1.this)
									.load(userInfobean.getImageUrl())
									.placeholder(R.drawable.temp_head)
									// 设置提前显示的图片
									.error(R.drawable.icon_error)
									// 错误对应显示的图片
									.into(user_head);

							user_name
									.setText(userInfobean.getNickName());
							// createTime holds epoch milliseconds as text; the shown count is the
							// keep-days result plus one, so a result of 0 reads as day 1.
							int time = TimeUtils.getKeepDays(new Date(System
									.currentTimeMillis()), new Date(Long
									.parseLong((userInfobean.getCreateTime()))));
							persist_time.setText("已坚持了" + (time + 1) + "天");
							String local = userInfobean.getLocal();
							// matches() needs the whole string to be at least six digits. Such a
							// value is read as a region code: the first six digits are the province
							// code and the rest the city code. Any other value, an empty or missing
							// one too, is shown as it is.
							Pattern p = Pattern.compile("[0-9]{6,}");
							Matcher m = p.matcher(local == null ? "" : local);
							if (m.matches()) {
								String shengCode = local.substring(0, 6);
								String shiCode = local.substring(6,
										local.length());
								// For local "12345678" the codes are "123456" and "78"; the first
								// two entries of the returned list are joined with no separator.
								List<String> district = MyApplication
										.getDistrict(shengCode, shiCode);
								zone.setText(district.get(0) + district.get(1));
							} else {
								zone.setText(userInfobean.getLocal());
							}
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyy");
							Date curDate = new Date(System.currentTimeMillis());
							String year = formatter.format(curDate);
							// The age field is treated as a birth year: the shown age is the
							// current four-digit year minus it, so a gap of 35 shows "35".
							age.setText(""
									+ (Integer.parseInt(year) - Integer
											.parseInt(userInfobean.getAge())));

							// Sex "1" sets the female icon and "0" the male one; any other value
							// leaves the icon as laid out.
							if ("1".equals(userInfobean.getSex())) {
								iv_sex.setImageResource(R.drawable.female);
							}

							if ("0".equals(userInfobean.getSex())) {
								iv_sex.setImageResource(R.drawable.male);
							}

							// 设置群名
							getGroupName(userInfobean.getGroupId());

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
			}
		});

	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		user_head = (RoundImageView) findViewById(R.id.user_head);
		user_name = (TextView) findViewById(R.id.user_name);
		tv_hisNotes = (TextView) findViewById(R.id.tv_hisNotes);
		tv_hisPics = (TextView) findViewById(R.id.tv_hisPics);
		age = (TextView) findViewById(R.id.age);
		zone = (TextView) findViewById(R.id.zone);
		group = (TextView) findViewById(R.id.group);
		btn_sixin = (Button) findViewById(R.id.btn_sixin);
		btn_guanzhu = (Button) findViewById(R.id.btn_guanzhu);
		persist_time = (TextView) findViewById(R.id.persist_time);
		viewLeft = findViewById(R.id.viewLeft);
		viewRight = findViewById(R.id.viewRight);

		MyOclickListener mOclickListener = new MyOclickListener();
		iv_back.setOnClickListener(mOclickListener);
		tv_hisNotes.setOnClickListener(mOclickListener);
		tv_hisPics.setOnClickListener(mOclickListener);
		btn_guanzhu.setOnClickListener(mOclickListener);
		btn_sixin.setOnClickListener(mOclickListener);
	}

	/**
	 * Shows the group name once the profile has named the group; "groupInfo" is parsed only when
	 * "success" is true, otherwise the group text stays as it was.
	 */
	private void getGroupName(String groupId) {
		RequestParams params = new RequestParams();
		params.add("groupId", groupId);
		String url = MyApplication.getUrl1() + "group/getMyGroup";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (!"".equals(arg2) && arg2 != null) {
					try {
						JSONObject json = new JSONObject(new String(arg2));

						if (json.getBoolean("success")) {
							GroupBean groupBean = new Gson().fromJson(
									json.getString("groupInfo"),
									GroupBean.class);
							group.setText("所在群组：" + groupBean.getName());

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
			}
		});
	}

	/**
	 * 判断是否关注
	 */
	private void ifGuanzhu() {
		// Asks whether the current user, taken from shared data, already follows the viewed user;
		// a "success" of true means they do.
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo()
				.getId());
		params.add("likesUserId", id);
		String url = MyApplication.getUrl1() + "userLikes/selectLikes";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (!"".equals(arg2) && arg2 != null) {
					// Re-enabled as soon as a body arrives and before parsing, so a body that
					// fails to parse still frees the button, though its text then stays as laid
					// out.
					btn_guanzhu.setEnabled(true);
					try {
						JSONObject json = new JSONObject(new String(arg2));
						boolean following = json.getBoolean("success");
						if (following) {
							// 已关注
							btn_guanzhu.setText("已关注");
						} else {
							// 未关注
							btn_guanzhu.setText("关注");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
				// Failure also frees the button and leaves its text unchanged, so the next click
				// acts on the text as it stands.
				btn_guanzhu.setEnabled(true);
			}
		});
	}

	/**
	 * 关注或取关
	 */
	private void guanzhu() {
		// Disabled for the whole request so a second click cannot send a duplicate add or delete.
		btn_guanzhu.setEnabled(false);
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo()
				.getId());
		params.add("likesUserId", id);

		String url = "";
		// The button text is the follow state: exactly "关注" after trimming means not following, so
		// add is sent; any other text, including "已关注", sends delete.
		if ("关注".equals(btn_guanzhu.getText().toString().trim())) {
			url = MyApplication.getUrl1() + "userLikes/addLikes";
			Log.i("test", "最关注");
		} else {
			url = MyApplication.getUrl1() + "userLikes/deleteLikes";
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				btn_guanzhu.setEnabled(true);
				if (!"".equals(arg2) && arg2 != null) {
					try {
						JSONObject json = new JSONObject(new String(arg2));
						// The text flips only on a reported success; a false result or an error
						// keeps the old state on screen.
						if (json.getBoolean("success")) {
							if ("关注"
									.equals(btn_guanzhu.getText().toString()
											.trim())) {
								btn_guanzhu.setText("已关注");
							} else {
								btn_guanzhu.setText("关注");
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
				btn_guanzhu.setEnabled(true);
				dismissProgress();
			}
		});
	}

	/**
	 * 隐藏已添加的fragment
	 */
	private void hide() {
		// Only queues hides on the current ft, so callers must begin a transaction first and
		// commit it afterwards; the null checks skip a tab that has not been created yet.
		if (hisNotesFragment != null) {
			ft.hide(hisNotesFragment);
		}
		if (hisPicsFragment != null) {
			ft.hide(hisPicsFragment);
		}
	}

	/**
	 * Runs only in the app's main process, where the process name equals the package name. It
	 * connects the chat SDK with the stored chat token and opens the chat only after a successful
	 * connect; a bad token or an error is just logged.
	 */
	private void connect() {
		if (getApplicationInfo().packageName.equals(MyApplication
				.getCurProcessName(getApplicationContext()))) {
			String token = MyApplication.getSHAREDDATA().getUserinfo()
					.getChatToken();
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
				}

				@Override
				public void onSuccess(String userid) {
					String groupId = MyApplication.getSHAREDDATA().getUserinfo()
							.getGroupId();

					Log.d("LoginActivity", "--onSuccess" + userid);
					getintoChat();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}

	}

	private void getintoChat() {

		// Maps message sender ids to profiles. The current user's id gets their own stored
		// profile. Every other id is answered with the viewed user's id, name and image, which
		// holds only while the chat is one-to-one with that user; until that profile has come
		// back it is unknown (null).
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String arg0) {
				// 这里获取的参数是某条消息的发送者的id，通过它获取该用户的用户信息
				UserInfo userinfo = null;
				Log.i("test", "arg0" + arg0);
				Log.i("test",
						"id"
								+ MyApplication.getSHAREDDATA().getUserinfo()
										.getId());

				if (arg0.equals(MyApplication.getSHAREDDATA().getUserinfo()
						.getId())) {
					// 如果相同则为自己
					userinfo = new UserInfo(arg0, MyApplication.getSHAREDDATA()
							.getUserinfo().getNickName(), Uri
							.parse(MyApplication.getSHAREDDATA().getUserinfo()
									.getImageUrl()));
					RongIM.getInstance().refreshUserInfoCache(userinfo);
				} else if (userInfobean != null) {
					// 如果不同则为好友
					userinfo = new UserInfo(id, userInfobean.getUserName(), Uri
							.parse(userInfobean.getImageUrl()));
					RongIM.getInstance().refreshUserInfoCache(userinfo);
				}

				return userinfo;
			}
		}, false);

		// Opens the one-to-one conversation with the viewed user under the title "私信".
		RongIM.getInstance().startPrivateChat(this, id, "私信");
	}

	/**
	 * Routes the back, chat, follow and tab clicks. Each tab switch begins a fresh transaction and
	 * hides both tabs, then adds its fragment on first use or shows it, and moves the underline.
	 */
	private class MyOclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.iv_back:// 后退按钮
				finish();
				break;
			case R.id.btn_sixin:// 私信
				connect();
				break;
			case R.id.btn_guanzhu:// 关注
				guanzhu();
				break;
			case R.id.tv_hisNotes:// 历史发言
				ft = getSupportFragmentManager().beginTransaction();
				hide();
				if (hisNotesFragment == null) {
					hisNotesFragment = new HisNotesFragment();
					ft.add(R.id.container, hisNotesFragment);
				} else {
					ft.show(hisNotesFragment);
				}
				ft.commit();
				viewLeft.setVisibility(View.VISIBLE);
				viewRight.setVisibility(View.GONE);
				break;
			case R.id.tv_hisPics:// 图文纪录
				ft = getSupportFragmentManager().beginTransaction();
				hide();
				if (hisPicsFragment == null) {
					hisPicsFragment = new HisPicsFragment();
					ft.add(R.id.container, hisPicsFragment);
				} else {
					ft.show(hisPicsFragment);
				}
				ft.commit();
				viewLeft.setVisibility(View.GONE);
				viewRight.setVisibility(View.VISIBLE);
				break;

			}
		}
	}

	/**
	 * 适配器
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private List<PictureBean> list;

		public MyAdapter(Context context, List<PictureBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as empty instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the PictureBean; callers that need the item must index the
			// list themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows are inflated and their child views cached in a tag holder; recycled rows
			// reuse that holder without another lookup.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_timeline1, null);
				viewHolder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String url = list.get(position).getImgPid();
			String time = list.get(position).getCreateTime();

			Picasso.with(UserDetailsActivity1.this).load(url)
					.placeholder(R.drawable.icon_empty)
					// 设置提前显示的图片
					.error(R.drawable.icon_error)
					// 错误对应显示的图片
					.into(viewHolder.iv_photo);

			viewHolder.tv_time.setText(time);
			return convertView;
		}

		private class ViewHolder {
			public ImageView iv_photo;
			public TextView year, month, tv_time;
		}
	}
}
