/*
 * Drives a screen with two panels. In the vow panel the user picks one of three vow pictures and
 * sets a length of 3 to 12 hours on a ruler; in the countdown panel a Handler-posted Runnable
 * ticks once a second until zero and then clears the stored vow. The vow's length and start are
 * saved per user through SystemParams, so a vow still running when the view is rebuilt resumes in
 * the countdown panel. The chat picture starts a chain of requests: join the group, ask the hunger
 * questions, submit the answers, connect to RongIM, open group chat "1", mark the user online and
 * open the member list. Member nicknames for that chat come from storelist, which getAllMembers
 * fills.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.EncouragementwordsActivity;
import com.cyterio.app.reduceweight.activity.EnjoyMovieActivity;
import com.cyterio.app.reduceweight.activity.EntertainmentActivity;
import com.cyterio.app.reduceweight.activity.GroupMemberListActivity;
import com.cyterio.app.reduceweight.activity.ReadBookActivity;
import com.cyterio.app.reduceweight.activity.UsersInGroupActivity;
import com.cyterio.app.reduceweight.adapter.GalleryAdapter;
import com.cyterio.app.reduceweight.bean.ADInfo;
import com.cyterio.app.reduceweight.bean.PraiseRankBean;
import com.cyterio.app.reduceweight.bean.SwearBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.PubFunction;
import com.cyterio.app.reduceweight.pub.SystemParams;
import com.cyterio.app.reduceweight.selfdefinedialog.QuestionDialog;
import com.cyterio.app.reduceweight.selfdefineui.rule.ScaleView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondFragment extends BaseFragment {

	private ImageView iv_encouragewords, iv_enjoymovie, iv_entertainment,
			iv_readingbooks, iv_chat;
	private MyOnClickListener mlistener;
	private ScaleView rule_time;
	private TextView tv_time;
	private ScrollView sc_swear, sc_timecount;
	private QuestionDialog questionDialog;
	private TextView confirm_button;
	private TextView time_count;
	private RecyclerView id_recyclerview_horizontal;
	private List<ImageView> views = new ArrayList<>();
	private List<ADInfo> infos = new ArrayList<>();
	private Long time_store = 21600L;// 誓言时长（秒）
	/**
	 * Members of group "1" as last parsed from the groupalluser reply; it is null until that reply
	 * arrives, and findUser and findGroupUser return null while it is.
	 */
	private List<PraiseRankBean> storelist;

	/**
	 * Runs each time the view is recreated, so the panel choice, the image loader setup and the
	 * member fetch all repeat for every new view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_second, container, false);
		initUI(view);
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@SuppressLint("NewApi")
	private void initUI(View v) {
		mlistener = new MyOnClickListener();

		sc_swear = (ScrollView) v.findViewById(R.id.sc_swear);
		sc_timecount = (ScrollView) v.findViewById(R.id.sc_timecount);
		confirm_button = (TextView) v.findViewById(R.id.confirm_button);
		id_recyclerview_horizontal = (RecyclerView) v
				.findViewById(R.id.id_recyclerview_horizontal);
		confirm_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only whether a picture is chosen is checked here; what gets stored is the
				// ruler's time_store, not the picture.
				GalleryAdapter adapter = ((GalleryAdapter) id_recyclerview_horizontal
						.getAdapter());
				if (!adapter.isChoice()) {
					Toast.makeText(getActivity(), "请选择誓言", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Keys are the user id plus a suffix, so each user on the device keeps
					// separate values; cases 0 and 1 of handler zero the same two keys.
					SystemParams.getInstance().setLong(
							MyApplication.getSHAREDDATA().getUserinfo().getId()
									+ "time_left", time_store);
					SystemParams.getInstance().setLong(
							MyApplication.getSHAREDDATA().getUserinfo().getId()
									+ "start_time", PubFunction.getDate());
					// The live counter comes from PubFunction.getSeconds() after the two values
					// above are stored, and the first tick runs one second later.
					time = PubFunction.getSeconds();
					sc_swear.setVisibility(View.GONE);
					sc_timecount.setVisibility(View.VISIBLE);
					handler.postDelayed(runnable, 1000);
				}
			}
		});

		time_count = (TextView) v.findViewById(R.id.time_count);
		// The digital-7 font is loaded from assets/fonts for the countdown digits; createFromAsset
		// throws if the file is missing.
		Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts" + File.separator + "digital-7.ttf");
		time_count.setTypeface(typeface);
		rule_time = (ScaleView) v.findViewById(R.id.rule_time);

		// The ruler runs from 3 to 12 hours in steps of 1 and starts at 6, which matches the
		// default time_store of 21600 seconds.
		rule_time.setMaxNumber(12);
		rule_time.setMinNumber(3);
		rule_time.setScaleNumber(1);
		rule_time.setAllBlockNum(12);
		rule_time.setTextSize(30);
		rule_time.setCenterNum(6);
		rule_time.setNumberListener(new ScaleView.NumberListener() {
			@Override
			public void onChanged(int mCurrentNum) {
				// Hours become seconds, e.g. 8 gives 8 * 3600 = 28800. tv_time is found later in
				// initUI and is used here only when the ruler reports a change.
				int sec = mCurrentNum * 60 * 60;
				time_store = (long) sec;
				tv_time.setText(mCurrentNum + "小时");
			}
		});

		// Three vow pictures, each with a normal and a selected drawable; the second one starts
		// selected.
		List<SwearBean> list = new ArrayList<>();
		SwearBean bean = new SwearBean();
		bean.setDrawableId(R.drawable.alien);
		bean.setDrawableId_selected(R.drawable.alien_s);
		bean.setDes("非人类");
		list.add(bean);

		SwearBean bean1 = new SwearBean();
		bean1.setDrawableId(R.drawable.pig);
		bean1.setDrawableId_selected(R.drawable.pig_s);
		bean1.setSelected(true);
		bean1.setDes("猪");
		list.add(bean1);

		SwearBean bean2 = new SwearBean();
		bean2.setDrawableId(R.drawable.poop);
		bean2.setDrawableId_selected(R.drawable.poop_s);
		bean2.setDes("大便");
		list.add(bean2);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		id_recyclerview_horizontal.setLayoutManager(linearLayoutManager);
		id_recyclerview_horizontal.setAdapter(new GalleryAdapter(getActivity(),
				list));

		// PubFunction.isSwearTimeExist decides between resuming the countdown and showing the vow
		// panel, so a vow started before the view was destroyed keeps counting here.
		if (PubFunction.isSwearTimeExist()) {
			time = PubFunction.getSeconds();
			sc_swear.setVisibility(View.GONE);
			sc_timecount.setVisibility(View.VISIBLE);
			// A chain still ticking from an earlier view of this fragment is ended first.
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, 1000);
		} else {
			sc_swear.setVisibility(View.VISIBLE);
			sc_timecount.setVisibility(View.GONE);
		}

		iv_encouragewords = (ImageView) v.findViewById(R.id.iv_encouragewords);
		iv_encouragewords.setOnClickListener(mlistener);
		iv_enjoymovie = (ImageView) v.findViewById(R.id.iv_enjoymovie);
		iv_enjoymovie.setOnClickListener(mlistener);
		iv_entertainment = (ImageView) v.findViewById(R.id.iv_entertainment);
		iv_entertainment.setOnClickListener(mlistener);
		iv_readingbooks = (ImageView) v.findViewById(R.id.iv_readingbooks);
		iv_readingbooks.setOnClickListener(mlistener);
		iv_chat = (ImageView) v.findViewById(R.id.iv_chat);
		tv_time = (TextView) v.findViewById(R.id.tv_time);
		iv_chat.setOnClickListener(mlistener);
	}

	/**
	 * Seconds left in the running countdown; only the runnable decrements it.
	 */
	private Long time;
	/**
	 * Built without a Looper argument, so it belongs to the thread that creates the fragment. The
	 * runnable calls dispatchMessage, so these cases run at once inside the tick instead of being
	 * queued.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 0 is the normal end of a countdown. Besides clearing the stored time_left and
			// start_time for this user, it puts the ruler and its label back to 6 and time_store back to 21600
			// so the next vow starts from the default.
			case 0:
				SystemParams.getInstance().setLong(
						MyApplication.getSHAREDDATA().getUserinfo().getId()
								+ "time_left", 0L);
				SystemParams.getInstance().setLong(
						MyApplication.getSHAREDDATA().getUserinfo().getId()
								+ "start_time", 0L);
				sc_swear.setVisibility(View.VISIBLE);
				sc_timecount.setVisibility(View.GONE);
				rule_time.setCenterNum(6);
				tv_time.setText("6小时");
				time_store = 21600L;
				break;
			// Case 1 covers a counter that is already zero when a tick runs. It clears the same
			// stored values and swaps the panels, but leaves the ruler, its label and time_store
			// as they are.
			case 1:
				SystemParams.getInstance().setLong(
						MyApplication.getSHAREDDATA().getUserinfo().getId()
								+ "time_left", 0L);
				SystemParams.getInstance().setLong(
						MyApplication.getSHAREDDATA().getUserinfo().getId()
								+ "start_time", 0L);
				sc_swear.setVisibility(View.VISIBLE);
				sc_timecount.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each run either ends the countdown or takes off one second and shows it, reposting itself
	 * only while time stays above zero, so one start gives one chain. Trace: time 2 shows 00：00：01
	 * and reposts; the next run shows 00：00：00 and dispatches 0.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (time == 0) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.dispatchMessage(msg);
			} else {
				--time;
				String formatLongToTimeStr = formatLongToTimeStr(time);
				time_count.setText(formatLongToTimeStr);
				if (time > 0) {
					handler.postDelayed(this, 1000);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.dispatchMessage(msg);
				}
			}
		}
	};

	/**
	 * Removing the callbacks ends the tick chain so it stops touching this fragment's views; the
	 * stored start_time and time_left remain for the next instance.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(runnable);
	}

	/**
	 * Routes the five picture clicks: four open activities and the chat picture starts
	 * joinRongGroup.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_encouragewords:
				startActivity(new Intent(getActivity(),
						EncouragementwordsActivity.class));
				break;
			case R.id.iv_enjoymovie:
				startActivity(new Intent(getActivity(), EnjoyMovieActivity.class));
				break;
			case R.id.iv_entertainment:
				startActivity(new Intent(getActivity(), EntertainmentActivity.class));
				break;
			case R.id.iv_readingbooks:
				startActivity(new Intent(getActivity(), ReadBookActivity.class));
				break;
			case R.id.iv_chat:
				joinRongGroup();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds, pads each to two digits and joins them with
	 * full-width colons. Example: 3725 gives minute 62 and second 5, then hour 1 and minute 2, so
	 * 01：02：05. Hours of 100 or more print with three digits, and the value passes through
	 * intValue, so it must fit an int.
	 */
	public String formatLongToTimeStr(Long l) {
		int hour = 0;
		int minute = 0;
		int second = l.intValue();
		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}
		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}
		String hour_str = "00";
		// A part of 10 or more prints as is, 1 to 9 get a leading zero, and zero prints as 00;
		// minutes and seconds below follow the same rule.
		if (hour == 0)
			hour_str = "00";
		else if (hour / 10 > 0)
			hour_str = "" + hour;
		else if (hour / 10 == 0)
			hour_str = "0" + hour;

		String minute_str = "00";
		if (minute == 0)
			minute_str = "00";
		else if (minute / 10 > 0)
			minute_str = "" + minute;
		else if (minute / 10 == 0)
			minute_str = "0" + minute;

		String second_str = "00";
		if (second == 0)
			second_str = "00";
		else if (second / 10 > 0)
			second_str = "" + second;
		else if (second / 10 == 0)
			second_str = "0" + second;
		String strtime = null;
		strtime = hour_str + "：" + minute_str + "：" + second_str;
		return strtime;
	}

	private void initData() {

		configImageLoader();
		getAllMembers();
	}

	/**
	 * Sets up the shared ImageLoader with stub, empty-URI and error drawables, memory and disk
	 * caching, MD5 disk file names and last-in-first-out loading. It calls init on the singleton
	 * on every view creation.
	 */
	private void configImageLoader() {
		// 初始化ImageLoader
		@SuppressWarnings("deprecation")
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity().getApplicationContext())
				.defaultDisplayImageOptions(options).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config); // 全局初始化此配置
	}

	/**
	 * Inflates view_banner as a bare ImageView with no parent and starts an asynchronous load of
	 * url into it; the caller must add it to a layout.
	 */
	private static ImageView getImageView(Context context, String url) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.view_banner, null);

		ImageLoader.getInstance().displayImage(url, imageView);

		return imageView;
	}

	/**
	 * Asks the gettoken service for a chat token for the current user, sending a fixed default
	 * portrait address when the user has no image URL; a failed request shows the network-failure
	 * alert.
	 */
	private void getToken1() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("userName", MyApplication.getSHAREDDATA().getUserinfo()
				.getNickName());
		params.add("portraitUri",
				MyApplication.getSHAREDDATA().getUserinfo().getImageUrl() == null ? "http://g.hiphotos.baidu.com/image/pic/item/14ce36d3d539b600eca8b9aaeb50352ac65cb74d.jpg"
						: MyApplication.getSHAREDDATA().getUserinfo()
								.getImageUrl());
		params.add("format", "json");
		final String url = MyApplication.getUrl1() + "gettoken";
		showProgress();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
				showAlert(mcontext.getString(R.string.netfail));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {
					try {
						String temp = new String(arg2);
						JSONObject jobj = new JSONObject(temp);
						String code = jobj.getString("code");
						if ("200".equals(code)) {
							jobj.getJSONObject("result").getString("token");
						}
					} catch (JSONException e) {
						// if the data is unjsonable
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Connects only when running in the app's own process, found by comparing the package name
	 * with the current process name; in any other process nothing happens.
	 */
	private void connect() {
		if (getActivity().getApplicationInfo().packageName
				.equals(MyApplication.getCurProcessName(getActivity()
						.getApplicationContext()))) {
			MyApplication.getSHAREDDATA().getUserinfo().getChatToken();
			RongIM.connect(MyApplication.getSHAREDDATA().getUserinfo()
					.getChatToken(), new RongIMClient.ConnectCallback() {

				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
					startActivity(new Intent(getActivity(), UsersInGroupActivity.class));
				}

				@Override
				public void onSuccess(String userid) {
					MyApplication.getSHAREDDATA().getUserinfo().getGroupId();
					Log.d("LoginActivity", "--onSuccess" + userid);
					// Entering the chat happens only after a successful connect. A wrong token opens
					// UsersInGroupActivity; another error is only logged.
					getintoChat();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}

	// 进入组操作
	private void getintoChat() {
		// Chat member names are resolved through findGroupUser, which answers from storelist, so
		// names appear only after getAllMembers has returned.
		RongIM.setGroupUserInfoProvider(new RongIM.GroupUserInfoProvider() {
			@Override
			public GroupUserInfo getGroupUserInfo(String groupId, String userId) {
				Log.i("test", "mmmmmmm");
				return findGroupUser(groupId, userId);
			}
		}, false);
		try {
			// Opens the group with id "1", the same group getAllMembers fetches; onLine runs only
			// if this call did not throw.
			RongIM.getInstance()
					.startGroupChat(getActivity(), "1", "饿聊天");
			onLine();
		} catch (Exception e) {
			showAlert("对不起，暂时无法开启聊天服务！");
			e.printStackTrace();
		}
	}

	/**
	 * Posts onLine=1 for the user to the getUrl() base, unlike the getUrl1() calls elsewhere. Any
	 * reply that parses as JSON opens GroupMemberListActivity; the reply's content is not read.
	 */
	private void onLine() {
		// get a httpClient
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("onLine", "1");
		final String url = MyApplication.getUrl() + "updateUserOnLine";
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
				Toast.makeText(mcontext,
						mcontext.getString(R.string.netfail),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {
					try {
						String temp = new String(arg2);
						new JSONObject(temp);
						startActivity(new Intent(getActivity(), GroupMemberListActivity.class));
					} catch (JSONException e) {
						// if the data is unjsonable
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * First step of the chat path from the chat picture: asks chatjoingroup to add the user. A
	 * failed request is ignored with no message.
	 */
	private void joinRongGroup() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("format", "json");
		final String url = MyApplication.getUrl1() + "chatjoingroup";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {
					try {
						String temp = new String(arg2);
						JSONObject jobj = new JSONObject(temp);

						String code2 = jobj.getJSONObject("result1").getString(
								"httpCode");

						String code3 = jobj.getJSONObject("result2").getString(
								"httpCode");
						// Either result reporting httpCode "200" is enough to ask the hunger
						// questions, whose answer connects. If result1 or result2 is missing, a
						// JSONException is thrown and nothing is asked.
						if ("200".equals(code2) || "200".equals(code3))
							initTypeDialog();
					} catch (JSONException e) {
						// if the data is unjsonable
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Loads all members of group "1". The reply's data field is read as a string and parsed by
	 * Gson into PraiseRankBean objects, which replace storelist.
	 */
	private void getAllMembers() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("groupId", "1");
		final String url = MyApplication.getUrl1() + "groupalluser";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
				Toast.makeText(mcontext,
						mcontext.getString(R.string.netfail),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {
					try {
						String temp = new String(arg2);
						JSONObject jobj = new JSONObject(temp);
						String data = jobj.getString("data");
						Gson gson = new Gson();
						java.lang.reflect.Type type = new TypeToken<List<PraiseRankBean>>() {
						}.getType();
						storelist = null;
						storelist = gson.fromJson(data,
								type);
					} catch (JSONException e) {
						// if the data is unjsonable
						e.printStackTrace();
					}
				}

			}
		});
	}

	/**
	 * Looks up a user by id in the current storelist and builds a UserInfo with the nickname and a
	 * fixed portrait. It also starts a fresh getAllMembers, whose result applies only to later
	 * calls because the search uses the list already held.
	 */
	private UserInfo findUser(String id) {
		if (storelist != null) {
			getAllMembers();
			UserInfo info = null;
			int count = storelist.size();
			for (int i = 0; i < count; i++) {
				if (id.equals(storelist.get(i).getId())) {
					return info = new UserInfo(id,
							storelist.get(i).getNickName(),
							Uri.parse("http://hwangdreduce.oss-cn-shenzhen.aliyuncs.com/0503174149-2037.png"));
				}
			}
			return info;
		} else
			return null;
	}

	/**
	 * Linear search by user id. On a match it builds a GroupUserInfo with the nickname, pushes it
	 * into RongIM's group user cache and returns it; otherwise it returns null.
	 */
	private GroupUserInfo findGroupUser(String groupid, String userid) {
		if (storelist != null) {
			GroupUserInfo groupuserinfo = null;
			int count = storelist.size();
			for (int i = 0; i < count; i++) {
				if (userid.equals(storelist.get(i).getId())) {
					groupuserinfo = new GroupUserInfo(groupid, userid, storelist.get(i).getNickName());
					RongIM.getInstance().refreshGroupUserInfoCache(
							groupuserinfo);
					return groupuserinfo;
				}
			}
			return groupuserinfo;
		} else
			return null;
	}

	/**
	 * The dialog is built once and then reused. Its window spans the full screen width and 40
	 * percent of the height, e.g. 1080 by 1920 gives 1080 by 768.
	 */
	@SuppressLint("NewApi")
	private void initTypeDialog() {
		if (null == questionDialog) {

			Display display = getActivity().getWindowManager()
					.getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			int width = size.x;
			int height = size.y;
			questionDialog = new QuestionDialog(getActivity(),
					new QuestionDialog.TransDataListener() {
						// 传递数据
						@Override
						public void transAnswerData(String time, String thing) {
							submitData(time, thing);
						}
					});
			int dialog_width = width;
			int dialog_height = (int) (height * 0.4);
			questionDialog.getWindow().setLayout(dialog_width, dialog_height);
			questionDialog.bindEvent(getActivity());
		}
		questionDialog.show();
	}

	/**
	 * Sends the hunger answer and the current activity together with the user's isDelete flag. A
	 * reply with success true moves on to connect; otherwise the server's msg is shown.
	 */
	private void submitData(String time, String thing) {
		// get a httpClient
		AsyncHttpClient client = new AsyncHttpClient();
		// add params
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("hungry", time);
		params.add("doing", thing);
		params.add("isDelete", MyApplication.getSHAREDDATA().getUserinfo()
				.getIsDelete());
		final String url = MyApplication.getUrl1() + "questionanswer";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
				Toast.makeText(mcontext,
						mcontext.getString(R.string.netfail),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {
					try {
						String temp = new String(arg2);
						JSONObject jobj = new JSONObject(temp);
						boolean success = jobj.getBoolean("success");
						if (success) {
							connect();
						} else {
							String msg = jobj.getString("msg");
							showAlert(msg);
						}
					} catch (JSONException e) {
						// if the data is unjsonable
						e.printStackTrace();
					}
				}

			}
		});
	}

}
