/*
 * Lists the notes published by the user whose id is held by the hosting UserDetailsActivity1,
 * fetching them page by page from the server; tapping a row opens NoteDetailActivity with that
 * note. The page field tracks the current page, and a null adapter marks a fresh list. Refresh
 * resets both, load-more increments page, and the response handler either builds a new adapter or
 * passes the new rows to adapter.refresh. Load-more is switched on or off from the count in each
 * response, assuming 10 items per page.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.NoteDetailActivity;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.adapter.HisNotesAdapter;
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

public class HisNotesFragment extends BaseFragment{

	private XListView xlistview;
	private HisNotesAdapter adapter;
	/**
	 * One-based page number sent with each request; it is stepped back when a load-more returns
	 * nothing or fails.
	 */
	private int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hisnotes, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUI(view);
		getHisNotes();
	}

	private void initUI(View view) {
		xlistview = (XListView) view.findViewById(R.id.note_listview);
		// Both gestures start disabled, and only the first response decides whether load-more is
		// enabled.
		xlistview.setPullLoadEnable(false);
		xlistview.setPullRefreshEnable(false);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NotesDesBean bean = (NotesDesBean) parent.getAdapter().getItem(
						position);
				Intent intent = new Intent(getActivity(),
						NoteDetailActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});

		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				// Nulling the adapter makes the next response build a new one, which replaces the
				// old rows instead of adding to them.
				adapter = null;
				getHisNotes();

			}

			@Override
			public void onLoadMore() {
				page++;
				getHisNotes();
			}
		});
	}

	private void getHisNotes() {
		RequestParams params = new RequestParams();
		// The host must be a UserDetailsActivity1, or this cast throws ClassCastException.
		params.add("userId", ((UserDetailsActivity1)getActivity()).id);
		params.add("page", page + "");
		String url = MyApplication.getUrl1() + "publishThread/getMyPublicThread";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				if (responseBody != null && !"".equals(responseBody)) {
					String temp = new String(responseBody);
					try {
						JSONObject jobj = new JSONObject(temp);
						int count = jobj.getInt("count");
						Type listType = new TypeToken<List<NotesDesBean>>() {
						}.getType();
						Gson gson = new Gson();
						List<NotesDesBean> dataList = gson.fromJson(
								jobj.getString("data"), listType);
						if (adapter == null) {
							adapter = new HisNotesAdapter(getActivity(), dataList);
							xlistview.setAdapter(adapter);
							// Count is treated as the total number of notes, so the first page
							// enables load-more only when there are at least 10.
							if (count < 10) {
								xlistview.setPullLoadEnable(false);
							} else {
								xlistview.setPullLoadEnable(true);
							}
						} else {
							// The count is reduced to what remains from this page on. For example,
							// a count of 25 on page 3 gives 5, so the rows are added and load-more
							// is disabled; a count of 20 on page 3 gives 0, so page goes back to 2
							// and load-more stops.
							count -= (page - 1) * 10;
							if (count == 0) {
								page--;
								xlistview.setPullLoadEnable(false);
							} else {
								adapter.refresh(dataList);
								if (count < 10) {
									xlistview.setPullLoadEnable(false);
								} else {
									xlistview.setPullLoadEnable(true);
								}

							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(mcontext,
						mcontext.getString(R.string.netfail),
						Toast.LENGTH_SHORT).show();
				xlistview.stopLoadMore();
				xlistview.stopRefresh();
				// Rolling page back makes the next load-more retry the same page; page 1 is never
				// decremented.
				if (page > 1) page--;
			}
		});
	}

}
