/*
 * Sets up the process-wide application object. In onCreate it stores itself and its context in
 * static fields, loads the stored preferences, parses the bundled province and city list and
 * registers a version-update parser. It then starts the messaging, push and crash-reporting
 * libraries and a minute-tick receiver, and it also configures two keep-alive daemon processes.
 * Other code reads this shared state through static getters: the backend URLs built from one base
 * address, the loaded SharedPreference, and the region list that getCode and getDistrict search to
 * turn names into codes and back. The application, context, preference and region getters return
 * null until onCreate has set them.
 */
package com.cyterio.app.reduceweight.pub;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.Receiver1;
import com.cyterio.app.reduceweight.Receiver2;
import com.cyterio.app.reduceweight.Service2;
import com.cyterio.app.reduceweight.activity.UserDetailsActivity1;
import com.cyterio.app.reduceweight.bean.CityBean;
import com.cyterio.app.reduceweight.bean.ProvinceBean;
import com.cyterio.app.reduceweight.bean.VersionInfoBean;
import com.cyterio.app.reduceweight.receiver.TimeReceiver;
import com.cyterio.app.reduceweight.service.LocationService;
import com.cyterio.app.reduceweight.update.AnyVersion;
import com.cyterio.app.reduceweight.update.Version;
import com.cyterio.app.reduceweight.update.VersionParser;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.notification.PushNotificationMessage;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends DaemonApplication {
    /**
     * One instance, created in onCreate and shared by every caller of getSHAREDDATA.
     */
    private static SharedPreference SHAREDDATA;
    private static Application application;
    /**
     * Region tree parsed from areaconfig.xml. It stays null if parsing failed, and getCode and
     * getDistrict read it.
     */
    private static List<ProvinceBean> districtchoicelist;
    // The backend's base address; the system property "reduceweight.url" points it elsewhere (the stand-in server).
    private static String url1 = System.getProperty("reduceweight.url", "http://203.0.113.10/wxadmin/lwApp/");
    /**
     * Each endpoint is built once, when the class loads, by appending a path to url1; for example
     * url1 + "user/" gives the user endpoint.
     */
    private static String url = url1 + "user/";
    private static String url2 = url1 + "publishThread/";
    private static String url3 = url1 + "group/";
    private static String url4 = url1 + "replyThread/";
    private static String url5 = url1 + "likes/";
    private static String url6 = url1 + "qsuotes/";

    private static String updateurl = url1+"versionupdate?type=0";

    /**
     * Set in onCreate from getApplicationContext, so it is null before then.
     */
    public static Context context;

    public static final String APP_ID = "YOUR_QQ_APP_ID";
    public static final String APP_WX_ID = "YOUR_WX_APP_ID";

    private DaemonClient mDaemonClient;

    @Override
    public void onCreate() {
        super.onCreate();
        org.litepal.LitePalApplication.initialize(this);
        // setApplication must run before initSharedData, because SharedPreference.load reaches the
        // context through MyApplication.getApplication().
        setApplication(this);
        initSharedData();
        context = getApplicationContext();
        // Parses the bundled region file synchronously, so the remaining start-up steps wait until
        // it is done.
        initDistrictChoiceData();

        UpdateInit();

        /**
         * OnCreate 会被多个进程重入，这段保护代码，确保只有您需要使用 RongIM 的进程和 Push 进程执行了 init。
         * io.rong.push 为融云 push 进程名称，不可修改。
         */
        if (getApplicationInfo().packageName.equals(getCurProcessName(getApplicationContext())) ||
                "io.rong.push".equals(getCurProcessName(getApplicationContext()))) {

            // If the current process name is not found, getCurProcessName returns null, both
            // comparisons are false and this init is skipped.
            RongIM.init(this);

        }

        // Runs in every process, including those where the init above was skipped.
        RongIM.getInstance();

        //设置接收消息的监听器。
        RongIM.setOnReceivePushMessageListener(new RongIMClient.OnReceivePushMessageListener() {
            @Override
            public boolean onReceivePushMessage(PushNotificationMessage message) {
                // Returns true for every push message without reading it.
                return true;
            }
        });

        /**
         *  设置会话的监听器
         */
        RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
            @Override
            public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                // Opens the tapped user's details and passes the user id under the extra key "id".
                // The other callbacks do nothing and return false.
                Intent intent = new Intent(context, UserDetailsActivity1.class);
                intent.putExtra("id", userInfo.getUserId());
                context.startActivity(intent);
                return false;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {

                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                return false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String s) {
                return false;
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });

        // The push library starts with debug logging off.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // Each minute TimeReceiver starts the alarm service again if it is not running.
        registerReceiver(new TimeReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
        SystemParams.init(this);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    @Override
    public void attachBaseContextByDaemon(Context base) {
        // Only forwards to the daemon base class.
        super.attachBaseContextByDaemon(base);
    }

    @Override
    protected DaemonConfigurations getDaemonConfigurations() {
        // Builds two daemon entries, each naming its own process, the service to run there and the
        // receiver that goes with it. process1 hosts LocationService with Receiver1 and process2
        // hosts Service2 with Receiver2. The listener reacts to none of their events.
        final DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.cyterio.app.reduceweight:process1",
                LocationService.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        final DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.cyterio.app.reduceweight:process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        final DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(configuration1, configuration2, listener);
    }

    /**
     * Reads the update response: when "success" is true, the first entry of
     * "pagelist" -> "result" describes the latest version.
     */
    private void UpdateInit(){
        Log.d("App", ">>>>>>>>>>> AnyVersion App init ...");

        // The parser passed here turns the body fetched for the update check into a Version, or
        // into null when success is false or the JSON cannot be read.
        AnyVersion.init(MyApplication.this, new VersionParser() {
            @Override
            public Version onParse(String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    if (j.getBoolean("success")){
                        // getString also accepts a nested object and gives back its JSON text, so
                        // pagelist may arrive either as an object or as a string holding JSON.
                        // result is read the same way and then handed to Gson.
                        JSONObject j1 = new JSONObject(j.getString("pagelist"));
                        Type _type = new TypeToken<List<VersionInfoBean>>() {}.getType();
                        List<VersionInfoBean> list = new Gson().fromJson(j1.getString("result"),_type);
                        // Only the first entry is used; for example, a result of
                        // [{"versionCode":"12",...}] yields a Version with code 12 and the app
                        // name as its title.
                        VersionInfoBean center = list.get(0);
                        return new Version(MyApplication.this.getString(R.string.app_name),
                                center.getContent(),
                                center.getUrl(),
                                Integer.parseInt(center.getVersionCode()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });


    }

    /**
     * Matches this process id against the running app processes and returns that entry's name,
     * such as the package name for the main process or "io.rong.push". It returns null when no
     * entry matches.
     */
    @SuppressLint("NewApi")
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    protected void initDistrictChoiceData() {
        // Cleared first, so a failed parse leaves null rather than an earlier list. Any Throwable
        // from opening or parsing is only printed.
        districtchoicelist = null;
        AssetManager am = getAssets();
        try {
            InputStream inputStream = am.open("areaconfig.xml");
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            // A fresh handler is made for each call, so its province list starts empty.
            XmlParserHandler2 handler = new XmlParserHandler2();
            parser.parse(inputStream, handler);
            inputStream.close();

            districtchoicelist = handler.getDataList();
        }
        catch (Throwable e) {
            e.printStackTrace();

        }

    }

    /**
     * A new instance starts with field defaults, and load then overwrites the fields that were
     * stored as non-null.
     */
    private static void initSharedData() {
        SharedPreference sd = new SharedPreference() ;
        sd.load() ;
        SHAREDDATA = sd ;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application application) {
        MyApplication.application = application;
    }

    public static SharedPreference getSHAREDDATA() {
        return SHAREDDATA;
    }

    public static String getUrl() {
        return url;
    }

    public static List<ProvinceBean> getDistrictchoicelist() {
        return districtchoicelist;
    }

    public static String getUrl1() {
        return url1;
    }

    public static String getUrl2() {
        return url2;
    }
    public static String getUrl3() {
        return url3;
    }

    public static String getUrl4() {
        return url4;
    }

    public static String getUrl5() {
        return url5;
    }

    public static String getUrl6() {
        return url6;
    }

    public static Context getContext() {
        return context;
    }

    public static String getUpdateurl() {
        return updateurl;
    }

    // Looks up the codes for a province name and a city name in that province.
    public static List<String> getCode(String Province,String city){
        // Requires the region list to be loaded. Province names match ignoring case and city names
        // match exactly. The result holds the province code followed by the code of each matching
        // city: a province with code 11 and a city with code 1101 give ["11", "1101"], an unknown
        // city gives just ["11"], and an unknown province gives an empty list.
        List<String> list = new ArrayList<>();
        for (int i=0;i<districtchoicelist.size();i++){
            if (Province.equalsIgnoreCase(districtchoicelist.get(i).getName())){
                list.add(districtchoicelist.get(i).getCode());
                List<CityBean> cityBeanList = districtchoicelist.get(i).getCitylist();
                for (int j=0;j<cityBeanList.size();j++){
                    if (city.equals(cityBeanList.get(j).getName())){
                        list.add(cityBeanList.get(j).getCode());
                    }
                }
            }
        }
        return list;
    }

    // Looks up the names for a province code and a city code in that province.
    public static List<String> getDistrict(String Province,String city){
        // Works like getCode in reverse: the province code matches ignoring case and the city code
        // matches exactly. It returns the province name, then the city name, with the same partial
        // and empty results.
        List<String> list = new ArrayList<>();
        for (int i=0;i<districtchoicelist.size();i++){
            if (Province.equalsIgnoreCase(districtchoicelist.get(i).getCode())){
                list.add(districtchoicelist.get(i).getName());
                List<CityBean> cityBeanList = districtchoicelist.get(i).getCitylist();
                for (int j=0;j<cityBeanList.size();j++){
                    if (city.equals(cityBeanList.get(j).getCode())){
                        list.add(cityBeanList.get(j).getName());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Passed to the daemon configuration. All three callbacks are empty, so daemon start and death
     * go unobserved here.
     */
    class MyDaemonListener implements DaemonConfigurations.DaemonListener {
        @Override
        public void onPersistentStart(Context context) {

        }

        @Override
        public void onDaemonAssistantStart(Context context) {

        }

        @Override
        public void onWatchDaemonDaed() {

        }
    }
}
