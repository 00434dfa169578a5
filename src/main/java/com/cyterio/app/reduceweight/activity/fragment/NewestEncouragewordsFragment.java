/*
 * Shows a paged, pull-to-refresh list of encouragement quotes fetched from the server, and lets
 * the user like a quote or open its author's details. getPublishedNotes requests the page held in
 * page. Its callback builds a fresh EncouragewordsAdapter when adapter is null, or otherwise
 * appends to the existing one, and then turns load-more on or off from the returned count. A
 * refresh, or any broadcast on this fragment's action, resets page to 1 and drops the adapter so
 * the next response replaces the list. A successful like updates its row in place and broadcasts
 * to HottestEncouragewordsFragment's action so that list reloads.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.bean.EncouragewordsBean;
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

public class NewestEncouragewordsFragment extends BaseFragment {

	private XListView xlistview;

	/**
	 * One-based page number sent with each request; it is advanced before a load-more and rolled
	 * back when that page turns out empty or the call fails.
	 */
	private int page = 1;

	/**
	 * Null means the next response starts a new list; non-null means the response is appended to
	 * it.
	 */
	private EncouragewordsAdapter adapter;

	private MyBroadCastReceiver mBroadcastReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_enjoymovie, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBroadcastReceiver = new MyBroadCastReceiver();

		// The action is the class's toString, such as "class
		// com.cyterio...NewestEncouragewordsFragment", with "encouragewords" appended, so senders
		// must build it the same way; the receiver is unregistered in onDestroyView.
		getActivity().registerReceiver(mBroadcastReceiver,
				new IntentFilter(NewestEncouragewordsFragment.class + "encouragewords"));

		xlistview = (XListView) view.findViewById(R.id.xlistview);
		// Load-more stays off until the first response shows there may be a further page.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Clearing adapter makes the response build a new adapter, so the old rows are
				// replaced rather than added to.
				page = 1;
				adapter = null;
				getPublishedNotes();
			}

			@Override
			public void onLoadMore() {
				// Incremented before the request; the callbacks decrement it again if the page is
				// empty or the call fails.
				page++;
				getPublishedNotes();
			}
		});
		getPublishedNotes();
	}

	private void getPublishedNotes() {
		RequestParams params = new RequestParams();
		params.add("page", page + "");
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo()
				.getId());
		String url = MyApplication.getUrl1() + "qsuotes/getQuotesList";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Both spinners are stopped whichever gesture started the request, before any
				// early return.
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				if (responseBody == null || "".equals(responseBody)) {
					return;
				}
				try {
					JSONObject jobj = new JSONObject(new String(responseBody));
					int count = jobj.getInt("count");
					Type listType = new TypeToken<List<EncouragewordsBean>>() {
					}.getType();
					List<EncouragewordsBean> dataList = new Gson().fromJson(
							jobj.getString("data"), listType);
					if (adapter == null) {
						adapter = new EncouragewordsAdapter(getActivity(),
								dataList);
						xlistview.setAdapter(adapter);
						xlistview.setPullLoadEnable(true);
						// On the first page, count < 10 means everything is already shown, so
						// there is nothing to pull for.
						if (count < 10) {
							xlistview.setPullLoadEnable(false);
						} else {
							xlistview.setPullLoadEnable(true);
						}
					} else {
						// Treats count as a total and subtracts the rows already shown, 10 per
						// earlier page. With count 25 on page 3, 25 − 20 = 5: the rows are
						// appended and load-more turns off. With count 20 on page 3 the result is
						// 0, so page drops back to 2 and nothing is appended.
						count = count - (page - 1) * 10;
						if (count == 0) {
							page--;
							xlistview.setPullLoadEnable(false);
							return;
						}
						// Appends into the adapter's own list, which is the list Gson returned for
						// the first page.
						adapter.refresh(dataList);
						if (count < 10) {
							xlistview.setPullLoadEnable(false);
						} else {
							xlistview.setPullLoadEnable(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				// Rolls back a failed load-more so the next pull asks for the same page again;
				// page never goes below 1.
				if (page > 1) page--;
			}
		});

	}

	/**
	 * Holds the rows in mlist; getCount, getItem and getItemId treat a null list as empty.
	 */
	private class EncouragewordsAdapter extends BaseAdapter {

		private Context mcontext;

		private List<EncouragewordsBean> mlist;

		public EncouragewordsAdapter(Context context,
				List<EncouragewordsBean> list) {
			this.mcontext = context;
			this.mlist = list;
		}

		/**
		 * Appends rather than replaces; a full replace is done by creating a new adapter instead.
		 */
		public void refresh(List<EncouragewordsBean> list) {
			mlist.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mlist == null ? 0 : mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist == null ? null : mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mlist == null ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled and the holder caches the view lookups, so every field below must
			// be set again for each position, not just on first inflate.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.item_myencouragewords, null);
				holder.user_head = (RoundImageView) convertView
						.findViewById(R.id.user_head);
				holder.username = (TextView) convertView
						.findViewById(R.id.username);
				holder.user_words = (TextView) convertView
						.findViewById(R.id.user_words);
				holder.like_no = (TextView) convertView
						.findViewById(R.id.like_no);
				holder.iv_likeno = (ImageView) convertView
						.findViewById(R.id.iv_likeno);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final EncouragewordsBean bean = mlist.get(position);
			// Captured so the avatar's click listener opens the user of this row's bean, not of
			// whatever row later reuses the view.
			final String id = bean.getUserId();
			if (bean.getImgUrl() != null && !"".equals(bean.getImgUrl())) {
				Picasso.with(mcontext).load(bean.getImgUrl())
						.placeholder(R.drawable.temp_head)
						.error(R.drawable.temp_head).fit()
						.into(holder.user_head);
			} else {
				// Cancels any Picasso load still pending for this recycled ImageView, so an
				// earlier row's avatar cannot arrive after the placeholder is set.
				Picasso.with(mcontext).cancelRequest(holder.user_head);
				holder.user_head.setImageResource(R.drawable.temp_head);
			}
			holder.user_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),UserDetailsActivity1.class);
					intent.putExtra("id", id);
					getActivity().startActivity(intent);
				}
			});
			holder.username.setText(bean.getNickName());
			holder.user_words.setText(bean.getTitle());
			// A non-empty likes count is shown in yellow; a missing one is shown as 0 in grey.
			if (bean.getLikesCount() != null && !"".equals(bean.getLikesCount())) {
				holder.like_no.setText(bean.getLikesCount());
				holder.like_no.setTextColor(getResources().getColor(
						R.color.yellow));
			} else {
				holder.like_no.setText("0");
				holder.like_no.setTextColor(getResources()
						.getColor(R.color.grey));
			}
			// Like state "1" marks a quote already liked: the icon is selected and not clickable.
			// A null or empty state leaves it selectable for liking.
			if ("1".equals(bean.getLikeState())) {
				holder.iv_likeno.setSelected(true);
				holder.iv_likeno.setClickable(false);
			} else if (mlist.get(position).getLikeState() == null
					|| "".equals(mlist.get(position).getLikeState())) {
				holder.iv_likeno.setSelected(false);
				holder.iv_likeno.setClickable(true);
				holder.iv_likeno.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AsyncHttpClient client = new AsyncHttpClient();
						RequestParams params = new RequestParams();
						params.add("tableId", bean.getId());
						params.add("userId", MyApplication.getSHAREDDATA()
								.getUserinfo().getId());
						String url = MyApplication.getUrl5() + "quotesLike";
						// Posts the like; the row changes only when the JSON reply has success
						// true.
						client.post(url, params, new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable throwable) {
							}

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, byte[] responseBody) {
								dismissProgress();
								if (responseBody == null
										|| "".equals(responseBody)) {
									return;
								}
								try {
									String temp = new String(responseBody);
									boolean success = new JSONObject(temp)
											.getBoolean("success");
									if (success) {
										if (mcontext != null) {
											// Sends on HottestEncouragewordsFragment's class-based
											// action so that list reloads with the new like.
											mcontext.sendBroadcast(new Intent(
													HottestEncouragewordsFragment.class
															+ "encouragewords"));
										}
										// Updates the bean locally instead of reloading: "4"
										// becomes "5", and a missing count becomes "1". A
										// non-numeric count throws into the catch below after the
										// state is already "1", so notifyDataSetChanged is
										// skipped.
										bean.setLikeState("1");
										if (bean.getLikesCount() != null
												&& !"".equals(bean
														.getLikesCount())) {
											bean.setLikesCount(Integer
													.valueOf(bean
															.getLikesCount())
													+ 1 + "");
										} else {
											bean.setLikesCount("1");
										}
										// Redraws so the row shows the selected icon and the new
										// count in yellow.
										notifyDataSetChanged();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				});
			}
			return convertView;
		}

		private class ViewHolder {
			RoundImageView user_head;
			TextView username;
			TextView user_words;
			TextView like_no;
			ImageView iv_likeno;
		}
	}

	/**
	 * Any broadcast on this fragment's action reloads from page 1 and replaces the list.
	 */
	private class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			page = 1;
			adapter = null;
			getPublishedNotes();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated, so the receiver lives only while the view
		// exists.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}
