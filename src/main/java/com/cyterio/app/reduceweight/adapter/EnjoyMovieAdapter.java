/*
 * Lists NotesDesBean entries in a ListView. Each item_encouragewords row shows an avatar, a name,
 * an abstract, a like count and a like icon. Rows are recycled through a ViewHolder stored in the
 * view's tag. refresh appends a page to the caller's list and redraws.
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

public class EnjoyMovieAdapter extends BaseAdapter{

    private Context context;
    /**
     * Held by reference. getCount accepts null, but getItem, getView and refresh dereference it.
     */
    private List<NotesDesBean> list;

    public EnjoyMovieAdapter(Context context, List<NotesDesBean> list){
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
        // Unlike getCount, there is no null check here, so callers must stay within 0 to
        // getCount() - 1.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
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

        // Only an exactly empty URL loads the bundled temp_head. A null URL takes the else branch
        // and is handed to Picasso.
        if ("".equals(bean.getImgUrl())) {
            Picasso.with(context).load(R.drawable.temp_head).into(vh.userHead);
        } else {
            Picasso.with(context).load(bean.getImgUrl()).placeholder(R.drawable.temp_head).error(R.drawable.temp_head).into(vh.userHead);
        }
        // A likeState of "1" selects like_selected, and any other value, null included, selects
        // like_normal. It is applied as the background, not the image source.
        vh.ifLiked.setBackgroundResource("1".equals(bean.getLikeState()) ? R.drawable.like_selected : R.drawable.like_normal);
        vh.username.setText(bean.getName());
        vh.details.setText(bean.getAbstracts());
        // An empty count shows "0" in grey. A count such as "12" is shown as given, in yellow.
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
