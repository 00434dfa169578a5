/*
 * Shows a paged list of book entries fetched from the server, ten per page, with pull-to-refresh
 * and pull-to-load-more. Paging state lives in the page counter and the adapter field. A null
 * adapter means the next successful response starts a fresh list, while a non-null one means the
 * response is another page for the current list. The first display, pull-to-refresh, load-more and
 * the broadcast receiver all go through getPublishedNotes, whose asynchronous handler fills the
 * list and decides whether load-more stays enabled. Tapping a row opens the book detail screen
 * with that row's fields as extras.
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
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.ReadBookDetailActivity1;
import com.cyterio.app.reduceweight.adapter.ReadBookAdapter;
import com.cyterio.app.reduceweight.bean.NotesDesBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class EnjoyNewestBookFragment extends BaseFragment {
	/**
	 * Number of the page to request next, starting at 1. Load-more raises it before the request,
	 * and a failure or an empty page lowers it again.
	 */
	private int page = 1;
	private XListView xlistview;
	private MyBroadCastReceiver mBroadcastReceiver;
	/**
	 * Null until the first page arrives and set back to null on each reset, so the next response
	 * replaces the list instead of adding to it.
	 */
	private ReadBookAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_enjoymovie, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The action is the Class's toString, the word "class", a space and the full class name,
		// followed by "readBook". A sender must build exactly this string to trigger a reload.
		mBroadcastReceiver = new MyBroadCastReceiver();
		getActivity().registerReceiver(mBroadcastReceiver, new
				IntentFilter(String.valueOf(EnjoyNewestBookFragment.class)+"readBook"));
		xlistview =  (XListView)view.findViewById(R.id.xlistview);
		// Load-more stays off until a response shows at least ten items exist.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter the list itself reports, so the position is read
				// by the same adapter that laid out the clicked row.
				NotesDesBean bean = (NotesDesBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent(getActivity(),ReadBookDetailActivity1.class);
				intent.putExtra("image", bean.getImage());
				intent.putExtra("imgUrl", bean.getImgUrl());
				intent.putExtra("detail", bean.getDetail());
				intent.putExtra("abstracts", bean.getAbstracts());
				intent.putExtra("name", bean.getName());
				intent.putExtra("tableId", bean.getId());
				intent.putExtra("url", bean.getUrl());
				intent.putExtra("likeState", bean.getLikeState());
				intent.putExtra("userId", bean.getUserId());
				startActivity(intent);
			}
		});
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				// Clearing the adapter makes the response replace the list rather than extend it.
				adapter = null;
				getPublishedNotes();
			}

			@Override
			public void onLoadMore() {
				// The counter is advanced before the request; onFailure or an empty page undoes
				// it.
				page++;
				getPublishedNotes();
			}
		});
		getPublishedNotes();
	}
	
	
	private void getPublishedNotes(){
		RequestParams params = new RequestParams();
		params.add("page", page+"");//要请求的页数
		params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
		String url = MyApplication.getUrl1()+"book/getBookList";
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Both indicators are stopped before parsing, so they end even if parsing throws.
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				try {
					if(responseBody!=null&&!"".equals(responseBody)){
						JSONObject jobj = new JSONObject(new String(responseBody));
						// "count" is treated as the number of items across all pages, and "data"
						// as a JSON array holding this page's entries.
						int total = jobj.getInt("count");
						Type type = new TypeToken<List<NotesDesBean>>(){}.getType();//泛型解析（即解析使用了泛型的字符串）类型
						List<NotesDesBean> dataList = new Gson().fromJson(jobj.getString("data"), type); 
						if(adapter==null){
							adapter = new ReadBookAdapter(getActivity(), dataList);
							xlistview.setAdapter(adapter);
							xlistview.setPullLoadEnable(true);
							// With fewer than ten items in all there is no second page, so
							// load-more is turned off.
							if(total<10){
								xlistview.setPullLoadEnable(false);
							}else{
								xlistview.setPullLoadEnable(true);
							}
						}else{
							// Items left from this page on, at ten per page. For example, count 25
							// on page 3 gives 25 - 20 = 5, so the page is shown and load-more is
							// turned off. Count 20 on page 3 gives 0.
							total = total - (page-1)*10;
							if(total == 0){
								// Nothing remains, so the counter steps back to the last page that
								// had data and the list is left unchanged.
								page--;
								xlistview.setPullLoadEnable(false);
							}else{
								adapter.refresh(dataList);
								if(total<10){
									xlistview.setPullLoadEnable(false);
								}else{
									xlistview.setPullLoadEnable(true);
								}
							}
						}
					}
				} catch (Exception e) {
					// Malformed JSON or a missing key lands here, and the list keeps its previous
					// contents.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(mcontext, mcontext.getString(R.string.netfail), Toast.LENGTH_SHORT).show();
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				// Undoes the load-more increment; page 1 stays at 1 because a refresh already asks
				// for page 1.
				if (page > 1) page--;
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated, so each recreated view registers one new
		// receiver.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	

	
	/**
	 * Reacts to the broadcast registered in onViewCreated by reloading from page one, the same way
	 * pull-to-refresh does.
	 */
	private class MyBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//收到广播后将数据清空，重新获取
			page = 1;
			adapter = null;
			getPublishedNotes();
		}
		
	}

}
