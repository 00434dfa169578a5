/*
 * Shows a month of weight history as two lines on a chart: recorded weights and theoretical target
 * weights, with a picker for choosing the month. The flow is initUI, then initData, then
 * getChatData, which fetches recorded weights and passes them to getScientificData; that fetches
 * target weights and hands both lists to initChartView, which builds the points and calls
 * initLineChart. The min/max day fields are shared across these asynchronous callbacks and are
 * reset at the start of each getChatData. Separately, initUI starts a chain of getReduceWeightList
 * calls that fills the current-month loss label.
 */
package com.cyterio.app.reduceweight.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.LineChatBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.wheel.ArrayWheelAdapter;
import com.cyterio.app.reduceweight.selfdefineui.wheel.OnWheelChangedListener;
import com.cyterio.app.reduceweight.selfdefineui.wheel.WheelView;
import com.cyterio.app.reduceweight.utils.TimeUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleAxisValueFormatter;
import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 体重曲线图
 */
public class LineChartViewActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private LineChartView lineChart;
	private List<PointValue> mPointValues = new ArrayList<PointValue>();
	private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();//用于显示X轴上的值
	private RadioGroup radioGroup;
	/**
	 * Recorded weights; rebuilt on every initChartView call, with one entry per gap-filled record.
	 */
	private float[] score;
	/**
	 * Target weights parsed from remark1; rebuilt on every initChartView call.
	 */
	private float[] score1;
	/**
	 * X-axis day labels, one for each day from the combined minimum day to the combined maximum
	 * day.
	 */
	private String[] date;
	private String currentDate;//当前时间
	private String chooseYear;//选择年
	private String chooseMonth;//选择月
	/**
	 * Placeholder values; initData overwrites all four entries with the current year and the three
	 * years before it, before the picker can be opened.
	 */
	private String[] year={"2013年","2014年","2015年","2016年"};//年
	private String[] month={"01月","02月","03月","04月","05月","06月","07月","08月",
			"09月","10月","11月","12月"};//月
	private PopupWindow datePop;
	private View dateView;
	private WheelView wheel_left,wheel_right;
	private RelativeLayout rl_chooseTime;//时间选择框
	private TextView tv_chooseTime;//时间选择 文本
	private MyOnclickListener mOnclickListener;
	private int maxDate;//实际体重记录的最大日期
	private int minDate;//实际体重记录的最小日期
	private int maxDate1;//理论体重记录的最大日期
	private int minDate1;//理论体重记录的最小日期
	private TextView tv_currentMonthLoss;//当月减重
	private RelativeLayout rl_right;
	private View view;
	private TextView tv_shouldLossWeight;//应有重量
	private TextView tv_keepWight;
	private int keepDay;
	private float weight;
	private int currentMonthLoss;
	/**
	 * Assigned only in the non-maintenance branch of initUI. The retry path of getReduceWeightList
	 * uses it to format earlier dates as yyyy-MM-dd.
	 */
	private SimpleDateFormat formatter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linechartview);
		// initUI must run first, because initData writes to tv_chooseTime and draws on lineChart,
		// and both are looked up in initUI.
		initUI();
		initData();
	}
	
	@SuppressLint("SimpleDateFormat") 
	private void initData(){
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy年MM月");       
		Date   curDate   =   new   Date(System.currentTimeMillis());//获取当前时间       
		// Produces text like "yyyy年MM月". The substring calls below split it at 年, so chooseYear
		// keeps the 年 suffix and chooseMonth is the two-digit month plus 月, e.g. "03月".
		currentDate   =   formatter.format(curDate); 
		
		tv_chooseTime.setText(currentDate);
		chooseYear=currentDate.substring(0,currentDate.indexOf("年")+1);
		chooseMonth=currentDate.substring(currentDate.indexOf("年")+1,currentDate.length());	
		
		// If the year parses as N, the picker years become N-3, N-2, N-1 and N, with the current
		// year last. showDate relies on that order when it selects the last wheel item.
		int year1=Integer.parseInt(currentDate.substring(0,currentDate.indexOf("年")));
		year[0]=year1-3+"年";
		year[1]=year1-2+"年";
		year[2]=year1-1+"年";
		year[3]=year1+"年";
		
		// Draws an empty chart with the fixed viewport before any data arrives. The same empty
		// list is passed for both lines here.
		initLineChart(mPointValues, mAxisXValues, mPointValues);
		
		// Loads the month in chooseYear/chooseMonth, which at this point is the current month.
		getChatData();
	}

	@SuppressLint("SimpleDateFormat") 
	private void initUI(){
		mOnclickListener = new MyOnclickListener();
		
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("曲线图分析");
		
		ImageView iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mOnclickListener);
		
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		
		lineChart = (LineChartView)findViewById(R.id.line_chart);
		
		rl_chooseTime=(RelativeLayout) findViewById(R.id.rl_chooseTime);
		rl_chooseTime.setOnClickListener(mOnclickListener);
		
		tv_chooseTime=(TextView) findViewById(R.id.tv_chooseTime);
		tv_currentMonthLoss=(TextView) findViewById(R.id.tv_currentMonthLoss);
		rl_right=(RelativeLayout) findViewById(R.id.rl_right);
		view=findViewById(R.id.view);
		tv_shouldLossWeight=(TextView) findViewById(R.id.tv_shouldLossWeight);
		
		tv_keepWight=(TextView) findViewById(R.id.tv_keepWight);
		// An isDelete value of "2" selects maintain-weight mode. That mode hides the right panel
		// and its divider, shows the stored weight as the value to keep, and skips the loss
		// lookup.
		if("2".equals(MyApplication.getSHAREDDATA().getUserinfo().getIsDelete())){//维持体重
			rl_right.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
			tv_shouldLossWeight.setText("维持体重(KG)");
			tv_keepWight.setText(MyApplication.getSHAREDDATA().getUserinfo().getWeight());
		}else{
			//获取当前体重
			weight=Float.parseFloat(MyApplication.getSHAREDDATA().getUserinfo().getWeight());
			//获取应减体重
			float remark2=Float.parseFloat(MyApplication.getSHAREDDATA().getUserinfo().getRemark2());
			//想减体重
			float weightLoss = Math.round((weight-remark2)*100)/100f;
			tv_keepWight.setText(""+weightLoss);
			
			//获取开始减重以来的天数
			keepDay = TimeUtils.getKeepDays(new Date(System.currentTimeMillis()),
					new Date(Long.parseLong(MyApplication.getSHAREDDATA().getUserinfo().getCreateTime())))+1;
			
			//获取理论体重
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date   curDate   =   new   Date(System.currentTimeMillis());
			String time=formatter.format(curDate);
			// i=1 marks the first attempt, made with today's date. Each retry moves one more day
			// back.
			getReduceWeightList(time,1);
		}

	}
	
	/**
	 * Finds the most recent target weight and shows weight minus that target in
	 * tv_currentMonthLoss. Call k queries the date k-1 days before today. After an empty reply it
	 * either recurses with k+1 or, once k exceeds 30, shows "0". That covers today back to 30 days
	 * earlier, 31 requests at most.
	 */
	@SuppressLint("SimpleDateFormat") private void getReduceWeightList(final String time,final int i){
    	RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("time", time);
		
		String url=MyApplication.getUrl1()+"reduceweightlist";
    	AsyncHttpClient client=new AsyncHttpClient();
    	client.get(url, params, new AsyncHttpResponseHandler() {
    		@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
    			dismissProgress();
		    	if(responseBody!=null && !"".equals(responseBody)){
		    		try {
		    			JSONObject json=new JSONObject(new String(responseBody));
		    				Type listType = new TypeToken<List<LineChatBean>>() {}.getType();  
		    				Gson gson = new Gson();  
		    				// Reads the "data" key. A missing key or bad number throws, and the
		    				// catch only prints the trace, so the label stays unchanged.
		    				List<LineChatBean> tempList= gson.fromJson(json.getString("data"),listType);  
		    				if(tempList.size()==0){
		    					// 没有数据时往前推一天再查，最多查30天
		    					Calendar    ca    =    Calendar.getInstance();    
		    					ca.setTime(new    Date());//得到当前日期
		    					// Going back i days yields the date for the next call. The call
		    					// with i=1 searched today, so the next call with i=2 searches
		    					// yesterday.
		    					ca.add(Calendar.DATE,-i);//往前推i天
		    					Date    lastMonth=ca.getTime(); //结果    
		    					String time=formatter.format(lastMonth);
		    					Log.i("test","前一天:"+lastMonth);
		    					if(i>30){
		    						tv_currentMonthLoss.setText("0");
		    					}else{
		    						getReduceWeightList(time,i+1);
		    					}
		    				}else{
		    					// Uses the first returned record's remark1 as the target weight.
		    					// The shown value is rounded to two decimals the same way as
		    					// weightLoss.
		    					float weightIntheory=Float.parseFloat(tempList.get(0).getRemark1());
		    					tv_currentMonthLoss.setText(
		    							""+Math.round((weight-weightIntheory)*100)/100f);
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
				// Unlike the chart requests, this failure shows a toast instead of an alert. No
				// retry is made.
				Toast.makeText(LineChartViewActivity.this, 
						getResources().getString(R.string.netfail), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 弹出选择月
	 * @param v
	 */
	private void showDate(View v){
		// The popup and its wheels are built only once and then reused. Later openings keep the
		// wheel positions and chooseYear/chooseMonth from the previous use.
		if(dateView==null){
			dateView=LayoutInflater.from(this).inflate(R.layout.pop_monthchoose, null);
			wheel_left = (WheelView) dateView.findViewById(R.id.wheel_left);
	        wheel_right = (WheelView) dateView.findViewById(R.id.wheel_right);
	        
	        wheel_left.setVisibleItems(5);
	        wheel_left.setCyclic(true);
	        wheel_left.setCurrentItemColor(0xf03f51b5);
	        wheel_left.setItemColor(0xff999999);
	        wheel_left.setAdapter(new ArrayWheelAdapter<String>(year));
	        
	        wheel_right.setVisibleItems(5);
	        wheel_right.setCyclic(true);
	        wheel_right.setCurrentItemColor(0xf03f51b5);
	        wheel_right.setItemColor(0xff999999);
	        wheel_right.setAdapter(new ArrayWheelAdapter<String>(month));
	        // Turns the chosen month text into a wheel index, e.g. "03月" gives parseInt("03") - 1
	        // = 2.
	        wheel_right.setCurrentItem(Integer.parseInt(chooseMonth.substring(0,2))-1);
	        wheel_left.setCurrentItem(year.length-1);
	        
	        wheel_left.addChangingListener(new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel listeners write the choice straight into chooseYear/chooseMonth while
				// scrolling. Cancel only dismisses the popup, so a scrolled value stays in those
				// fields and is used by the next OK.
				chooseYear=year[newValue];
				}
			});
	        
	        wheel_right.addChangingListener(new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					chooseMonth=month[newValue];
				}
			});
	     	        
	        TextView  pop_cancel=(TextView) dateView.findViewById(R.id.pop_cancel);
	        TextView  pop_OK=(TextView) dateView.findViewById(R.id.pop_OK);
	        pop_cancel.setOnClickListener(mOnclickListener);
	        pop_OK.setOnClickListener(mOnclickListener);			
	        
			// The popup uses full width and wrap-content height, and it is focusable.
			datePop = new PopupWindow(dateView,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT, true);
			datePop.setAnimationStyle(R.style.popwin_anim_style);
			// Giving the popup a background drawable lets an outside tap or the back key dismiss
			// it.
			datePop.setBackgroundDrawable(new ColorDrawable());
			
			datePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// Undoes the 0.5 dimming applied each time the popup is shown, however it gets
					// dismissed.
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
		}
		
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		// Shown at the bottom of the activity's window. The anchor view only supplies the window
		// token.
		datePop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 显示曲线图
	 */
	private void initLineChart(List<PointValue> mPointValues,List<AxisValue> mAxisXValues,List<PointValue> mPointValues1) {
		if(mPointValues1.size()>2){
			Log.i("test","Y= "	+mPointValues1.get(mPointValues1.size()-1).getY());
			Log.i("test","X= " +mPointValues1.get(mPointValues1.size()-1).getX());
		}

		// A range of a single label happens when initChartView finds no days at all (min = max =
		// 0, one label "0"). In that case all three lists are emptied, so an empty chart is drawn
		// instead of one stray slot.
		if(mAxisXValues.size()==1){
			mPointValues.clear();
			mAxisXValues.clear();
			mPointValues1.clear();
		}
		
		Line line = new Line().setColor(Color.parseColor("#59c2e6"));//真实体重线
		Line line1 = new Line().setColor(Color.parseColor("#fc4d7b"));//理论体重线
		List<Line> lines = new ArrayList<Line>();
		line.setShape(ValueShape.CIRCLE);// 折线图上每个数据点的形状，这里是圆形
		line.setCubic(true);
		line.setStrokeWidth(2);// 线条的粗细
		line.setFilled(false);// 是否填充曲线的面积
		line.setHasLabels(false);// 曲线的数据坐标是否加上备注
		line.setHasLabelsOnlyForSelected(true);// 点击数据坐标提示数据（设置了这个line.setHasLabels(true);就无效）
		line.setHasLines(true);// 是否用直线显示。如果为false 则没有曲线只有点显示
		line.setHasPoints(true);// 是否显示圆点
		line.setPointRadius(3);//点半径
		line.setValues(mPointValues);
		
		
		line1.setShape(ValueShape.CIRCLE);// 折线图上每个数据点的形状，这里是圆形
		line1.setCubic(true);
		line1.setPointRadius(3);//点半径
		line1.setStrokeWidth(2);// 线条的粗细
		line1.setFilled(false);// 是否填充曲线的面积
		line1.setHasLabels(false);// 曲线的数据坐标是否加上备注
		line1.setHasLabelsOnlyForSelected(true);// 点击数据坐标提示数据（设置了这个line.setHasLabels(true);就无效）
		line1.setHasLines(true);// 是否用直线显示。如果为false 则没有曲线只有点显示
		line1.setHasPoints(true);// 是否显示圆点
		line1.setValues(mPointValues1);
		
		// Both lines share one formatter that shows selected values with two decimals.
		SimpleLineChartValueFormatter formatter = new SimpleLineChartValueFormatter(2);
		line1.setFormatter(formatter);
		line.setFormatter(formatter);
		
		
		lines.add(line);
		lines.add(line1);
		LineChartData data = new LineChartData();
		data.setLines(lines);

		// 对X轴数据进行设置
		Axis axisX = new Axis();    //X轴
		axisX.setHasTiltedLabels(false);  //X轴下面坐标轴字体是否斜着显示 
		axisX.setTextColor(Color.parseColor("#7e8e9f"));  //设置字体颜色
		axisX.setTextSize(11);//设置字体大小
		// Room for one label character, kept small because the labels are day numbers.
		axisX.setMaxLabelChars(1); //X轴标签最多字符数
		
		axisX.setValues(mAxisXValues);  //填充X轴的坐标名称
		data.setAxisXBottom(axisX); //x 轴在底部   
		
		axisX.setHasLines(true); //x 轴分割线

		//对Y轴数据进行设置

		Axis axisY = new Axis().setHasLines(true);    //Y轴  
		axisY.setTextColor(Color.parseColor("#7e8e9f"));  
		axisY.setTextSize(11);//设置字体大小
		// The viewport is copied from the chart's current maximum viewport. Only its bounds are
		// replaced below.
		Viewport v = new Viewport(lineChart.getMaximumViewport());
		axisY.setName("");//y轴标注    
		axisY.setTextSize(11);//设置字体大小    
		axisY.setHasLines(true);
		axisY.setFormatter(new SimpleAxisValueFormatter(2));
		
		axisY.setMaxLabelChars(5); //Y轴标签最多字符数
		data.setAxisYLeft(axisY);  //Y轴设置在左边

		lineChart.setInteractive(true);//是否可以用手势操作
		lineChart.setZoomType(ZoomType.HORIZONTAL);
		// Zoom is horizontal only and capped at 1.5x, so moving through the month mostly means
		// scrolling within the fixed viewport set below.
		lineChart.setMaxZoom((float) 1.5);  //支持的最大缩放值 
		lineChart.setLineChartData(data);
		lineChart.setVisibility(View.VISIBLE);


		// A fixed window of 40-150 on the Y axis and x 0-7 on the X axis, so eight day slots show
		// at once. Weights outside 40-150 stay beyond the visible vertical range.
		v.top = 150;
		v.bottom = 40;
		v.left = 0;
		v.right = 7;
		lineChart.setCurrentViewport(v);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every checked id falls to the empty default, so changing the radio selection has no
		// effect.
		switch (checkedId) {
		default:
			break;
		}
	}

	private void getChatData(){
		showProgress();
		// All four day bounds are reset before a new month loads. Otherwise bounds from the
		// previously shown month would leak into initChartView when a list comes back empty.
		minDate=maxDate=minDate1=maxDate1=0;
		// Builds "yyyy-MM" from the picker values, e.g. "…年" + "03月" gives "…-03".
		String time=chooseYear.replace("年","-")+chooseMonth.replace("月", "");
		
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("createTime", time);
		
		String url=MyApplication.getUrl1()+"userweightlist";
    	AsyncHttpClient client=new AsyncHttpClient();
    	client.get(url, params, new AsyncHttpResponseHandler() {
    		@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dismissProgress();
		    	if(responseBody!=null && !"".equals(responseBody)){
		    		try {
		    			JSONObject json=new JSONObject(new String(responseBody));
		    			// When success is false the target weights still load, with null for
		    			// recorded weights, so only the target line is drawn.
		    			if(json.getBoolean("success")){
		    				Type listType = new TypeToken<List<LineChatBean>>() {}.getType();  
		    				Gson gson = new Gson();  
		    				List<LineChatBean> tempList= gson.fromJson(json.getString("dataInfo"),listType);  
		    				List<LineChatBean> list= new ArrayList<LineChatBean>();
		    				for(int i=0;i<tempList.size();i++){
		    					if(i==0){
		    						list.add(tempList.get(0));	
		    						// Characters 8-10 of createTime are read as the day of month,
		    						// which assumes a yyyy-MM-dd prefix.
		    						minDate=Integer.parseInt(""+tempList.get(0).getCreateTime().subSequence(8, 10));
		    					}
		    					
		    					if(i>0){
		    						// 中间缺少的日期用前一天的数据补齐
		    						int missingDays=Integer.parseInt(""+tempList.get(i).getCreateTime().subSequence(8, 10))-
		    								Integer.parseInt(""+tempList.get(i-1).getCreateTime().subSequence(8, 10))-1;
		    						for(int r=0;r<missingDays;r++){
		    							list.add(tempList.get(i-1));
		    						}
		    						list.add(tempList.get(i));
		    					}
		    				}
		    				if(tempList.size()>0){
		    					maxDate=Integer.parseInt(""+tempList.get(tempList.size()-1).getCreateTime().subSequence(8, 10));
		    				}
		    				// The request chain continues only from this success path. Network or
		    				// parse failures show an alert and leave the chart as it was.
		    				getScientificData(list);
		    			}else{
		    				getScientificData(null);
		    			}
		    		 
		    		} catch (Exception e) {
		    			e.printStackTrace();	
		    			showAlert(getResources().getString(R.string.netfail));
		    		}	
		    	}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dismissProgress();
				showAlert(getResources().getString(R.string.netfail));
			}
		});
	}
	
	private void getScientificData(final List<LineChatBean> userweightlist){
		// The progress dialog is shown again for the second request of the chain.
		showProgress();
		String time=chooseYear.replace("年","-")+chooseMonth.replace("月", "");
		
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("time", time);
		
		String url=MyApplication.getUrl1()+"reduceweightlist";
    	AsyncHttpClient client=new AsyncHttpClient();
    	client.get(url, params, new AsyncHttpResponseHandler() {
    		@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
	    		dismissProgress();
				if (responseBody != null) Log.i("test", new String(responseBody));
		    	if(responseBody!=null && !"".equals(responseBody)){
		    		try {
		    			JSONObject json=new JSONObject(new String(responseBody));
		    				Type listType = new TypeToken<List<LineChatBean>>() {}.getType();  
		    				Gson gson = new Gson();  
		    				// Target weights come from the "data" key, while recorded weights used
		    				// "dataInfo".
		    				List<LineChatBean> tempList= gson.fromJson(json.getString("data"),listType);  
		    				if(tempList.size()>0){
			    				List<LineChatBean> list= new ArrayList<LineChatBean>();
			    				for(int i=0;i<tempList.size();i++){
			    					if(i==0){
			    						list.add(tempList.get(0));		
			    						// Same day extraction and gap filling as for recorded
			    						// weights, but the results go into minDate1/maxDate1.
			    						minDate1=Integer.parseInt(""+tempList.get(0).getCreateTime().subSequence(8, 10));
			    					}
			    					
			    					if(i>0){
			    						// 中间缺少的日期用前一天的数据补齐
			    						int missingDays=Integer.parseInt(""+tempList.get(i).getCreateTime().subSequence(8, 10))-
			    								Integer.parseInt(""+tempList.get(i-1).getCreateTime().subSequence(8, 10))-1;
			    						for(int r=0;r<missingDays;r++){
			    							list.add(tempList.get(i-1));
			    						}
			    						list.add(tempList.get(i));
			    					}
			    				}
			    				if(tempList.size()>0){
			    					maxDate1=Integer.parseInt(""+tempList.get(tempList.size()-1).getCreateTime().subSequence(8, 10));
			    				}
			    				 initChartView(list, userweightlist);
		    				}else{
		    					// An empty target list still draws the recorded line; the null
		    					// becomes an empty list in initChartView.
		    					initChartView(null, userweightlist);
		    				}
		    		} catch (Exception e) {
		    			e.printStackTrace();	
		    			showAlert(getResources().getString(R.string.netfail));
		    		}	
		    	}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dismissProgress();
				showAlert(getResources().getString(R.string.netfail));
			}
		});
	}
	
	private void initChartView(List<LineChatBean> list,List<LineChatBean> userweightlist){
		int min;
		if(list==null){
			list=new ArrayList<LineChatBean>();
		}
		if(userweightlist==null){
			userweightlist=new ArrayList<LineChatBean>();
		}
		// Zero means "no data" for a bound, so min is the smaller nonzero first day. For example,
		// recorded days starting at 5 and target days at 1 give min 1; with only recorded data,
		// min is 5.
		if(minDate!=0 && minDate1!=0){
			if(minDate<minDate1){
				min=minDate;
			}else{
				min=minDate1;
			}
		}else{
			if(minDate==0){
				min=minDate1;
			}else{
				min=minDate;
			}
		}
		
		int max;
		// Max is the larger nonzero last day. If both lists are empty, min and max are both 0,
		// which produces the single-label case that initLineChart clears.
		if(maxDate!=0 && maxDate1!=0){
			if(maxDate>maxDate1){
				max=maxDate;
			}else{
				max=maxDate1;
			}
		}else{
			if(maxDate==0){
				max=maxDate1;
			}else{
				max=maxDate;
			}
		}
		
		List<PointValue> mPointValues=new ArrayList<PointValue>();
		List<PointValue> mPointValues1=new ArrayList<PointValue>();
		List<AxisValue> mAxisXValues=new ArrayList<AxisValue>();
		
		score=new float[userweightlist.size()];
		score1 = new float[list.size()];
		// One slot per day in the combined range, e.g. min 1 and max 31 give 31 labels "1".."31"
		// at x 0..30.
		date=new String[max-min+1];
		for(int i=0;i<max-min+1;i++){
			
			date[i]=""+(i+min);	
			mAxisXValues.add(new AxisValue(i).setLabel(date[i]));
		}
		
		for (int i = 0; i < userweightlist.size(); i++) {
			// Every point is placed from the first record's day plus i. This matches real days
			// only because the list was gap-filled into one entry per day, e.g. first day 5 and
			// min 1 give x = 4, 5, 6, ...
			int index=Integer.parseInt(""+userweightlist.get(0).getCreateTime().subSequence(8, 10));
			score[i] = userweightlist.get(i).getWeight();
			// Rounds to two decimals, e.g. 65.456 becomes Math.round(6545.6) = 6546, which is
			// 65.46.
			mPointValues.add(new PointValue(index-min+i, (float) (Math.round(score[i]*100)) / 100));
		}

		for (int i = 0; i < list.size(); i++) {
			int index=Integer.parseInt(""+list.get(0).getCreateTime().subSequence(8, 10));
			// Target weights are parsed from remark1 text, so a non-numeric value throws here. The
			// exception is not caught in this method, so it reaches the catch block of the
			// getScientificData callback.
			score1[i] = Float.parseFloat(list.get(i).getRemark1());
			mPointValues1.add(new PointValue(index-min+i, (float) (Math.round(score1[i]*100)) / 100));
		}
		
		initLineChart(mPointValues, mAxisXValues, mPointValues1);
		
	}
	
	/**
	 * 点击事件
	 */
	private class MyOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rl_chooseTime://时间选择
				showDate(rl_chooseTime);
				break;
			case R.id.pop_OK://选择，之后同样关闭弹窗
				// No break follows, so OK falls through to the cancel case. The popup closes after
				// the new month starts loading.
				tv_chooseTime.setText(chooseYear+chooseMonth);
				getChatData();
			case R.id.pop_cancel://取消
				datePop.dismiss();
				break;
			}
		}
	}

}
