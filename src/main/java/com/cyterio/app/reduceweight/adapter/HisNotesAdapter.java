/*
 * Shows a list of NotesDesBean notes, where each row carries the author's head image, nickname,
 * creation time, reply count, like count, title and abstract. Rows are reused through a ViewHolder
 * kept in the row's tag, and the child views are looked up only when a row is first inflated.
 * refresh appends another page to the list passed to the constructor and redraws. No click
 * handling is attached here, so the rows are display-only.
 */
package com.cyterio.app.reduceweight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.NotesDesBean;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HisNotesAdapter extends BaseAdapter {
	private Context mcontext;
	private List<NotesDesBean> mlist;
	public HisNotesAdapter(Context context,List<NotesDesBean> list){
		mcontext=context;
		mlist=list;
	}
	
	/**
	 * Appends to the existing rows, so passing a page that is already shown adds its rows a second
	 * time.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_hisnotes, null);
			holder.owner_head = (RoundImageView) convertView.findViewById(R.id.owner_head);
	        holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
	        holder.publishtime = (TextView) convertView.findViewById(R.id.publishtime);
	        holder.comment_no = (TextView) convertView.findViewById(R.id.comment_no);
	        holder.like_no = (TextView) convertView.findViewById(R.id.like_no);
	        holder.note_tittle = (TextView) convertView.findViewById(R.id.note_tittle);
	        holder.note_content = (TextView) convertView.findViewById(R.id.note_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String id=mlist.get(position).getId();
		// A head image request is made only for a non-null, non-empty URL, and no request is
		// started otherwise.
		if (mlist.get(position).getUserImageUrl() != null && !"".equals(mlist.get(position).getUserImageUrl())) {
            Picasso.with(mcontext).load(mlist.get(position).getUserImageUrl())
                    .placeholder(R.drawable.temp_head)
                    .error(R.drawable.temp_head).fit()
                    .into(holder.owner_head);
        }
		holder.user_name.setText(mlist.get(position).getNickName());
		holder.publishtime.setText(mlist.get(position).getCreateTime());
		// Each count is concatenated with an empty string to make a String, because setText with a
		// bare int would treat it as a resource id.
		holder.comment_no.setText(mlist.get(position).getReplyThreadCount() + "");
		holder.like_no.setText(mlist.get(position).getTotalLikes() + "");
	    holder.note_tittle.setText(mlist.get(position).getTitle());
	    // Shows the abstract, whereas the collection adapter shows the full detail text.
	    holder.note_content.setText(mlist.get(position).getAbstracts());
		
		return convertView;
	}
	
	/**
	 * Holds the child views of one inflated row for reuse.
	 */
	private class ViewHolder {
        RoundImageView owner_head;
        TextView user_name;
        TextView publishtime;
        TextView comment_no;
        TextView like_no;
        TextView note_tittle;
        TextView note_content;
    }
	
}
