/*
 * Shows SwearBean options in a RecyclerView as a single choice. A tap clears every bean's selected
 * flag, sets it on the tapped one and redraws all rows. Binding then picks the selected or normal
 * drawable, and blue or gray text, from that flag. The selection lives in the beans of the
 * caller's list, and isChoice reports whether any of them is selected.
 */
package com.cyterio.app.reduceweight.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.SwearBean;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * No null checks. getItemCount, isChoice and binding all require a non-null list.
     */
    private List<SwearBean> mDatas;
    private Context mcontext;

    public GalleryAdapter(Context context, List<SwearBean> datats) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        mcontext = context;
    }

    /**
     * Scans the list and stops at the first selected bean. An empty list, or one with nothing
     * selected, returns false.
     */
    public boolean isChoice() {
        int count = mDatas.size();
        boolean isFlag = false;
        for (int i = 0; i < count; i++) {
            if (mDatas.get(i).isSelected()) {
                isFlag = true;
                break;
            }
        }
        return isFlag;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so recycler_item's own layout params
        // are kept and RecyclerView attaches the view itself.
        View view = mInflater.inflate(R.layout.recycler_item, parent, false);
        GalleryAdapter.ViewHolder viewHolder = new GalleryAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final SwearBean sb = mDatas.get(position);
        // Only rl_item reacts to taps. The listener captures the position from this bind.
        viewHolder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = mDatas.size();
                for (int j = 0; j < count; j++) {
                    mDatas.get(j).setSelected(false);
                }
                // Example: with three items and item 0 selected, tapping item 2 clears items 0, 1
                // and 2, then sets item 2. Exactly one item stays selected. The full redraw
                // rebinds every row, which refreshes the positions their listeners hold.
                mDatas.get(position).setSelected(true);
                notifyDataSetChanged();
            }
        });
        viewHolder.mTxt.setText(sb.getDes());
        // Both drawable ids come from the bean, so each option supplies its own normal and
        // selected images.
        if (sb.isSelected()) {
            viewHolder.mImg.setImageResource(sb.getDrawableId_selected());
            viewHolder.mTxt.setTextColor(ContextCompat.getColor(mcontext, R.color.swear_blue));
        } else {
            viewHolder.mImg.setImageResource(sb.getDrawableId());
            viewHolder.mTxt.setTextColor(ContextCompat.getColor(mcontext, R.color.swear_gray));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView mTxt;
        RelativeLayout rl_item;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            mImg = (ImageView) itemView.findViewById(R.id.id_index_gallery_item_image);
            mTxt = (TextView) itemView.findViewById(R.id.id_index_gallery_item_text);
        }
    }

}
