/*
 * Shows one detail page as a ListView. Position 0 is a header built from a HeadBean: title,
 * abstract, detail, cover, author avatar and an entry button. Each later position is a reply from
 * the RepliesBean list, so every reply access uses position - 1. getItemViewType separates the
 * two. Reply rows are recycled through a ViewHolder tag, while the header is inflated fresh on
 * each call. Tapping either avatar opens UserDetailsActivity1 with that user's id, and the entry
 * button opens the header's URL with ACTION_VIEW.
 */
package com.cyterio.app.reduceweight.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.bean.HeadBean;
import com.cyterio.app.reduceweight.bean.RepliesBean;
import com.cyterio.app.reduceweight.selfdefineui.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommonAdapter extends BaseAdapter {

    private Context mcontext;
    private List<RepliesBean> mlist;
    /**
     * Header data. getView dereferences it at position 0, so it must be non-null whenever the
     * header row can be drawn.
     */
    private HeadBean mbean;
    /**
     * Type 0 is the header and type 1 is a reply, matching what getItemViewType returns.
     */
    private final int VIEW_TYPE_COUNT = 2;
    private boolean mflag;
    public CommonAdapter(Context context, List<RepliesBean> list, HeadBean headbean) {
        mlist = list;
        mcontext = context;
        mbean = headbean;
    }

    /**
     * Appends to the caller's list, which must be non-null. The header stays at position 0 and the
     * new replies follow the old ones.
     */
    public void refresh(List<RepliesBean> data) {
        mlist.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Traced cases: a null list with a header gives 1, the header only. A null list and a null
        // header give 0. A list of 3 replies gives 4, one extra row for the header.
        return mlist == null && mbean != null ? 1 : (mlist == null && mbean == null ? 0 : mlist.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // Position 0 returns the HeadBean. Position 3 returns the reply at list index 2.
        return getItemViewType(position) == 0 ? mbean : mlist.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to type 0, and every position from 1 upward maps to type 1.
        return position >= 1 ? 1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The header branch ignores convertView and inflates item_common_head each time. Because
        // two view types are declared, ListView only offers a recycled reply row to positions of
        // type 1.
        if (getItemViewType(position) == 0) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_common_head, null);
            RoundImageView userHead = (RoundImageView) convertView.findViewById(R.id.userHead);
            TextView tv_movieName = (TextView) convertView.findViewById(R.id.tv_movieName);
            TextView tv_abstract = (TextView) convertView.findViewById(R.id.tv_abstract);
            TextView tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);
            Button startEnjoyMovie = (Button) convertView.findViewById(R.id.startEnjoyMovie);
            ImageView iv_scanner = (ImageView) convertView.findViewById(R.id.iv_scanner);
            tv_movieName.setText(mbean.getName());
            tv_abstract.setText(mbean.getAbstracts());
            tv_contents.setText(mbean.getDetail());

            // Type "1" and type "2" relabel the button. Any other type keeps the label from the
            // layout.
            if ("1".equals(mbean.getType())) {
                 startEnjoyMovie.setText("进入游戏");
            } else if ("2".equals(mbean.getType())){
                startEnjoyMovie.setText("进入书籍");
            }
            // Only the exact empty string skips the load. A null image passes this check and goes
            // to Picasso. The same holds for the avatar below.
            if (!"".equals(mbean.getImage())) {
                Picasso.with(mcontext).load(mbean.getImage()).placeholder(R.drawable.temp_head).error(R.drawable.icon_error).into(iv_scanner);
            }
            if (!"".equals(mbean.getImgUrl())) {
                Picasso.with(mcontext).load(mbean.getImgUrl()).placeholder(R.drawable.temp_head).error(R.drawable.icon_error).into(userHead);
            }
            // The URL is read once at bind time, and the click uses this captured value. The
            // avatar click, by contrast, reads mbean.getUserId() only when tapped.
            final String url = mbean.getUrl();
            userHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(mcontext, UserDetailsActivity1.class);
                    intent1.putExtra("id", mbean.getUserId());
                    mcontext.startActivity(intent1);
                }
            });
            startEnjoyMovie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a non-empty URL is opened. startActivity throws if no activity can
                    // handle the parsed URI, and the catch turns that into a short toast instead
                    // of a crash.
                    if (url != null && !"".equals(url)) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            mcontext.startActivity(intent);
                        } catch (Exception e) {
                            Toast.makeText(mcontext, "链接格式错误", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });
        } else {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_reply, null);
                holder.reply_userhead = (RoundImageView) convertView.findViewById(R.id.reply_userhead);
                holder.reply_username = (TextView) convertView.findViewById(R.id.reply_username);
                holder.reply_publishtime = (TextView) convertView.findViewById(R.id.reply_publishtime);
                holder.reply_content = (TextView) convertView.findViewById(R.id.reply_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The reply avatar loads only for a non-null, non-empty URL. Otherwise a recycled row
            // drops its earlier load and shows the default head.
            if (mlist.get(position - 1).getImgUrl() != null && !"".equals(mlist.get(position - 1).getImgUrl())) {
                Picasso.with(mcontext).load(mlist.get(position - 1).getImgUrl()).placeholder(R.drawable.temp_head).error(R.drawable.temp_head).fit().into(holder.reply_userhead);
            } else {
                Picasso.with(mcontext).cancelRequest(holder.reply_userhead);
                holder.reply_userhead.setImageResource(R.drawable.temp_head);
            }
            holder.reply_username.setText(mlist.get(position - 1).getNickName());
            // The creation time is shown exactly as delivered, with no parsing or formatting.
            String createTime = mlist.get(position - 1).getCreateTime();
            holder.reply_publishtime.setText(createTime);
            holder.reply_content.setText(mlist.get(position - 1).getContent());
            // Captured on each bind, so a recycled reply row opens the user it now shows.
            final String id = mlist.get(position - 1).getUserId();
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

    private class ViewHolder {
        TextView reply_content;
        TextView reply_publishtime;
        RoundImageView reply_userhead;
        TextView reply_username;

        private ViewHolder() {
        }
    }

}
