/*
 * Shows a pull-to-refresh list of the hottest movies for the current user, paged from the
 * movie/gethotmovielist endpoint and shown through EnjoyMovieAdapter. onViewCreated sets up the
 * list and a broadcast receiver and requests page 1. Refresh and the broadcast clear the page and
 * adapter so the next result replaces the list, and load-more moves to the next page. Selecting a
 * row starts EnjoyMovieDetailActivity1.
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
import com.cyterio.app.reduceweight.activity.EnjoyMovieDetailActivity1;
import com.cyterio.app.reduceweight.adapter.EnjoyMovieAdapter;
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

public class EnjoyHottestMovieFragment extends BaseFragment{
	 private XListView xlistview;
	 private EnjoyMovieAdapter adapter;
	  /**
	   * Current 1-based page: reset on refresh or broadcast, increased on load-more, decreased
	   * after an empty later page or a failure.
	   */
	  private int page=1;
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  View view=inflater.inflate(R.layout.fragment_enjoymovie, container, false);
	  return view;
	 }
	 @Override
	 public void onViewCreated(View view, Bundle savedInstanceState) {
	  super.onViewCreated(view, savedInstanceState);
	  mBroadcastReceiver=new MyBroadCastReceiver();
	  // The filter action is "class ", the full class name and "enjoyMovie"; a sender must use
	  // that exact string to force a reload.
	  getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter(String.valueOf(EnjoyHottestMovieFragment.class)+"enjoyMovie"));
	   xlistview=(XListView) view.findViewById(R.id.xlistview);
	   // Load-more is off until a response reports 10 or more items.
	   xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(true);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Extras use fixed keys the detail screen reads; the bean id is passed as
				// "tableId".
				NotesDesBean bean=(NotesDesBean) arg0.getAdapter().getItem(arg2);
				Intent intent=new Intent(getActivity(),EnjoyMovieDetailActivity1.class);
				intent.putExtra("image",bean.getImage());
				intent.putExtra("imgUrl",bean.getImgUrl());
				intent.putExtra("detail",bean.getDetail());
				intent.putExtra("abstracts",bean.getAbstracts());
				intent.putExtra("name",bean.getName());
				intent.putExtra("tableId",bean.getId());
				intent.putExtra("url",bean.getUrl());
				intent.putExtra("likeState", bean.getLikeState());
				intent.putExtra("userId", bean.getUserId());
				startActivity(intent);
			}
		});
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page=1;
				// With no adapter, the next response creates a fresh EnjoyMovieAdapter and
				// attaches it.
				adapter=null;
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
	 
	 private void getPublishedNotes() {
			RequestParams params = new RequestParams();
			params.add("page",""+page);
			params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
			String url=MyApplication.getUrl1()+"movie/gethotmovielist";
			final AsyncHttpClient client = new AsyncHttpClient();
			client.get(url,params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					// Spinners stop first so a bad body cannot leave them running.
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					if(arg2!=null&&!"".equals(arg2)){
						try{
							String s=new String(arg2);
							// The response needs an integer "count" and a "data" value that is a
							// JSON array of NotesDesBean.
							JSONObject jobj=new JSONObject(s);
							int count=jobj.getInt("count");
							Type listType = new TypeToken< List<NotesDesBean> >(){}.getType();  
							Gson gson = new Gson();
							List<NotesDesBean> dataList=gson.fromJson(jobj.getString("data"), listType);
							if(adapter==null){
								adapter=new EnjoyMovieAdapter(getActivity(),dataList);
								xlistview.setAdapter(adapter);
								xlistview.setPullLoadEnable(true);
								// Example: count 9 keeps load-more off after the first page; count
								// 15 keeps it on.
								if(count<10){
									xlistview.setPullLoadEnable(false);
								}else{
									xlistview.setPullLoadEnable(true);
								}
							}else{
								// pages hold 10 items each; discount the ones before the current page
								count=count-(page-1)*10;
								// Example: page 4 with count 30 gives 0, so page returns to 3 and
								// load-more stops; count 33 gives 3, which is passed to refresh
								// with load-more off.
								if(count==0){
									page--;
									xlistview.setPullLoadEnable(false);
								}else{
									adapter.refresh(dataList);
									if(count<10){
										xlistview.setPullLoadEnable(false);
									}else{
										xlistview.setPullLoadEnable(true);
									}
								}
							}
						}catch(Exception e){
							// Errors while parsing are only printed; the list is left as it was.
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					Toast.makeText(mcontext, mcontext.getString(R.string.netfail), Toast.LENGTH_SHORT).show();
					xlistview.stopLoadMore();
					xlistview.stopRefresh();
					// Decrementing lets the next load-more retry the page that failed.
					if(page>1) page--;
				}
			});
		}
	 /**
	  * Reloads page 1 into a new adapter when the registered action is received.
	  */
	 private class MyBroadCastReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				page=1;
				adapter=null;
				getPublishedNotes();
				
			}

		}
		private MyBroadCastReceiver mBroadcastReceiver;

	    @Override
	    public void onDestroyView() {		
	        super.onDestroyView();
	        // Matches the registration in onViewCreated, so a recreated view does not register
	        // twice.
	        getActivity().unregisterReceiver(mBroadcastReceiver);
	    }
}
