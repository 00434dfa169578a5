/*
 * Second step of profile completion: the user picks a birth year on a ruler and a province and
 * city on two linked wheels, then sends them to the server. initData turns MyApplication's
 * district list into parallel arrays that feed the wheels. The wheel listeners keep sheng, shi and
 * the district label in step with the selection. submitInfo maps sheng and shi to codes, sends
 * them with the year, and on success saves age and label text to the cached user and opens step 3.
 * initUI must run before initData, because initData sets adapters on the wheels that initUI finds.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.CityBean;
import com.cyterio.app.reduceweight.bean.ProvinceBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.cyterio.app.reduceweight.selfdefineui.rule.ScaleView;
import com.cyterio.app.reduceweight.selfdefineui.wheel.ArrayWheelAdapter;
import com.cyterio.app.reduceweight.selfdefineui.wheel.OnWheelChangedListener;
import com.cyterio.app.reduceweight.selfdefineui.wheel.OnWheelScrollListener;
import com.cyterio.app.reduceweight.selfdefineui.wheel.WheelView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 完善信息第二步
 */
public class CompleteInfoStep2Activity extends BaseActivity {
	private ScaleView rule_bornyear;
	private TextView person_bornyear;
	private TextView tv_district;
	private Button next_step;
	private MyOnClickListener mlistener;
	/**
	 * Last year chosen on the ruler; it is sent as the "age" parameter and saved through setAge.
	 */
	private int storeage;
	private ImageView iv_back;

	private WheelView wheel_left;
	private WheelView wheel_right;
	/**
	 * Parallel to city: city[i] holds the city names of province[i], so one left-wheel index
	 * selects a row in both.
	 */
	public String[] province;
	public String[][] city;
	/**
	 * Names of the selected province and city, later turned into codes by MyApplication.getCode;
	 * the wheel listeners and initData keep them current.
	 */
	private String sheng;
	private String shi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completeinfostep2);

		initUI();

		initData();
	}

	private void initUI() {
		mlistener = new MyOnClickListener();

		tv_district = (TextView) findViewById(R.id.district);

		person_bornyear = (TextView) findViewById(R.id.person_bornyear);
		rule_bornyear = (ScaleView) findViewById(R.id.rule_bornyear);
		// The ruler runs from 1900 to 2100 in steps of 1 and opens on 1990.
		rule_bornyear.setMaxNumber(2100);
		rule_bornyear.setMinNumber(1900);
		rule_bornyear.setScaleNumber(1);
		rule_bornyear.setAllBlockNum(30);
		rule_bornyear.setTextSize(30);
		rule_bornyear.setCenterNum(1990);
		// Matches the ruler's opening value, because onChanged fires only once the user moves it;
		// without this, a submit with no scroll would send 0.
		storeage = 1990;
		rule_bornyear.setNumberListener(new ScaleView.NumberListener() {

			@Override
			public void onChanged(int mCurrentNum) {
				storeage = mCurrentNum;
				person_bornyear.setText("" + mCurrentNum);

			}
		});

		wheel_left = (WheelView) findViewById(R.id.wheel_left);
		wheel_left.setVisibleItems(5);
		wheel_left.setCyclic(false);
		wheel_right = (WheelView) findViewById(R.id.wheel_right);
		wheel_right.setVisibleItems(5);
		wheel_right.setCyclic(false);

		wheel_left.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Changing province swaps in that province's city list and centres it: a province
				// with 5 cities opens at index 5 / 2 = 2.
				wheel_right
						.setAdapter(new ArrayWheelAdapter<String>(city[newValue]));
				wheel_right
						.setCurrentItem(city[newValue].length / 2);
				// The label joins province and city names with no separator.
				String district = province[newValue]
						+ city[newValue][wheel_right.getCurrentItem()];
				sheng = province[newValue];
				shi = city[newValue][wheel_right.getCurrentItem()];
				tv_district.setText(district);
			}
		});
		wheel_right.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Only shi changes here; sheng stays as the left wheel or initData last set it.
				String district = province[wheel_left.getCurrentItem()]
						+ city[wheel_left.getCurrentItem()][wheel_right
								.getCurrentItem()];
				shi = city[wheel_left.getCurrentItem()][wheel_right
						.getCurrentItem()];
				tv_district.setText(district);
			}
		});

		wheel_left.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

			}
		});

		next_step = (Button) findViewById(R.id.next_step);
		next_step.setOnClickListener(mlistener);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mlistener);

	}

	private void initData() {
		List<ProvinceBean> provincelist = MyApplication.getDistrictchoicelist();
		// Both arrays are sized from the province count, and each row of city is sized from that
		// province's own city list.
		province = new String[provincelist.size()];
		city = new String[provincelist.size()][];
		int count = provincelist.size();
		for (int i = 0; i < count; i++) {

			province[i] = provincelist.get(i).getName();
			List<CityBean> citylist = provincelist.get(i).getCitylist();

			String[] tempcity = new String[citylist.size()];
			int count1 = citylist.size();
			for (int j = 0; j < count1; j++) {
				tempcity[j] = citylist.get(j).getName();
			}
			city[i] = tempcity;
		}

		wheel_left.setAdapter(new ArrayWheelAdapter<String>(province));
		// Both wheels start at index 0, so the label, sheng and shi are seeded from the first
		// province and its first city. This needs at least one province with one city, or the
		// indexing throws.
		wheel_right.setAdapter(new ArrayWheelAdapter<String>(city[0]));
		tv_district.setText(province[0] + city[0][0]);
		sheng = province[0];
		shi = city[0][0];

	}

	@SuppressWarnings("deprecation")
	private void submitInfo() {
		showProgress();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Takes the label text before the request; it is final so the callback can save it as the
		// user's local value.
		final String local = tv_district.getText().toString().trim();
		List<String> codeList=MyApplication.getCode(sheng,shi);
		// 设置请求参数
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo()
				.getId());
		params.add("age", "" + storeage);
		// The first two codes are joined as strings: codes "11" and "01" give "1101".
		params.add("local", codeList.get(0)+codeList.get(1));

		String url = MyApplication.getUrl1() + "saveuserinformation";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissProgress();
				showAlert(getResources().getString(R.string.netfail));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {
					try {
						String temp = new String(arg2);
						JSONObject jobj = new JSONObject(temp);
						// The reply must carry a boolean "success". On true, age and label are
						// written to the cached user and committed, then step 3 replaces this
						// screen. On false, its "msg" is shown. Parse errors are only printed.
						boolean result = jobj.getBoolean("success");
						if (result) {
							SharedPreference share = MyApplication
									.getSHAREDDATA();
							UserInfoBean user = share.getUserinfo();
							user.setAge("" + storeage);
							user.setLocal(local);
							share.commit();

							Intent intent = new Intent(
									CompleteInfoStep2Activity.this,
									CompleteInfoStep3Activity.class);
							startActivity(intent);
							finish();
						} else {
							String msg = jobj.getString("msg");
							showAlert(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {

			case R.id.next_step:
				submitInfo();
				break;
			case R.id.iv_back:
				// Back opens step 1 as a new activity and closes this one.
				startActivity(new Intent(CompleteInfoStep2Activity.this,
						CompleteInfoStep1Activity.class));
				finish();
				break;

			default:
				break;
			}
		}

	}

}
