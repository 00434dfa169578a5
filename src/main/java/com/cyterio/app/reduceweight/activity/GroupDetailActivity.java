/*
 * Shows one group's header image, its name and a paged list of its threads, and lets the user open
 * a thread or start a new post. The group arrives as a serialized extra under "bean". initData
 * reads it and calls getAllNotes, which fetches the page held in curPage and then either builds
 * the adapter or hands the rows to the existing one. Pull-to-refresh and returning from any
 * started screen both reset curPage to 1 and null the adapter before fetching, so the next
 * successful load builds a fresh adapter instead of refreshing the old one.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.adapter.NotesInGroupAdapter;
import com.cyterio.app.reduceweight.bean.GroupBean;
import com.cyterio.app.reduceweight.bean.NotesDesBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity {

    /**
     * One listener instance serves both the back icon and the post button, and it dispatches on
     * the view id.
     */
    private MyOnClickListener mlistener;
    private ImageView img_detail;
    private TextView tv_title;
    private ImageView iv_back;
    private TextView tv_OK;
    private XListView list_group;
    private GroupBean mbean;
    /**
     * The next page to request, counted from 1; it only advances after a successful load shows
     * that more pages exist.
     */
    private int curPage = 1;
    /**
     * Rows per page assumed when turning the server's total count into a page count.
     */
    private static int ITEM_NUM = 10;
    private NotesInGroupAdapter groupadapter;
    /**
     * Read from the intent with a default of false, and passed on to the thread detail screen only
     * when it is true.
     */
    private boolean isMyGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupdetail);
        initUI();
        initData();
    }

    private void initUI() {
        mlistener = new MyOnClickListener();
        img_detail = (ImageView) findViewById(R.id.img_detail);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(mlistener);
        tv_OK = (TextView) findViewById(R.id.tv_OK);
        tv_OK.setText("发帖");
        tv_OK.setVisibility(View.VISIBLE);
        isMyGroup = getIntent().getBooleanExtra("isMyGroup", false);
        tv_OK.setOnClickListener(mlistener);
        list_group = (XListView) findViewById(R.id.list_group);
        list_group.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                curPage = 1;
                // Dropping the adapter makes the next successful response build a new one rather
                // than calling refresh on the old list.
                groupadapter = null;
                getAllNotes();
            }

            @Override
            public void onLoadMore() {
                // The previous successful load already advanced curPage, so this requests the
                // following page.
                getAllNotes();
            }
        });
        list_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position <= parent.getAdapter().getCount()) {
                    NotesDesBean tempbean = (NotesDesBean) parent.getAdapter().getItem(position);
                    Intent intent = new Intent(GroupDetailActivity.this, NoteDetailActivity.class);
                    intent.putExtra("bean", tempbean);
                    if (isMyGroup) {
                        intent.putExtra("isMyGroup", true);
                    }
                    // Request code 0 is shared with the post screen; onActivityResult does not
                    // check it and reloads from page 1 either way.
                    startActivityForResult(intent, 0);
                }
            }
        });
        // Load-more stays off until a response shows there is more than one page.
        list_group.setPullLoadEnable(false);
    }

    /**
     * 
     * @Description : 初始化数据
     */
    private void initData() {
        // The caller must put a GroupBean under "bean"; if it is missing, mbean is null and the
        // next line throws.
        mbean = (GroupBean) getIntent().getSerializableExtra("bean");
        // The group_bc drawable shows while the image loads and also when loading fails, and fit()
        // scales the image to the ImageView's size.
        Picasso.with(this).load(mbean.getImageUrl()).placeholder(R.drawable.group_bc)
                .error(R.drawable.group_bc).fit().into(img_detail);
        tv_title.setText(mbean.getName());
        getAllNotes();
    }

    /**
     * 获取小组帖子
     */
    private void getAllNotes() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // groupId and page are sent as query parameters of a GET to getGroupPublicThread, built on
        // the getUrl2 base.
        params.add("groupId", mbean.getId());
        params.add("page", curPage + "");
        String url = MyApplication.getUrl2() + "getGroupPublicThread";
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                // Both stop calls run on every response, so the indicator ends whether the request
                // came from a refresh or a load-more.
                list_group.stopLoadMore();
                list_group.stopRefresh();
                if (responseBody != null && !"".equals(responseBody)) {
                    try {
                        String temp = new String(responseBody);
                        JSONObject jobj = new JSONObject(temp);
                        // The body is expected to hold a "data" array of threads and an integer
                        // "count" of all threads; a missing key throws, and the catch below then
                        // leaves the list and curPage unchanged.
                        String data = jobj.getString("data");
                        Type type = new TypeToken<List<NotesDesBean>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<NotesDesBean> templist = gson.fromJson(data, type);
                        int count = jobj.getInt("count");
                        if (groupadapter == null) {
                            groupadapter = new NotesInGroupAdapter(GroupDetailActivity.this,
                                    templist);
                            list_group.setAdapter(groupadapter);
                        } else {
                            groupadapter.refresh(templist);
                        }
                        // This is ceiling division with a floor of one: count 25 gives 2 full
                        // pages plus a remainder, so 3 pages; count 30 gives 3; a count of 0 or 5
                        // leaves pages at 1.
                        int pages = 1;
                        if (count % ITEM_NUM == 0 && count / ITEM_NUM > 0) {
                            pages = count / ITEM_NUM;
                        } else if (count % ITEM_NUM != 0 && count / ITEM_NUM > 0) {
                            pages = count / ITEM_NUM + 1;
                        }

                        // Example: with 3 pages and curPage 1, curPage becomes 2 and load-more is
                        // enabled; after page 3 loads, load-more is turned off.
                        if (curPage < pages) {
                            curPage++;
                            list_group.setPullLoadEnable(true);
                        } else {
                            list_group.setPullLoadEnable(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                // On failure curPage is left as it was, so the next pull or load-more retries the
                // same page.
                dismissProgress();
                list_group.stopLoadMore();
                list_group.stopRefresh();
                Toast.makeText(GroupDetailActivity.this, getString(R.string.netfail),
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_OK:
                Intent intent = new Intent(GroupDetailActivity.this, PublishNoteActivity.class);
                intent.putExtra("bean", mbean);
                startActivityForResult(intent, 0);
                break;
            }
        }
    }

    /**
     * This runs for any result code, including a cancel, so coming back from a thread or from the
     * post screen always reloads page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        curPage = 1;
        groupadapter = null;
        getAllNotes();
    }
}
