/*
 * Shows the replies for one movie item and lets the user like it or post a reply, all through
 * async HTTP calls. onCreate binds the views first and only then reads the intent extras, because
 * initData sets the like icon and starts the first reply load into list_replies. getReplies pages
 * through replies using curPage and mAdapter, which pull-to-refresh, load-more and a posted reply
 * all share: resetting curPage to 1 and mAdapter to null makes the next response build a fresh
 * adapter. A successful like swaps the icon, disables it and broadcasts to the two movie list
 * fragments.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyHottestMovieFragment;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyNewestMovieFragment;
import com.cyterio.app.reduceweight.adapter.CommonAdapter;
import com.cyterio.app.reduceweight.bean.HeadBean;
import com.cyterio.app.reduceweight.bean.RepliesBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.selfdefineui.pulltorefresh.XListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EnjoyMovieDetailActivity1 extends BaseActivity {

    /**
     * Read from the intent and only passed into bean; the like and reply requests send the id from
     * the shared user info instead.
     */
    private String userId;
    private CommonAdapter mAdapter;
    /**
     * Id of the item, sent as tableId for likes and as tieId when loading or posting replies.
     */
    private String tableId;
    private EditText input_reply;
    private Button bt_reply;
    private XListView list_replies;
    /**
     * Next page to request; starts at 1 and moves forward only after a page loads and more pages
     * remain.
     */
    private int curPage=1;
    private ImageView iv_liked;
    /**
     * "1" means the item is already liked, which keeps the like icon disabled.
     */
    private String likeState;
    /**
     * Page size used to turn the server's total count into a page count.
     */
    private static int ITEM_NUM = 10;
    /**
     * Header data built from the extras and handed to every new CommonAdapter.
     */
    private HeadBean bean;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enjoymoviedetail);
        initUI();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        String image = intent.getStringExtra("image");
        String imgUrl = intent.getStringExtra("imgUrl");
        String detail = intent.getStringExtra("detail");
        String abstracts = intent.getStringExtra("abstracts");
        String name = intent.getStringExtra("name");
        userId = intent.getStringExtra("userId");
        tableId = intent.getStringExtra("tableId");
        likeState = intent.getStringExtra("likeState");
        url = intent.getStringExtra("url");
        bean = new HeadBean();
        bean.setImage(image);
        bean.setImgUrl(imgUrl);
        bean.setDetail(detail);
        bean.setAbstracts(abstracts);
        bean.setName(name);
        bean.setUserId(userId);
        bean.setUrl(url);
        getReplies();
        // Any value other than "1", including a missing extra, leaves the icon clickable.
        if("1".equals(likeState)){
            iv_liked.setImageResource(R.drawable.like_selected);
            iv_liked.setClickable(false);
        }else{
            iv_liked.setImageResource(R.drawable.like_normal);
            iv_liked.setClickable(true);
        }
    }

    private void initUI() {
        MyOnclickListener mOnclickListener = new MyOnclickListener();
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(mOnclickListener);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        input_reply = (EditText) findViewById(R.id.input_reply);
        tv_title.setText("影视");
        iv_liked = (ImageView) findViewById(R.id.iv_liked);
        iv_liked.setOnClickListener(mOnclickListener);
        list_replies = (XListView) findViewById(R.id.list_replies);
        bt_reply = (Button) findViewById(R.id.bt_reply);
        bt_reply.setOnClickListener(mOnclickListener);
        list_replies.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Dropping the adapter makes the next successful response create a new one with
                // page 1 instead of refreshing the old one.
                curPage = 1;
                mAdapter = null;
                getReplies();
            }

            @Override
            public void onLoadMore() {
                // curPage already points at the next page, since the previous successful load
                // advanced it.
                getReplies();
            }
        });
        list_replies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }
    private void movieLike(){
        RequestParams params = new RequestParams();
        params.add("userId",MyApplication.getSHAREDDATA().getUserinfo().getId());
        params.add("tableId",tableId);
        String url = MyApplication.getUrl5() + "movieLike";
        AsyncHttpClient client = new AsyncHttpClient();
        // The progress dialog stays up until either callback dismisses it.
        showProgress();
        client.post(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                dismissProgress();
                if(bytes == null || "".equals(bytes)){
                    return;
                }
                try {
                    JSONObject json = new JSONObject(new String(bytes));
                    boolean result = json.getBoolean("success");
                    if(result){
                        String msg = json.getString("msg");
                        // Only this exact message marks a new like; any other message on a
                        // successful response is shown as an alert and the icon stays clickable,
                        // while a false success flag shows nothing.
                        if("操作成功!".equals(msg) ){
                            iv_liked.setImageResource(R.drawable.like_selected);
                            iv_liked.setClickable(false);
                            // The action is the fragment class's toString() plus a suffix, so only
                            // receivers registered for that exact string get it.
                            sendBroadcast(new Intent(EnjoyHottestMovieFragment.class+"enjoyMovie"));
                            sendBroadcast(new Intent(EnjoyNewestMovieFragment.class+"enjoyMovie"));
                        }else {
                            showAlert(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                dismissProgress();
                showAlert(getResources().getString(R.string.netfail));
            }
        });
    }

    private void getReplies() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("tieId",tableId);
        params.add("page",""+curPage);
        params.add("type","3");
        String url = MyApplication.getUrl1()+"contentTie/getByTieId";
        client.get(url,params,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The indicators are stopped on failure as well as success so the list never stays
                // in a loading state.
                list_replies.stopLoadMore();
                list_replies.stopRefresh();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                list_replies.stopLoadMore();
                list_replies.stopRefresh();
                if(bytes == null || "".equals(bytes)){
                    return;
                }
                try {
                    String temp = new String(bytes);
                    JSONObject jobj = new JSONObject(temp);
                    String data = jobj.getString("data");
                    Type type = new TypeToken<List<RepliesBean>>(){}.getType();
                    Gson gson = new Gson();
                    List<RepliesBean> templist = gson.fromJson(data, type);
                    int count = jobj.getInt("count");
                    // Defaults to one page, which holds when count is below ITEM_NUM.
                    int pages = 1;
                    // Null after onCreate, a refresh or a posted reply, so the list is rebuilt
                    // with bean; otherwise the new page goes through refresh.
                    if (mAdapter == null) {
                        mAdapter = new CommonAdapter(EnjoyMovieDetailActivity1.this,templist,bean);
                        list_replies.setAdapter(mAdapter);
                    } else {
                        mAdapter.refresh(templist);
                    }
                    // Rounds up: count 25 gives 25 % 10 = 5 and 25 / 10 = 2, so pages = 3; count
                    // 20 gives exactly 2; count 0 to 9 leaves pages at 1.
                    if (count % ITEM_NUM == 0 && count / ITEM_NUM > 0) {
                        pages = count / ITEM_NUM;
                    } else if (count % ITEM_NUM != 0 && count / ITEM_NUM > 0) {
                        pages = count / ITEM_NUM + 1;
                    }
                    // With pages 3 and curPage 1, curPage becomes 2 and load-more is enabled; once
                    // curPage reaches 3, load-more is turned off.
                    if (curPage < pages) {
                        curPage++;
                        list_replies.setPullLoadEnable(true);
                    } else {
                        list_replies.setPullLoadEnable(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the text as a reply to tableId with type "3", the same type getReplies asks for.
     */
    public void reply(String reply) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
        params.add("tieId", tableId);
        params.add("type", "3");
        params.add("content", reply);
        String url = MyApplication.getUrl1() + "contentTie/addConent";
        showProgress();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Log.i("test",String.valueOf(bytes));
                dismissProgress();
                showAlert(getResources().getString(R.string.netfail));
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                dismissProgress();
                if (bytes == null || "".equals(bytes)) {
                    return;
                }
                try {
                    String temp = new String(bytes);
                    JSONObject jobj = new JSONObject(temp);
                    boolean success = jobj.getBoolean("success");
                    if (success) {
                        input_reply.setText("");
                        // Reloading from page 1 with a new adapter makes the posted reply appear
                        // in a freshly built list.
                        curPage = 1;
                        mAdapter = null;
                        getReplies();
                    } else {
                        // On a false success flag the server's message is shown and the input
                        // keeps its text.
                        String msg = jobj.getString("msg");
                        showAlert(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private class MyOnclickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back :
                    finish();
                    break;
                case R.id.iv_liked:
                    movieLike();
                    break;
                case R.id.bt_reply:
                    // Trimmed, so input of only spaces counts as empty and triggers an alert
                    // instead of a request.
                    String reply = input_reply.getText().toString().trim();
                    if("".equals(reply)){
                        showAlert("请输入内容");
                    }else{
                        reply(reply);
                    }
                    break;
            }
        }
    }
}
