/*
 * Third step of profile completion: choosing a target weight. On creation it sends the stored
 * height to the server and shows the returned scientific weight as a guide. The user picks a
 * whole-kilogram target on a ruler. submitInfo sends that target only when it is below the
 * registered weight. On success it saves the target in the cached user and opens ShowActivity.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.cyterio.app.reduceweight.selfdefineui.rule.ScaleView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 完善信息第三步 --目标体重
 */
public class CompleteInfoStep3Activity extends BaseActivity {
	private ScaleView choose_targetweight;
	private TextView target_weight;
	private Button next_step;
	private MyOnClickListener mlistener;
	/**
	 * Target in whole kilograms from the ruler, 30 to 200.
	 */
	private int storeweight;
	private ImageView iv_back;
	private TextView scienceweight;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completeinfostep3);

		initUI();

		initData();
	}

	private void initUI() {
		mlistener = new MyOnClickListener();
		choose_targetweight = (ScaleView) findViewById(R.id.choose_targetweight);

		target_weight = (TextView) findViewById(R.id.target_weight);

		choose_targetweight = (ScaleView) findViewById(R.id.choose_targetweight);

		choose_targetweight.setMaxNumber(200);
		choose_targetweight.setMinNumber(30);
		choose_targetweight.setScaleNumber(1);
		choose_targetweight.setAllBlockNum(30);
		choose_targetweight.setTextSize(30);
		choose_targetweight.setCenterNum(50);
		// Matches the ruler's opening value of 50, since onChanged fires only after the user moves
		// it.
		storeweight = 50;
		choose_targetweight.setNumberListener(new ScaleView.NumberListener() {

			@Override
			public void onChanged(int mCurrentNum) {
				storeweight = mCurrentNum;
				target_weight.setText(mCurrentNum + "Kg");

			}
		});

		next_step = (Button) findViewById(R.id.next_step);
		next_step.setOnClickListener(mlistener);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mlistener);
		
		scienceweight=(TextView)findViewById(R.id.scienceweight);

	}

	private void initData() {
		// The cached height string is passed unchanged as the "height" parameter.
		String height = MyApplication.getSHAREDDATA().getUserinfo()
				.getHeight();
		getStandardWeight(height);
	}

	private void submitInfo() {
		String currentWeight=MyApplication.getSHAREDDATA().getUserinfo().getWeight();
		// The registered weight is parsed as a double; a non-numeric value throws here, before any
		// request. With a registered 70.5, a target of 70 passes, while 71 or 70.5 shows an alert
		// and sends nothing.
		double currentWeight_=Double.parseDouble(currentWeight);
		double storeweight_=(double)storeweight;
		if(currentWeight_<=storeweight_){
			showAlert("目标体重必须小于登记体重");
			return;
		}
		
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// 设置请求参数
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo()
				.getId());
		params.add("aimWeight", "" + storeweight);

		String url = MyApplication.getUrl1() + "saveuserinformation";
		// The progress display starts only after the check passes, so a rejected target shows
		// none.
		showProgress();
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
						boolean result = jobj.getBoolean("success");
						if (result) {
							SharedPreference share = MyApplication
									.getSHAREDDATA();
							UserInfoBean user = share.getUserinfo();
							// The target is stored in the cached user's remark2 and committed
							// before the screen changes.
							user.setRemark2("" + storeweight);
							share.commit();

							Intent intent = new Intent(
									CompleteInfoStep3Activity.this,
									ShowActivity.class);
							// ShowActivity receives a boolean "flag" extra set to true.
							intent.putExtra("flag", true);
							startActivity(intent);
							finish();
						} else {
							String msg = jobj.getString("msg");
							showAlert(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse error here also shows the network-failure alert, unlike
						// getStandardWeight, which only prints it.
						showAlert(getResources().getString(R.string.netfail));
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
				// Back opens step 2 as a new activity and closes this one.
				startActivity(new Intent(CompleteInfoStep3Activity.this,
						CompleteInfoStep2Activity.class));
				finish();
				break;
			default:
				break;
			}
		}

	}

	private void getStandardWeight(String height) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo()
				.getId());
		params.add("height", height);
		String url = MyApplication.getUrl1() + "scientificweight";
		showProgress();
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
						boolean success = jobj.getBoolean("success");
						if (success) {
							// The reply nests a "userInfo" object; its "remark1" string is shown
							// with a "Kg" suffix.
							JSONObject jobj1=jobj.getJSONObject("userInfo");
							String remark1=jobj1.getString("remark1");
							scienceweight.setText(remark1+"Kg");
							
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

}
