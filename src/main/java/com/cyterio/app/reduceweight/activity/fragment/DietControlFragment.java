/*
 * Shows today's food log for breakfast, lunch, dinner and snacks, and lets the user register a
 * fullness code for each meal. onCreateView calls initUI, which binds the views to one shared
 * click listener, then initData, which fills the note list and fetches today's log.
 * initDietControl turns the returned string codes into labels, with "-1" meaning the meal is not
 * logged yet. Tapping a plus icon or meal header toggles that meal's choice panel, and crossstatus
 * tracks whether each panel is open. Picking an option calls chooseWeight, which posts the code
 * and, on success, swaps the panel for the result row and broadcasts "refreshTeamActData".
 */
package com.cyterio.app.reduceweight.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.MyClockActivity;
import com.cyterio.app.reduceweight.adapter.TimelineAdapter;
import com.cyterio.app.reduceweight.bean.EatBookInfo;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 饮食
 */

public class DietControlFragment extends BaseFragment {

	/**
	 * One listener instance serves every clickable view and dispatches on the view id, so each new
	 * clickable view needs a case in MyOnClickListener.onClick.
	 */
	private MyOnClickListener mlistener;
	/**
	 * Choice panels, one per meal. Header or plus taps open and close them, and a successful
	 * registration hides them.
	 */
	private LinearLayout rl_choosebreakfast, rl_chooselunch, rl_choosedinner,
			rl_choosesnack;
	/**
	 * The rl_des* header rows behave the same as the plus icons. rl_myClock opens MyClockActivity.
	 */
	private RelativeLayout rl_desbreakfast, rl_deslunch, rl_desdinner,
			rl_dessnack, rl_myClock;
	/**
	 * The *_cross plus icons are hidden once a meal is logged and rotated while a panel is open.
	 * Each iv_*_weight icon's visibility depends on the fullness code and, for some codes, on the
	 * user's getIsDelete value.
	 */
	private ImageView breakfast_cross, lunch_cross, dinner_cross, snack_cross,
			iv_breakfast_weight, iv_lunch_weight, iv_dinner_weight,
			iv_snack_weight;
	/**
	 * Breakfast options send codes "0" to "3" in the order 1 to 4. The lunch and dinner options
	 * below use the same order.
	 */
	private TextView breakfast_chosse1, breakfast_chosse2, breakfast_chosse3,
			breakfast_chosse4;
	private TextView lunch_chosse1, lunch_chosse2;
	private TextView lunch_chosse3, lunch_chosse4;
	private TextView dinner_chosse1, dinner_chosse2;
	private TextView dinner_chosse3, dinner_chosse4;
	/**
	 * The snack options do not follow the numeric order. snack_chosse1 and snack_chosse11 both
	 * send "3", and chosse2, 3 and 4 send "0", "1" and "2".
	 */
	private TextView snack_chosse1, snack_chosse11, snack_chosse2, snack_chosse3,
			snack_chosse4;
	/**
	 * Result rows, made visible once a meal has a code, either from the server load or from a
	 * successful registration.
	 */
	private RelativeLayout rl_breakfast_right, rl_lunch_right,
			rl_dinner_right, rl_snack_right;
	/**
	 * Labels that show the fullness text chosen for each meal.
	 */
	private TextView breakfast_weight, lunch_weight, dinner_weight,
			snack_weight;
	/**
	 * Shows the fixed strs lines through TimelineAdapter.
	 */
	private ListView note_listview;




	/**
	 * Open flag for each meal's choice panel, keyed "breakfast", "lunch", "dinner" and "snack". A
	 * missing key is treated as closed. It is created in initData, which runs before the view is
	 * returned, so it exists before any click can arrive.
	 */
	private HashMap<String, Boolean> crossstatus;

	/**
	 * Fixed motivational lines, shown in the note list in array order.
	 */
	private String[] strs=new String[]{"减肥唯一有效的途径就是节食+忍住饿，这对于想减肥的人来说，也许实在有些残酷，但也只能勇敢地去面对了","多运动就能减肥吗？答案是否定的，如果运动后吃的更多还会增肥","吃减肥营养餐，每星期跑八趟菜场，不说我们有没那个精力，不节食照样肥胖","加入我们，使自己变成一只冷酷、有韧性、团队协作的“饿狼”","这次减肥一定成功！"};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initUI must run before initData, because initData sets the adapter on note_listview, and
		// the network callbacks write to the views bound here.
		View v = inflater.inflate(R.layout.fragment_dietcontrol, container,false);
		initUI(v);
		initData();
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Binds every view field and attaches mlistener. Result rows, labels and weight icons get no
	 * listener because they only display state.
	 */
	private void initUI(View v) {
		mlistener = new MyOnClickListener();
		rl_choosebreakfast = (LinearLayout) v
				.findViewById(R.id.rl_choosebreakfast);
		rl_chooselunch = (LinearLayout) v.findViewById(R.id.rl_chooselunch);
		rl_choosedinner = (LinearLayout) v.findViewById(R.id.rl_choosedinner);
		rl_choosesnack = (LinearLayout) v.findViewById(R.id.rl_choosesnack);
		breakfast_cross = (ImageView) v.findViewById(R.id.breakfast_cross);
		breakfast_cross.setOnClickListener(mlistener);
		lunch_cross = (ImageView) v.findViewById(R.id.lunch_cross);
		lunch_cross.setOnClickListener(mlistener);
		dinner_cross = (ImageView) v.findViewById(R.id.dinner_cross);
		dinner_cross.setOnClickListener(mlistener);
		snack_cross = (ImageView) v.findViewById(R.id.snack_cross);
		snack_cross.setOnClickListener(mlistener);
		breakfast_chosse1 = (TextView) v.findViewById(R.id.breakfast_chosse1);
		breakfast_chosse1.setOnClickListener(mlistener);
		breakfast_chosse2 = (TextView) v.findViewById(R.id.breakfast_chosse2);
		breakfast_chosse2.setOnClickListener(mlistener);
		breakfast_chosse3 = (TextView) v.findViewById(R.id.breakfast_chosse3);
		breakfast_chosse3.setOnClickListener(mlistener);
		breakfast_chosse4 = (TextView) v.findViewById(R.id.breakfast_chosse4);
		breakfast_chosse4.setOnClickListener(mlistener);
		lunch_chosse1 = (TextView) v.findViewById(R.id.lunch_chosse1);
		lunch_chosse1.setOnClickListener(mlistener);
		lunch_chosse2 = (TextView) v.findViewById(R.id.lunch_chosse2);
		lunch_chosse2.setOnClickListener(mlistener);
		lunch_chosse3 = (TextView) v.findViewById(R.id.lunch_chosse3);
		lunch_chosse3.setOnClickListener(mlistener);
		lunch_chosse4 = (TextView) v.findViewById(R.id.lunch_chosse4);
		lunch_chosse4.setOnClickListener(mlistener);
		dinner_chosse1 = (TextView) v.findViewById(R.id.dinner_chosse1);
		dinner_chosse1.setOnClickListener(mlistener);
		dinner_chosse2 = (TextView) v.findViewById(R.id.dinner_chosse2);
		dinner_chosse2.setOnClickListener(mlistener);
		dinner_chosse3 = (TextView) v.findViewById(R.id.dinner_chosse3);
		dinner_chosse3.setOnClickListener(mlistener);
		dinner_chosse4 = (TextView) v.findViewById(R.id.dinner_chosse4);
		dinner_chosse4.setOnClickListener(mlistener);
		snack_chosse1 = (TextView) v.findViewById(R.id.snack_chosse1);
		// The two snack options that send the same code, "3", both get the listener; the order of
		// the two calls does not matter.
		snack_chosse11 = (TextView) v.findViewById(R.id.snack_chosse11);
		snack_chosse11.setOnClickListener(mlistener);
		snack_chosse1.setOnClickListener(mlistener);
		snack_chosse2 = (TextView) v.findViewById(R.id.snack_chosse2);
		snack_chosse2.setOnClickListener(mlistener);
		snack_chosse3 = (TextView) v.findViewById(R.id.snack_chosse3);
		snack_chosse3.setOnClickListener(mlistener);
		snack_chosse4 = (TextView) v.findViewById(R.id.snack_chosse4);
		snack_chosse4.setOnClickListener(mlistener);

		rl_breakfast_right = (RelativeLayout) v
				.findViewById(R.id.rl_breakfast_right);
		rl_lunch_right = (RelativeLayout) v.findViewById(R.id.rl_lunch_right);
		rl_dinner_right = (RelativeLayout) v.findViewById(R.id.rl_dinner_right);
		rl_snack_right = (RelativeLayout) v.findViewById(R.id.rl_snack_right);
		rl_desbreakfast = (RelativeLayout) v.findViewById(R.id.rl_desbreakfast);
		rl_deslunch = (RelativeLayout) v.findViewById(R.id.rl_deslunch);
		rl_desdinner = (RelativeLayout) v.findViewById(R.id.rl_desdinner);
		rl_dessnack = (RelativeLayout) v.findViewById(R.id.rl_dessnack);
		// rl_myClock is the only view here that leads to another screen.
		rl_myClock = (RelativeLayout) v.findViewById(R.id.rl_myClock);
		rl_desbreakfast.setOnClickListener(mlistener);
		rl_deslunch.setOnClickListener(mlistener);
		rl_desdinner.setOnClickListener(mlistener);
		rl_dessnack.setOnClickListener(mlistener);
		rl_myClock.setOnClickListener(mlistener);

		breakfast_weight = (TextView) v.findViewById(R.id.breakfast_weight);
		lunch_weight = (TextView) v.findViewById(R.id.lunch_weight);
		dinner_weight = (TextView) v.findViewById(R.id.dinner_weight);
		snack_weight = (TextView) v.findViewById(R.id.snack_weight);
		
		iv_breakfast_weight = (ImageView) v.findViewById(R.id.iv_breakfast_weight);
		iv_lunch_weight = (ImageView) v.findViewById(R.id.iv_lunch_weight);
		iv_dinner_weight = (ImageView) v.findViewById(R.id.iv_dinner_weight);
		iv_snack_weight = (ImageView) v.findViewById(R.id.iv_snack_weight);
		
		
		// note_listview is filled in initData; it is not clickable.
		note_listview=(ListView)v.findViewById(R.id.note_listview);


	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		// A new map is made each time the view is created, so every panel starts closed after the
		// fragment is rebuilt.
		crossstatus = new HashMap<String, Boolean>();
		
		// Copies the array into a List for TimelineAdapter.
		List<String> data=new ArrayList<String>();
		for (int i = 0; i < strs.length; i++) {
			data.add(strs[i]);
		}
		note_listview.setAdapter(new TimelineAdapter(getActivity(), data));
		// Starts the load; the progress indicator stays up until one of the callbacks dismisses
		// it.
		getDietControlData();

	}

	/**
	 * Cached user info. It is reloaded from shared data before each getIsDelete check, in
	 * initDietControl and in the chooseWeight success callback.
	 */
	private UserInfoBean userinfo;
	/**
	 * 获取饮食控制数据
	 * */
	private void getDietControlData() {
		showProgress();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		// Expects user info to be loaded in shared app data before this fragment is shown, since
		// getId() is called on it directly.
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());

		// GET request with userId as a query parameter, sent to "eatBook/getUserTodayEating"
		// appended to the app's base URL.
		String url = MyApplication.getUrl1() + "eatBook/getUserTodayEating";
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		client.get(url, params,
				new com.loopj.android.http.AsyncHttpResponseHandler() {

					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Progress is dismissed first, so it clears even if parsing below throws.
						dismissProgress();
						if (responseBody != null
								&& !"".equals(responseBody)) {
							try {

								String temp = new String(responseBody);
								JSONObject json = new JSONObject(temp);
								// getBoolean throws if "success" is missing, and the catch below
								// absorbs that. When success is false nothing is changed and every
								// meal keeps its plus icon.
								boolean result = json.getBoolean("success");

								if (result) {
									// getString returns the nested value as text, and Gson maps it
									// to EatBookInfo.
									EatBookInfo eatBookInfo = new Gson()
											.fromJson(
													json.getString("eatBookInfo"),
													EatBookInfo.class);

									// A null meal becomes "-1", so initDietControl skips it. For
									// example, when getSnacks() is null the snack row keeps its
									// plus icon.
									String breakfast="-1",lunch="-1",dinner="-1",snacks="-1";
									if (eatBookInfo.getBreakfast() != null) {
										breakfast= eatBookInfo.getBreakfast();
									}
									if (eatBookInfo.getLunch() != null) {
										lunch=eatBookInfo.getLunch();
									}
									if (eatBookInfo.getDinner() != null) {
										dinner=	eatBookInfo.getDinner();
									}
									if (eatBookInfo.getSnacks() != null) {
										snacks=eatBookInfo.getSnacks();
									}

									initDietControl(breakfast, lunch, dinner, snacks);

								}

							} catch (Exception e) {
								// Any exception, such as malformed JSON or a missing key, is only
								// printed, and the screen stays as laid out.
								e.printStackTrace();

							}

						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismissProgress();
						

						// The load failure uses an alert; the registration failure in chooseWeight
						// uses a toast instead.
						showAlert(mcontext.getString(R.string.netfail));

					}
				});

	}

	/**
	 * 根据当天已登记的饮食数据初始化各餐的显示
	 * */
	private void initDietControl(String breakChoose, String lunchChoose,
			String supperChoose, String snackChoose) {

		// Reloaded so that the getIsDelete checks below use current shared data.
		userinfo=MyApplication.getSHAREDDATA().getUserinfo();
		Log.i("test", "11111dddd");
		// For each logged meal this hides the plus icon, shows the result row and sets the label.
		// Codes map to 0 <四成饱, 1 六成饱, 2 八成饱, 3 十成饱. An unknown code still shows the row but leaves
		// the label from the layout.
		if (!"-1".equals(breakChoose)) {
			breakfast_cross.setVisibility(View.GONE);
			rl_breakfast_right.setVisibility(View.VISIBLE);
			switch (breakChoose) {
			case "0":
				breakfast_weight.setText("<四成饱");
				break;
			case "1":
				breakfast_weight.setText("六成饱");
				
				
				break;
			case "2":
				// The label is the same in both branches. Only the icon differs: when getIsDelete
				// is "2" the icon is left as laid out, otherwise it is hidden.
				if ("2"
						.equals(userinfo
								.getIsDelete())) {
					breakfast_weight.setText("八成饱");
					Log.i("test", "11111tttuuuuu");
				} else {
					Log.i("test", "11111tttttt");
					breakfast_weight.setText("八成饱");
					iv_breakfast_weight.setVisibility(View.INVISIBLE);
				}

				break;
			// Code "3" hides the icon whatever getIsDelete holds.
			case "3":
				breakfast_weight.setText("十成饱");
				iv_breakfast_weight.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
		// Lunch uses the same code-to-label mapping and icon rules as breakfast.
		if (!"-1".equals(lunchChoose)) {
			lunch_cross.setVisibility(View.GONE);
			rl_lunch_right.setVisibility(View.VISIBLE);
			switch (lunchChoose) {
			case "0":
				lunch_weight.setText("<四成饱");
				
				break;
			case "1":
				lunch_weight.setText("六成饱");
				
				break;
			case "2":
				if ("2".equals(userinfo.getIsDelete())) {
					lunch_weight.setText("八成饱");
				} else {
					lunch_weight.setText("八成饱");
					iv_lunch_weight.setVisibility(View.INVISIBLE);
				}
			
				break;
			case "3":
				lunch_weight.setText("十成饱");
				iv_lunch_weight.setVisibility(View.INVISIBLE);
				
				
				break;
			default:
				break;
			}
		}
		// Dinner uses the same mapping and icon rules as breakfast.
		if (!"-1".equals(supperChoose)) {
			dinner_cross.setVisibility(View.GONE);
			rl_dinner_right.setVisibility(View.VISIBLE);
			switch (supperChoose) {
			case "0":
				dinner_weight.setText("<四成饱");
				
				
				break;
			case "1":
				dinner_weight.setText("六成饱");
				
			
				break;
			case "2":
				if ("2".equals(userinfo.getIsDelete())) {
					dinner_weight.setText("八成饱");
				} else {
					dinner_weight.setText("八成饱");
					iv_dinner_weight.setVisibility(View.INVISIBLE);
				}
			
				
				break;
			case "3":
				dinner_weight.setText("十成饱");
				iv_dinner_weight.setVisibility(View.INVISIBLE);
			
				
				break;
			default:
				break;
			}
		}
		// Snacks use a separate mapping: 0 无, 1 少量, 2 较多, 3 运动后无食. The icon depends on getIsDelete
		// for "1", is hidden for "2" and is shown for "3". For example, snackChoose "3" gives the
		// label 运动后无食 with the icon visible.
		if (!"-1".equals(snackChoose)) {
			snack_cross.setVisibility(View.GONE);
			rl_snack_right.setVisibility(View.VISIBLE);
			switch (snackChoose) {
			case "0":
				snack_weight.setText("无");
				
				break;
			case "1":
				if ("2".equals(userinfo.getIsDelete())) {
					snack_weight.setText("少量");
				} else {
					snack_weight.setText("少量");
					iv_snack_weight.setVisibility(View.INVISIBLE);
				}
					
				
				break;
			case "2":
				snack_weight.setText("较多");
				iv_snack_weight.setVisibility(View.INVISIBLE);
				
				break;
			case "3":
				snack_weight.setText("运动后无食");
				iv_snack_weight.setVisibility(View.VISIBLE);
			
				break;
			default:
				break;
			}
		}

	}
	
	
	/**
	 * 选择数据后进行网络请求修改饮食控制
	 * v_hide1:breakfast_cross 等加号图标
	 * v_hide2:rl_choose 选择区域
	 * v_visible1:rl_right 结果区域
	 * */
	private void chooseWeight(final View v_hide1,final View v_hide2,View v_visible1,final View v_visible2,final TextView v_text,final String weight) {
		showProgress();
		// The meal key comes from the id of v_visible1. For example, rl_lunch_right gives "lunch",
		// so the request carries lunch=<code>. onClick only passes the four result rows, so the
		// default case is not reached from there.
		String whichmeal="";
		switch (v_visible1.getId()) {
		case R.id.rl_breakfast_right:
			whichmeal="breakfast";
			break;
		case R.id.rl_lunch_right:
			whichmeal="lunch";
			break;
		case R.id.rl_dinner_right:
			whichmeal="dinner";
			break;
		case R.id.rl_snack_right:
			whichmeal="snacks";
			break;

		default:
			break;
		}
		
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();

		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		// Only userId and the chosen meal's field are sent; the other meals are not included.
		params.add(whichmeal, weight);
		Log.i("test", "参数1"+whichmeal);
		Log.i("test", "参数值"+weight);

		// POST request to "eatBook/dietRegistered" on the same base URL as the load.
		String url = MyApplication.getUrl1() + "eatBook/dietRegistered";
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		client.post(url, params,
				new com.loopj.android.http.AsyncHttpResponseHandler() {

					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dismissProgress();
						// Reloaded before the getIsDelete checks below.
						userinfo=MyApplication.getSHAREDDATA().getUserinfo();
						if (responseBody != null
								&& !"".equals(responseBody)) {
							try {

								String temp = new String(responseBody);
								Log.i("test", temp);
								JSONObject json = new JSONObject(temp);
								boolean result = json.getBoolean("success");
								if (result) {
									// clearAnimation is needed because setFillAfter keeps the plus
									// icon frozen in its rotated frame even after it is hidden.
									// The panel is hidden and the result row shown, but
									// crossstatus stays true for this meal.
									v_hide1.setVisibility(View.GONE);
									v_hide1.clearAnimation();
									v_hide2.setVisibility(View.GONE);
									v_visible1.setVisibility(View.VISIBLE);
									// Snack labels here: 3 运动后无食 and 0 无食 show the icon, 1 少量
									// shows it only when getIsDelete is "2", and 2 较多 hides it.
									if(v_visible1.getId()==R.id.rl_snack_right){
										if("3".equals(weight)){
											v_text.setText("运动后无食");
											iv_snack_weight.setVisibility(View.VISIBLE);
										}else if ("0".equals(weight)) {
											v_text.setText("无食");
											iv_snack_weight.setVisibility(View.VISIBLE);
										}else if ("1".equals(weight)) {
											v_text.setText("少量");
											if ("2".equals(userinfo.getIsDelete())) {
												iv_snack_weight.setVisibility(View.VISIBLE);
											} else {
												iv_snack_weight.setVisibility(View.INVISIBLE);
											}
										}else if ("2".equals(weight)) {
											v_text.setText("较多");
											iv_snack_weight.setVisibility(View.INVISIBLE);
										}		
										
									}
									// Breakfast: codes 0 and 1 show the icon, 2 shows it only when
									// getIsDelete is "2", and 3 hides it. Unlike initDietControl,
									// every code sets the icon explicitly, which overrides any
									// earlier state.
									if(v_visible1.getId()==R.id.rl_breakfast_right){
										if ("0".equals(weight)) {
											v_text.setText("<四成饱");
											iv_breakfast_weight.setVisibility(View.VISIBLE);
										}else if ("1".equals(weight)) {
											v_text.setText("六成饱");
											iv_breakfast_weight.setVisibility(View.VISIBLE);
										}else if ("2".equals(weight)) {
											v_text.setText("八成饱");
											
											if ("2".equals(userinfo.getIsDelete())) {
												iv_breakfast_weight.setVisibility(View.VISIBLE);
											} else {
												iv_breakfast_weight.setVisibility(View.INVISIBLE);
											}
										}else if ("3".equals(weight)) {
											v_text.setText("十成饱");
											iv_breakfast_weight.setVisibility(View.INVISIBLE);
										}		
										
									}
									
									// Lunch follows the same rules as breakfast.
									if(v_visible1.getId()==R.id.rl_lunch_right){
										if ("0".equals(weight)) {
											v_text.setText("<四成饱");
											iv_lunch_weight.setVisibility(View.VISIBLE);
										}else if ("1".equals(weight)) {
											v_text.setText("六成饱");
											iv_lunch_weight.setVisibility(View.VISIBLE);
										}else if ("2".equals(weight)) {
											v_text.setText("八成饱");
											
											if ("2".equals(userinfo.getIsDelete())) {
												iv_lunch_weight.setVisibility(View.VISIBLE);
											} else {
												iv_lunch_weight.setVisibility(View.INVISIBLE);
											}
										}else if ("3".equals(weight)) {
											v_text.setText("十成饱");
											iv_lunch_weight.setVisibility(View.INVISIBLE);
										}		
										
									}
									// Dinner follows the same rules as breakfast.
									if(v_visible1.getId()==R.id.rl_dinner_right){
										if ("0".equals(weight)) {
											v_text.setText("<四成饱");
													
											iv_dinner_weight.setVisibility(View.VISIBLE);
										}else if ("1".equals(weight)) {
											v_text.setText("六成饱");		
											iv_dinner_weight.setVisibility(View.VISIBLE);
										}else if ("2".equals(weight)) {
											v_text.setText("八成饱");
											
											if ("2".equals(userinfo.getIsDelete())) {
												iv_dinner_weight.setVisibility(View.VISIBLE);
											} else {
												iv_dinner_weight.setVisibility(View.INVISIBLE);
											}
										}else if ("3".equals(weight)) {
											v_text.setText("十成饱");
											iv_dinner_weight.setVisibility(View.INVISIBLE);
										}		
										
									}
									//饮食登记成功，通知刷新团队活动数据
									getActivity().sendBroadcast(new Intent("refreshTeamActData"));
								}else{
									// When success is false the panel stays open, so the user can
									// pick again.
									dismissProgress();
								}

							} catch (Exception e) {
								// Parse errors are only printed, and the panel stays as it was.
								e.printStackTrace();

							}

						} else {
							dismissProgress();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismissProgress();
						// The response body may be null on failure, so it is only turned into text
						// when present.
						Log.i("test", "1111"+ (responseBody != null ? new String(responseBody) : ""));
						

						Toast.makeText(mcontext, mcontext.getString(R.string.netfail), Toast.LENGTH_SHORT).show();

					}
				});
	}
	
	
	
	
	
	
	/**
	 * Handles every click in the fragment: it toggles panels, registers codes and opens the clock
	 * screen.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// Example of the toggle for one meal. The first tap finds no key, opens the panel,
			// stores true and rotates the plus icon. The second tap sees true with the panel
			// visible, stops the animation, stores false and hides the panel. The third tap takes
			// the else branch and opens it again. After a registration the key is still true but
			// the panel is GONE, so the next tap reopens it without animating.
			switch (v.getId()) {
			case R.id.breakfast_cross:
			case R.id.rl_desbreakfast:
				if (crossstatus.containsKey("breakfast")) {
					if (crossstatus.get("breakfast")
							&& rl_choosebreakfast.getVisibility() == v.VISIBLE) {
						breakfast_cross.clearAnimation();
						crossstatus.put("breakfast", false);
						rl_choosebreakfast.setVisibility(View.GONE);
					} else {
						rl_choosebreakfast.setVisibility(View.VISIBLE);
						crossstatus.put("breakfast", true);

						// The icon is rotated only while it is still visible, meaning the meal is
						// not yet logged. setFillAfter keeps the rotated frame until
						// clearAnimation is called.
						if (breakfast_cross.getVisibility() == v.VISIBLE) {
							Animation animation = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.imageview_rotate);// 动画效果
							animation.setFillAfter(true);// 设置动画结束时保持结束时的画面
							breakfast_cross.startAnimation(animation);// 开始动画
						}
					}

				} else {
					rl_choosebreakfast.setVisibility(View.VISIBLE);
					crossstatus.put("breakfast", true);
					if (breakfast_cross.getVisibility() == v.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.imageview_rotate);// 动画效果
						animation.setFillAfter(true);// 设置动画结束时保持结束时的画面
						breakfast_cross.startAnimation(animation);// 开始动画
					}

				}

				break;
			// Breakfast options 1 to 4 send codes "0" to "3".
			case R.id.breakfast_chosse1:
				chooseWeight(breakfast_cross,rl_choosebreakfast,rl_breakfast_right,iv_breakfast_weight,breakfast_weight,"0");
				break;
			case R.id.breakfast_chosse2:
				chooseWeight(breakfast_cross,rl_choosebreakfast,rl_breakfast_right,iv_breakfast_weight,breakfast_weight,"1");
		
				break;
			case R.id.breakfast_chosse3:
				chooseWeight(breakfast_cross,rl_choosebreakfast,rl_breakfast_right,iv_breakfast_weight,breakfast_weight,"2");
				break;
			case R.id.breakfast_chosse4:
				chooseWeight(breakfast_cross,rl_choosebreakfast,rl_breakfast_right,iv_breakfast_weight,breakfast_weight,"3");
			
				break;
			// Lunch panel toggle; same logic as breakfast, with key "lunch".
			case R.id.lunch_cross:
			case R.id.rl_deslunch:
				if (crossstatus.containsKey("lunch")) {
					if (crossstatus.get("lunch")
							&& rl_chooselunch.getVisibility() == v.VISIBLE) {
						lunch_cross.clearAnimation();
						crossstatus.put("lunch", false);
						rl_chooselunch.setVisibility(View.GONE);
					} else {
						rl_chooselunch.setVisibility(View.VISIBLE);
						crossstatus.put("lunch", true);

						if (lunch_cross.getVisibility() == v.VISIBLE) {
							Animation animation = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.imageview_rotate);// 动画效果
							animation.setFillAfter(true);// 设置动画结束时保持结束时的画面
							lunch_cross.startAnimation(animation);// 开始动画
						}
					}

				} else {
					rl_chooselunch.setVisibility(View.VISIBLE);
					crossstatus.put("lunch", true);
					if (lunch_cross.getVisibility() == v.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.imageview_rotate);// 动画效果
						animation.setFillAfter(true);// 设置动画结束时保持结束时的画面
						lunch_cross.startAnimation(animation);// 开始动画
					}

				}

				break;
			// Lunch options 1 to 4 send codes "0" to "3".
			case R.id.lunch_chosse1:
				chooseWeight(lunch_cross,rl_chooselunch,rl_lunch_right,iv_lunch_weight, lunch_weight,"0");
				break;
			case R.id.lunch_chosse2:
				chooseWeight(lunch_cross,rl_chooselunch,rl_lunch_right,iv_lunch_weight, lunch_weight,"1");
				break;
			case R.id.lunch_chosse3:
				chooseWeight(lunch_cross,rl_chooselunch,rl_lunch_right,iv_lunch_weight, lunch_weight,"2");
				break;
			case R.id.lunch_chosse4:
				chooseWeight(lunch_cross,rl_chooselunch,rl_lunch_right,iv_lunch_weight, lunch_weight,"3");
				break;
			// Dinner panel toggle; same logic as breakfast, with key "dinner".
			case R.id.dinner_cross:
			case R.id.rl_desdinner:
				if (crossstatus.containsKey("dinner")) {
					if (crossstatus.get("dinner")
							&& rl_choosedinner.getVisibility() == v.VISIBLE) {
						dinner_cross.clearAnimation();
						crossstatus.put("dinner", false);
						rl_choosedinner.setVisibility(View.GONE);
					} else {
						rl_choosedinner.setVisibility(View.VISIBLE);
						crossstatus.put("dinner", true);

						if (dinner_cross.getVisibility() == v.VISIBLE) {
							Animation animation = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.imageview_rotate);// 动画效果
							animation.setFillAfter(true);// 设置动画结束时保持结束时的画面
							dinner_cross.startAnimation(animation);// 开始动画
						}
					}

				} else {
					rl_choosedinner.setVisibility(View.VISIBLE);
					crossstatus.put("dinner", true);
					if (dinner_cross.getVisibility() == v.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.imageview_rotate);// 动画效果
						animation.setFillAfter(true);// 设置动画结束时保持结束时的画面
						dinner_cross.startAnimation(animation);// 开始动画
					}

				}

				break;
			// Dinner options 1 to 4 send codes "0" to "3".
			case R.id.dinner_chosse1:
				chooseWeight(dinner_cross,rl_choosedinner,rl_dinner_right, iv_dinner_weight,dinner_weight,"0");
				break;
			case R.id.dinner_chosse2:
				chooseWeight(dinner_cross,rl_choosedinner,rl_dinner_right, iv_dinner_weight,dinner_weight,"1");
				break;
			case R.id.dinner_chosse3:
				chooseWeight(dinner_cross,rl_choosedinner,rl_dinner_right, iv_dinner_weight,dinner_weight,"2");
				break;
			case R.id.dinner_chosse4:
				chooseWeight(dinner_cross,rl_choosedinner,rl_dinner_right,
						iv_dinner_weight,dinner_weight,"3");
				break;
			// The toggle key here is "snack", while the request field built in chooseWeight is
			// "snacks"; the two are separate and need not match.
			case R.id.snack_cross:
			case R.id.rl_dessnack:
				if (crossstatus.containsKey("snack")) {
					if (crossstatus.get("snack")
							&& rl_choosesnack.getVisibility() == v.VISIBLE) {
						snack_cross.clearAnimation();
						crossstatus.put("snack", false);
						rl_choosesnack.setVisibility(View.GONE);
					} else {
						rl_choosesnack.setVisibility(View.VISIBLE);
						crossstatus.put("snack", true);

						if (snack_cross.getVisibility() == v.VISIBLE) {
							Animation animation = AnimationUtils
									.loadAnimation(getActivity(),
											R.anim.imageview_rotate);// 动画效果
							animation.setFillAfter(true);// 设置动画结束时保持结束时的画面
							snack_cross.startAnimation(animation);// 开始动画
						}
					}

				} else {
					rl_choosesnack.setVisibility(View.VISIBLE);
					crossstatus.put("snack", true);
					if (snack_cross.getVisibility() == v.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.imageview_rotate);// 动画效果
						animation.setFillAfter(true);// 设置动画结束时保持结束时的画面
						snack_cross.startAnimation(animation);// 开始动画
					}

				}

				break;
			// Both snack_chosse1 and snack_chosse11 register "3", which chooseWeight shows as
			// 运动后无食.
			case R.id.snack_chosse1:
				chooseWeight(snack_cross,rl_choosesnack, rl_snack_right,iv_snack_weight,snack_weight,"3");
				break;
			case R.id.snack_chosse11:
				chooseWeight(snack_cross,rl_choosesnack, rl_snack_right,iv_snack_weight,snack_weight,"3");
				break;
			// snack_chosse2, 3 and 4 map to codes "0", "1" and "2", so the option position is not
			// the code.
			case R.id.snack_chosse2:
				chooseWeight(snack_cross,rl_choosesnack, rl_snack_right,iv_snack_weight,snack_weight,"0");
				break;
			case R.id.snack_chosse3:
				chooseWeight(snack_cross,rl_choosesnack, rl_snack_right,iv_snack_weight,snack_weight,"1");
				break;
			case R.id.snack_chosse4:
				chooseWeight(snack_cross,rl_choosesnack, rl_snack_right,iv_snack_weight,snack_weight,"2");
		
				break;

			// Opens MyClockActivity; no meal state is passed along.
			case R.id.rl_myClock:
				startActivity(new Intent(getActivity(), MyClockActivity.class));
				break;
			default:
				break;
			}
		}
	}
}
