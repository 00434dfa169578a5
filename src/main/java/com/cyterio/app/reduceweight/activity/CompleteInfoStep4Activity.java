/*
 * Shows the groups returned by the server in a list and lets the user join one. On creation
 * getAllGroup fetches the list once, parses the "data" array with Gson into GroupBean objects and
 * installs a ChooseGroupAdapter. Each row's join button asks for confirmation and posts the user
 * id and group id to updateUserGroup. On "success": true it stores the new group id in the shared
 * user info and then calls joinRongGroup. That second request calls chatjoingroup, and when either
 * of its two result codes is "200" the activity opens CompleteInfoFinishActivity and closes
 * itself.
 */
package com.cyterio.app.reduceweight.activity;

import SweetAlert.SweetAlertDialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.GroupBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.cyterio.app.reduceweight.selfdefineui.RoundCornerImageView;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteInfoStep4Activity extends BaseActivity
{
    private XListView group;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because initUI looks up the list view in it.
        setContentView(R.layout.activity_completeinfostep4);
        // initUI must run first: initData starts the request whose callback sets the adapter on
        // group, and it also sets group's click listener.
        initUI();
        initData();
    }

    private void initUI()
    {
        // Group
        group = (XListView) findViewById(R.id.group);

        // Paging and refreshing are both off, so the list shows one full response and getAllGroup
        // runs once per creation.
        group.setPullLoadEnable(false);// 不可以上拉
        group.setPullRefreshEnable(false);// 不可以下拉
    }

    private void initData()
    {
        // The request is asynchronous, so the listener below is set before any response arrives.
        getAllGroup();

        group.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

            }
        });

    }

    /*
     * 获取所有的组
     */
    private void getAllGroup()
    {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The listing uses the getUrl1 base, while the join request below uses getUrl.
        String url = MyApplication.getUrl1() + "getallgroup";
        // Both callbacks dismiss the indicator. On failure no message is shown and the list stays
        // empty.
        showProgress();

        client.get(url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                dismissProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                dismissProgress();
                if (null != responseBody && !"".equals(responseBody))
                {
                    try
                    {
                        String temp = new String(responseBody);
                        JSONObject jobj = new JSONObject(temp);
                        // "data" holds a JSON array, which getString returns as text for Gson to
                        // parse again. If the key is missing, getString throws, the catch below
                        // handles it, and no adapter is set.
                        String data = jobj.getString("data");

                        // The anonymous TypeToken subclass keeps the generic type List<GroupBean>,
                        // which a plain class literal would lose.
                        Type type = new TypeToken<List<GroupBean>>()
                        {
                        }.getType();
                        Gson gson = new Gson();
                        // If data is the literal "null", Gson returns null, and the adapter's null
                        // checks then give an empty list.
                        List<GroupBean> templist = gson.fromJson(data, type);
                        // A new adapter is built for each response. The activity context is used
                        // to inflate rows and to load images.
                        group.setAdapter(new ChooseGroupAdapter(CompleteInfoStep4Activity.this, templist));

                    } catch (Exception e)
                    {
                        // A parse failure is only logged, with no alert, unlike the join flow.
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /*
     * 选择组的Adapter
     */
    private class ChooseGroupAdapter extends BaseAdapter
    {
        private Context mcontext;
        /**
         * This may be null. getCount, getItem and getItemId guard for that, and getCount returns
         * 0, so the list never asks getView for a row.
         */
        private List<GroupBean> mlist;

        public ChooseGroupAdapter(Context cont, List<GroupBean> list)
        {
            this.mcontext = cont;
            this.mlist = list;
        }

        @Override
        public int getCount()
        {
            return (mlist == null) ? 0 : mlist.size();
        }

        @Override
        public Object getItem(int position)
        {
            return (mlist == null) ? null : mlist.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The row id is simply the position.
            return (mlist == null) ? 0 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ViewHolder mViewHolder;
            // A new row is inflated only when no recycled view is passed in. The ViewHolder kept
            // in the tag saves repeating the findViewById lookups on later binds.
            if (convertView == null)
            {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_mygroup_normal, null);
                mViewHolder.group_pic = (RoundCornerImageView) convertView.findViewById(R.id.group_pic);
                mViewHolder.groupname = (TextView) convertView.findViewById(R.id.groupname);
                mViewHolder.user_count = (TextView) convertView.findViewById(R.id.user_count);
                mViewHolder.note_count = (TextView) convertView.findViewById(R.id.note_count);
                mViewHolder.group_describe = (TextView) convertView.findViewById(R.id.group_describe);
                mViewHolder.join = (TextView) convertView.findViewById(R.id.join);
                convertView.setTag(mViewHolder);
            } else
            {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            // bean is final so the click listener below can capture it. Each bind sets a fresh
            // listener, so a recycled row always joins the group it now shows.
            final GroupBean bean = mlist.get(position);
            // While the image loads, or for a group without one (Picasso refuses an empty path, so
            // it gets null), group_temp is shown. If the load fails, temp_head is shown. fit()
            // scales the image to the measured size of group_pic.
            Picasso.with(mcontext).load(TextUtils.isEmpty(bean.getImageUrl()) ? null : bean.getImageUrl()).placeholder(R.drawable.group_temp).error(R.drawable.temp_head).fit().into(mViewHolder.group_pic);
            mViewHolder.groupname.setText(bean.getName());
            mViewHolder.group_describe.setText(bean.getDetail());
            // 加入小组
            mViewHolder.join.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The first listener runs the join and the second only closes the prompt.
                    showAlert("确认加入该群组？", new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog dialog)
                        {
                            // The prompt is closed before the request starts and the progress
                            // indicator appears.
                            dialog.dismiss();
                            AsyncHttpClient client = new AsyncHttpClient();
                            RequestParams params = new RequestParams();
                            // The user id comes from the stored user info, and the group id from
                            // the row's bean.
                            params.add("id", MyApplication.getSHAREDDATA().getUserinfo().getId());
                            params.add("groupId", bean.getId());
                            String url = MyApplication.getUrl() + "updateUserGroup";
                            showProgress();
                            client.post(url, params, new AsyncHttpResponseHandler()
                            {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                                {
                                    dismissProgress();
                                    showAlert(getResources().getString(R.string.netfail));
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                                {
                                    dismissProgress();
                                    if (null != responseBody && !"".equals(responseBody))
                                    {
                                        String temp = new String(responseBody);
                                        try
                                        {
                                            JSONObject jobj = new JSONObject(temp);
                                            // getBoolean throws if "success" is missing or not a
                                            // boolean, and the catch below then shows the network
                                            // failure text.
                                            boolean success = jobj.getBoolean("success");
                                            if (success)
                                            {
                                                // The local user info changes only after the server
                                                // confirms the join. commit() then persists the
                                                // updated bean.
                                                SharedPreference share = MyApplication.getSHAREDDATA();
                                                UserInfoBean tempbean = share.getUserinfo();
                                                tempbean.setGroupId(bean.getId());
                                                share.setUserinfo(tempbean);
                                                share.commit();
                                                // The chat join runs only after the group update
                                                // succeeded, and it shows its own progress
                                                // indicator.
                                                joinRongGroup(bean.getId(),bean.getName());
                                            } else
                                            {
                                                // On "success": false the server's "msg" is shown as
                                                // it is. If "msg" is missing, the catch below shows
                                                // the network failure text.
                                                String msg = jobj.getString("msg");
                                                showAlert(msg);
                                            }

                                        } catch (JSONException e)
                                        {
                                            // The progress indicator has already been dismissed
                                            // above.
                                            e.printStackTrace();
                                            showAlert(getResources().getString(R.string.netfail));
                                        }
                                    }

                                }
                            });
                        }
                    }, new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog dialog)
                        {
                            dialog.dismiss();
                        }
                    });

                }
            });

            return convertView;
        }

        /**
         * 加入融云Chat群组
         * @param groupId  加入群组Id
         * @param groupName 加入群组名
         */

        private void joinRongGroup(String groupId,String groupName)
        {
            // The indicator dismissed by the update request is shown again here until this call
            // returns.
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            MyApplication.getSHAREDDATA().getUserinfo();
            params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
            params.add("oldGroupId", "");
            params.add("groupId",groupId);
            params.add("groupName",groupName);
            params.add("format","json");
            String url = MyApplication.getUrl1() + "chatjoingroup";
            showProgress();
            // This is a GET, so all five params go into the query string.
            client.get(url, params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                    dismissProgress();
                    showAlert(getResources().getString(R.string.netfail));
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    // The indicator is dismissed before parsing, so every path below leaves it
                    // closed.
                    dismissProgress();
                    //{"result1":{"httpCode":200},"result2":{"httpCode":200}}
                    if (null != responseBody && !"".equals(responseBody))
                    {
                        try
                        {
                            String temp = new String(responseBody);
                            JSONObject jobj = new JSONObject(temp);
                            // A missing "result1" or "result2" object or "httpCode" key throws
                            // JSONException, and the catch below shows the failure alert.
                            // getString turns a numeric 200 into the text "200".
                            String code2=jobj.getJSONObject("result1").getString("httpCode");
                            String code3=jobj.getJSONObject("result2").getString("httpCode");
                            // Either code is enough: for example, result1 200 with result2 500
                            // still counts as joined.
                            if("200".equals(code2)||"200".equals(code3))
                            {
                                startActivity(new Intent(CompleteInfoStep4Activity.this, CompleteInfoFinishActivity.class));
                                // The activity finishes, so Back from the finish screen does not
                                // return to group selection.
                                CompleteInfoStep4Activity.this.finish();
                            }else{
                                showAlert("加入群组失败，请稍后再试！");
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            showAlert("加入群组失败，请稍后再试！");
                        }
                    }
                }
            });
        }

        /**
         * Caches one row's child views and is stored in the row's tag.
         */
        private class ViewHolder
        {
            private RoundCornerImageView group_pic;
            private TextView groupname;
            private TextView user_count;
            private TextView note_count;
            private TextView group_describe;
            private TextView join;
        }
    }
}
