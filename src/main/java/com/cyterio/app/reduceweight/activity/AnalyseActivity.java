/*
 * Analysis screen with three entries: an assessment report, a weight chart and restarting the
 * plan. For the report, the cached user's isDelete value decides the path; for "0" or "2" it asks
 * the server whether today's weight has been recorded, opening a ruler popup to enter it if not,
 * and otherwise opening AssesmentReportActivity with the stored weight. Entering a weight uploads
 * it and, on success, opens the report and resets FirstFragment's static today-weight fields.
 * storeweight carries the ruler value from the popup to the upload.
 */
package com.cyterio.app.reduceweight.activity;

import SweetAlert.SweetAlertDialog;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.fragment.FirstFragment;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.rule.ScaleView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 分析模块Activity界面
 *
 *
 */
public class AnalyseActivity extends BaseActivity {


	private RelativeLayout rl_one;
	private RelativeLayout rl_two;
	private RelativeLayout rl_three;
	/**
	 * The popup and its view are built once in showRecordView and reused on later taps.
	 */
	private PopupWindow pop;
	private View contentView;
	/**
	 * Read once when the screen is set up; its id is sent with both server requests.
	 */
	private UserInfoBean userInfobean;
	private RelativeLayout rl_commentreport;
	/**
	 * Starts at the ruler's centre value, so if the user never moves the ruler, 50 is uploaded.
	 */
	private int storeweight = 50;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analyse);
		initUI();
	}

	private void initUI() {
		userInfobean = MyApplication.getSHAREDDATA().getUserinfo();
		 rl_one = (RelativeLayout) findViewById(R.id.rl_one);
		 rl_two = (RelativeLayout) findViewById(R.id.rl_two);
		rl_three = (RelativeLayout) findViewById(R.id.rl_three);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		rl_three = (RelativeLayout) findViewById(R.id.rl_three);

		rl_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Values "0" and "2" take the server check; any other value opens the report
				// directly, without a todayWeight extra.
				if ( "0".equals(userInfobean.getIsDelete() )) {
					// Disabling the entry blocks repeat taps from starting parallel requests; both
					// network callbacks turn it back on.
					rl_one.setClickable(false);
					getWeightRecord();
				}else if ( "2".equals(userInfobean.getIsDelete() ) ) {
					rl_one.setClickable(false);
					getWeightRecord();
				}else{
					startActivity(new Intent(AnalyseActivity.this,AssesmentReportActivity.class));
				}
			}
		});
		rl_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AnalyseActivity.this,LineChartViewActivity.class));
			}
		});
		rl_three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming opens ResetActivity and finishes this screen, while cancelling only
				// closes the dialog.
				showAlert("确定要重新制定计划吗?", new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						Intent intent = new Intent(AnalyseActivity.this, ResetActivity.class);
						startActivityForResult(intent, 1);
						sweetAlertDialog.dismiss();
						finish();
					}
				},new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}
				);
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title.setText("分析");

	}

	@Override
	public void showAlert(String alert, SweetAlertDialog.OnSweetClickListener confirmclick1, SweetAlertDialog.OnSweetClickListener confirmclick2) {
		// Back can cancel this dialog, but a touch outside it cannot.
		SweetAlertDialog sd = new SweetAlertDialog(this);
		sd.setCancelable(true);
		sd.setContentText(alert);
		sd.setTitleText(getResources().getString(R.string.alert_title));
		sd.setConfirmClickListener(confirmclick1);
		sd.setConfirmText("确定");
		sd.setCancelClickListener(confirmclick2);
		sd.setCancelText("取消");
		sd.setCanceledOnTouchOutside(false);
		sd.Setflag(true);
		sd.show();

	}

	/**
	 * 查询是否已经录入当日体重
	 */
	private void getWeightRecord() {
		RequestParams params = new RequestParams();
		params.add("userId", userInfobean.getId());
		// The server is asked with a GET carrying only the user id.
		String url = MyApplication.getUrl1() + "isrecordtoday";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get( url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				rl_one.setClickable(true);
				dismissProgress();
				if ( !"".equals( responseBody )&&responseBody!=null ) {
					JSONObject json;
					try {
						// A parse error or missing key is caught and printed, leaving the screen
						// unchanged.
						json = new JSONObject( new String( responseBody ) );
						// 根据返回的json对象的success状态判断是否已经记录当日体重
						if (json.getBoolean( "success" )) {//当日未录入体重，弹框输入
							showRecordView(rl_one);
						}else{//当天已经录入体重，跳转到报告页面
							// The userweight field holds its own JSON text, which is parsed again;
							// a weight such as "62.5" becomes 62.5f for the report extra.
							String weight = new JSONObject(json.getString("userweight")).getString("weight");
							Intent intent = new Intent(AnalyseActivity.this, AssesmentReportActivity.class);
							intent.putExtra("todayWeight", Float.parseFloat(weight));
							startActivity(intent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network failure the entry is enabled again and a toast reports it.
				rl_one.setClickable(true);
				Toast.makeText( AnalyseActivity.this, getResources().getString( R.string.netfail ), Toast.LENGTH_SHORT ).show();
			}
		} );
	}
	/**
	 * 展示当日体重弹框，录入当日体重
	 */
	private void showRecordView(View v) {
		// The popup is built on the first call only; later calls just dim the window and show it
		// again.
		if (contentView == null) {
			contentView = LayoutInflater.from( this ).inflate( R.layout.pop_weightrecord, null );
			ScaleView rule_weight = (ScaleView) contentView.findViewById( R.id.rule_weight );
			final TextView person_weight = (TextView) contentView.findViewById( R.id.person_weight );
			TextView pop_Ok = (TextView) contentView.findViewById( R.id.pop_OK );
			pop_Ok.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first restores the window's alpha through the dismiss listener,
					// then the upload starts.
					pop.dismiss();
					recordWeight();
				}
			} );
			// The ruler covers 30 to 300 kg in steps of 1 and starts at 50.
			rule_weight.setMaxNumber( 300 );
			rule_weight.setMinNumber( 30 );
			rule_weight.setScaleNumber( 1 );
			rule_weight.setAllBlockNum( 30 );
			rule_weight.setTextSize( 30 );
			rule_weight.setCenterNum( 50 );
			rule_weight.setNumberListener( new ScaleView.NumberListener() {
				@Override
				public void onChanged(int mCurrentNum) {
					// Each ruler move updates the value to upload and the label, for example 65
					// shows "65Kg".
					storeweight = mCurrentNum;
					person_weight.setText( mCurrentNum + "Kg" );
				}
			} );
			// The last argument makes the popup focusable, so it takes input while it is shown.
			pop = new PopupWindow( contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true );
			pop.setAnimationStyle( R.style.pop_recordweight_style );
			pop.setBackgroundDrawable( new BitmapDrawable() );
			pop.setOutsideTouchable( true );
			// Undoes the dimming set before showing, whatever way the popup closes.
			pop.setOnDismissListener( new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes( lp );
				}
			} );
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is dimmed to 30% while the popup is up.
		lp.alpha = 0.3f;
		getWindow().setAttributes( lp );
		pop.showAtLocation( v, Gravity.CENTER, 0, 0 );
	}
	/**
	 * 当日体重入传到服务器
	 */
	private void recordWeight() {
		showProgress();
		RequestParams params = new RequestParams();
		params.add( "userId", userInfobean.getId() );
		// The weight is sent as a whole-number string, for example "50".
		params.add( "weight", storeweight + "" );
		String url = MyApplication.getUrl1() + "weightrecord";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get( url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dismissProgress();
				if ( !"".equals( responseBody ) &&responseBody!=null) {
					JSONObject json;
					try {
						json = new JSONObject( new String( responseBody ) );
						boolean success = json.getBoolean( "success" );
						if (success) {
							Intent intent = new Intent(AnalyseActivity.this, AssesmentReportActivity.class);
							// The cast gives the same float extra type that the already-recorded
							// path passes.
							intent.putExtra("todayWeight", (float) storeweight);
							startActivity(intent);
							// These static fields on FirstFragment are changed directly: the
							// animation is cancelled, the view is hidden, both references are
							// cleared and changeWeight is set to true.
							FirstFragment.tada.cancel();
							FirstFragment.todayWeight.setVisibility(View.GONE);
							FirstFragment.tada = null;
							FirstFragment.changeWeight = true;
							FirstFragment.todayWeight = null;
						} else {
							// When the server refuses the record, its msg text is shown and no
							// report opens.
							showAlert(json.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failed request closes the progress indicator and shows the network error text.
				dismissProgress();
				showAlert( getString( R.string.netfail ) );
			}
		} );
	}
}
