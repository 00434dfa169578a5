/*
 * Shows a paged list of chat members in a RecyclerView wrapped by XRefreshView, loading page 1 in
 * onCreate. Pull-down resets page to 1 and load-more increments it, and then both call
 * getMemberList, which posts the page number to getOnLineGroupList. On success, the server's total
 * count decides whether load-more stays on; page 1 replaces the adapter and later pages are
 * appended through addMore. On failure the increment is undone so the same page is requested
 * again.
 */
package com.cyterio.app.reduceweight.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.adapter.ChatMemberListAdapter;
import com.cyterio.app.reduceweight.bean.ChatMemberBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMemberListActivity extends BaseActivity {

    XRefreshView xRefreshView;
    RecyclerView recyclerView;
    private ChatMemberListAdapter adapter;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * The current page, counted from 1; the listeners change it before a request and onFailure
     * rolls it back.
     */
    private int page = 1;
    /**
     * Rows per page, used to derive totalPage from the server's count.
     */
    private int pageSize = 10;
    private int totalPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupmemberlist);
        initUI();
        getMemberList();
    }

    private void initUI() {
        xRefreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_list);
        xRefreshView.setPullLoadEnable(true);
        recyclerView.setHasFixedSize(true);
        xRefreshView.setSilenceLoadMore(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        xRefreshView.setPinnedTime(400);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPreLoadCount(4); // 设置提前预加载item条目数
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                page = 1;
                getMemberList();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // page is raised before the request so that the response handler sees the page it
                // asked for; onFailure lowers it again.
                page++;
                getMemberList();
            }

        });
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("挨饿的人");
    }

    private void getMemberList() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The group id sent is always "1"; it is not taken from the intent.
        params.add("groupId", "1");
        params.add("page", page + "");
        String url = MyApplication.getUrl() + "getOnLineGroupList";
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Both indicators are stopped before parsing, so a parse error below still ends
                // the spinner.
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                if (responseBody != null && !"".equals(responseBody)) {
                    try {
                        JSONObject json = new JSONObject(new String(responseBody));
                        Type listType = new TypeToken<List<ChatMemberBean>>() {
                        }.getType();
                        // The body is expected to hold "data" (an array of members) and "count"
                        // (the total number of members); a missing key throws JSONException, which
                        // is caught below and leaves the list and page as they were.
                        String data = json.getString("data");
                        List<ChatMemberBean> chatlistmembers = new Gson()
                                .fromJson(data, listType);
                        int count = json.getInt("count");
                        // Example: count 23 gives 23/10 = 2 with remainder 3, so totalPage is 3;
                        // count 20 gives 2; any count under 10, including 0, gives 1.
                        if (count < pageSize) {
                            totalPage = 1;
                            xRefreshView.setPullLoadEnable(false);
                        } else {
                            if (count % pageSize == 0) {
                                totalPage = count / pageSize;
                            } else {
                                totalPage = count / pageSize + 1;
                            }

                        }
                        // Load-more turns off once the page just loaded is the last one; on page 2
                        // of 3 it stays on.
                        if (page == totalPage) {
                            xRefreshView.setPullLoadEnable(false);
                        } else {
                            xRefreshView.setPullLoadEnable(true);
                        }
                        // A page-1 response, whether from onCreate or a pull-down, builds a new
                        // adapter and discards the earlier rows; later pages are appended.
                        if (page == 1) {
                            adapter = new ChatMemberListAdapter(GroupMemberListActivity.this,
                                    chatlistmembers);
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.addMore(chatlistmembers);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                xRefreshView.stopRefresh();
                xRefreshView.stopLoadMore();
                // Undoes the increment from onLoadMore so a retry asks for the same page; page 1
                // is never lowered.
                if (page > 1) page--;
                Toast.makeText(GroupMemberListActivity.this,
                        getResources().getString(R.string.netfail), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
