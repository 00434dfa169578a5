/*
 * List adapter that inflates item_timeline rows and puts the string at each position into
 * timeline_text. The list is held by reference, so changes take effect after the list is redrawn.
 */
package com.cyterio.app.reduceweight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;

import java.util.List;

/**
 * List adapter for item_timeline rows: one text per row, in list order, on a time line.
 */
public class TimelineAdapter extends BaseAdapter {

    private List<String> mlist;
    private Context mcontext;

    public TimelineAdapter(Context context, List<String> list) {
        mcontext = context;
        mlist = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is none to reuse; otherwise only its text is
            // replaced.
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_timeline, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.timeline_text)).setText(mlist.get(position));
        return convertView;
    }
}
