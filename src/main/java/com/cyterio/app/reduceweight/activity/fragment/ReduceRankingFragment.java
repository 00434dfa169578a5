/*
 * Shows a paged ranking of users by weight loss, fetched from the rankreduce endpoint into an
 * XListView with pull-to-refresh and load-more. initData, a pull refresh and a broadcast whose
 * flag is "refresh" all reset curPage to 1 and clear the adapter before calling getReduceRank.
 * Each response then either builds a new adapter or hands its page to the existing one, and
 * advances curPage when the server's total count shows that more pages remain. Tapping a row opens
 * UserDetailsActivity1 with that row's user id. showInfo and getClickedUserInfo together fill a
 * full-screen popup with one user's profile, dimming the activity window while it is open.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.adapter.ReduceRankAdapter;
import com.cyterio.app.reduceweight.bean.PraiseRankBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 减重榜
 * 
 */
public class ReduceRankingFragment extends BaseFragment {

	private XListView reducelist;

	/**
	 * When null, the next successful response builds a fresh adapter and sets it on the list;
	 * otherwise the page goes to its refresh method.
	 */
	private ReduceRankAdapter reducerankadapter;
	
	/**
	 * Page sent with the next request; it advances only after a response shows that more pages
	 * exist.
	 */
	private int curPage = 1; 
	
	/**
	 * Used only to turn the server's total count into a page count in getReduceRank.
	 */
	private int ITEM_NUM = 10; // 一页显示的记录数
	
	private onChangeReceiver onchangereceiver; //刷新减重榜的广播
	
	/**
	 * showInfo creates this lazily, together with contentView and the pop_ views, so they stay
	 * null until the first call.
	 */
	private PopupWindow pop;
	
	private MyOnclickListener mOnclickListener;
	
	private TextView pop_userName;
	
	private TextView  pop_abstracts;
	
	private TextView pop_totalWeightLoss;
	
	private TextView pop_currentWeight;
	
	private TextView pop_weightGoal;
	
	private ImageView pop_sex;
	
	private RoundImageView pop_userHead;
	
	private ImageView img_golden;
	
	private View contentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_reduceranking, container, false);
		initUI(v);
		initData();
		initBroadCast();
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initBroadCast, which runs from onCreateView and first
		// unregisters the receiver of an earlier view.
		getActivity().unregisterReceiver(onchangereceiver);
	}
	
	private void initUI(View v){
		mOnclickListener = new MyOnclickListener();
		reducelist = (XListView) v.findViewById(R.id.reducelist);
		TextView tipsView = (TextView) v.findViewById(R.id.tv_tips);
		//刷新
		reducelist.setPullLoadEnable(false);
		reducelist.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
                // Clearing the adapter makes the response replace the list with a new adapter
                // instead of passing page 1 to the old one.
                curPage = 1;
                reducerankadapter = null;
				getReduceRank();
			}
			
			@Override
			public void onLoadMore() {
				getReduceRank();
			}
		});
		//item点击事件
		reducelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the row from the parent's adapter, which is whatever the list view
				// actually holds, rather than from reducerankadapter.
				PraiseRankBean praiseRankBean = (PraiseRankBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(), UserDetailsActivity1.class);
				intent.putExtra("id", praiseRankBean.getUserId());
				getActivity().startActivity(intent);
			}
		});
	}

	private void initBroadCast() {
		if (onchangereceiver != null) getActivity().unregisterReceiver(onchangereceiver);
		onchangereceiver = new onChangeReceiver();
		IntentFilter filter = new IntentFilter();
		// Senders must use this exact action and put the extra "flag" set to "refresh"; any other
		// flag is ignored.
		filter.addAction("com.cyterio.app.reduceweight.activity.fragment.ReduceRankingFragment");
		getActivity().registerReceiver(onchangereceiver, filter);
	}
	
	private class onChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			if("refresh".equals(flag)){// 刷新
				curPage = 1;
				reducerankadapter = null;
				getReduceRank();
			}
		}
	}
	
	/**
	 * 点击个人信息
	 * @param id
	 * @param weightLoss 总减重
	 */
	private void getClickedUserInfo(String id,final String weightLoss) {
		// Looks up one user through finduserbyuserid and writes the result into the popup views,
		// so showInfo must have created them first.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", id);
		String url = MyApplication.getUrl1()+ "finduserbyuserid";
		client.get(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(mcontext, mcontext.getString(R.string.netfail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				if(arg2 != null && !"".equals(arg2)){
					try {
						JSONObject json = new JSONObject(new String(arg2));
						boolean result = json.getBoolean("success");
						if(result){
							// userInfo is read as a string and then parsed again by Gson into
							// UserInfoBean.
							UserInfoBean bean =  new Gson().fromJson(json.getString("userInfo"), UserInfoBean.class);
							if(bean.getImageUrl() != null && !"".equals(bean.getImageUrl())){
								Picasso.with(getActivity()).load(bean.getImageUrl())
								.placeholder(R.drawable.temp_head).error(R.drawable.temp_head)
								.fit().into(pop_userHead);
							}
							pop_userName.setText(bean.getNickName());
							pop_abstracts.setText(bean.getDeclaration());
							// A sex value of "1" shows the female icon; anything else, null
							// included, shows the male icon.
							pop_sex.setImageResource("1".equals(bean.getSex())?R.drawable.female:R.drawable.male);
							// An empty weightLoss leaves the total blank. A value that is not a
							// number throws, and the catch below then skips current weight and
							// goal.
							if("".equals(weightLoss)){
								pop_totalWeightLoss.setText("");
							}else{
								float weightloss = Float.parseFloat(weightLoss);
								weightloss = weightloss/1000;
								// The value is divided by 1000, rounded to two decimals and
								// negated: "2500" becomes 2.5, then Math.round(250)/100f = 2.5,
								// shown as "-2.5公斤".
								pop_totalWeightLoss.setText(Math.round(weightloss * 100) / 100f  * (-1) + "公斤");
							}
							pop_currentWeight.setText(bean.getWeight());
							pop_weightGoal.setText(bean.getRemark2());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	
	private void showInfo(View parent, PraiseRankBean praiseRankBean){
		// The layout, listeners and PopupWindow are built once and reused for later calls.
		if(contentView == null){
			contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_rank, null);
			ImageView pop_close = (ImageView) contentView.findViewById(R.id.pop_close);
			pop_userName = (TextView) contentView.findViewById(R.id.pop_userName);
			pop_abstracts = (TextView) contentView.findViewById(R.id.pop_abstracts);
			pop_currentWeight = (TextView) contentView.findViewById(R.id.pop_currentWeight);
			pop_weightGoal = (TextView) contentView.findViewById(R.id.pop_weightGoal);
			pop_totalWeightLoss = (TextView) contentView.findViewById(R.id.pop_totalWeightLoss);
			pop_sex = (ImageView) contentView.findViewById(R.id.pop_sex);
			img_golden = (ImageView) contentView.findViewById(R.id.img_golden);
			img_golden.setVisibility(View.GONE);
			pop_userHead = (RoundImageView) contentView.findViewById(R.id.pop_userHead);
			
			pop_close.setOnClickListener(mOnclickListener);
			
			// The popup fills the screen and is created focusable.
			pop = new PopupWindow(contentView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, true);
			pop.setAnimationStyle(R.style.pop_rank_style);
			pop.setBackgroundDrawable(new ColorDrawable()); 
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
		// The window is dimmed to 0.3 alpha on every show; the dismiss listener above puts it back
		// to 1.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = 0.3f; 
		getActivity().getWindow().setAttributes(lp);
		pop.showAtLocation(parent, Gravity.CENTER, 0, 0);
		// Fetches details after showing the popup, so the views keep the previous user's data
		// until the response arrives; the row's getId is sent as userId.
		getClickedUserInfo(praiseRankBean.getId(),praiseRankBean.getTotalWeightLoss());
	}
	
	private class MyOnclickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_close:
				// Dismissing runs the dismiss listener, which restores the window alpha.
				pop.dismiss();
				break;
			default:
				break;
			}
		}
	} 
	
	private void initData() {
        // Same reset as a pull refresh, so the first response always builds the adapter.
        curPage = 1;
        reducerankadapter = null;
		getReduceRank();
	}
	
	/**
	 * 获取减重榜
	 */
	private void getReduceRank() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("page", curPage + "");
		String url = MyApplication.getUrl1() + "rankreduce";
		client.get(url, params, new AsyncHttpResponseHandler() {

			// Both outcomes stop the refresh and load-more indicators so the list does not stay in
			// a loading state.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dismissProgress();
				reducelist.stopLoadMore();
				reducelist.stopRefresh();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissProgress();
				reducelist.stopLoadMore();
				reducelist.stopRefresh();
				if (arg2 != null && !"".equals(arg2)) {
					String temp;
					try {
						temp = new String(arg2);
						JSONObject jobj = new JSONObject(temp);
						// The data field holds the rows of this page as a JSON array string,
						// parsed into PraiseRankBean objects.
						String data = jobj.getString("data");
						Type type = new TypeToken<List<PraiseRankBean>>() {
						}.getType();
						Gson gson = new Gson();
						List<PraiseRankBean> templist = gson.fromJson(data, type);
						
						int count = jobj.getInt("count");
						// Stays 1 when count is below ITEM_NUM, including zero, so load-more is
						// then turned off.
						int pages = 1;
						if (reducerankadapter == null) {
							reducerankadapter = new ReduceRankAdapter(getActivity(), templist);
							reducelist.setAdapter(reducerankadapter);
						} else {
							reducerankadapter.refresh(templist);
						}
						/**
						 * 设置页面数
						 */
						if(count % ITEM_NUM == 0 && count / ITEM_NUM > 0){
							pages = count / ITEM_NUM;
						} else if(count % ITEM_NUM != 0 && count / ITEM_NUM > 0){
							pages = count / ITEM_NUM + 1;
						}
						// For count 25 after page 1, curPage goes to 2 and load-more is enabled;
						// once curPage reaches pages, load-more is turned off.
						if(curPage < pages){
							curPage ++;
							reducelist.setPullLoadEnable(true);
						} else {
							reducelist.setPullLoadEnable(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
