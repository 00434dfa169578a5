/*
 * Lists the user's collected notes and lets each one be removed from the server and the list.
 * Tapping a row's delete icon opens a confirmation through the hosting MyCollectionActivity.
 * Confirming calls deleteNotes, which shows progress and sends a GET with the note id. If the JSON
 * reply has success true, the row at the captured position is removed and the list redraws. A
 * false success shows the reply's msg, and a failed request shows the netfail string. The context
 * must be a MyCollectionActivity, because each dialog and progress call casts it to that type.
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
import com.cyterio.app.reduceweight.activity.MyCollectionActivity;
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

public class MyCollectionAdapter extends BaseAdapter{
	private Context mcontext;
	private List<NotesDesBean> mlist;
	public MyCollectionAdapter(Context context,List<NotesDesBean> list){
		mcontext=context;
		mlist=list;
	}
	
	/**
	 * Appends the next page to the shared list and redraws.
	 */
	public void refresh(List<NotesDesBean> list){
	    mlist.addAll(list);
	    notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mlist==null?0:mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist==null?null:mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, or 0 when there is no list.
		return mlist==null?0:position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_mycollectionnotes, null);
			holder.owner_head = (RoundImageView) convertView.findViewById(R.id.owner_head);
	        holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
	        holder.publishtime = (TextView) convertView.findViewById(R.id.publishtime);
	        holder.comment_no = (TextView) convertView.findViewById(R.id.comment_no);
	        holder.like_no = (TextView) convertView.findViewById(R.id.like_no);
	        holder.note_tittle = (TextView) convertView.findViewById(R.id.note_tittle);
	        holder.delete = (ImageView) convertView.findViewById(R.id.iv_delete);
	        holder.note_content = (TextView) convertView.findViewById(R.id.note_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The id and position are captured as finals for the click listener, which runs later.
		// Binding a recycled row sets a new listener in place of the old one, so the icon acts on
		// the item that row is bound to now.
		final String id=mlist.get(position).getId();
		final int pos=position;
		if (mlist.get(position).getUserImageUrl() != null && !"".equals(mlist.get(position).getUserImageUrl())) {
            Picasso.with(mcontext).load(mlist.get(position).getUserImageUrl())
                    .placeholder(R.drawable.temp_head)
                    .error(R.drawable.temp_head).fit()
                    .into(holder.owner_head);
        }
		holder.user_name.setText(mlist.get(position).getNickName());
		holder.publishtime.setText(mlist.get(position).getCreateTime());
		holder.comment_no.setText(mlist.get(position).getReplyThreadCount() + "");
		holder.like_no.setText(mlist.get(position).getTotalLikes() + "");
	    holder.note_tittle.setText(mlist.get(position).getTitle());
	    // Shows the full detail text rather than the abstract.
	    holder.note_content.setText(mlist.get(position).getDetail());
	    // Only the confirm button leads to deleteNotes, while the cancel button just closes the
	    // dialog.
	    holder.delete.setOnClickListener(new View.OnClickListener(){
	    	@Override
	    	public void onClick(View v) {
	    		((MyCollectionActivity) mcontext).showAlert("确认删除?", new SweetAlertDialog.OnSweetClickListener(){

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						deleteNotes(id, pos);
					}
	    			
	    		}, new SweetAlertDialog.OnSweetClickListener(){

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
	 * The position is the index the row had when it was bound. It is used directly for removal
	 * once the server confirms.
	 */
	private void deleteNotes(String id,final int position){
    	((MyCollectionActivity) mcontext).showProgress();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("id", id);
        // Builds the endpoint from the getUrl1 base, and the id goes into the GET query string.
        String url=MyApplication.getUrl1()+"deletemycollection";
        client.get(url, params,  new AsyncHttpResponseHandler(){

			// Runs when the request fails. It hides the progress indicator and shows the generic
			// network message, and the list stays unchanged.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				((MyCollectionActivity) mcontext).dismissProgress();
				((MyCollectionActivity) mcontext).showAlert(mcontext.getResources().getString(R.string.netfail));
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				((MyCollectionActivity) mcontext).dismissProgress();
				if(arg2!=null&&!"".equals(arg2)){
	                try {
	                    String temp=new String(arg2);
	                    JSONObject jobj=new JSONObject(temp);
	                    // getBoolean throws if "success" is missing or is not a boolean. The catch
	                    // below then only prints the stack trace, and the row stays.
	                    boolean success=jobj.getBoolean("success");
	                    if(success){
	                    	// Removing index 2 from five items moves the items at 3 and 4 down to
	                    	// 2 and 3, and notifyDataSetChanged rebinds them.
	                    	mlist.remove(position);
	                    	notifyDataSetChanged();
	                    }else{
	                        String msg=jobj.getString("msg");
	                        ((MyCollectionActivity) mcontext).showAlert(msg);
	                    }
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }
			}
        	
        });
    }
	
	/**
	 * Caches the child views of one row, including the delete icon.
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
