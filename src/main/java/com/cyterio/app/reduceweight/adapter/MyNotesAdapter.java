/*
 * Lists the notes the user has published, each with a delete icon. Tapping the icon asks for
 * confirmation through the hosting MyNotesActivity, and confirming runs deleteNotes. deleteNotes
 * shows progress and POSTs the note id as publicThreadId. On a JSON reply with success true it
 * removes the row at the captured index and redraws, and otherwise it shows the reply's msg. The
 * context must be a MyNotesActivity, since each alert and progress call casts it.
 */
package com.cyterio.app.reduceweight.adapter;

import SweetAlert.SweetAlertDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.MyNotesActivity;
import com.cyterio.app.reduceweight.bean.NotesDesBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyNotesAdapter extends BaseAdapter {
	private Context mcontext;
	private List<NotesDesBean> mlist;

	public MyNotesAdapter(Context context, List<NotesDesBean> list) {
		mcontext = context;
		mlist = list;
	}

	/**
	 * Adds more notes after the existing ones without clearing them.
	 */
	public void refresh(List<NotesDesBean> list) {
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
		// Uses the position as the id, or 0 when the list is null.
		return mlist == null ? 0 : position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_mynotes, null);
			holder.owner_head = (RoundImageView) convertView.findViewById(R.id.owner_head);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.publishtime = (TextView) convertView.findViewById(R.id.publishtime);
			holder.comment_no = (TextView) convertView.findViewById(R.id.comment_no);
			holder.delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.like_no = (TextView) convertView.findViewById(R.id.like_no);
			holder.note_tittle = (TextView) convertView.findViewById(R.id.note_tittle);
			holder.note_content = (TextView) convertView.findViewById(R.id.note_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String id = mlist.get(position).getId();
		// A final copy of the position is taken so the anonymous listener can capture it. Each
		// bind replaces the icon's listener, so a recycled row never deletes its previous item.
		final int pos = position;
		if (mlist.get(position).getUserImageUrl() != null && !"".equals(mlist.get(position).getUserImageUrl())) {
			Picasso.with(mcontext).load(mlist.get(position).getUserImageUrl())
					.placeholder(R.drawable.temp_head).error(R.drawable.temp_head)
					.fit().into(holder.owner_head);
		}
		holder.user_name.setText(mlist.get(position).getNickName());
		holder.publishtime.setText(mlist.get(position).getCreateTime());
		holder.comment_no.setText(mlist.get(position).getReplyThreadCount() + "");
		holder.like_no.setText(mlist.get(position).getTotalLikes() + "");
		holder.note_tittle.setText(mlist.get(position).getTitle());
		// Shows the abstract, not the full detail.
		holder.note_content.setText(mlist.get(position).getAbstracts());
		// The second dialog button only dismisses, so no request is sent unless the user confirms.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MyNotesActivity) mcontext).showAlert("确认删除?", new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						deleteNotes(id, pos);
					}
				}, new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * The position must still match the note's index in the list when the reply arrives, because
	 * removal uses it directly.
	 */
	private void deleteNotes(String id, final int position) {
		((MyNotesActivity) mcontext).showProgress();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("publicThreadId", id);
		// The endpoint is built from the getUrl2 base, and the request is a POST with a form
		// parameter.
		String url = MyApplication.getUrl2() + "deleteMyPublicThread";
		client.post(url, params, new AsyncHttpResponseHandler() {

			// Runs when the request fails. It hides the progress indicator, shows the network
			// failure text, and leaves the list untouched.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				((MyNotesActivity) mcontext).dismissProgress();
				((MyNotesActivity) mcontext).showAlert(mcontext.getResources().getString(R.string.netfail));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				((MyNotesActivity) mcontext).dismissProgress();
				if (arg2 != null && !"".equals(arg2)) {
					try {
						String temp = new String(arg2);
						JSONObject jobj = new JSONObject(temp);
						// A missing or non-boolean "success" makes getBoolean throw. The exception
						// is caught below, so nothing is removed.
						boolean success = jobj.getBoolean("success");
						if (success) {
							// For example, deleting index 0 of three notes shifts the other two to
							// indexes 0 and 1 before the list redraws.
							mlist.remove(position);
							notifyDataSetChanged();
						} else {
							String msg = jobj.getString("msg");
							((MyNotesActivity) mcontext).showAlert(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

	/**
	 * Caches the views of one inflated row, including the delete icon that gets a listener on each
	 * bind.
	 */
	private class ViewHolder {
		RoundImageView owner_head;
		TextView user_name;
		TextView publishtime;
		TextView comment_no;
		ImageView delete;
		TextView like_no;
		TextView note_tittle;
		TextView note_content;
	}

}
