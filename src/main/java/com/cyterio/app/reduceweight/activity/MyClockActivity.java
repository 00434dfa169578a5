/*
 * Shows the saved clock reminders from the local LitePal table and lets the user add, edit, delete
 * and switch them on or off. The ifEdit flag ties the screen together: the header buttons set it
 * and redraw the list, getView reads it to pick each row's icons, and the item-click handler opens
 * the editor only while it is true. Adds and edits both go through AddClockActivity for a result,
 * and any result reloads the whole table into a new adapter. Delete and switch taps write to the
 * database straight from the row's listeners and then refresh the list in place.
 */
package com.cyterio.app.reduceweight.activity;

import SweetAlert.SweetAlertDialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.ClockBean;

import java.util.List;

import org.litepal.crud.DataSupport;

public class MyClockActivity extends BaseActivity {

    private TextView tv_keep, tv_edit;
    private ImageView iv_back;
    /**
     * Edit-mode flag shared by the header buttons, the row binding and the item-click handler;
     * while it is true, rows show delete and arrow icons instead of the switch, and a row tap
     * opens the editor.
     */
    private boolean ifEdit = false;
    private MyAdapter mAdapter;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myclock);

        initUI();
        initData();
    }

    private void initData() {
        // Every stored clock row is loaded here; the adapter keeps this list and removes entries
        // from it on delete, so it is this screen's in-memory copy of the table.
        List<ClockBean> AllList = DataSupport.findAll(ClockBean.class);
        mAdapter = new MyAdapter(MyClockActivity.this, AllList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ifEdit) {
                    // getItem returns the clock's database id boxed as an Integer, not the bean,
                    // so this cast depends on MyAdapter. The id goes to AddClockActivity under
                    // "id" with request code 2, while adding uses code 1.
                    int mId = (Integer) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(MyClockActivity.this, AddClockActivity.class);
                    intent.putExtra("id", mId);
                    startActivityForResult(intent, 2);
                }
            }
        });
    }

    private void initUI() {
        MyOnclickListener mOnclickListener = new MyOnclickListener();
        tv_keep = (TextView) findViewById(R.id.tv_keep);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        TextView tv_addClock = (TextView) findViewById(R.id.tv_addClock);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.listView);

        iv_back.setOnClickListener(mOnclickListener);
        tv_edit.setOnClickListener(mOnclickListener);
        tv_edit.setOnClickListener(mOnclickListener);
        tv_addClock.setOnClickListener(mOnclickListener);
        tv_keep.setOnClickListener(mOnclickListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from AddClockActivity, for either request code and whatever the result code,
        // reloads the full table and replaces the adapter, so added or edited clocks show without
        // tracking which one changed.
        List<ClockBean> AllList = DataSupport.findAll(ClockBean.class);
        mAdapter = new MyAdapter(MyClockActivity.this, AllList);
        listView.setAdapter(mAdapter);
    }

    private class MyAdapter extends BaseAdapter {

        private List<ClockBean> list;
        private Context mcontext = null;

        public MyAdapter(Context context, List<ClockBean> list) {
            this.mcontext = context;
            this.list = list;
        }

        @Override
        public int getCount() {

            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row's id rather than the ClockBean; the item-click handler casts it to
            // Integer.
            return list.get(position).getId();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder vh;
            // Rows are inflated and their child views cached in a ViewHolder tag only on first
            // use. Recycled rows reuse that tag, so the text, drawable and visibility below are
            // set in both branches each time, or another row's state would show through.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(mcontext, R.layout.item_clock, null);
                vh.item_time = (TextView) convertView.findViewById(R.id.item_time);
                vh.item_beizhu = (TextView) convertView.findViewById(R.id.item_beizhu);
                vh.iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
                vh.iv_switch = (ImageView) convertView.findViewById(R.id.iv_switch);
                vh.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final ClockBean clockBean = list.get(position);

            // The id and position are captured as finals for the click listeners. Those listeners
            // are set again on every bind, so a recycled row acts on the clock it now shows.
            final int id = clockBean.getId();
            final int mPosition = position;
            vh.item_time.setText(clockBean.getTime());
            vh.item_beizhu.setText(clockBean.getBeizhu());

            if (clockBean.isIfOpen()) {
                vh.iv_switch.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.switch_on));
            } else {
                vh.iv_switch.setImageDrawable(mcontext.getResources().getDrawable(R.drawable.switch_off));
            }

            vh.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataSupport.delete(ClockBean.class, id);
                    Log.i("test", "id是" + id);
                    // The row is deleted from the database by id and from the list by position,
                    // then the list is redrawn. With three rows, deleting position 1 leaves two,
                    // and the old position 2 is rebound as position 1 with new listeners.
                    list.remove(mPosition);
                    mAdapter.notifyDataSetChanged();
                }
            });


            if (ifEdit) {
                vh.iv_delete.setVisibility(View.VISIBLE);
                vh.iv_arrow.setVisibility(View.VISIBLE);
                vh.iv_switch.setVisibility(View.GONE);
            } else {
                vh.iv_delete.setVisibility(View.GONE);
                vh.iv_arrow.setVisibility(View.GONE);
                vh.iv_switch.setVisibility(View.VISIBLE);
            }

            vh.iv_switch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ifOpen is flipped on the cached bean, so the redraw picks the matching
                    // switch image. It is also written to the database through a ContentValues
                    // update keyed by id.
                    ContentValues values = new ContentValues();
                    if (clockBean.isIfOpen()) {
                        clockBean.setIfOpen(false);
                        values.put("ifOpen", false);
                    } else {
                        clockBean.setIfOpen(true);
                        values.put("ifOpen", true);
                    }
                    mAdapter.notifyDataSetChanged();
                    DataSupport.update(ClockBean.class, values, id);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            private TextView item_time, item_beizhu;
            private ImageView iv_delete, iv_switch, iv_arrow;
        }


    }





    private class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // tv_edit and tv_keep enter and leave edit mode by swapping which header controls are
            // visible and redrawing, so getView applies the new ifEdit state. Back is hidden while
            // editing, so tv_keep must be tapped before leaving.
            switch (v.getId()) {
                case R.id.tv_keep://保存
                    ifEdit = false;
                    tv_keep.setVisibility(View.GONE);
                    tv_edit.setVisibility(View.VISIBLE);
                    iv_back.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    break;

                case R.id.iv_back:
                    finish();
                    break;

                case R.id.tv_edit://编辑
                    ifEdit = true;
                    tv_keep.setVisibility(View.VISIBLE);
                    tv_edit.setVisibility(View.GONE);
                    iv_back.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    break;

                case R.id.tv_addClock:
                    // Adding a clock first shows a warning dialog. Only its confirm callback opens
                    // AddClockActivity, with request code 1, and dismisses the dialog.
                    showAlert("请删除或关闭其它消息推送，否则消息太满，会收不到提醒！", new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            Intent intent = new Intent(MyClockActivity.this, AddClockActivity.class);
                            startActivityForResult(intent, 1);

                            sweetAlertDialog.dismiss();
                        }
                    });

                    break;
            }
        }
    }

}
