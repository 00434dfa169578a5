/*
 * Loads one user's pictures from getuserimage and shows them in a grid. onViewCreated picks whose
 * id to ask for from the host activity, getuserimage fetches and parses the list, and PicsAdapter
 * draws each picture with its creation time. The host's progress dialog stays up for the whole
 * request.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.bean.PictureBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 图文纪录：一个用户的照片。在UserDetailsActivity1里是被查看的用户，在MyPhotoActivity里是自己
 */
public class HisPicsFragment extends BaseFragment {

	/**
	 * Found in onViewCreated before the request starts, so it exists when the reply's adapter is
	 * set.
	 */
	private GridView gv_pics;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hispics, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		gv_pics = (GridView) view.findViewById(R.id.gv_pics);
		// Inside UserDetailsActivity1 it reads that activity's id field; any other host, such as
		// MyPhotoActivity, uses the signed-in user's id.
		if (getActivity() instanceof UserDetailsActivity1) {
			getuserimage(((UserDetailsActivity1) getActivity()).id);
		} else {
			getuserimage(MyApplication.getSHAREDDATA().getUserinfo().getId());
		}
	}

	private void getuserimage(String id) {
		showProgress();
		RequestParams params = new RequestParams();
		params.add("userId", id);
		// GET to the getUrl1() base plus getuserimage, with the user id as the only parameter.
		String url = MyApplication.getUrl1() + "getuserimage";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dismissProgress();
				if (responseBody != null) {
					try {
						JSONObject jobj = new JSONObject(new String(responseBody));
						// The anonymous TypeToken subclass keeps the List<PictureBean> element
						// type, which erasure would otherwise drop, so Gson builds PictureBean
						// objects.
						Type type = new TypeToken<List<PictureBean>>() {
						}.getType();
						List<PictureBean> photoList = new Gson().fromJson(
								jobj.getString("data"), type);
						// Each load replaces the adapter; a null result from Gson gives an empty
						// grid through getCount.
						gv_pics.setAdapter(new PicsAdapter(photoList));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dismissProgress();
				showAlert(getResources().getString(R.string.netfail));
			}
		});
	}

	private class PicsAdapter extends BaseAdapter {
		private List<PictureBean> list;

		public PicsAdapter(List<PictureBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero cells, so the grid draws nothing rather than failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as it is, so the image and time below are reassigned every
			// time to avoid showing the previous picture.
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(
						R.layout.item_timeline1, parent, false);
			}
			ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			// The empty icon shows while loading and the error icon if the load fails.
			Picasso.with(mcontext).load(list.get(position).getImgPid())
					.placeholder(R.drawable.icon_empty)
					.error(R.drawable.icon_error).into(iv_photo);
			tv_time.setText(list.get(position).getCreateTime());
			return convertView;
		}
	}
}
