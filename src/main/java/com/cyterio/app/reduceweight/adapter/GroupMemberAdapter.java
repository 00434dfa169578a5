/*
 * Ranks group members in a ListView. Each item_praiserank row is filled from a PraiseRankBean with
 * a 1-based rank drawn in a font loaded from assets, the nickname, the avatar and the declaration.
 * The praise count and gold badge are hidden on every row. Rows reuse convertView through a
 * ViewHolder tag. refresh appends to the caller's list and redraws, so existing ranks stay put and
 * new rows continue the numbering.
 */
package com.cyterio.app.reduceweight.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.PraiseRankBean;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
    private Context mcontext;
    /**
     * Held by reference. getCount and getItem tolerate null, but refresh and getView require a
     * list.
     */
    private List<PraiseRankBean> mlist;
    public GroupMemberAdapter(Context context, List<PraiseRankBean> list) {
        mcontext  = context;
        mlist = list;
    }

    public void refresh(List<PraiseRankBean> data) {
        mlist.addAll(data);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }
    @Override
    public Object getItem(int position) {
        // Returns null for a null list. Otherwise an out-of-range position throws.
        return mlist == null ? null : mlist.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position is used as the id, matching the rank minus one.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_praiserank, null);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            holder.usercommment = (TextView) convertView.findViewById(R.id.usercommment);
            holder.praiseno = (TextView) convertView.findViewById(R.id.praiseno);
            holder.img_golden = (ImageView) convertView.findViewById(R.id.img_golden);
            holder.praiseuserhead = (RoundImageView) convertView.findViewById(R.id.praiseuserhead);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The rank is position + 1, so the first row shows "1" and the tenth shows "10". It
        // follows list order only, so the list must already be sorted as the ranking should
        // appear.
        holder.rank.setText("" + (position + 1));
        // The font is read from assets on every bind rather than once per adapter. createFromAsset
        // throws if Politica.ttf is absent.
        Typeface typeFace = Typeface.createFromAsset(mcontext.getAssets(), "Politica.ttf");
        holder.rank.setTypeface(typeFace);
        // Both views are hidden on each bind, so no recycled row ever shows the praise count or
        // the gold badge.
        holder.praiseno.setVisibility(View.GONE);
        holder.img_golden.setVisibility(View.GONE);
        holder.user_name.setText(mlist.get(position).getNickName());
        // The avatar loads only for a non-null, non-empty URL. Otherwise a recycled row drops the
        // previous member's load and shows the default head.
        if (mlist.get(position).getImageUrl() != null && !"".equals(mlist.get(position).getImageUrl())) {
            Picasso.with(mcontext).load(mlist.get(position).getImageUrl()).placeholder(R.drawable.temp_head).error(R.drawable.temp_head).fit().into(holder.praiseuserhead);
        } else {
            Picasso.with(mcontext).cancelRequest(holder.praiseuserhead);
            holder.praiseuserhead.setImageResource(R.drawable.temp_head);
        }
        // The declaration is set on every bind, so a reused row does not keep the previous
        // member's text.
        holder.usercommment.setText(mlist.get(position).getDeclaration());
        return convertView;
    }
    /**
     * Caches one row's child views, built once when the row is inflated and kept in its tag.
     */
    private class ViewHolder {
        private ImageView img_golden;
        private TextView praiseno;
        private ImageView praiseuserhead;
        private TextView rank;
        private TextView user_name;
        private TextView usercommment;
        private ViewHolder() {
        }
    }
}
