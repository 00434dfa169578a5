/*
 * Feeds a list view with one note followed by its replies: position 0 shows the note held in the
 * NotesDesBean, and each position n of 1 or more shows reply n−1 from the list. getItemViewType
 * splits these rows into two layouts, so a recycled reply row is never passed to the note branch.
 * getCount, getItem, getItemId and getView all apply the same one-slot shift between list position
 * and reply index. refresh appends a further page of replies to the held list and redraws. Tapping
 * an avatar on either kind of row opens the user details screen with that user's id.
 */
package com.cyterio.app.reduceweight.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.bean.NotesDesBean;
import com.cyterio.app.reduceweight.bean.RepliesBean;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

/**
 * @desc: 笔记详情适配器(有回复的)
 */
public class NoteDetailAdapter extends BaseAdapter {

    private Context mcontext;
    private List<RepliesBean> mlist;
    private NotesDesBean mbean;
    /**
     * When true, the note row hides its like and reply counts and their icons. Only the
     * four-argument constructor sets it, so it is false otherwise.
     */
    private boolean mflag;


    /**
     * Leaves mflag false, so the note row shows its counts.
     */
    public NoteDetailAdapter(Context context,List<RepliesBean> list,NotesDesBean bean){
        this.mlist=list;
        this.mcontext=context;
        this.mbean=bean;
    }
    public NoteDetailAdapter(Context context,List<RepliesBean> list,NotesDesBean bean,boolean flag){
        this.mlist=list;
        this.mcontext=context;
        this.mbean=bean;
        this.mflag = flag;
    }


    /**
     * 利用一个方法去刷新数据
     * @param list
     */
    public void refresh(List<RepliesBean> list){
        // Appends to the list object given at construction rather than replacing it, so a caller
        // holding that same list sees the new replies too.
        mlist.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // The note always takes one slot ahead of the replies. For example, 3 replies give 4 rows,
        // a null list with a note gives 1, and a null list with no note gives 0. Any non-null list
        // counts its size plus one.
        int count = 0;
        //手动加上Note
        if (mlist == null && mbean != null) {
            count = 1;
        } else if (mlist == null && mbean == null) {
            count = 0;
        } else {
            count = mlist.size() + 1;
        }
        return count;
    }


    @Override
    public Object getItem(int position) {
        // Row 0 returns the note; any other row returns the reply at position − 1. For example,
        // position 2 maps to reply index 1.
        if (getItemViewType(position) == 0){
            return  mbean;
        }else {
            return  (Serializable) mlist.get(position - 1);
        }
    }

    @Override
    public long getItemId(int position) {
        long itemId = 0;
        if (position == 0) {
            // Ids arrive as strings and are parsed here, so a non-numeric id throws
            // NumberFormatException.
            itemId = Long.parseLong(mbean.getId());
        } else {
            itemId = Long.parseLong(mlist.get(position - 1).getId());
        }
        return itemId;
    }

    /**
     * Must match the two values getItemViewType returns (0 for the note, 1 for a reply), because
     * the list keeps one recycle pool per type.
     */
    private final int VIEW_TYPE_COUNT = 2;

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // Every position from 1 up maps to type 1. Position 0 keeps type 0.
        if (position >= 1) {
            viewType = 1;
        } else {
            viewType = position;
        }
        return viewType;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The note row ignores convertView and is inflated fresh on each call, so it needs no
        // holder.
        if(getItemViewType(position) == 0)
        {
            //Add note item(the main note).

            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_notedetail, null);
            RoundImageView owner_head=(RoundImageView)convertView.findViewById(R.id.owner_head);
            TextView user_name=(TextView)convertView.findViewById(R.id.user_name);
            TextView publishtime=(TextView) convertView.findViewById(R.id.publishtime);
            TextView comment_no=(TextView) convertView.findViewById(R.id.comment_no);
            TextView like_no=(TextView) convertView.findViewById(R.id.like_no);
            TextView note_tittle=(TextView) convertView.findViewById(R.id.note_tittle);
            TextView note_content=(TextView) convertView.findViewById(R.id.note_content);
            ImageView note_pic = (ImageView) convertView.findViewById(R.id.note_pic);

            ImageView img_like_no = (ImageView) convertView.findViewById(R.id.img_like_no);
            ImageView img_comment_no = (ImageView) convertView.findViewById(R.id.img_comment_no);


            // The avatar is loaded only for a non-empty URL. Otherwise the layout's own image
            // stays.
            if(mbean.getUserImageUrl()!=null&&!"".equals(mbean.getUserImageUrl())){
                Picasso.with(mcontext).load(mbean.getUserImageUrl()).placeholder(R.drawable.temp_head).error(R.drawable.temp_head).fit().into(owner_head);
            }
            if(mbean.getImageUrl()!=null&&!"".equals(mbean.getImageUrl())){
                Picasso.with(mcontext).load(mbean.getImageUrl()).fit().error(R.drawable.icon_error).into(note_pic);
            }
            else {
                // With no note image, the picture view is removed from the layout rather than left
                // empty.
                note_pic.setVisibility(View.GONE);//如果没有图片，就直接将图片隐藏
            }
            user_name.setText(mbean.getNickName());
            publishtime.setText(mbean.getCreateTime());
            // The counts are turned into strings with "" so that setText(CharSequence) is used;
            // setText(int) would read the number as a resource id.
            comment_no.setText(""+mbean.getReplyThreadCount());
            like_no.setText(""+mbean.getTotalLikes());
            note_tittle.setText(mbean.getTitle());
            note_content.setText(mbean.getDetail());

            //设置用户头像点击事件
            String id = mbean.getUserId();
            // The listener captures the note author's id from this bind.
            owner_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, UserDetailsActivity1.class);
                    intent.putExtra("id", id);
                    mcontext.startActivity(intent);
                }
            });

            // In the flagged mode, all four count views are hidden together.
            if (mflag){
                img_like_no.setVisibility(View.GONE);
                like_no.setVisibility(View.GONE);
                img_comment_no.setVisibility(View.GONE);
                comment_no.setVisibility(View.GONE);
            }
        }
        else
        {
            //Add reply item.
         ViewHolder holder=null;
            // Reply rows reuse convertView and cache their child views in a holder stored as the
            // tag. The view-type split guarantees a recycled view here was inflated from
            // item_reply.
            if(convertView==null)
            {
                holder=new ViewHolder();
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_reply, null);
                holder.reply_userhead= (RoundImageView) convertView.findViewById(R.id.reply_userhead);
                holder.reply_username= (TextView) convertView.findViewById(R.id.reply_username);
                holder.reply_publishtime= (TextView) convertView.findViewById(R.id.reply_publishtime);
                holder.reply_content= (TextView) convertView.findViewById(R.id.reply_content);
                convertView.setTag(holder);
            }
            else
                holder=(ViewHolder)convertView.getTag();
            // A reply without an avatar URL drops the recycled row's earlier load and shows the
            // default head.
            if(mlist.get(position-1).getImgUrl()!=null&&!"".equals(mlist.get(position-1).getImgUrl())){
                Picasso.with(mcontext).load(mlist.get(position-1).getImgUrl()).placeholder(R.drawable.temp_head).error(R.drawable.temp_head).fit().into(holder.reply_userhead);
            }
            else {
                Picasso.with(mcontext).cancelRequest(holder.reply_userhead);
                holder.reply_userhead.setImageResource(R.drawable.temp_head);
            }
            holder.reply_username.setText(mlist.get(position - 1).getNickName());
            String createTime = mlist.get(position - 1).getCreateTime();
            // Shows createTime with its last two characters dropped. For example, a 10-character
            // value displays its first 8. A value shorter than two characters throws
            // StringIndexOutOfBoundsException.
            holder.reply_publishtime.setText(createTime.substring(0, createTime.length() - 2));
            holder.reply_content.setText(mlist.get(position-1).getContent());

            String id = mlist.get(position-1).getUserId();
            // The listener is replaced on every bind, so a recycled row opens the profile of the
            // reply it currently shows.
            holder.reply_userhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, UserDetailsActivity1.class);
                    intent.putExtra("id", id);
                    mcontext.startActivity(intent);
                }
            });

        }

        return convertView;
    }
    /**
     * Holds the reply row's views; the note row does not use it.
     */
    private class ViewHolder{
        RoundImageView reply_userhead;
        TextView reply_username;
        TextView reply_publishtime;
        TextView reply_content;
    }


}
