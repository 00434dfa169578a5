/*
 * Lists NotesDesBean entries in a ListView using the same item_encouragewords row as
 * EnjoyMovieAdapter: avatar, name, abstract, like count and like icon. Recycled rows get their
 * ViewHolder back from the tag. refresh adds a page to the end of the caller's list and redraws.
 */
package com.cyterio.app.reduceweight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.NotesDesBean;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 娱乐秀_
 */

public class EntertainmentAdapter extends BaseAdapter{

    private Context context;
    /**
     * Kept by reference. getCount tolerates null, but getItem, getView and refresh need it
     * non-null.
     */
    private List<NotesDesBean> list;

    public EntertainmentAdapter(Context context, List<NotesDesBean> list){
        this.context = context;
        this.list = list;
    }

    public void refresh(List<NotesDesBean> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list==null ? 0 : list.size();
    }

    @Override
    public NotesDesBean getItem(int position) {
        // No bounds or null check. The position must come from 0 to getCount() - 1.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position returns 0 as its id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // The inflate-and-find path runs once per new row. After that the holder from the tag is
        // reused and every field below is rebound.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_encouragewords, null);
            vh.userHead = (RoundImageView) convertView.findViewById(R.id.user_head);
            vh.username = (TextView) convertView.findViewById(R.id.username);
            vh.details = (TextView) convertView.findViewById(R.id.user_words);
            vh.likes = (TextView) convertView.findViewById(R.id.like_no);
            vh.ifLiked = (ImageView) convertView.findViewById(R.id.iv_likeno);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        NotesDesBean bean = list.get(position);

        // The bundled temp_head is used only when the URL is exactly empty. A null URL goes to
        // Picasso in the else branch.
        if ("".equals(bean.getImgUrl())) {
            Picasso.with(context).load(R.drawable.temp_head).into(vh.userHead);
        } else {
            Picasso.with(context).load(bean.getImgUrl()).placeholder(R.drawable.temp_head).error(R.drawable.temp_head).into(vh.userHead);
        }
        // The heart background is like_selected only for likeState "1". Every other value gives
        // like_normal.
        vh.ifLiked.setBackgroundResource("1".equals(bean.getLikeState()) ? R.drawable.like_selected : R.drawable.like_normal);
        vh.username.setText(bean.getName());
        vh.details.setText(bean.getAbstracts());
        // An empty count becomes "0" and is shown in grey. Any other value, for example "5", keeps
        // its text and is shown in yellow.
        vh.likes.setText("".equals(bean.getLikesCount()) ? "0" : bean.getLikesCount());
        vh.likes.setTextColor("".equals(bean.getLikesCount()) ? context.getResources().getColor(R.color.grey) : context.getResources().getColor(R.color.yellow));
        return convertView;
    }

    private class ViewHolder{
        private RoundImageView userHead;
        private TextView details;
        private TextView username;
        private TextView likes;
        private ImageView ifLiked;
    }
}
