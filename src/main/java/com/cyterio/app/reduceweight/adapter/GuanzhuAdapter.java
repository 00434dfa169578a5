/*
 * Binds a list of GuanzhuBean entries to a ranked list, one row per entry, showing its 1-based
 * rank in a font loaded from the app assets, the nickname, the declaration text and a head image
 * loaded through Picasso. Rows are recycled through a ViewHolder stored in each row's tag, so
 * child views are inflated and looked up only when no convertView is passed in. The adapter keeps
 * the caller's list reference, and refresh appends to that same list before asking the view to
 * redraw.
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
import com.cyterio.app.reduceweight.bean.GuanzhuBean;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GuanzhuAdapter extends BaseAdapter {

    private List<GuanzhuBean> mlist;
    private Context mcontext;

    public GuanzhuAdapter(Context context, List<GuanzhuBean> list) {
        mcontext = context;
        mlist = list;
    }

    /**
     * Appends rather than replaces, so each later page lands after the rows already shown and
     * their ranks stay the same.
     */
    public void refresh(List<GuanzhuBean> list) {
        mlist.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a row.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist == null ? null : mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once rows are added or moved.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mcontext).inflate(
                    R.layout.item_guanzhu, null);
            holder.rank = (TextView) convertView.findViewById(R.id.rank);
            holder.user_name = (TextView) convertView
                    .findViewById(R.id.user_name);
            holder.usercommment = (TextView) convertView
                    .findViewById(R.id.usercommment);
            holder.praiseno = (TextView) convertView.findViewById(R.id.praiseno);
            holder.img_golden = (ImageView) convertView.findViewById(R.id.img_golden);
            holder.praiseuserhead = (RoundImageView) convertView
                    .findViewById(R.id.praiseuserhead);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The rank is position plus one: the row at position 0 shows "1" and the row at position 4
        // shows "5".
        holder.rank.setText((position + 1) + "");
        Typeface typeFace = Typeface.createFromAsset(mcontext.getAssets(),
                "Politica.ttf");
        holder.rank.setTypeface(typeFace);
        // The praise count and gold icon are hidden on every bind, whether the row is fresh or
        // recycled.
        holder.praiseno.setVisibility(View.GONE);
        holder.img_golden.setVisibility(View.GONE);


        //插入人物昵称
        holder.user_name.setText(mlist.get(position).getNickName());
        //插入头像
        if (mlist.get(position).getImgUrl() != null && !"".equals(mlist.get(position).getImgUrl())) {
            // The same drawable is used while loading and on error, and fit() scales the image to
            // the head view's measured size.
            Picasso.with(mcontext).load(mlist.get(position).getImgUrl())
                    .placeholder(R.drawable.temp_head)
                    .error(R.drawable.temp_head).fit()
                    .into(holder.praiseuserhead);
        }
        //插入个人说明
        holder.usercommment.setText(mlist.get(position).getDeclaration());

        return convertView;
    }

    /**
     * Caches the child views of one inflated row so recycled rows skip repeated findViewById
     * calls.
     */
    private class ViewHolder {
        private TextView rank;
        private ImageView img_golden;
        private ImageView praiseuserhead;
        private TextView user_name;
        private TextView praiseno;
        private TextView usercommment;
    }

}
