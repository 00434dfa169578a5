/*
 * Shows the current user's group above every other group in one list and lets the user switch to
 * another group. Creating the view starts a chain of two GET requests: getUserGroup loads the
 * user's group from the stored group id, and only when that succeeds getAllGroup fetches every
 * group and installs a GroupAdapter built from both results. GroupAdapter puts the user's group in
 * row 0 with its own layout and lists the remaining groups below it, each with a join button.
 * Confirming a join posts the change, stores the new group id in the shared user info, reruns the
 * load chain, sends refresh broadcasts and then calls a chat join endpoint through joinRongGroup.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import SweetAlert.SweetAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.GroupDetailActivity;
import com.cyterio.app.reduceweight.activity.MembersInSameGroupActivity;
import com.cyterio.app.reduceweight.activity.MyGroupMembersActivity;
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

public class MyGroupFragment extends BaseFragment
{

    /**
     * Gets its adapter only from getAllGroup, which replaces it on each completed load; until then
     * the list has no adapter.
     */
    private XListView mygroup;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_mygroup, container, false);
        // The view must be set up before initData starts the requests, because the getAllGroup
        // callback writes into mygroup.
        initUI(view);
        initData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    private void initUI(View v)
    {
        mygroup = (XListView) v.findViewById(R.id.mygroup);
        // Both pull gestures are off, so the list reloads only when getUserGroup runs again: here
        // at creation, or after a successful join.
        mygroup.setPullLoadEnable(false);
        mygroup.setPullRefreshEnable(false);
        mygroup.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item is read from the list's own adapter at the clicked position and passed
                // on as the extra "bean"; the extra "isMyGroup" is added only when that position
                // equals 1.
                GroupBean tempbean = (GroupBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
                intent.putExtra("bean",tempbean);
                if(position == 1){
                    intent.putExtra("isMyGroup",true);
                }
                startActivity(intent);
            }
        });
    }

    private void initData()
    {
        getUserGroup();
    }

    /**
     * First step of the load chain: asks the getMyGroup endpoint for the group whose id is stored
     * in the shared user info, so after a join it picks up the id saved there.
     */
    private void getUserGroup()
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("groupId", MyApplication.getSHAREDDATA().getUserinfo().getGroupId());
        String url = MyApplication.getUrl3() + "getMyGroup";
        client.get(url, params, new AsyncHttpResponseHandler()
        {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // A failed request only dismisses progress; the list keeps whatever adapter it
                // had, which on the first load is none.
                dismissProgress();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                dismissProgress();
                if (responseBody == null || "".equals(responseBody))
                    return;
                try
                {
                    String temp = new String(responseBody);
                    JSONObject jobj = new JSONObject(temp);
                    // Only a true "success" flag leads on; otherwise getAllGroup is never called.
                    // A missing key or malformed JSON throws and is only printed by the catch
                    // below.
                    boolean result = jobj.getBoolean("success");
                    if (result)
                    {
                    	 // The "groupInfo" value is a JSON string decoded into one GroupBean,
                    	 // which is handed to getAllGroup so the adapter can pin it to the top.
                    	 Type type = new TypeToken<GroupBean>()
                         {}.getType();
                        Gson gson = new Gson();
                        GroupBean tempbean = gson.fromJson(jobj.getString("groupInfo"), type);
                        getAllGroup(tempbean);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Second step of the chain. The bean parameter is final so the callback can pass it into the
     * new adapter once the full list arrives.
     */
    private void getAllGroup(final GroupBean bean)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = MyApplication.getUrl1() + "getallgroup";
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
                if (responseBody == null || "".equals(responseBody))
                    return;
                try
                {
                    String temp = new String(responseBody);
                    // The group list is in the "data" field as a JSON array string, which Gson
                    // decodes into GroupBean objects.
                    String data = new JSONObject(temp).getString("data");
                    Type type = new TypeToken<List<GroupBean>>()
                    {}.getType();
                    Gson gson = new Gson();
                    List<GroupBean> templist = gson.fromJson(data, type);
                    // A new adapter is set on every load, so the rows always come from the latest
                    // pair of responses and are never merged with older data.
                    mygroup.setAdapter(new GroupAdapter(getActivity(),bean,templist));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Row 0 is the user's own group and rows 1 to n are mlist entries shifted by one. As an inner
     * class it can call the fragment's startActivity, showAlert, dismissProgress and getUserGroup
     * from row listeners.
     */
    public class GroupAdapter extends BaseAdapter
    {

        /**
         * There are two row types: 0 for the user's group and 1 for every other group, matching
         * getItemViewType.
         */
        private final int VIEW_TYPE_COUNT = 2;
        private Context mcontext;
        private GroupBean mbean;
        private List<GroupBean> mlist;

        public GroupAdapter(Context context, GroupBean bean, List<GroupBean> list)
        {
            mcontext = context;
            mbean = bean;
            mlist = list;
            // the user's own group is shown separately as the first row, so drop it from the list
            int count = mlist.size();
            for (int i = 0; i < count; i++)
            {
                // Ids are compared with equals on mbean's id, and only the first match is removed
                // because the loop breaks right after it; for ids [a, b, c] and mbean id b the
                // list becomes [a, c]. mlist is the caller's list, so the caller sees the removal
                // too.
                if (mbean.getId().equals(mlist.get(i).getId()))
                {
                    mlist.remove(i);
                    break;
                }
            }
        }

        @Override
        public int getCount()
        {
            // For example, four remaining groups give five rows: one for mbean plus four. With no
            // list, the count is 1 if mbean exists and 0 otherwise.
            return mlist == null && mbean != null ? 1 : mlist == null && mbean == null ? 0 : mlist.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            // Position 0 returns mbean; any other position reads mlist one index lower, so
            // position 3 returns mlist.get(2).
            return getItemViewType(position) == 0 ? mbean : mlist.get(position - 1);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position)
        {
            // Position 0 maps to type 0 and every position from 1 up maps to type 1, which keeps
            // the value below VIEW_TYPE_COUNT.
            return position >= 1 ? 1 : position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            if (getItemViewType(position) == 0)
            {
                // The own-group row is inflated again on every call and convertView is ignored, so
                // its texts and its members listener are always freshly bound.
                convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_mygroup_mine, null);
                RoundCornerImageView head = (RoundCornerImageView) convertView.findViewById(R.id.group_pic);
                TextView groupname = (TextView) convertView.findViewById(R.id.groupname);
                TextView user_count = (TextView) convertView.findViewById(R.id.user_count);
                TextView group_describe = (TextView) convertView.findViewById(R.id.group_describe);
                TextView members = (TextView) convertView.findViewById(R.id.members);
                members.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startActivity(new Intent(getActivity(),MyGroupMembersActivity.class));
                    }
                });

                // The image is requested only for a non-null, non-empty URL; otherwise the
                // layout's own image stays.
                if (mbean.getImageUrl() != null && !"".equals(mbean.getImageUrl())){
                	Picasso.with(mcontext)
                            .load(mbean.getImageUrl())
                            .placeholder(R.drawable.group_temp)
                            .error(R.drawable.group_temp).fit().into(head);
                }
                groupname.setText(mbean.getName());
                group_describe.setText(mbean.getDetail());
                // Shows joined over total as text; for example, 12 and 30 give "12/30".
                user_count.setText(mbean.getJoinNumber()+"/"+mbean.getTotalNumber());
            }
            else
            {
                ViewHolder holder;
                // Because the adapter declares two view types, recycled views here come only from
                // type-1 rows, so the tag read below is a ViewHolder.
                if (convertView == null)
                {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_mygroup_normal, null);
                    holder.group_pic = (RoundCornerImageView) convertView.findViewById(R.id.group_pic);
                    holder.groupname = (TextView) convertView.findViewById(R.id.groupname);
                    holder.user_count = (TextView) convertView.findViewById(R.id.user_count);
                    holder.group_describe = (TextView) convertView.findViewById(R.id.group_describe);
                    holder.join = (TextView) convertView.findViewById(R.id.join);
                    convertView.setTag(holder);
                }
                else
                    holder = (ViewHolder) convertView.getTag();
                // Row position maps to mlist index position - 1, the same shift that getItem uses.
                final GroupBean bean = mlist.get(position - 1);
                Picasso.with(mcontext)
                        .load(bean.getImageUrl())
                        .placeholder(R.drawable.group_temp)
                        .error(R.drawable.temp_head).fit().into(holder.group_pic);

                holder.groupname.setText(bean.getName());
                holder.group_describe.setText(bean.getDetail());
                holder.user_count.setText(bean.getJoinNumber()+"/"+bean.getTotalNumber());
                // The listener is set again on every bind, so a recycled row's button acts on the
                // group it now shows, captured in the final bean.
                holder.join.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The first listener carries out the switch when the user confirms; the
                        // second only closes the dialog.
                        showAlert("确认退出所在的群组，并加入该群组？", new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismiss();
                                AsyncHttpClient client = new AsyncHttpClient();
                                RequestParams params = new RequestParams();
                                // Sends the current user id with the target group id. The server
                                // change comes first, and local state is touched only after the
                                // server reports success.
                                params.add("id", MyApplication.getSHAREDDATA().getUserinfo().getId());
                                params.add("groupId", bean.getId());
                                String url = MyApplication.getUrl() + "updateUserGroup";
                                client.post(url, params, new AsyncHttpResponseHandler()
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
                                        if (responseBody == null || "".equals(responseBody))
                                            return;
                                        String temp = new String(responseBody);
                                        try
                                        {
                                            // Only a true "success" changes local state; a false
                                            // value leaves the old group id stored and the list
                                            // unchanged.
                                            boolean success = new JSONObject(temp).getBoolean("success");
                                            if (success)
                                            {
                                                SharedPreference share = MyApplication.getSHAREDDATA();
                                                UserInfoBean user = share.getUserinfo();
                                                // The new group id is stored and committed before
                                                // getUserGroup runs, because that request reads the
                                                // group id from this shared user info.
                                                user.setGroupId(bean.getId());
                                                share.commit();
                                                getUserGroup();
                                                // Three broadcasts carrying the flag "refresh" go
                                                // out. A receiver gets them only if it registers
                                                // these exact action strings, so renaming an action
                                                // here cuts that link.
                                                Intent topraiserank = new Intent();
                                                topraiserank.setAction("com.cyterio.app.reduceweight.activity.fragment.PraiseRankingFragment");
                                                topraiserank.putExtra("flag", "refresh");
                                                mcontext.sendBroadcast(topraiserank);

                                                Intent toreducerank = new Intent();
                                                toreducerank.setAction("com.cyterio.app.reduceweight.activity.fragment.ReduceRankingFragment");
                                                toreducerank.putExtra("flag", "refresh");
                                                mcontext.sendBroadcast(toreducerank);

                                                Intent toteamact = new Intent();
                                                toteamact.setAction("refreshTeamActData");
                                                toteamact.putExtra("flag", "refresh");
                                                mcontext.sendBroadcast(toteamact);

                                                // Called with the new group's id and name. Inside
                                                // it, mbean still holds the group being left,
                                                // because the reload above builds a new adapter and
                                                // leaves this one unchanged.
                                                joinRongGroup(bean.getId(), bean.getName());
                                            }
                                        }
                                        catch (JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }, new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog)
                            {
                                sweetAlertDialog.dismiss();
                            }
                        });
                    }
                });
            }
            return convertView;
        }

        /**
         * Sends the user id, the old group id taken from mbean, and the new group's id and name to
         * the chatjoingroup endpoint, asking for JSON.
         */
        private void joinRongGroup(String groupId, String groupName)
        {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            MyApplication.getSHAREDDATA().getUserinfo();
            params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
            params.add("oldGroupId", mbean.getId());
            params.add("groupId", groupId);
            params.add("groupName", groupName);
            params.add("format", "json");
            String url = MyApplication.getUrl1() + "chatjoingroup";
            client.get(url, params, new AsyncHttpResponseHandler()
            {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    dismissProgress();
                    if (responseBody == null || "".equals(responseBody))
                        return;
                    try
                    {
                        String temp = new String(responseBody);
                        JSONObject jobj = new JSONObject(temp);
                        // The response holds three result objects, each with an httpCode string.
                        // All three are read first, so if any is missing a JSONException is thrown
                        // and no screen opens. The same-group members screen needs both the first
                        // and the second code to equal "200".
                        String code1 = jobj.getJSONObject("result").getString("httpCode");
                        String code2 = jobj.getJSONObject("result1").getString("httpCode");
                        String code3 = jobj.getJSONObject("result2").getString("httpCode");
                        // Opened only while this screen is still there to open it from.
                        if ("200".equals(code1) && "200".equals(code2) && getActivity() != null)
                        {
                            startActivity(new Intent(getActivity(), MembersInSameGroupActivity.class));
                        }
                        else if ("200".equals(code3))
                        {

                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Holds the views of one type-1 row and is stored as that row's tag, so a recycled row
         * skips the findViewById lookups.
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
