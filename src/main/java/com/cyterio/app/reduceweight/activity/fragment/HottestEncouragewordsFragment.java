/*
 * Shows a pull-to-refresh list of the most-liked encouraging quotes, fetched page by page from a
 * server, and lets the user like a quote or open its author's details. Every load goes through
 * getPublishedNotes: the initial view setup, the pull listener and a broadcast receiver all call
 * it after setting the shared page and adapter fields. A null adapter means the response replaces
 * the list; otherwise the response is appended. A successful like updates the item in place and
 * broadcasts so the newest-quotes list reloads.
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

public class HottestEncouragewordsFragment extends BaseFragment {

	private XListView xlistview;
	
	private EncouragewordsAdapter adapter;
	
	/**
	 * One-based page number sent to the server; it is incremented before a load-more request and
	 * rolled back when that request fails or returns nothing new.
	 */
	private int page = 1;
	
	private MyBroadCastReceiver mBroadcastReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_enjoymovie, container,false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mBroadcastReceiver = new MyBroadCastReceiver();
		// The action is this class's String.valueOf form plus a suffix, so only senders that build
		// the same string reach this receiver; it is unregistered in onDestroyView.
		getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(String.valueOf(HottestEncouragewordsFragment.class)+"encouragewords"));
		xlistview = (XListView) view.findViewById(R.id.xlistview);
		// Loading more stays off until the first response shows there is more than one page.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				// Clearing the adapter makes the next successful response build a fresh list
				// instead of appending to the old one.
				adapter = null;
				getPublishedNotes();
			}
			
			@Override
			public void onLoadMore() {
				page++;
				getPublishedNotes();
			}
		});
		getPublishedNotes();
	}
	
	private void getPublishedNotes(){
		final RequestParams params = new RequestParams();
		params.add("page", ""+page);
		// Reads the current user from shared application data, so it must already be set when the
		// list loads.
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		final String url = MyApplication.getUrl1()+ "qsuotes/gethotquoteslist";
		final AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				// Undoes the increment from onLoadMore so the next pull asks for the same page
				// again.
				if (page > 1) page--;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				if((responseBody != null) && !("".equals(responseBody))){
					try {
						JSONObject jobj = new JSONObject(new String(responseBody));
						// Total number of items on the server. The paging maths below assumes ten
						// items per page.
						int count = jobj.getInt("count");
						final Type listType = new TypeToken<List<EncouragewordsBean>>() {
						}.getType();
						final List<EncouragewordsBean> dataList = new Gson().fromJson(jobj.getString("data"), listType);
						// First page after a fresh start or a refresh: the parsed list becomes the
						// adapter's backing list. For example, count 25 gives 25/10 = 2, so load
						// more is enabled, while count 7 gives 0, so it is disabled.
						if(adapter == null){
							adapter = new EncouragewordsAdapter(getActivity(), dataList);
							xlistview.setAdapter(adapter);
							xlistview.setPullLoadEnable(true);
							if((count/10) < 1){
								xlistview.setPullLoadEnable(false);
							}else{
								xlistview.setPullLoadEnable(true);
							}
						}else{
							// items left beyond the pages already loaded
							count = count - (page-1)*10;
							if(count == 0){
								// Nothing is left past the loaded pages, so the page counter steps
								// back to the last page that had data.
								page--;
								xlistview.setPullLoadEnable(false);
							}else{
								adapter.refresh(dataList);
								if((count/10) < 1){
									xlistview.setPullLoadEnable(false);
								}else{
									xlistview.setPullLoadEnable(true);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated; skipping it would leave the receiver tied
		// to the activity after the view is gone.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
	private class EncouragewordsAdapter extends BaseAdapter{

		private Context mcontext;
		private List<EncouragewordsBean> mlist;
		
		
		public EncouragewordsAdapter(Context context,
				List<EncouragewordsBean> list) {
			super();
			this.mcontext = context;
			this.mlist = list;
		}

		/**
		 * Appends to the list held since construction, which is the list parsed from the first
		 * response, so later pages grow that same list.
		 */
		public void refresh(List<EncouragewordsBean> list){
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
			// The holder caches the child views of a recycled row so findViewById runs only when a
			// row is first inflated.
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_myencouragewords, null);
				holder.user_head = (RoundImageView) convertView.findViewById(R.id.user_head);
				holder.username = (TextView) convertView.findViewById(R.id.username);
				holder.user_words = (TextView) convertView.findViewById(R.id.user_words);
				holder.like_no = (TextView) convertView.findViewById(R.id.like_no);
				holder.iv_likeno = (ImageView) convertView.findViewById(R.id.iv_likeno);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final EncouragewordsBean bean = mlist.get(position);
			final String id = bean.getUserId();
			if((bean.getImgUrl()!=null)&&!"".equals(bean.getImgUrl())){
				Picasso.with(mcontext).load(bean.getImgUrl()).placeholder(R.drawable.temp_head).error(R.drawable.temp_head).fit().into(holder.user_head);
			}else{
				// Cancels any image load still pending for a recycled row, so an earlier quote's
				// avatar does not land on this one.
				Picasso.with(mcontext).cancelRequest(holder.user_head);
				holder.user_head.setImageResource(R.drawable.temp_head);
			}
			holder.user_head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), UserDetailsActivity1.class);
					intent.putExtra("id", id);
					getActivity().startActivity(intent);
				}
			});
			holder.username.setText(bean.getNickName());
			holder.user_words.setText(bean.getTitle());
			// A missing like count is shown as grey "0"; any other value is shown in yellow.
			if((bean.getLikesCount()==null)||"".equals(bean.getLikesCount())){
				holder.like_no.setText("0");
				holder.like_no.setTextColor(getResources().getColor(R.color.grey));
			}else{
				holder.like_no.setText(bean.getLikesCount());
				holder.like_no.setTextColor(getResources().getColor(R.color.yellow));
			}
			// State "1" means the user already liked the quote, so the icon is shown selected and
			// taps are ignored. A null or empty state makes it tappable.
			if("1".equals(bean.getLikeState())){
				holder.iv_likeno.setSelected(true);
				holder.iv_likeno.setClickable(false);
			}else{
				if((mlist.get(position).getLikeState()==null)||"".equals(mlist.get(position).getLikeState())){
					holder.iv_likeno.setSelected(false);
					holder.iv_likeno.setClickable(true);
					holder.iv_likeno.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							final AsyncHttpClient client = new AsyncHttpClient();
							final RequestParams params =  new RequestParams();
							params.add("tableId", bean.getId());
							params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
							final String url = MyApplication.getUrl5()+ "quotesLike";
							client.post(url, params, new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
										Throwable error) {
								}
								

								@Override
								public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
									dismissProgress();
									if((responseBody != null) && !("".equals(responseBody))){
										try {
											String temp=new String(responseBody);
											final JSONObject jobj=new JSONObject(temp);
											boolean success = jobj.getBoolean("success");
											if(success){
												if(mcontext != null){
													// Tells the newest-quotes fragment to reload so it
													// shows the new like too.
													mcontext.sendBroadcast(new Intent(String.valueOf(NewestEncouragewordsFragment.class)+"encouragewords"));
												}
												// Updates the bean in memory rather than reloading
												// this list; for example, a count of "4" becomes
												// "5". Integer.valueOf throws on non-numeric text,
												// which the catch below absorbs.
												bean.setLikeState("1");
												if(bean.getLikesCount()==null||"".equals(bean.getLikesCount())){
													bean.setLikesCount("1");
												}else{
													bean.setLikesCount(""+(Integer.valueOf(bean.getLikesCount())+1));
												}
												// Redraws the row, so the icon now takes the "1"
												// branch and becomes selected and unclickable.
												EncouragewordsAdapter.this.notifyDataSetChanged();
											}else{
												final String msg = jobj.getString("msg");
												showAlert(msg);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
						}
					});
				}
			}
			
			return convertView;
		}

		private class ViewHolder{
			RoundImageView user_head;
			TextView username;
			TextView user_words;
			TextView like_no;
			ImageView iv_likeno;
		}
	}
	
	private class MyBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same reset as a manual refresh: return to page one and drop the adapter so the list
			// is rebuilt from fresh data.
			page = 1;
			adapter = null;
			getPublishedNotes();
		}
	}
}
