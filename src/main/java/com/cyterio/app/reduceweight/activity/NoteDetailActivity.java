/*
 * Shows one note's replies in a paged pull-to-refresh list and lets the user reply, like and
 * collect the note. The note arrives as a serialized NotesDesBean in the launching intent, and its
 * id keys every request. Each server call runs on its own AsyncHttpClient. Responses are parsed as
 * JSON and update the views in the callbacks. Paging state (curPage and the adapter reference) is
 * shared by the list listener, getReplies and the reply and like handlers. Each of those resets
 * the state to page 1 before reloading. Leaving the screen always returns RESULT_OK with the
 * original intent.
 */
package com.cyterio.app.reduceweight.activity;

import SweetAlert.SweetAlertDialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.adapter.NoteDetailAdapter;
import com.cyterio.app.reduceweight.bean.NotesDesBean;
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

public class NoteDetailActivity extends BaseActivity {
	/**
	 * The note being viewed, read from the "bean" extra; its reply and like counts are bumped
	 * locally after a successful reply or like.
	 */
	private NotesDesBean mbean ;
	private ImageView iv_back;
	private XListView list_replies;
	private Button bt_reply;
	private EditText input_reply;
	private MyOnClickListener mlistener;
	private NoteDetailAdapter notedetailadapter;
	private ImageView collect;
	private ImageView like;
	/**
	 * Assumed number of replies per page, used only to turn the server's total count into a page
	 * count.
	 */
	private static int ITEM_NUM=10;
	/**
	 * Page number sent with the next reply request; it starts at 1 and is advanced only after a
	 * successful load that leaves further pages.
	 */
	private int curPage=1;
	private RelativeLayout rl_reply;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notedetail);
		initUI();
		initData();
	}

	private void initUI(){
		mlistener=new MyOnClickListener();
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mlistener);
		
		collect=(ImageView)findViewById(R.id.collect);
		collect.setOnClickListener(mlistener);
		
		like=(ImageView)findViewById(R.id.like);
		like.setOnClickListener(mlistener);
		
		bt_reply=(Button) findViewById(R.id.bt_reply);
		
		rl_reply=(RelativeLayout) findViewById(R.id.rl_reply);
		
		bt_reply.setOnClickListener(mlistener);
		input_reply=(EditText) findViewById(R.id.input_reply);
		list_replies=(XListView) findViewById(R.id.list_replies);
		// Load-more stays off until the first response shows there is more than one page.
		list_replies.setPullLoadEnable(false);
		
		list_replies.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Returning to page 1 and dropping the adapter makes the next successful response
				// build a fresh adapter instead of passing the rows to refresh.
				curPage=1;
				notedetailadapter=null;
				getReplies();
			}
			
			@Override
			public void onLoadMore() {
				getReplies();
			}
		});
		list_replies.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		
	}
	private void initData(){
		 // The caller must supply a NotesDesBean under "bean"; every request below reads its id,
		 // and the log line dereferences it at once.
		 mbean=(NotesDesBean) getIntent().getSerializableExtra("bean");
		Log.i("test", mbean.toString());
		getReplies();
		isCollectedCurrent();
		// A like state of "1" disables the like button, so clickLike cannot be triggered again
		// from this screen.
		if("1".equals(mbean.getLikeState())){
			like.setImageResource(R.drawable.already_clicklike);
			like.setClickable(false);
		}
	}
	/**
	 * 获取评论的感受
	 */
	private void getReplies(){
		AsyncHttpClient client = new AsyncHttpClient();
	  RequestParams params=new RequestParams();
	  params.add("publishId", mbean.getId());
	  params.add("page",""+curPage);
	   
	  String url =MyApplication.getUrl4()+"getReplyThreadByPBId";
	    client.get(url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
                      // Both spinners are stopped whichever gesture started the request, so
                      // neither stays visible after a failure.
                      list_replies.stopLoadMore();
                      list_replies.stopRefresh();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						list_replies.stopLoadMore();
	                      list_replies.stopRefresh();
						if (responseBody != null
								&& !"".equals(responseBody)) {
							try {
								String temp = new String(responseBody);
								JSONObject jobj = new JSONObject(temp);
								
								String data=jobj.getString("data");
								Type type=new TypeToken<List<RepliesBean>>(){}.getType();
								Gson gson=new Gson();
								List<RepliesBean> templist=gson.fromJson(data, type);
								// The total number of replies on the server, not the size of this
								// page.
								int count=jobj.getInt("count");
								int pages=1;
								  // A null adapter means a first load or a reset, so a new adapter
								  // is bound; otherwise the page's rows go to the existing
								  // adapter's refresh.
								  if(notedetailadapter==null){
									   notedetailadapter=new NoteDetailAdapter(NoteDetailActivity.this,templist,mbean,getIntent().getBooleanExtra("flag", false));
									   list_replies.setAdapter(notedetailadapter);
								   }else{
									   notedetailadapter.refresh(templist);
								   }
								// Ceiling division with a floor of 1: count 20 gives 2 pages,
								// count 25 gives 3, and any count below 10, including 0, leaves
								// pages at 1.
								if (count % ITEM_NUM == 0 && count / ITEM_NUM > 0) {
									pages = count / ITEM_NUM;
								} else if (count % ITEM_NUM != 0 && count / ITEM_NUM > 0) {
									pages = count / ITEM_NUM + 1;
								}
								 // Example: with 25 replies, loading page 1 or 2 advances curPage
								 // and keeps load-more on; after page 3 it is turned off.
								 if (curPage<pages) {
									curPage++;
									list_replies.setPullLoadEnable(true);
								}else{
									list_replies.setPullLoadEnable(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

				});
	}
	private void commentNote(){
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params=new RequestParams();
		 // Trimming makes whitespace-only input count as empty, so no request is sent for it.
		 String content=input_reply.getText().toString().trim();
		 if("".equals(content)){
			 showAlert("回复内容不能为空！");
		 }else{
			 params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
				params.add("publishId",mbean.getId());
				params.add("content",content);
			    String url =MyApplication.getUrl1()+"replythreadcomment";
			   showProgress();
			   client.get(url, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								dismissProgress();
								showAlert(getResources().getString(R.string.netfail));
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								dismissProgress();
								if (responseBody != null
										&& !"".equals(responseBody)) {
									try {
										String temp = new String(responseBody);
										JSONObject jobj = new JSONObject(temp);
										boolean success=jobj.getBoolean("success");
										if(success){
											// The input is cleared and the list reloaded only when
											// the user confirms the success dialog.
											showAlert("评论成功！",new SweetAlertDialog.OnSweetClickListener() {
												   
												   @Override
												   public void onClick(SweetAlertDialog sweetAlertDialog) {
													   sweetAlertDialog.dismiss();
													   input_reply.setText(null);
													   curPage=1;
													   notedetailadapter=null;
													   int commentno;
													   // A missing or empty reply count counts as 0, so "4"
													   // becomes "5" and null becomes "1"; a non-numeric
													   // value would throw NumberFormatException here.
													   if(mbean.getReplyThreadCount()!=null&&!"".equals(mbean.getReplyThreadCount())){
														  commentno=Integer.valueOf(mbean.getReplyThreadCount());
													   }else{
														  commentno=0;
													   }
													   mbean.setReplyThreadCount(""+(commentno+1));
													   getReplies();
												   }
												  });
										}else{
											String msg=jobj.getString("msg");
											showAlert(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

						});
		 }
		
	}
	/**
	 * Sends a like for the note by POST. On success it raises the local like count, disables the
	 * like button, broadcasts an intent and reloads replies from page 1.
	 */
	private void clickLike(){
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params=new RequestParams();
		 params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
			params.add("tableId",mbean.getId());
		    String url =MyApplication.getUrl5()+"publishThreadLike";
		   showProgress();
		   client.post(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dismissProgress();
							showAlert(getResources().getString(R.string.netfail));
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							dismissProgress();
							if (responseBody != null
									&& !"".equals(responseBody)) {
								try {
									String temp = new String(responseBody);
									JSONObject jobj = new JSONObject(temp);
									boolean success=jobj.getBoolean("success");
									if(success){
										int likeno;
										// Same derivation as the reply count: "7" becomes "8", and
										// null or empty becomes "1".
										if(mbean.getTotalLikes()!=null&&!"".equals(mbean.getTotalLikes())){
											likeno=Integer.valueOf(mbean.getTotalLikes());
										}else{
											likeno=0;
										}
										mbean.setTotalLikes(""+(likeno+1));
		                                    curPage=1;
										    notedetailadapter=null;
										   like.setImageResource(R.drawable.already_clicklike);
										   like.setClickable(false);
										   // Broadcast with a fixed action string so any receiver
										   // registered for it can react to the new like.
										   Intent intent=new Intent("com.cyterio.app.reduceweight.activity");
										   sendBroadcast(intent);
										   getReplies();
									}else{
										String msg=jobj.getString("msg");
										showAlert(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					});
		
	}
	/**
	 * Marks the note as collected for the current user. On success the collect button switches to
	 * its collected image and is disabled; on failure the server's "msg" is shown.
	 */
	private void collectNote(){
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params=new RequestParams();
		 params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
			params.add("threadId",mbean.getId());
		    String url =MyApplication.getUrl1()+"selectthread";
		   showProgress();
		   client.get(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dismissProgress();
							showAlert(getResources().getString(R.string.netfail));
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							dismissProgress();
							if (responseBody != null
									&& !"".equals(responseBody)) {
								try {
									String temp = new String(responseBody);
									JSONObject jobj = new JSONObject(temp);
									boolean success=jobj.getBoolean("success");
									if(success){
										collect.setImageResource(R.drawable.already_collect);
										collect.setClickable(false);
									}else{
										String msg=jobj.getString("msg");
										showAlert(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					});
		
	}
	/**
	 * Runs once at start to check whether the user already collected this note. A positive integer
	 * in the "userInfo" field disables the collect button the same way a successful collectNote
	 * does.
	 */
	private void isCollectedCurrent(){
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params=new RequestParams();
		 params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
			params.add("threadId",mbean.getId());
		    String url =MyApplication.getUrl1()+"iscollectionthread";
		   client.get(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							dismissProgress();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							dismissProgress();
							if (responseBody != null
									&& !"".equals(responseBody)) {
								try {
									String temp = new String(responseBody);
									JSONObject jobj = new JSONObject(temp);
									boolean success=jobj.getBoolean("success");
									if(success){
										int collected=jobj.getInt("userInfo");
										if(collected>0){
											collect.setImageResource(R.drawable.already_collect);
											collect.setClickable(false);
										}
										
									}else{
										jobj.getString("msg");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					});
		
	}
	
	/**
	 * Dispatches clicks by view id; back, reply, collect and like each map to one action.
	 */
	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.iv_back:
				 Intent intent=getIntent();
				 // Back returns the launching intent with RESULT_OK, the same result as the
				 // hardware back key in onKeyDown.
				 setResult(RESULT_OK, intent);
				 finish();
				break;
			case R.id.bt_reply:
				commentNote();
				break;
			case R.id.collect:
				collectNote();
				break;
			case R.id.like:
				clickLike();
				break;
				
			default:
				break;
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent=getIntent();
			setResult(RESULT_OK, intent);
			finish();
		}
		// Returns false for every key without calling the superclass, so only the back key is
		// acted on here.
		return false;
	}
}
