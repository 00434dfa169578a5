/*
 * Shows the notes of a group one per row, binding the author's avatar and name, the post time, the
 * reply and like counts, the title and the abstract from each NotesDesBean. Rows are recycled, and
 * their child views are looked up once and kept in a ViewHolder stored as the view's tag. refresh
 * appends a further page of notes to the same list and redraws.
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

public class NotesInGroupAdapter extends BaseAdapter {

    private Context mcontext;
    private List<NotesDesBean> mlist;

    public NotesInGroupAdapter(Context context, List<NotesDesBean> list){
        this.mcontext=context;
        this.mlist=list;

    }

    /**
     * 利用一个方法去刷新数据
     * @param list
     */
    public void refresh(List<NotesDesBean> list){
        // Appends to the list passed to the constructor, so rows loaded earlier stay in place.
        mlist.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {

        // A null list yields zero rows.
        return mlist==null?0:mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist==null?null:mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, not any id from the note.
        return mlist==null?0:position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view is inflated only when no recycled one is offered; otherwise the cached holder is
        // read back from the tag.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_notesingroup, null);
            holder.owner_head=(RoundImageView)convertView.findViewById(R.id.owner_head);
            holder.user_name=(TextView)convertView.findViewById(R.id.user_name);
            holder.publishtime=(TextView) convertView.findViewById(R.id.publishtime);
            holder.comment_no=(TextView) convertView.findViewById(R.id.comment_no);
            holder.like_no=(TextView) convertView.findViewById(R.id.like_no);
            holder.note_tittle=(TextView) convertView.findViewById(R.id.note_tittle);
            holder.note_content=(TextView) convertView.findViewById(R.id.note_content);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is loaded only for a non-empty URL, with the default head as placeholder and
        // error image. Without one, a recycled row drops its earlier load and shows the default head.
        if (mlist.get(position).getUserImageUrl() != null&&!"".equals(mlist.get(position).getUserImageUrl())) {
            Picasso.with(mcontext).load(mlist.get(position).getUserImageUrl()).placeholder(R.drawable.temp_head).error(R.drawable.temp_head).fit().into(holder.owner_head);
        }
        else {
            Picasso.with(mcontext).cancelRequest(holder.owner_head);
            holder.owner_head.setImageResource(R.drawable.temp_head);
        }
        holder.user_name.setText(mlist.get(position).getNickName());
        holder.publishtime.setText(mlist.get(position).getCreateTime());
        // The counts are concatenated with "" so that the text overload of setText is used rather
        // than the resource-id overload.
        holder.comment_no.setText(""+mlist.get(position).getReplyThreadCount());
        holder.like_no.setText(""+mlist.get(position).getTotalLikes());
        holder.note_tittle.setText(mlist.get(position).getTitle());
        // The row shows the note's abstract, not its full detail.
        holder.note_content.setText(mlist.get(position).getAbstracts());

        return convertView;
    }
    /**
     * Caches the row's views so that findViewById runs once per inflated row.
     */
    private class ViewHolder{
        RoundImageView owner_head;
        TextView user_name;
        TextView publishtime;
        TextView comment_no;
        TextView like_no;
        TextView note_tittle;
        TextView note_content;
    }
}
