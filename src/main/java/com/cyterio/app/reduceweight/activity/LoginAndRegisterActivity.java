/*
 * Shows a two-page swipe screen, registration (phone, SMS code, password) at index 0 and login
 * (phone, password) at index 1, with QQ and WeChat sign-in icons shown beside both pages. Every
 * path sends a request with AsyncHttpClient. On success the returned "userInfo" JSON is turned
 * into a UserInfoBean with Gson, saved through SharedPreference, and the user is sent to the first
 * unfinished profile step or to MainActivity. QQ sign-in runs loginListener, then
 * initOpenidAndToken, updateUserInfo and submitThirdPlatFormInfo. WeChat data reaches the same
 * submit method through MyReceiver. The static mTencent session and the TimeCount resend timer are
 * shared across these calls.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.Manifest;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.adapter.ViewPagerAdapter;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.cyterio.app.reduceweight.pub.Util;
import com.cyterio.app.reduceweight.selfdefineui.ViewPagerIndicator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 登录和注册界面
 */
public class LoginAndRegisterActivity extends BaseActivity {

    private ViewPagerIndicator mIndicator;
    private ViewPager mViewPager;

    /**
     * Page order matters: initUI adds the register view first and the login view second, so index
     * 0 is registration and index 1 is login, matching the titles in mDatas.
     */
    private ArrayList<View> logregistercontent= new ArrayList<View>();//View的集合注册和登陆界面
    /**
     * Titles must stay in the same order as the views in logregistercontent, or each tab label
     * will sit over the wrong page.
     */
    private List<String> mDatas = Arrays.asList("注册", "登录");//上面的小标签

    private ViewPagerAdapter mAdapter;//ViewPager适配器

    private MyOnClickListener mlistener;//按钮点击事件
    private Button bt_login;           //登陆
    private Button bt_register;        //注册
    private EditText phonehint;        //输入手机号码

    private TextView getcode;              //获得验证码
    private EditText inputverycode;        //输入验证码
    private EditText inputpassword;        //注册界面的密码

    private EditText inputphonenum;        //登陆界面的电话号码
    private EditText inputpassword_login;  //登陆界面的密码
    private TextView forgetpasswrod;       //忘记密码

    private ImageView qq;
    private ImageView wechat;

    private MyReceiver mycodereceiver;

    /**
     * Built once in initData and started only after the server confirms the SMS was sent; it keeps
     * getcode disabled while it counts down.
     */
    private TimeCount time;

    /**
     * Static so that the static initOpenidAndToken can store the token on it; it is null until
     * initThirdLogin runs, and each new onCreate replaces it.
     */
    public static Tencent mTencent;
    private UserInfo mInfo;
    /**
     * The same listener instance is passed to the SDK's login calls and to
     * Tencent.onActivityResultData, so either route ends here. Storing the token first is
     * required, because updateUserInfo builds its UserInfo from the token held by mTencent.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:"+SystemClock.elapsedRealtime());
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };

    /**
     * Static, so its value outlives a single activity instance; the shown code only ever resets it
     * to false, after starting a login or when one is cancelled.
     */
    private static boolean isServerSideLogin = false;
    /**
     * Created in initThirdLogin with false as the third argument; loginbyWechat rebuilds it with
     * true only if it is still null.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginandregister);
        // initUI must run before initData, because initData hands the filled logregistercontent
        // list and the looked-up pager and indicator to the adapter.
        initUI();
        initData();
        initThirdLogin();
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired, or unregisterReceiver throws for a receiver that was never registered.
        initBroadCast();
    }

    /*
    *注册广播*/
    private void initBroadCast(){
        mycodereceiver=new MyReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.cyterio.app.reduceweight.LoginAndRegisterActivity");
        // Only senders holding the JPUSH_MESSAGE permission can deliver this action to MyReceiver;
        // the action string must match the one the sender uses exactly.
        registerReceiver(mycodereceiver,filter,Manifest.permission.JPUSH_MESSAGE,null);
    }

    /*
    *微信和qq第三方登陆初始化*/
    private void initThirdLogin(){
        mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this);
        api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
    }

    /*
    *界面初始化*/
    private void initUI(){
        mlistener=new MyOnClickListener();
        mViewPager= (ViewPager) findViewById(R.id.id_vp);
        mIndicator= (ViewPagerIndicator) findViewById(R.id.id_indicator);
        // Inflated with a null parent because ViewPagerAdapter, not this method, attaches the page
        // views to the pager.
        View register= LayoutInflater.from(this).inflate(R.layout.view_register,null);//注册
        bt_register= (Button) register.findViewById(R.id.bt_register);//注册
        bt_register.setOnClickListener(mlistener);
        getcode= (TextView) register.findViewById(R.id.getcode);//获得验证码
        inputverycode= (EditText) register.findViewById(R.id.inputverycode);//输入验证码
        getcode.setOnClickListener(mlistener);
        phonehint= (EditText) register.findViewById(R.id.phonehint);//输入手机号码
        inputpassword= (EditText) register.findViewById(R.id.inputpassword);
        logregistercontent.add(register);

        View login=LayoutInflater.from(this).inflate(R.layout.view_login,null);//登陆
        inputphonenum= (EditText) login.findViewById(R.id.inputphonenum);//输入手机号码
        inputpassword_login= (EditText) login.findViewById(R.id.inputpassword);//输入密码
        forgetpasswrod= (TextView) login.findViewById(R.id.forgetpasswrod);
        bt_login= (Button) login.findViewById(R.id.bt_login);
        bt_login.setOnClickListener(mlistener);
        forgetpasswrod.setOnClickListener(mlistener);
        logregistercontent.add(login);

        // qq and wechat are looked up on the activity layout rather than on a page view, so both
        // icons stay usable on either tab.
        qq= (ImageView) findViewById(R.id.qq);
        qq.setOnClickListener(mlistener);
        wechat= (ImageView) findViewById(R.id.wechat);
        wechat.setOnClickListener(mlistener);
    }

    /*ViewPager数据初始化*/
    private void initData(){
        mAdapter =new ViewPagerAdapter(logregistercontent);
        mIndicator.setTabItemTitles(mDatas);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager, 0);
        // 60000 ms in total with a 1000 ms step gives about one onTick per second, so the button
        // counts down from about 59 before onFinish re-enables it.
        time=new TimeCount(60000, 1000);
    }

    /*
    *注册时发送短信验证码功能*/
    private void sendMessage(final String phone){

        // The caller (onClick) has already called showProgress, so both callbacks call
        // dismissProgress first. On "success" true the countdown starts and the server "msg" is
        // shown; on false only the "msg" is shown. A parse error is printed and nothing else
        // happens.
        AsyncHttpClient client=new AsyncHttpClient();

        RequestParams params=new RequestParams();
        params.add("mobile",phone);
        params.add("smsMark","rst");
        String url= MyApplication.getUrl()+"deleteMyInfo";
        client.get(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                 if(responseBody!=null&&!"".equals(responseBody)){
                     try {
                         String temp=new String(responseBody);
                         JSONObject jobj=new JSONObject(temp);
                         boolean result=jobj.getBoolean("success");
                         if(result){                  //如果发送成功则开始计时
                             // Starting the timer only on server success means a failed send
                             // leaves getcode clickable, so the user can try again at once.
                             time.start();
                             String msg=jobj.getString("msg");
                             showAlert(msg);
                         }else{                       //发送不成功则提示
                             String msg=jobj.getString("msg");
                             showAlert(msg);
                         }
                     }catch (Exception e){
                         e.printStackTrace();
                     }
                 }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
                showAlert(getResources().getString(R.string.netfail));
            }
        });

    }


    private void loginbyQQ(){

        // With no valid session, an SSO login with scope "all" starts and its result goes to
        // loginListener. With a valid session, the code logs out and either logs in again
        // (server-side flag set) or goes straight to updateUserInfo.
        if (!mTencent.isSessionValid()){
            mTencent.login(this,"all",loginListener);
            isServerSideLogin = false;
            Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
        }else {
            if (isServerSideLogin) { // Server-Side 模式的登陆, 先退出，再进行SSO登陆
                mTencent.logout(this);
                mTencent.login(this,"all", loginListener);
                isServerSideLogin = false;
                Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
                return;
            }
            mTencent.logout(this);
            updateUserInfo();

        }
    }

    /*
    *获取qq用户第三方登陆的信息*/
    private void updateUserInfo() {
        // Does nothing, and shows no message, unless mTencent exists and reports a valid session,
        // so it depends on initOpenidAndToken having stored the token.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                    Log.i("error",e.toString());

                }
                @Override
                public void onComplete(final Object response) {
                    try {
                        // Both "nickname" and "figureurl_qq_2" must be present; if either is
                        // missing, getString throws, the exception is printed, and no submit
                        // happens. The QQ openid is sent to the backend as the token parameter.
                        JSONObject jobj=new JSONObject(response.toString());
                        String nickName=jobj.getString("nickname");
                        String imgUrl=jobj.getString("figureurl_qq_2");
                        String token=mTencent.getOpenId();
                        submitThirdPlatFormInfo(nickName,imgUrl,token);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {

                }
            };
            // UserInfo is built from mTencent's current QQToken, so it takes whatever token was
            // last set by initOpenidAndToken.
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        }
    }

    /**
     * Checks the SDK response before calling doComplete: a null response or an empty JSON object
     * shows a "login failed" dialog and stops. Only a non-empty JSONObject reaches doComplete,
     * which loginListener overrides.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Util.showResultDialog(LoginAndRegisterActivity.this, "返回为空", "登录失败");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Util.showResultDialog(LoginAndRegisterActivity.this, "返回为空", "登录失败");
                return;
            }
            doComplete((JSONObject)response);
        }

        /**
         * Empty by default; subclasses such as loginListener put their success handling here.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Shows the SDK's errorDetail in a toast and closes any dialog Util has open.
            Util.toastMessage(LoginAndRegisterActivity.this, "onError: " + e.errorDetail);
            Util.dismissDialog();
        }

        @Override
        public void onCancel() {
            Util.toastMessage(LoginAndRegisterActivity.this, "onCancel: ");
            Util.dismissDialog();
            // Clears the server-side flag, so after a cancel a later valid session takes the plain
            // logout-and-fetch branch in loginbyQQ.
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }
        }
    }

    /**
     * Reads "access_token", "expires_in" and "openid", and sets the token and openid on mTencent
     * only when all three are non-empty. A missing key throws inside the try block and is ignored
     * silently. For example, a response with an empty "openid" leaves the session as it was.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch(Exception e) {
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
        // Only these two request codes are handed to the Tencent SDK, together with loginListener,
        // so a QQ login result that comes back through the activity result reaches the same
        // listener.
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
        }
        // Called for every request code, including the two above, so other results still reach the
        // base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    第三方登陆提交上信息给后台*/
    private  void submitThirdPlatFormInfo(String nickName,String imgUrl,String token){
        // Used for both QQ and WeChat: token carries the QQ openid or the WeChat uid. Unlike the
        // other requests, it uses getUrl1 as the base address.
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.add("nickName",nickName);
        params.add("imgUrl",imgUrl);
        params.add("token",token);
        String url= MyApplication.getUrl1()+"qquserregist";
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
                Toast.makeText(LoginAndRegisterActivity.this,getResources().getString(R.string.netfail),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                if(responseBody!=null&&!"".equals(responseBody)){
                    try {
                        String temp=new String(responseBody);
                        JSONObject jobj=new JSONObject(temp);
                        boolean success=jobj.getBoolean("success");
                        if (success){
                            Gson gson=new Gson();
                            Type type=new TypeToken<UserInfoBean>(){}.getType();
                            UserInfoBean bean=gson.fromJson(jobj.getString("userInfo"), type);
                            Intent intent;
                            // Routing rule: with no mobile and no sex, the user goes to
                            // BindMobileActivity and the bean is not saved. Otherwise the bean is
                            // saved, and the first null among sex, age, remark2 and groupId picks
                            // step 1 to 4, with MainActivity if none is null. For example, mobile
                            // and sex set but age null leads to CompleteInfoStep2Activity.
                            if((bean.getMobile()==null||"".equals(bean.getMobile()))&&bean.getSex()==null) {
                                intent = new Intent(LoginAndRegisterActivity.this, BindMobileActivity.class);
                                // Passing the bean as an extra requires UserInfoBean to be
                                // Serializable or Parcelable.
                                intent.putExtra("bean", bean);
                            }else if(bean.getSex()==null){
                                SharedPreference share=MyApplication.getSHAREDDATA();
                                share.setUserinfo(bean);
                                share.commit();
                                intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep1Activity.class);
                            }else if(bean.getAge()==null){
                                SharedPreference share=MyApplication.getSHAREDDATA();
                                share.setUserinfo(bean);
                                share.commit();
                                intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep2Activity.class);
                            }else if(bean.getRemark2()==null){
                                SharedPreference share=MyApplication.getSHAREDDATA();
                                share.setUserinfo(bean);
                                share.commit();
                                intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep3Activity.class);
                            }else if (bean.getGroupId()==null){
                                SharedPreference share=MyApplication.getSHAREDDATA();
                                share.setUserinfo(bean);
                                share.commit();
                                intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep4Activity.class);
                            }else{
                                SharedPreference share=MyApplication.getSHAREDDATA();
                                share.setUserinfo(bean);
                                share.commit();
                                intent=new Intent(LoginAndRegisterActivity.this,MainActivity.class);
                            }
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so Back from the
                            // next screen does not return to login.
                            finish();
                        }else {
                            String msg = jobj.getString("msg");
                            showAlert(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

   /*
   *提交注册信息*/
    private void submitRegisterInfo(String phonenum ,String code,String password){
        // Sent as a POST, while login and the SMS request use GET. "msg" is read before "success"
        // is checked, so a response without "msg" throws even on success and ends up in the catch,
        // with no navigation.
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.add("mobile",phonenum);
        params.add("password",password);
        params.add("verifyCode",code);
        String url= MyApplication.getUrl()+"userRegist";
        client.post(url,params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                if(responseBody!=null&&!"".equals(responseBody)){
                    try {
                        String temp=new String(responseBody);
                        JSONObject jobj=new JSONObject(temp);
                        boolean result=jobj.getBoolean("success");
                        String message=jobj.getString("msg");
                        if(result){
                            Gson gson=new Gson();
                            Type type=new TypeToken<UserInfoBean>(){}.getType();
                            UserInfoBean bean=gson.fromJson(jobj.getString("userInfo"), type);
                            // The bean is saved before routing, so each profile step can read the
                            // stored user info.
                            SharedPreference share=MyApplication.getSHAREDDATA();
                            share.setUserinfo(bean);
                            share.commit();
                            Intent intent;
                            // Same order as in login and third-party sign-in: sex, then age, then
                            // remark2, then groupId. The first null field picks the step.
                            if(bean.getSex()==null){
                                intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep1Activity.class);//完善个人性别信息，进入第一步
                            }else if(bean.getAge()==null){
                                intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep2Activity.class);//完善个人信息，进入第2步
                            }else if(bean.getRemark2()==null){
                                intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep3Activity.class);//完善个人信息，进入第3步
                            }else if (bean.getGroupId()==null){
                                intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep4Activity.class);//完善个人信息，进入第4步
                            }else{
                                intent=new Intent(LoginAndRegisterActivity.this,MainActivity.class);
                            }
                            startActivity(intent);
                            finish();

                        }else{
                            showAlert(message);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
                showAlert(getResources().getString(R.string.netfail));
            }
        });
    }

    /*
    *登陆
     *
     */
    private void login(String phone,String password){
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        params.add("mobile",phone);
        params.add("password",password);
        String url=MyApplication.getUrl()+"userLogin";
        // Only login shows its own progress indicator; for the SMS request, onClick shows it
        // before calling sendMessage.
        showProgress();
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                  if(responseBody!=null&&!"".equals(responseBody)){
                      try {
                          String temp=new String(responseBody);
                          // Writes the whole raw response body to the log under the tag "test".
                          Log.i("test",temp);
                          JSONObject jobj=new JSONObject(temp);
                          boolean result=jobj.getBoolean("success");
                          if(result) {
                              Gson gson = new Gson();
                              Type type = new TypeToken<UserInfoBean>() {
                              }.getType();
                              UserInfoBean tempbean = gson.fromJson(jobj.getString("userInfo"), type);
                              SharedPreference share=MyApplication.getSHAREDDATA();
                              share.setUserinfo(tempbean);
                              share.commit();

                              Intent intent;
                              // For example, a user with sex and age set but remark2 null goes to
                              // CompleteInfoStep3Activity; a user with all four set goes to
                              // MainActivity.
                              if(tempbean.getSex()==null){
                                  intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep1Activity.class);//完善个人性别信息，进入第一步
                              }else if(tempbean.getAge()==null){
                                  intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep2Activity.class);//完善个人信息，进入第2步
                              }else if(tempbean.getRemark2()==null){
                                  intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep3Activity.class);//完善个人信息，进入第3步
                              }else if (tempbean.getGroupId()==null){
                                  intent=new Intent(LoginAndRegisterActivity.this,CompleteInfoStep4Activity.class);//完善个人信息，进入第4步
                              }else{
                                  intent=new Intent(LoginAndRegisterActivity.this,MainActivity.class);
                              }
                              startActivity(intent);

                              finish();
                          }else {
                              String msg = jobj.getString("msg");
                              showAlert(msg);
                          }
                      }catch (Exception e){
                          e.printStackTrace();
                      }

                  }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
                showAlert(getResources().getString(R.string.netfail));
            }
        });

    }

    /*
    *微信登录*/
    private void loginbyWechat(){

        // Normally already created in initThirdLogin; this only runs if api is still null.
        if(api==null){
            api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
        }

        // When WeChat is not installed, only a toast is shown and no auth request is sent.
        if(!api.isWXAppInstalled()){
            Toast.makeText(LoginAndRegisterActivity.this, "请先安装微信", Toast.LENGTH_SHORT).show();
        }else{
            // Only the request is sent here; nothing in this method reads the reply. This activity
            // takes the WeChat user's uid, nickname and picture from the broadcast handled by
            // MyReceiver.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login_state";
            api.sendReq(req);
        }
    }


    /**
     * 以下为监听器*/
    private class MyOnClickListener  implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.getcode://获得验证码
                    // Only emptiness is checked after trimming; the number's format is left for
                    // the server to judge.
                    String phone=phonehint.getText().toString().trim();
                    if("".equals(phone)){
                        showAlert("请输入手机号！");
                    }else{
                        // Progress is shown here, before sendMessage, whose callbacks dismiss it.
                        showProgress();
                        sendMessage(phone);
                    }
                    break;

                case R.id.qq:loginbyQQ();
                    break;
                case R.id.wechat:loginbyWechat();
                    break;
                case R.id.forgetpasswrod:startActivity(new Intent(LoginAndRegisterActivity.this,ForgetPasswordActivity.class));
                    break;
                case R.id.bt_login:
                    // Checks the account first, then the password; each return leaves onClick
                    // early, so login runs only when both are non-empty after trimming.
                    String usercount=inputphonenum.getText().toString().trim();
                    if("".equals(usercount)){
                        showAlert("请输入账号！");
                        return;
                    }
                    String psw=inputpassword_login.getText().toString().trim();
                    if("".equals(psw)){
                        showAlert("请输入密码");
                        return;
                    }
                    login(usercount,psw);
                    break;
                case R.id.bt_register://注册中
                    //如果注册成功跳转到第一步完善个人信息，完善信息有4步
                    String phonenum=phonehint.getText().toString().trim();
                    if("".equals(phonenum)){
                        showAlert("请输入手机号！");
                        return;
                    }
                    String code=inputverycode.getText().toString().trim();
                    if("".equals(code)){
                        showAlert("请输入验证码！");
                        return;
                    }
                    String password=inputpassword.getText().toString().trim();
                    if("".equals(password)){
                        showAlert("请输入密码！");
                        return;
                    }
                    submitRegisterInfo(phonenum,code,password);
                    break;

            }
        }
    }

    /*获得验证码计时器*/
    private  class TimeCount extends CountDownTimer {

        /**
         * Built once in initData with 60000 ms and 1000 ms; calling start again restarts the
         * count.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {// 计时完毕时触发

            // Restores the "get again" text and makes getcode clickable again, undoing what onTick
            // did.
            getcode.setText(getResources().getString(R.string.getagain));

            getcode.setClickable(true);

        }


        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示

            // Disabled again on every tick, so the button cannot be pressed at any point during
            // the countdown.
            getcode.setClickable(false);

            // Whole seconds by integer division; for example, 42500 ms left shows "42" followed by
            // the seconds string.
            getcode.setText(millisUntilFinished /1000 +getResources().getString(R.string.second));

        }

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Undoes the registration made in initBroadCast, so the receiver stops getting broadcasts
        // once this activity is destroyed.
        unregisterReceiver(mycodereceiver);
    }

    /*接收广播*/
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "userConfirm" extra counts as false and takes the cancel
            // branch. On confirm, nickname, headimgurl and uid are passed to
            // submitThirdPlatFormInfo in that order, with uid used as the token.
            boolean userConfirm = intent.getBooleanExtra("userConfirm", false);
            if (userConfirm) {
                String nickname = intent.getStringExtra("nickname");
                String uid = intent.getStringExtra("uid");
                String headimgurl = intent.getStringExtra("headimgurl");
                submitThirdPlatFormInfo(nickname,headimgurl,uid);
            } else {
                // The cancel branch closes the progress indicator and shows a long toast saying
                // the login was cancelled.
                dismissProgress();
                Toast.makeText(LoginAndRegisterActivity.this, "登陆取消", Toast.LENGTH_LONG).show();
            }
        }
    }

}
