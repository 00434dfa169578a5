/*
 * Feeds a RecyclerView with chat members, one ChatMemberBean per row, showing the nickname and the
 * avatar. Tapping a row opens UserDetailsActivity1 with the member's id as the "id" extra. The
 * adapter keeps the caller's list rather than a copy. addMore appends to that same list and then
 * redraws everything.
 */
package com.cyterio.app.reduceweight.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.bean.ChatMemberBean;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatMemberListAdapter extends RecyclerView.Adapter<ChatMemberListAdapter.ViewHolder> {

    private Context mcontext;
    /**
     * Held by reference. getItemCount accepts null, but addMore and onBindViewHolder dereference
     * the list, so it must be non-null once rows are added or bound.
     */
    private List<ChatMemberBean> mlist;
    /**
     * Appends a page of members after the existing ones. notifyDataSetChanged reports a full
     * change rather than the inserted range, so every visible row is bound again.
     */
    public void addMore(List<ChatMemberBean> data) {
        mlist.addAll(data);
        notifyDataSetChanged();
    }

    public ChatMemberListAdapter(Context context, List<ChatMemberBean> list) {
        this.mcontext = context;
        this.mlist = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so RecyclerView's layout manager supplies the row's layout
        // params instead of the root attributes in item_chatmember.
        return new ViewHolder(LayoutInflater.from(mcontext).inflate(R.layout.item_chatmember, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ChatMemberBean bean = mlist.get(position);
        holder.user_name.setText(bean.getNickName());
        // Only a non-empty URL is loaded. ic_launcher covers both the wait and a failed load.
        // Without one, a recycled holder drops the previous member's load and shows the layout's
        // temp_head.
        if (!TextUtils.isEmpty(bean.getImageUrl())) {
            Picasso.with(mcontext).load(bean.getImageUrl()).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).fit().into(holder.praiseuserhead);
        } else {
            Picasso.with(mcontext).cancelRequest(holder.praiseuserhead);
            holder.praiseuserhead.setImageResource(R.drawable.temp_head);
        }
        // A new listener is set on each bind and captures this row's bean. A recycled holder
        // therefore opens the member it currently shows, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, UserDetailsActivity1.class);
                intent.putExtra("id", bean.getId());
                mcontext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so an adapter built with null shows nothing instead of
        // failing here.
        return mlist == null ? 0 : mlist.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView praiseuserhead;
        private TextView user_name;
        private TextView usercommment;
        public ViewHolder(View itemView) {
            super(itemView);
            praiseuserhead = (RoundImageView) itemView.findViewById(R.id.praiseuserhead);
            user_name = (TextView) itemView.findViewById(R.id.user_name);
            usercommment = (TextView) itemView.findViewById(R.id.usercommment);

        }
    }


}
