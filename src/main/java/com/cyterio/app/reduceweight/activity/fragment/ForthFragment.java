/*
 * Shows the logged-in user's profile page from the user info stored in the app's shared
 * preferences: avatar, nickname, signature and the number of days since the account was created.
 * Taps on each row go through one listener that opens other screens. A "userinfohasChanged"
 * broadcast rereads the stored info and refreshes the header. The assessment-report row first asks
 * the server whether a weight was recorded today; if not, a popup scale lets the user pick a
 * weight, which is uploaded before the report opens. The chat row connects to RongIM, installs a
 * user-info provider backed by the member list fetched when the page loads, then opens the private
 * conversation list.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import SweetAlert.SweetAlertDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.AssesmentReportActivity;
import com.cyterio.app.reduceweight.activity.LineChartViewActivity;
import com.cyterio.app.reduceweight.activity.LoginAndRegisterActivity;
import com.cyterio.app.reduceweight.activity.MainActivity;
import com.cyterio.app.reduceweight.activity.MyCollectionActivity;
import com.cyterio.app.reduceweight.activity.MyGuanzhuActivity;
import com.cyterio.app.reduceweight.activity.MyNotesActivity;
import com.cyterio.app.reduceweight.activity.MyPhotoActivity;
import com.cyterio.app.reduceweight.activity.UserInfoActivity;
import com.cyterio.app.reduceweight.bean.PraiseRankBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.cyterio.app.reduceweight.selfdefineui.rule.ScaleView;
import com.cyterio.app.reduceweight.utils.TimeUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Fragment
 * 
 */
public class ForthFragment extends BaseFragment {
	
	/**
	 * Built once in showRecordView together with contentView, then reused each later time the
	 * weight popup is shown.
	 */
	private PopupWindow pop;
	private MyBroadcastReceiver receiver;
	private RelativeLayout rl_commentreport;
	private UserInfoBean userInfobean;
	private RoundImageView user_head;
	private TextView user_name, persist_time;
	private View contentView;
	/**
	 * Last value picked on the scale; it starts at 50 to match setCenterNum(50), so confirming
	 * without moving the scale sends 50.
	 */
	private int storeweight = 50;
	private Button btn_loginOut;

	private TextView user_note;
	private SharedPreference sp;
	/**
	 * Filled asynchronously by getAllMembers and replaced as a whole on each response; while it is
	 * null, findUser returns null for every id.
	 */
	private List<PraiseRankBean> storelist;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forth, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initUI must run before initData, because initData writes into the views that initUI
		// looks up.
		initUI(view);
		initData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	private void initUI(View containerView) {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		RelativeLayout rl_personmodify = (RelativeLayout) containerView.findViewById(R.id.rl_personmodify);//个人资料
		RelativeLayout rl_analysis = (RelativeLayout) containerView.findViewById(R.id.rl_analysis);//结构分析
		RelativeLayout rl_mycollection = (RelativeLayout) containerView.findViewById(R.id.rl_mycollection);//我的收藏
		RelativeLayout rl_myGunzhu = (RelativeLayout) containerView.findViewById(R.id.rl_myGunzhu);//我的关注
		rl_commentreport = (RelativeLayout) containerView.findViewById(R.id.rl_commentreport);//综合评估报告
		RelativeLayout rl_myNotes = (RelativeLayout) containerView.findViewById(R.id.rl_myNotes);//我的心情日记
		RelativeLayout rl_myPhotos = (RelativeLayout) containerView.findViewById(R.id.rl_myPhotos);//我的照片
		RelativeLayout rl_huihua = (RelativeLayout) containerView.findViewById(R.id.rl_huihua);//互动聊天
		user_head = (RoundImageView) containerView.findViewById(R.id.user_head);//个人头像
		user_name = (TextView) containerView.findViewById(R.id.user_name);//用户名字
		user_note = (TextView) containerView.findViewById(R.id.user_note);//用户签名
		persist_time = (TextView) containerView.findViewById(R.id.persist_time);//坚持减肥天数
		btn_loginOut = (Button) containerView.findViewById(R.id.btn_loginOut);//退出当前账号
		
		rl_personmodify.setOnClickListener(mOnclickListener);
		rl_analysis.setOnClickListener(mOnclickListener);
		rl_mycollection.setOnClickListener(mOnclickListener);
		rl_commentreport.setOnClickListener(mOnclickListener);
		rl_myNotes.setOnClickListener(mOnclickListener);
		btn_loginOut.setOnClickListener(mOnclickListener);
		rl_myPhotos.setOnClickListener(mOnclickListener);
		rl_myGunzhu.setOnClickListener(mOnclickListener);
		rl_huihua.setOnClickListener(mOnclickListener);
	}
	
	private void initData(){
		// Started first and asynchronous; its result is only read later, when the chat screen asks
		// for user info.
		getAllMembers();
		sp = MyApplication.getSHAREDDATA();
		userInfobean = sp.getUserinfo();
		Picasso.with(getActivity()).load(userInfobean.getImageUrl())
				.placeholder(R.drawable.temp_head)
				.error(R.drawable.icon_error).into(user_head);
		user_name.setText(userInfobean.getNickName());
		// The stored creation time is parsed as a millisecond timestamp string, so a non-numeric
		// value throws NumberFormatException; the text shows the result of getKeepDays plus 1, so
		// a result of 0 reads "已坚持了1天".
		int time = TimeUtils.getKeepDays(new Date(System.currentTimeMillis()),new Date(Long.parseLong((MyApplication.getSHAREDDATA().getUserinfo().getCreateTime()))));
		persist_time.setText("已坚持了"+(time + 1)+"天");
		user_note.setText(userInfobean.getDeclaration());
		// The receiver of an earlier view of this fragment is unregistered first.
		if (receiver != null) getActivity().unregisterReceiver(receiver);
		receiver = new MyBroadcastReceiver();//注册广播以接受个人信息修改广播
		getActivity().registerReceiver(receiver, new IntentFilter(
				"userinfohasChanged"));
	}
	
	private void connect() {
		// The chat connection is attempted only when the current process name equals the package
		// name, meaning the app's main process; in any other process a tap on the chat row does
		// nothing.
		if (getActivity().getApplicationInfo().packageName
				.equals(MyApplication.getCurProcessName(getActivity()
						.getApplicationContext()))) {
			String token = MyApplication.getSHAREDDATA().getUserinfo().getChatToken();
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
				}

				@Override
				public void onSuccess(String userid) {
					MyApplication.getSHAREDDATA()
							.getUserinfo().getGroupId();
					Log.d("LoginActivity", "--onSuccess" + userid);
					// The conversation list opens only after a successful connect; a bad token or
					// a connect error is only logged.
					getintoChat();
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}
	
	@Override//注销广播
	public void onDetach() {
		super.onDetach();
		// Paired with the registration in initData; setting the field to null keeps a later
		// initData from unregistering the same receiver twice.
		getActivity().unregisterReceiver(receiver);
		receiver = null;
	}

	/**事件监听类
	 * 
	 *
	 */
	private class MyOnclickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_loginOut://退出当前账户
				showAlert("确认退出?", new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// The in-memory bean and the stored copy are both cleared, and commit
						// persists the change before the login screen starts; MainActivity is then
						// finished, so Back does not return to this page.
						userInfobean = null;
						sp.setUserinfo(null);
						sp.commit();
						startActivity(new Intent(getActivity(),LoginAndRegisterActivity.class));
						((MainActivity)getActivity()).finish();
						sweetAlertDialog.dismiss();
					}
				},new SweetAlertDialog.OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
				break;
			case R.id.rl_commentreport:
				// An isDelete value of "0" or "2" goes through the server check for today's
				// weight, and any other value opens the report directly with no todayWeight extra.
				// The row stays unclickable until either network callback re-enables it, which
				// blocks duplicate requests.
				if("0".equals(userInfobean.getIsDelete())){
					rl_commentreport.setClickable(false);
					getWeightRecord();
				}else if("2".equals(userInfobean.getIsDelete())){
					rl_commentreport.setClickable(false);
					getWeightRecord();
				}else{
					startActivity(new Intent(getActivity(),AssesmentReportActivity.class));
				}
				break;
			case R.id.rl_analysis://结构分析
				startActivity(new Intent(getActivity(),LineChartViewActivity.class));
				break;
			case R.id.rl_mycollection://我的收藏
				startActivity(new Intent(getActivity(),MyCollectionActivity.class));
				break;
			case R.id.rl_myNotes://我的日记
				startActivity(new Intent(getActivity(),MyNotesActivity.class));
				break;
			case R.id.rl_myPhotos://我的照片
				startActivity(new Intent(getActivity(),MyPhotoActivity.class));
				break;
			case R.id.rl_myGunzhu://我的关注
				startActivity(new Intent(getActivity(),MyGuanzhuActivity.class));
				break;
			case R.id.rl_huihua://互动聊天
				connect();
				break;
			case R.id.rl_personmodify://个人资料
				startActivity(new Intent(getActivity(),UserInfoActivity.class));
				break;
			}
		}

	}
	
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The new values are reread from shared preferences; nothing is taken from the
			// broadcast intent.
			userInfobean = sp.getUserinfo();
			Picasso.with(getActivity()).load(userInfobean.getImageUrl())
			.placeholder(R.drawable.temp_head)
			.error(R.drawable.icon_error).into(user_head);
			user_name.setText(userInfobean.getNickName());
			user_note.setText(userInfobean.getDeclaration());
		}

	}
	
	private void getWeightRecord() {//网络请求体重，并进行相应的设置
		RequestParams params = new RequestParams();
		params.add("userId", userInfobean.getId());
		String url = MyApplication.getUrl1() + "isrecordtoday";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The row is re-enabled first, so it becomes clickable again even if the parsing
				// below throws.
				rl_commentreport.setClickable(true);
				dismissProgress();
				if (!"".equals(responseBody) && responseBody != null) {
					try {
						JSONObject json = new JSONObject(new String(
								responseBody));
						// When success is true, today has no record, so the popup asks for a
						// weight. Otherwise, userweight holds a JSON string whose weight field is
						// parsed to a float and passed to the report, e.g. "62.5" becomes 62.5f.
						if (json.getBoolean("success")) {//success为true时弹出体重记录窗口
							showRecordView(user_head);
						} else {//否则今天已有记录，获取体重
							JSONObject weightObj = new JSONObject(
									json.getString("userweight"));
							String weight = weightObj.getString("weight");
							Intent intent = new Intent(getActivity(),
									AssesmentReportActivity.class);
							intent.putExtra("todayWeight",
									Float.parseFloat(weight));
							startActivity(intent);
						}
					} catch (Exception e) {
						// A parse failure is only printed; the row is already clickable again and
						// no screen opens.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				rl_commentreport.setClickable(true);
				Toast.makeText(mcontext,
						mcontext.getString(R.string.netfail),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**显示体重记录弹窗
	 * @param view 弹窗所依附的视图
	 */
	private void showRecordView(View view) {
		// The popup and its listeners are created only on the first call; later calls only dim the
		// window and show it again.
		if (contentView == null) {
			contentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_weightrecord, null);
			ScaleView rule_weight = (ScaleView) contentView
					.findViewById(R.id.rule_weight);//获取体重标尺控件
			final TextView person_weight = (TextView) contentView
					.findViewById(R.id.person_weight);
			TextView pop_Ok = (TextView) contentView
					.findViewById(R.id.pop_OK);
			pop_Ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first lets the dismiss listener restore the window alpha before
					// the upload starts.
					pop.dismiss();
					recordWeight();
				}
			});
			// The scale runs from 30 to 300 in steps of 1 and starts centred on 50, the initial
			// storeweight.
			rule_weight.setMaxNumber(300);
			rule_weight.setMinNumber(30);
			rule_weight.setScaleNumber(1);
			rule_weight.setAllBlockNum(30);
			rule_weight.setTextSize(30);
			rule_weight.setCenterNum(50);
			rule_weight
					.setNumberListener(new com.cyterio.app.reduceweight.selfdefineui.rule.ScaleView.NumberListener() {
						@Override
						public void onChanged(int mCurrentNum) {
							storeweight = mCurrentNum;
							person_weight.setText(mCurrentNum + "Kg");
						}
					});

			pop = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
			// 动画效果的设置
			pop.setAnimationStyle(R.style.pop_recordweight_style);
			// 点击其他地方消失
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setOutsideTouchable(true);

			// pop的关闭监听，用于设置界面透明度
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Runs on every way the popup closes (OK, outside touch, Back), so the 0.3
					// dimming set below is always undone.
					WindowManager.LayoutParams lp = getActivity().getWindow()
							.getAttributes();
					lp.alpha = 1.0f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
		// 设置界面半透明，关闭时由上面的监听恢复
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// The activity window is dimmed before the popup is shown; the dismiss listener above
		// restores it.
		lp.alpha = 0.3f;
		getActivity().getWindow().setAttributes(lp);

		// 在中间显示
		pop.showAtLocation(view, Gravity.CENTER, 0,
				0);
	}

	/**
	 * 上传本次体重
	 */
	private void recordWeight() {
		showProgress();
		RequestParams params = new RequestParams();
		params.add("userId", userInfobean.getId());
		// The weight is sent as an integer string, e.g. storeweight 65 is sent as "65".
		params.add("weight", "" + storeweight);
		String url = MyApplication.getUrl1() + "weightrecord";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dismissProgress();
				if (!"".equals(responseBody) && responseBody != null) {
					try {
						JSONObject json = new JSONObject(new String(
								responseBody));
						if (json.getBoolean("success")) {
							Intent intent = new Intent(getActivity(),
									AssesmentReportActivity.class);
							// The locally picked value is passed on, not a value from the server,
							// e.g. 65 becomes 65.0f.
							intent.putExtra("todayWeight", (float) storeweight);
							startActivity(intent);
							// Resets FirstFragment's static state after a successful record: the
							// tada animation is cancelled and todayWeight is hidden, both
							// references are then dropped, and changeWeight is set to true.
							FirstFragment.tada.cancel();
							FirstFragment.todayWeight.setVisibility(View.GONE);
							FirstFragment.tada = null;
							FirstFragment.changeWeight = true;
							FirstFragment.todayWeight = null;
						} else {
							// On a server-side refusal, the msg field from the response is shown
							// in an alert and no screen opens.
							showAlert(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dismissProgress();
				showAlert(mcontext.getString(R.string.netfail));
			}
		});
	}
	
	private void getAllMembers() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = MyApplication.getUrl1() + "alluser";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dismissProgress();
				Toast.makeText(mcontext,
						mcontext.getString(R.string.netfail),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dismissProgress();
				if (responseBody != null && !"".equals(responseBody)) {
					try {
						String temp = new String(responseBody);
						JSONObject jsonObject = new JSONObject(temp);
						String data = jsonObject.getString("data");
						Gson gson = new Gson();
						Type listType = new TypeToken<List<PraiseRankBean>>() {
						}.getType();
						storelist = null;
						// The data field holds a JSON array that Gson maps to a list of
						// PraiseRankBean through the TypeToken type.
						storelist = gson.fromJson(data, listType);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * The list is searched linearly, and the first entry with a matching id builds the UserInfo,
	 * which is also pushed into RongIM's cache. The display name joins the nickname, hungry and
	 * doing fields; for example, "A", 30 and "跑步" give "A:饿了30分钟，正在跑步". It returns null when no
	 * entry matches or the list has not loaded.
	 */
	private UserInfo findUser(String id) {
		if (storelist != null) {
			UserInfo userinfo = null;
			int count = storelist.size();
			for (int i = 0; i < count; i++) {
				if (id.equals(storelist.get(i).getId())) {
					userinfo = new UserInfo(id, storelist.get(i).getNickName() +":"+ "饿了"+ storelist.get(i).getHungry()+ "分钟，正在"+storelist.get(i).getDoing(), Uri.parse(storelist.get(i).getImageUrl()));
					RongIM.getInstance().refreshUserInfoCache(userinfo);
					return userinfo;
				}
			}
			return userinfo;
		} else {
			return null;
		}
	}
	
	private void getintoChat() {
		// The provider is installed again on each chat open, and each lookup goes through findUser
		// against the latest storelist.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String userId) {
				Log.i("test", "arg0" + userId);
				Log.i("test", "id" + MyApplication.getSHAREDDATA().getUserinfo().getId());
				return findUser(userId);
			}
		}, false);
		try {
			RongIM.getInstance().startSubConversationList(getActivity(),
					Conversation.ConversationType.PRIVATE);
		} catch (Exception e) {
			// Any exception while opening the conversation list ends in this alert instead of a
			// crash.
			showAlert("对不起，暂时无法开启聊天服务！");
			e.printStackTrace();
		}

	}
		
		
}
