/*
 * Shows today's eating records for the user's group in an expandable list with four meal groups:
 * breakfast, lunch, dinner and snacks. When the view is built, initUI wires the list and registers
 * a receiver for "refreshTeamActData". initData then sets an adapter with only the group titles
 * and calls getTeamActData, which requests eatBook/getTodayEating with the groupId. The response
 * is parsed into EatBookInfo records and sorted into one TeamActBean list per meal, and a new
 * MyAdapter replaces the old one. The same request runs again whenever the receiver fires.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.adapter.MyAdapter;
import com.cyterio.app.reduceweight.bean.EatBookInfo;
import com.cyterio.app.reduceweight.bean.TeamActBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TeamActFragment extends BaseFragment {

	private List<String> group;
	private ExpandableListView expandlist;
	private MyBroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teamact, container,
				false);
		initUI(view);
		initData();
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

	/**
	 * The receiver is registered here and unregistered in onDestroy; the one of an earlier view is
	 * unregistered first.
	 */
	private void initUI(View v) {
		expandlist = (ExpandableListView) v.findViewById(R.id.expandableListView);
		expandlist.setGroupIndicator(null);
		expandlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  
            @Override  
            public boolean onGroupClick(ExpandableListView parent, View v,  
                    int groupPosition, long id) { 
                // A user with no groupId, whether null or empty, gets an alert. Returning true
                // consumes the click, so the group neither expands nor collapses.
                if(MyApplication.getSHAREDDATA().getUserinfo().getGroupId()==null||"".equals(MyApplication.getSHAREDDATA().getUserinfo().getGroupId())){
                	showAlert("您尚未加入任何群组!");
                	return true;
                }else{
                	// Returning false lets the list's default expand or collapse happen, but only
                	// while the list's adapter reports at least one row.
                	if(parent.getAdapter().getCount()>0) {
                		return false;
                	} else {
                		return true;
                	}
                }
            }
        }); 
		if (receiver != null) getActivity().unregisterReceiver(receiver);
		receiver = new MyBroadcastReceiver();
		getActivity().registerReceiver(receiver, new IntentFilter("refreshTeamActData"));
	}

	private void initData() {
		group = new ArrayList<String>();
		group.add("早餐");
		group.add("午餐");
		group.add("晚餐");
		group.add("零食加餐");
		// The child data is null here. getTeamActData later replaces this adapter with one that
		// carries the four child lists.
		expandlist.setAdapter(new MyAdapter(getActivity(), group, null));
		getTeamActData();
	}
	

	private void getTeamActData(){
		RequestParams param = new RequestParams();
		param.add("groupId", MyApplication.getSHAREDDATA().getUserinfo().getGroupId());
		AsyncHttpClient client = new AsyncHttpClient();
		String url = MyApplication.getUrl1() + "eatBook/getTodayEating";
		client.get(url, param, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responsebyte) {
				// A null body returns at once and leaves the current adapter in place.
				if(responsebyte==null||"".equals(responsebyte))
					return ;
				String temp = new String(responsebyte);
				try {
					JSONObject json = new JSONObject(temp);
					// getBoolean throws if "success" is missing. That exception, and any other
					// thrown while parsing or building the lists, is caught below and only
					// printed, so the list keeps its previous adapter.
					boolean result = json.getBoolean("success");
					if(result){
						Type listType = new TypeToken<List<EatBookInfo>>(){}.getType();
						List<EatBookInfo> dataList = new Gson().fromJson(json.getString("eatBookInfo"), listType);
						List<List<TeamActBean>> child = new ArrayList<List<TeamActBean>>();
						// The index j follows the order of the group list: 0 is breakfast, 1
						// lunch, 2 dinner, 3 snacks. Each member gets a fresh bean in each pass,
						// so a member can appear under several meals. For example, breakfast "1"
						// and lunch "3" puts the member under breakfast only.
						for(int j = 0; j < 4; j++ ){
							List<TeamActBean> list = new ArrayList<TeamActBean>();
							for(int i = 0; i < dataList.size(); i++){
								TeamActBean tempbean = new TeamActBean();
								tempbean.setUsername(dataList.get(i).getNickName());
								tempbean.setImgurl(dataList.get(i).getImageUrl());
								tempbean.setId(dataList.get(i).getId());
								// For the three main meals, codes "0" and "1" always add the
								// member. Code "2" adds the member only when the current user's
								// isDelete is "2". Code "3", any other value or a null meal leaves
								// the member out, even when a reward text was set.
								if(j == 0&&dataList.get(i).getBreakfast() != null) {
									switch (dataList.get(i).getBreakfast() ) {
									case "0" :
										tempbean.setReward("小于四成饱，受到了表扬");
										list.add(tempbean);
										break;
									case "1" :
										tempbean.setReward("六成饱，受到了表扬");
										list.add(tempbean);
										break;
									case "2" :
										tempbean.setReward("八成饱，受到了表扬");
										if( "2".equals(MyApplication.getSHAREDDATA().getUserinfo().getIsDelete()))
											list.add(tempbean);
										break;
									case "3" :
										tempbean.setReward("十成饱，受到了表扬");
										break;
									}
								}

								if(j == 1&&dataList.get(i).getLunch() != null) {
									switch (dataList.get(i).getLunch() ) {
									case "0" :
										tempbean.setReward("小于四成饱，受到了表扬");
										list.add(tempbean);
										break;
									case "1" :
										tempbean.setReward("六成饱，受到了表扬");
										list.add(tempbean);
										break;
									case "2" :
										tempbean.setReward("八成饱，受到了表扬");
										if("2".equals(MyApplication.getSHAREDDATA().getUserinfo().getIsDelete()))
											list.add(tempbean);
										break;
									case "3" :
										tempbean.setReward("十成饱，受到了表扬");
										break;
									}
								}

								if(j == 2&&dataList.get(i).getDinner() != null) {
									switch (dataList.get(i).getDinner() ) {
									case "0" :
										tempbean.setReward("小于四成饱，受到了表扬");
										list.add(tempbean);
										break;
									case "1" :
										tempbean.setReward("六成饱，受到了表扬");
										list.add(tempbean);
										break;
									case "2" :
										tempbean.setReward("八成饱，受到了表扬");
										if("2".equals(MyApplication.getSHAREDDATA().getUserinfo().getIsDelete()))
											list.add(tempbean);
										break;
									case "3" :
										tempbean.setReward("十成饱，受到了表扬");
										break;
									}
								}

								// For snacks only codes "0" and "3" add the member. Codes "1" and
								// "2" set a text but never list the member.
								if(j == 3&&dataList.get(i).getSnacks() != null) {
									switch (dataList.get(i).getSnacks() ) {
									case "0" :
										tempbean.setReward("不食，受到了表扬");
										list.add(tempbean);
										break;
									case "1" :
										tempbean.setReward("少食，受到了表扬");
										break;
									case "2" :
										tempbean.setReward("较多，受到了表扬");
										break;
									case "3" :
										tempbean.setReward("运动后无食，受到了表扬");
										list.add(tempbean);
										break;
									}
								}
							}
							// The outer list always ends with four inner lists, some possibly
							// empty, one per group title.
							child.add(list);
						}
						expandlist.setAdapter(new MyAdapter(getActivity(), group, child));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure a short toast shows the netfail string, and the list keeps whatever
				// adapter it had.
				Toast.makeText(mcontext, mcontext.getString(R.string.netfail), Toast.LENGTH_SHORT).show();	
			}
			
			
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in initUI, so no broadcast reaches this fragment after
		// it is destroyed.
		getActivity().unregisterReceiver(receiver);
	}
	
	/**
	 * The receiver is registered on the activity for the action "refreshTeamActData". Each
	 * matching broadcast while it is registered starts a new request, and that request's result
	 * replaces the adapter again.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
            getTeamActData();
		}
	}
}
