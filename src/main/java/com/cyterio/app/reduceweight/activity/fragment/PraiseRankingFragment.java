/*
 * Shows a ranking of users by praise within the current user's group, loaded page by page, and
 * opens a user's details screen when a row is tapped. getPraiseRank fetches the page in curPage.
 * Its callback creates or appends to PraiseRankAdapter, derives the page count from the returned
 * total, and advances curPage so the next load-more fetches the following page. A broadcast with
 * flag "refresh" restarts from page 1. showInfo opens a popup over a dimmed window and fills it
 * through getClickedUserInfo, which looks the user up by id.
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
import com.cyterio.app.reduceweight.adapter.PraiseRankAdapter;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class PraiseRankingFragment extends BaseFragment {

	private XListView praiselist;

	private PraiseRankAdapter praiserankadapter;

	/**
	 * Page to request next; while more pages remain, each successful response moves it past the
	 * page just shown.
	 */
	private int curPage = 1;

	/**
	 * Rows per page, used only to turn the server's total count into a page count.
	 */
	private int ITEM_NUM = 10;

	/**
	 * Built on the first showInfo call and then reused; the pop_ fields are its child views,
	 * filled by getClickedUserInfo.
	 */
	private PopupWindow pop;

	private View contentView;

	private TextView pop_userName;

	private TextView pop_abstracts;

	private TextView pop_currentWeight;

	private TextView pop_weightGoal;

	private TextView pop_totalWeightLoss;

	private ImageView pop_sex;

	private RoundImageView pop_userHead;

	private MyOnclickListener mOnclickListener;

	private onChangeDataReceiver changedatareceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_praiseranking,
				container, false);
		// initUI runs before initData so praiselist exists when the first response arrives.
		initUI(view);
		initData();
		initBroadCast();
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

	@Override
	public void onDestroy() {
		// Pairs with the registration made in onCreateView. A second onCreateView without
		// onDestroy unregisters the earlier receiver before it registers its own.
		getActivity().unregisterReceiver(changedatareceiver);
		super.onDestroy();
	}

	private void initUI(View v) {
		mOnclickListener = new MyOnclickListener();

		praiselist = (XListView) v.findViewById(R.id.praiselist);
		praiselist.setPullLoadEnable(false);
		// Pull-to-refresh is off; load-more is turned on only by getPraiseRank, when more pages
		// remain.
		praiselist.setPullRefreshEnable(false);
		praiselist.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				curPage = 1;
				praiserankadapter = null;
				getPraiseRank();
			}

			@Override
			public void onLoadMore() {
				// No increment here, because curPage was already advanced by the previous
				// response.
				getPraiseRank();
			}
		});
		praiselist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the item through the list's own adapter, so position is resolved the way
				// the list itself numbers its rows.
				PraiseRankBean praiseRankBean = (PraiseRankBean) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(),UserDetailsActivity1.class);
				intent.putExtra("id", praiseRankBean.getId());
				getActivity().startActivity(intent);
			}
		});
	}

	private void initBroadCast() {
		if (changedatareceiver != null) getActivity().unregisterReceiver(changedatareceiver);
		changedatareceiver = new onChangeDataReceiver();
		IntentFilter filter = new IntentFilter();
		// The action is the fragment's fully qualified class name written as a literal; senders
		// must use the same string.
		filter.addAction("com.cyterio.app.reduceweight.activity.fragment.PraiseRankingFragment");
		getActivity().registerReceiver(changedatareceiver, filter);
	}

	private void showInfo(View view, PraiseRankBean bean) {
		// The views and the popup are created only on the first call; later calls reuse them and
		// just refill the data.
		if (contentView == null) {
			contentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.pop_rank, null);
			ImageView pop_close = (ImageView) contentView
					.findViewById(R.id.pop_close);
			pop_userName = (TextView) contentView
					.findViewById(R.id.pop_userName);
			pop_abstracts = (TextView) contentView
					.findViewById(R.id.pop_abstracts);
			pop_currentWeight = (TextView) contentView
					.findViewById(R.id.pop_currentWeight);
			pop_weightGoal = (TextView) contentView
					.findViewById(R.id.pop_weightGoal);
			pop_totalWeightLoss = (TextView) contentView
					.findViewById(R.id.pop_totalWeightLoss);
			pop_sex = (ImageView) contentView.findViewById(R.id.pop_sex);
			pop_userHead = (RoundImageView) contentView
					.findViewById(R.id.pop_userHead);
			pop_close.setOnClickListener(mOnclickListener);
			pop = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT, true);
			pop.setAnimationStyle(R.style.pop_rank_style);
			// Setting a background drawable lets the focusable popup be dismissed by a touch
			// outside it.
			pop.setBackgroundDrawable(new ColorDrawable());
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Restores full window brightness, undoing the 0.3 alpha set when the popup
					// opened.
					WindowManager.LayoutParams lp = getActivity().getWindow()
							.getAttributes();
					lp.alpha = 1f;
					getActivity().getWindow().setAttributes(lp);
				}
			});
		}
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		// Dims the activity window behind the popup; the dismiss listener restores it.
		lp.alpha = 0.3f;
		getActivity().getWindow().setAttributes(lp);
		pop.showAtLocation(view, Gravity.CENTER, 0, 0);
		// The popup is shown before the user lookup finishes, so until the response arrives its
		// fields show earlier values or blanks.
		getClickedUserInfo(bean.getId(), bean.getTotalReward());
	}

	private void initData() {
		curPage = 1;
		praiserankadapter = null;
		getPraiseRank();
	}

	private void getPraiseRank() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("page", curPage + "");
		params.add("groupId", MyApplication.getSHAREDDATA().getUserinfo()
				.getGroupId());
		String url = MyApplication.getUrl() + "getPraiseRankList";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				dismissProgress();
				praiselist.stopLoadMore();
				praiselist.stopRefresh();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Progress and both spinners are cleared before any early return or parse error.
				dismissProgress();
				praiselist.stopLoadMore();
				praiselist.stopRefresh();
				if (responseBody == null || "".equals(responseBody))
					return;
				try {
					String temp = new String(responseBody);
					JSONObject jobj = new JSONObject(temp);
					JSONArray data = jobj.getJSONArray("data");
					Type type = new TypeToken<List<PraiseRankBean>>() {
					}.getType();
					Gson gson = new Gson();
					List<PraiseRankBean> templist = gson.fromJson(
							data.toString(), type);
					int count = jobj.getInt("count");
					int pages = 1;
					// A null adapter (first load or refresh) means a new list; otherwise the page
					// is appended.
					if (praiserankadapter == null) {
						praiserankadapter = new PraiseRankAdapter(
								getActivity(), templist);
						praiselist.setAdapter(praiserankadapter);
					} else {
						praiserankadapter.refresh(templist);
					}
					// Page count is the ceiling of count / ITEM_NUM, with a floor of 1: 20 gives
					// 2, 25 gives 3, and 0 to 9 leave pages at 1.
					if (count % ITEM_NUM == 0 && count / ITEM_NUM > 0) {
						pages = count / ITEM_NUM;
					} else if (count % ITEM_NUM != 0 && count / ITEM_NUM > 0) {
						pages = count / ITEM_NUM + 1;
					}
					// With count 25 there are 3 pages: after page 1, curPage becomes 2 and
					// load-more is on; after page 3, curPage stays 3 and load-more turns off.
					if (curPage < pages) {
						curPage++;
						praiselist.setPullLoadEnable(true);
					} else {
						praiselist.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * totalReward comes from the clicked rank row, not from this lookup, and is shown as the total
	 * weight loss.
	 */
	private void getClickedUserInfo(String id, final String totalReward) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", id);
		String url = MyApplication.getUrl1() + "finduserbyuserid";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (responseBody == null || "".equals(responseBody)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					boolean result = json.getBoolean("success");
					if (result) {
						UserInfoBean bean = new Gson().fromJson(json
								.getString("userInfo"), UserInfoBean.class);
						// The avatar is loaded only when the user has an image URL.
						if (bean.getImageUrl() != null
								&& !"".equals(bean.getImageUrl())) {
							Picasso.with(getActivity())
									.load(bean.getImageUrl())
									.placeholder(R.drawable.temp_head)
									.error(R.drawable.temp_head)
									.fit().into(pop_userHead);
						}
						pop_userName.setText(bean.getNickName());
						pop_abstracts.setText(bean.getDeclaration());
						// Sex "1" shows the female icon; any other value, null included, shows
						// male.
						pop_sex.setImageResource("1".equals(bean.getSex()) ? R.drawable.female
								: R.drawable.male);
						pop_totalWeightLoss.setText(totalReward);
						pop_currentWeight.setText(bean.getWeight());
						pop_weightGoal.setText(bean.getRemark2());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				// On network failure only a toast appears; the popup keeps whatever it already
				// showed.
				Toast.makeText(mcontext,
						mcontext.getString(R.string.netfail),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pop_close:
				// Dismissing fires the dismiss listener, which restores the window alpha.
				pop.dismiss();
				break;
			}
		}
	}

	private class onChangeDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String flag = intent.getStringExtra("flag");
			// Other flags, or none, are ignored.
			if ("refresh".equals(flag)) {
				// Same reset as initData: page 1 and a new adapter, so the list is replaced rather
				// than appended to.
				curPage = 1;
				praiserankadapter = null;
				getPraiseRank();
			}
		}
	}
}
