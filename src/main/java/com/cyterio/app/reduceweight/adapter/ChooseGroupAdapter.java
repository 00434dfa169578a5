/*
 * Backs a ListView of groups, filling each item_mygroup_normal row from a GroupBean with the
 * group's picture, name and description. getView reuses convertView through a ViewHolder kept in
 * the view's tag, so the findViewById lookups run only when a row is first inflated. getCount,
 * getItem and getItemId accept a null list, but getView reads the list directly and needs it
 * non-null.
 */
package com.cyterio.app.reduceweight.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.GroupBean;
import com.cyterio.app.reduceweight.selfdefineui.RoundCornerImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChooseGroupAdapter extends BaseAdapter{

    private List<GroupBean> mlist;
    private Context mcontext;

    public ChooseGroupAdapter(Context context, List<GroupBean> list) {
        mcontext  = context;
        mlist = list;
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list. Otherwise it returns the bean at that position, and an
        // index outside the list throws.
        return mlist == null ? null : mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a group and shifts
        // when the list changes. A null list gives 0.
        return mlist == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // On first use the row is inflated, its child views are cached in a new holder, and the
        // holder is stored as the tag. A reused row returns that holder from its tag, and
        // everything below overwrites what the previous group left.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_mygroup_normal, null);
            holder.group_pic = (RoundCornerImageView) convertView.findViewById(R.id.group_pic);
            holder.groupname = (TextView) convertView.findViewById(R.id.groupname);
            holder.user_count = (TextView) convertView.findViewById(R.id.user_count);
            holder.note_count = (TextView) convertView.findViewById(R.id.note_count);
            holder.group_describe = (TextView) convertView.findViewById(R.id.group_describe);
            holder.join = (TextView) convertView.findViewById(R.id.join);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // group_temp shows while loading, for a group without a picture (Picasso refuses an empty
        // path, so it gets null), and temp_head if the load fails. fit() sizes the image to the
        // view, so it waits for layout.
        Picasso.with(this.mcontext).load(TextUtils.isEmpty(this.mlist.get(position).getImageUrl()) ? null : this.mlist.get(position).getImageUrl()).placeholder(R.drawable.group_temp).error(R.drawable.temp_head).fit().into(holder.group_pic);
        // Name and description are set on every bind, so a reused row never keeps the previous
        // group's text.
        holder.groupname.setText(this.mlist.get(position).getName());
        holder.group_describe.setText(this.mlist.get(position).getDetail());
        holder.join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views. It is created once per inflated row and lives in that row's
     * tag.
     */
    private class ViewHolder {
        private TextView group_describe;
        private RoundCornerImageView group_pic;
        private TextView groupname;
        private TextView join;
        private TextView note_count;
        private TextView user_count;

        private ViewHolder() {
        }
    }

}
