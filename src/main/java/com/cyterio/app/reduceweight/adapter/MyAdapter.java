/*
 * Backs an ExpandableListView with two lists matched by index: mgroup holds the meal titles and
 * mchild.get(i) the members under mgroup.get(i). Group and child rows are inflated once and then
 * reused. A member row loads its avatar through Picasso, or falls back to the default head when no
 * address is given.
 */
package com.cyterio.app.reduceweight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.TeamActBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Expandable list adapter for the group's meals: one group row per meal title, and under it one
 * row per praised member (avatar, nickname, reward text). A null child list shows the meals only.
 */
public class MyAdapter extends BaseExpandableListAdapter {

    private Context mcontext;
    /**
     * Decides the group count; when mchild is non-null it must have an entry for every index here.
     */
    private List<String> mgroup;
    private List<List<TeamActBean>> mchild;

    public MyAdapter(Context context, List<String> group, List<List<TeamActBean>> child) {
        mcontext = context;
        mgroup = group;
        mchild = child;
    }

    @Override
    public int getGroupCount() {
        return mgroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With a null mchild every group reports no children, so expanding shows nothing and
        // getChildView is never asked for.
        return mchild == null ? 0 : mchild.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mgroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both positions must be in range; no bounds check is made here.
        return mchild.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and hasStableIds is false, so the list does not rely on ids to keep
        // items across data changes.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused group row only gets its title text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_teamact_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.teamact_meal)).setText(mgroup.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_teamact_child, parent, false);
        }
        TeamActBean bean = mchild.get(groupPosition).get(childPosition);
        ImageView head = (ImageView) convertView.findViewById(R.id.teamact_head);
        // A null or empty address skips Picasso and sets the default head directly, which also
        // replaces a recycled row's old avatar.
        if (bean.getImgurl() != null && !"".equals(bean.getImgurl())) {
            Picasso.with(mcontext).load(bean.getImgurl())
                    .placeholder(R.drawable.temp_head)
                    .error(R.drawable.temp_head).fit().into(head);
        } else {
            head.setImageResource(R.drawable.temp_head);
        }
        ((TextView) convertView.findViewById(R.id.teamact_name)).setText(bean.getUsername());
        ((TextView) convertView.findViewById(R.id.teamact_reward)).setText(bean.getReward());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Member rows are not selectable, so the list reports no child clicks for them.
        return false;
    }
}
