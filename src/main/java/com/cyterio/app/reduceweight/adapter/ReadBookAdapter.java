/*
 * Lists notes as rows showing the author's avatar, name, note abstract, like count and a liked or
 * not-liked icon. Rows are recycled through a ViewHolder kept in the view's tag. refresh appends a
 * further page to the same list. getItem is typed to NotesDesBean, so callers need no cast.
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

public class ReadBookAdapter extends BaseAdapter {
    private List<NotesDesBean> list;
    private Context context;

    public ReadBookAdapter(Context context, List<NotesDesBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 利用一个方法去刷新数据
     *
     * @param list
     */
    public void refresh(List<NotesDesBean> list) {
        // Adds to the list given at construction rather than replacing it.
        this.list.addAll(list);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public NotesDesBean getItem(int position) {
        // Unlike getCount, this has no null check on the list.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        if (convertView == null) {
            vh = new ViewHolder();
            // Inflated with no parent, so the layout's root layout parameters are not applied from
            // a parent.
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
        // An image URL that is exactly empty loads the bundled default head. Any other value,
        // including null, takes the URL branch, with the default head as placeholder and error
        // image.
        if ("".equals(bean.getImgUrl())){
            Picasso.with(context).load(R.drawable.temp_head).into(vh.userHead);
        }else{
            Picasso.with(context).load(bean.getImgUrl()).placeholder(R.drawable.temp_head).error(R.drawable.temp_head).into(vh.userHead);
        }

        // A like state of "1" shows the selected icon. Any other value, null included, shows the
        // normal one. The icon is set as the view's background.
        vh.ifLiked.setBackgroundResource("1".equals(bean.getLikeState()) ? R.drawable.like_selected : R.drawable.like_normal);

        vh.username.setText(bean.getName());

        vh.details.setText(bean.getAbstracts());
        // An empty like count is shown as "0" in grey, and any other value is shown as given in
        // yellow. For example, "" becomes a grey "0", while "5" stays "5" in yellow.
        vh.likes.setText("".equals(bean.getLikesCount()) ?"0": bean.getLikesCount());
        vh.likes.setTextColor("".equals(bean.getLikesCount()) ? context.getResources().getColor(R.color.grey) : context.getResources().getColor(R.color.yellow));
        return convertView;
    }

    /**
     * Caches the row's views for reuse.
     */
    private class ViewHolder {
        private RoundImageView userHead;
        private TextView username;
        private TextView details;
        private TextView likes;

        private ImageView ifLiked;
    }
}
