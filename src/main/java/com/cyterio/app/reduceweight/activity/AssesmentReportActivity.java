/*
 * Builds an assessment screen from the stored user profile. initData derives a goal day count from
 * the start weight in getWeight and the target in getRemark2, at 0.24 per day plus 10 days, shows
 * the days left, and picks a text by getIsDelete. For "2" and the default branch it calls
 * getReduceWeightList, which walks back from today until the server returns theoretical-weight
 * entries. Maintenance mode ("2") then writes its verdict at once, while the default branch chains
 * into getChatData for the actual weight and a difficulty verdict. The fields dayGoal, keepDay,
 * lossWeightPerDay, weightIntheory and formatter carry values between these asynchronous steps.
 */
package com.cyterio.app.reduceweight.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.LineChatBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.utils.TimeUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 评估报告
 */

public class AssesmentReportActivity extends BaseActivity{
	
	private TextView tv_weightGoal;
	private TextView tv_GoalTime;
	private UserInfoBean userInfoBean;
	private double dayGoal;
	private int keepDay;
	private float todayLossInTheory;
	private float lossWeightPerDay;
	private String weightIntheory;
	private float lossWeight;
	private TextView time_left;
	private int todayWeight;	
    /**
     * Assigned only in the "2" and default branches of initData, right before the first
     * getReduceWeightList call; that method's retry path reads this field, so it must be set
     * before any request is made.
     */
    private SimpleDateFormat formatter ;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assesmentreport);
		// initUI must come first because initData writes straight into the TextViews it looks up.
		initUI();
		initData();
	}

	private void initData() {
		userInfoBean = MyApplication.getSHAREDDATA().getUserinfo();
		Float weight = Float.parseFloat(userInfoBean.getWeight());
		Float weightGoal = Float.parseFloat(userInfoBean.getRemark2());
		// Example: start 70 and target 65 give 5 / 0.24 ≈ 20.83, plus 10 is 30.83, rounded up to
		// 31 days.
		dayGoal = Math.ceil((weight - weightGoal) / 0.24 + 10);
		// The +1 counts the creation day as day one; keepDay later divides the weight loss, so
		// this keeps the divisor at least 1 whenever getKeepDays returns zero or more.
		keepDay = TimeUtils.getKeepDays(new Date(System.currentTimeMillis()), new Date(Long.parseLong(MyApplication.getSHAREDDATA().getUserinfo().getCreateTime()))) + 1;
	
		// getIsDelete selects the mode: "2" is weight maintenance, "3" shows fixed text and sends
		// no request, and anything else is the weight-loss plan.
		if ("2".equals(userInfoBean.getIsDelete())) {
			tv_GoalTime.setText("维持体重" + userInfoBean.getWeight() + "公斤，维持体重" + userInfoBean.getDays() + "天，每天努力得到表扬可实现目标");
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			String time = formatter.format(curDate);
			getReduceWeightList(time, 1);
		}else if("3".equals(userInfoBean.getIsDelete())){
			tv_GoalTime.setText("每天可以减0.24斤");
			tv_weightGoal.setText("继续减肥中");
		}else {
			float todayWeight = getIntent().getFloatExtra("todayWeight", 0);
			float lossToGoal = (int)(todayWeight - weightGoal < 0 ? 0 : todayWeight - weightGoal);
			tv_GoalTime.setText("初始体重" + userInfoBean.getWeight() + "公斤,目标体重" + userInfoBean.getRemark2()  + "公斤,每天努力得到表扬可以减0.24公斤，争取" + (int)Math.ceil(dayGoal) + "天达到目标体重");
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = new Date(System.currentTimeMillis());
			String time = formatter.format(curDate);
			getReduceWeightList(time, 1);
		}
		// Repeats the goal computation of dayGoal; the days left are totalday - time - 1, floored
		// at 0.
		int time = TimeUtils.getKeepDays(new Date(System.currentTimeMillis()), new Date(Long.parseLong(MyApplication.getSHAREDDATA().getUserinfo().getCreateTime())));
		double totalDay = (double)( Float.parseFloat(userInfoBean.getWeight()) - Float.parseFloat(userInfoBean.getRemark2()))/0.24 + 10;
		int totalday = (int)Math.ceil(totalDay);
		// Example: 31 goal days with time 10 shows 20; with time 30 the test 31 <= 31 holds and it
		// shows 0.
		if(totalday <= time+1){
			time_left.setText("0");
		}else{			
			time_left.setText((totalday - time - 1) + "");
		}
	}

	private void initUI() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_GoalTime = (TextView) findViewById(R.id.tv_GoalTime);
		tv_weightGoal = (TextView) findViewById(R.id.tv_weightGoal);
		tv_title.setText("评估报告");
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		time_left = (TextView) findViewById(R.id.time_left);
	}
	

	
	
/**
 * 拉取理论体重数据，当天没有数据时依次往前一天查询，最多查询30天
 */
@SuppressLint("SimpleDateFormat")
private void getReduceWeightList(String time ,final int days) {

	// days counts the dates already tried, and each empty response retries with today minus days.
	// The dates asked are therefore today, today-1 … today-30, and once days exceeds 30 the search
	// stops with a message.
	RequestParams params = new RequestParams();
	params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
	params.add("time", time);
	Log.i("test", "今天 ："+time);
	String url = MyApplication.getUrl1()+ "reduceweightlist";
	AsyncHttpClient client = new AsyncHttpClient();
	client.get(url, params, new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			dismissProgress();
			if (responseBody != null && !"".equals(responseBody)) {
				try {
					Log.i("test", "getReduceWeightList :"+new String(responseBody));
					JSONObject json = new JSONObject(new String(responseBody));

					Type listType = new TypeToken<List<LineChatBean>>(){}.getType();
		
					// A missing "data" key or malformed JSON ends in the catch below, which only
					// logs.
					List<LineChatBean> tempList = new Gson().fromJson(json.getString("data"), listType);	
					if(tempList.size() == 0){
						 Calendar calendar = Calendar.getInstance();
						 calendar.setTime(new Date());
					        //把日期往前推days天
						 calendar.add(Calendar.DATE, -days);
						 Date lastMonth = calendar.getTime();
						 // Uses the formatter field, so this path relies on initData having
						 // assigned it.
						 String time = formatter.format(lastMonth);
						 Log.i("test", "前一天:"+lastMonth);
						 if(days > 30){
							 tv_weightGoal.setText("由于您最近30天未进行饮食登记，暂时无法显示您的当前状态");
						 }else{							 
							 
							 getReduceWeightList(time, days + 1);
						 }
					}else{
						// When several entries come back, the last one in the list is used.
						weightIntheory = tempList.get(tempList.size() - 1).getRemark1();//理论体重
						String weight = userInfoBean.getWeight();
						// Stores twice the average daily drop from the start weight to the
						// theoretical one, and readers divide by 2 again. Example: start 70,
						// theoretical 68 and keepDay 5 give 2*2/5 = 0.8, shown as 0.4 per day.
						lossWeightPerDay = 2* (Float.parseFloat(weight) - Float.parseFloat(weightIntheory)) / keepDay;
						if("2".equals(userInfoBean.getIsDelete())){
							float todayWeight = Float.parseFloat(weightIntheory);
							float weight2 = Float.parseFloat(userInfoBean.getWeight());
							// A start weight at or above the theoretical weight reports a
							// decrease; otherwise it reports an increase, both as positive
							// differences.
							if(weight2 >= todayWeight){
								tv_weightGoal.setText("今天理论体重"+todayWeight+"公斤，理论减少"+round(weight2 - todayWeight, 2, BigDecimal.ROUND_HALF_UP)+"公斤，不困难，可实现维持体重目标！");
								Log.i("test", "todayWeight："+todayWeight);
								Log.i("test", "weight2："+weight2);
							}else{
								Log.i("test", "ss"+todayWeight);
								Log.i("test", "ss"+weight2);
								tv_weightGoal.setText("今天理论体重"+todayWeight+"公斤，理论增加"+round(todayWeight - weight2, 2, BigDecimal.ROUND_HALF_UP)+"公斤，需加把力了！");
							}
						}else{
							// The weight-loss verdict also needs the actual weight, so a second
							// request follows; weightIntheory and lossWeightPerDay are already set
							// at this point.
							getChatData();
						}		
					}
				}catch (Exception e) {
					e.printStackTrace();
					Log.i("test", e.toString());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			dismissProgress();
			Toast.makeText(AssesmentReportActivity.this,
					getResources().getString(R.string.netfail),
					Toast.LENGTH_SHORT).show();
		}
	});
}

/**
 * 拉取数据
 */
private void getChatData() {
	
	// This local formatter shadows the field; the request always asks for today's entries.
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	Date curDate = new Date(System.currentTimeMillis());
	String time = formatter.format(curDate);
    RequestParams params = new RequestParams();
    params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
    params.add("createTime",time);
	
	String url= MyApplication.getUrl1()+ "userweightlist";
	AsyncHttpClient client = new AsyncHttpClient();
	client.get(url, params, new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			dismissProgress();
			if (responseBody != null && !"".equals(responseBody)) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					boolean flag = json.getBoolean("success");
					if (flag) {
						Log.i("test", new String(responseBody));
						Type listType = new TypeToken<List<LineChatBean>>(){}.getType();

						List<LineChatBean> list = new Gson().fromJson(json.getString("dataInfo"), listType);	
						// Only the first entry is read; an empty list throws and the catch
						// swallows it, leaving the text unchanged.
						todayWeight = list.get(0).getWeight();
						// Compares the projected loss over the remaining goal days with what is
						// still left to lose. Example: 0.4 per day × ceil(35 - 5) = 12 against
						// theoretical 68 minus target 64 = 4, so 12 > 4 picks the "not difficult"
						// text.
						if(lossWeightPerDay/2 * (int)Math.ceil(dayGoal - keepDay) > Float.parseFloat(weightIntheory) - Float.parseFloat(userInfoBean.getRemark2())){
							// Math.round(x * 100) / 100.0f keeps two decimals; for example, 68.456
							// becomes 6846 / 100 = 68.46.
							tv_weightGoal.setText("今天理论体重"+(Math.round(Float.parseFloat(weightIntheory) * 100)/100.0f)+"公斤，"+"实际体重"+(Math.round(todayWeight * 100)/100.0f)+"公斤。"+"理论平均每天减了"+(Math.round(lossWeightPerDay/2 * 100)/100.0f)+"公斤，不困难 -- 坚持能完成目标");
						}else{
							tv_weightGoal.setText("今天理论体重"+(Math.round(Float.parseFloat(weightIntheory) * 100)/100.0f)+"公斤，"+"实际体重"+(Math.round(todayWeight * 100)/100.0f)+"公斤。"+"理论平均每天减了"+(Math.round(lossWeightPerDay/2 * 100)/100.0f)+"公斤，困难 -- 需加把劲才能完成目标");
						}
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
			Toast.makeText(AssesmentReportActivity.this,
					getResources().getString(R.string.netfail),
					Toast.LENGTH_SHORT).show();
		}
	});
}

/**
*进行四舍五入操作
*/
private double round(double v,int scale,int roundingMode){
 // Going through Double.toString keeps the short decimal form, so 1.005 at scale 2 HALF_UP gives
 // 1.01 instead of rounding the binary value just below 1.005.
 BigDecimal b = new BigDecimal(Double.toString(v));
 double d = b.setScale(scale, roundingMode).doubleValue();
 return d;
}
}
