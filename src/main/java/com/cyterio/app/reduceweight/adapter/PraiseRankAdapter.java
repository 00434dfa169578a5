/*
 * Shows a reward ranking, one user per row, with rank number, total reward, nickname, avatar and
 * declaration. Ranks are not stored in the beans; each row's rank is its position plus one, so the
 * display order is the list's order. Rows are recycled through a ViewHolder kept in the view's
 * tag, and refresh appends a further page.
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

public class PraiseRankAdapter extends BaseAdapter {

    private Context mcontext;
    private List<PraiseRankBean> mlist;

    public PraiseRankAdapter(Context context, List<PraiseRankBean> list){
        this.mcontext=context;
        this.mlist=list;

    }

    /**
     * Appending lets ranks continue from the earlier page. For example, after a first page of 20
     * rows, the next page starts at rank 21.
     */
    public void refresh(List<PraiseRankBean> list){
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
        // Row ids are simply positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mcontext).inflate(R.layout.item_praiserank,null);
            holder.rank=(TextView)convertView.findViewById(R.id.rank);
            holder.user_name=(TextView) convertView.findViewById(R.id.user_name);
            holder.usercommment=(TextView) convertView.findViewById(R.id.usercommment);
            holder.praiseno=(TextView) convertView.findViewById(R.id.praiseno);
            holder.praiseuserhead=(RoundImageView) convertView.findViewById(R.id.praiseuserhead);
            convertView.setTag(holder);
        }
        else
            holder=(ViewHolder) convertView.getTag();

        // Evaluated left to right: position + 1 is added as integers first, then turned into a
        // string. For example, position 0 shows "1".
        holder.rank.setText( position+ 1 + "");
        // The font is read from the app's assets file Politica.ttf on every bind and applied to
        // the rank text only.
        Typeface typeFace = Typeface.createFromAsset(mcontext.getAssets(), "Politica.ttf");
        holder.rank.setTypeface(typeFace);

        holder.praiseno.setText(mlist.get(position).getTotalReward());
        holder.user_name.setText(mlist.get(position).getNickName());
        // The avatar is loaded only for a non-empty URL, with the default head as placeholder and
        // error image. Without one, a recycled row drops its earlier load and shows the default head.
        if(mlist.get(position).getImageUrl()!=null&&!"".equals(mlist.get(position).getImageUrl())){
            Picasso.with(mcontext).load(mlist.get(position).getImageUrl()).placeholder(R.drawable.temp_head).error(R.drawable.temp_head).fit().into(holder.praiseuserhead);
        }
        else {
            Picasso.with(mcontext).cancelRequest(holder.praiseuserhead);
            holder.praiseuserhead.setImageResource(R.drawable.temp_head);
        }
        holder.usercommment.setText(mlist.get(position).getDeclaration());


        return convertView;
    }
    /**
     * Caches the row's views; praiseuserhead is declared as an ImageView but holds the
     * RoundImageView found at inflation.
     */
    private class ViewHolder
    {
        private  TextView rank;
        private  TextView user_name;
        private  TextView usercommment;
        private  TextView praiseno;
        private ImageView praiseuserhead;
    }
}
