/*
 * Main screen fragment for a weight plan. initUI reads the cached user info, computes the current
 * day and days left, and opens a continue-or-maintain dialog when a stage has ended. initData
 * builds a two-page pager and asks the server whether today's weight needs recording. The static
 * tada animator shakes the today-weight view until a weight is sent, and onPause, onResume and
 * recordWeight start and stop it. Server replies, a ResetActivity result and a
 * "firstFragmentChange" broadcast all reload SharedPreference user info and redraw the target
 * texts.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import SweetAlert.SweetAlertDialog;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.AnalyseActivity;
import com.cyterio.app.reduceweight.activity.LoginAndRegisterActivity;
import com.cyterio.app.reduceweight.activity.ResetActivity;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.cyterio.app.reduceweight.selfdefineui.ViewPagerIndicator;
import com.cyterio.app.reduceweight.selfdefineui.rule.ScaleView;
import com.cyterio.app.reduceweight.utils.TimeUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 首页
 */
public class FirstFragment extends BaseFragment {

    private ViewPagerIndicator mIndicator;
    private View contentView;
    private ViewPager mViewPager;
    private PopupWindow pop;
    private MyBroadCastReceiver receiver;
    private UserInfoBean userInfoBean;
    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mTabContents = new ArrayList<Fragment>();
    private List<String> mDatas = Arrays.asList("今日饮食", "同组表现");
    private SharedPreference sp;
    private TextView des_target, targetdate;
    /**
     * Weight picked on the record popup's ruler; it starts at 50 to match the ruler's centre, so
     * confirming without moving the ruler sends 50.
     */
    private int storeweight = 50;
    private String currentDate;
    /**
     * Weight picked on the keep-weight popup's ruler, sent by keepWeight; it also starts at 50 to
     * match that ruler's centre.
     */
    private int storeKeepweight = 50;
    private PopupWindow keepWeightPop;
    private View keepWeightView;
    private RelativeLayout rl_todayWeight, rl_todayWeightForchange;
    /**
     * Static, so it is shared by every instance of this fragment; initUI reassigns it each time a
     * view is built.
     */
    public static ImageView todayWeight;
    /**
     * Chooses the endpoint in recordWeight: false posts a new record to "weightrecord", true
     * updates today's record through "updateweightrecord". getWeightRecord sets it, and a
     * successful first record flips it to true.
     */
    public static boolean changeWeight = false;
    /**
     * Static shake animator on the today-weight view; null means no shake is pending, which
     * onResume relies on to avoid restarting it.
     */
    public static ObjectAnimator tada;
    /**
     * Built lazily by showChoice and reused; onActivityResult dismisses it after ResetActivity
     * returns.
     */
    private SweetAlertDialog sd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The calendar icon opens LoginAndRegisterActivity.
        View view = inflater.inflate(R.layout.fragment_first, container, false);
        ImageView calendar = (ImageView) view.findViewById(R.id.calendar);
        calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), LoginAndRegisterActivity.class));
            }
        });
        // initUI must run before initData, because initData uses the pager and indicator views
        // that initUI looks up.
        initUI(view);
        initData();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initUI(View v) {
        sp = MyApplication.getSHAREDDATA();
        userInfoBean = sp.getUserinfo();
        mViewPager = (ViewPager) v.findViewById(R.id.id_vp);
        mIndicator = (ViewPagerIndicator) v.findViewById(R.id.id_indicator);
        des_target = (TextView) v.findViewById(R.id.des_target);
        targetdate = (TextView) v.findViewById(R.id.targetdate);
        TextView tv_analyse = (TextView) v.findViewById(R.id.tv_analyse);
        todayWeight = (ImageView) v.findViewById(R.id.todayWeight);
        rl_todayWeight = (RelativeLayout) v.findViewById(R.id.rl_todayWeight);
        rl_todayWeightForchange = (RelativeLayout) v.findViewById(R.id.rl_todayWeightForchange);
        // Shows the getRemark2 value with a KG suffix; the stage branches below may replace it.
        des_target.setText("目标" + userInfoBean.getRemark2() + "KG");

        // Day count from TimeUtils.getKeepDays between now and the stored createTime, which is
        // parsed as epoch milliseconds; a non-numeric createTime throws here.
        int time = TimeUtils.getKeepDays(new Date(System.currentTimeMillis()), new Date(Long.parseLong(MyApplication.getSHAREDDATA().getUserinfo().getCreateTime())));
        // Plan length in days is (weight − remark2) / 0.24 + 10, rounded up. Example: weight 68
        // and remark2 65 give 3 / 0.24 = 12.5, plus 10 is 22.5, so totalday is 23.
        double totalDay = (Float.parseFloat(userInfoBean.getWeight()) - Float.parseFloat(userInfoBean.getRemark2())) / 0.24 + 10;
        int totalday = (int) Math.ceil(totalDay);
        int keepDay = time;
        // isDelete "2" selects the maintenance texts, counted against getDays; "3" selects the
        // continue-reducing text; any other value uses the plan length above.
        if ("2".equals(userInfoBean.getIsDelete())) {
            //维持体重阶段
            if (Integer.parseInt(userInfoBean.getDays()) - keepDay < 1) {
                targetdate.setText("维持体重第" + (time + 1) + "天-剩0天");
                des_target.setText("维持" + userInfoBean.getWeight() + "KG");
                showChoice();
            } else {
                targetdate.setText("维持体重第" + (time + 1) + "天-剩" + (Integer.parseInt(userInfoBean.getDays()) - keepDay - 1) + "天");
                des_target.setText("维持" + userInfoBean.getWeight() + "KG");
            }
        } else {
            if ("3".equals(userInfoBean.getIsDelete())) {
                targetdate.setText("继续减肥第" + (time + 1) + "天");
                showChoice();
            } else {
                // The plan ends on its last day. With totalday 23, keepDay 22 gives 23 <= 23, so
                // it shows day 23 with 0 left and the dialog. keepDay 4 shows day 5 with 23 − 4 −
                // 1 = 18 left.
                if (totalday <= keepDay + 1) {
                    targetdate.setText("第" + (keepDay + 1) + "天-剩0天");
                    showChoice();
                } else {
                    targetdate.setText("第" + (keepDay + 1) + "天-剩" + (totalday - keepDay - 1) + "天");

                }


            }
        }


        tv_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AnalyseActivity.class));
            }
        });
        // Registered on the host activity for the "firstFragmentChange" action; onDestroyView
        // unregisters it, so each registration is paired with one view.
        receiver = new MyBroadCastReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter("firstFragmentChange"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 (ResetActivity, started from the dialog) with result code 10 and a
        // non-null Intent refreshes the screen.
        if (requestCode == 1 && (data != null) & (resultCode == 10)) {
            // sd is non-null here, because only the dialog's confirm button starts request 1.
            sd.dismiss();
            sp = MyApplication.getSHAREDDATA();
            userInfoBean = sp.getUserinfo();
            des_target.setText("目标" + userInfoBean.getRemark2() + "KG");
            int time = TimeUtils.getKeepDays(new Date(System.currentTimeMillis()), new Date(Long.parseLong(MyApplication.getSHAREDDATA().getUserinfo().getCreateTime())));
            double totalDay = (Float.parseFloat(userInfoBean.getWeight()) - Float.parseFloat(userInfoBean.getRemark2())) / 0.24 + 10;
            int totalday = (int) Math.ceil(totalDay);
            int keepDay = time;
            // Always writes the plain day/days-left text with the reloaded values, whatever
            // isDelete holds.
            targetdate.setText("第" + (keepDay + 1) + "天-剩" + (totalday - keepDay - 1) + "天");
        }
    }

    //判断是否继续减肥或者进行维持体重
    private void showChoice() {
        // The dialog is built once and then shown again as it is, so its listeners and texts are
        // set only on the first call.
        if (sd == null) {
            sd = new SweetAlertDialog(getActivity());
            sd.setCancelable(false);
            sd.setContentText("继续减肥or维持体重");
            sd.setTitleText("恶狼提示");

            // "继续减肥" (continue losing) starts ResetActivity for request code 1; the dialog stays
            // open until onActivityResult dismisses it.
            sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    Intent intent = new Intent(getActivity(), ResetActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
            sd.setConfirmText("继续减肥");
            // "维持体重" (maintain weight) cancels the dialog and opens the keep-weight popup, centred
            // over the targetdate view.
            sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.cancel();
                    showKeepWeightView(targetdate);
                }
            });
            sd.setCancelText("维持体重");
            sd.setCanceledOnTouchOutside(false);
            sd.Setflag(true);
        }
        sd.show();
    }

    /**
     * Asks the server to start a new reduction run for this user; on success it shows day 1, sets
     * isDelete to "0" in the cached bean and commits it to SharedPreference.
     */
    private void continueReduceWeight() {
        showProgress();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("userId", userInfoBean.getId());
        String url = MyApplication.getUrl1() + "continuereduceweight";
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                // JSON parse errors and a missing "success" key are caught and only printed, so
                // the screen stays unchanged.
                if (!("".equals(responseBody)) && responseBody != null) {
                    String string = new String(responseBody);
                    try {
                        JSONObject json = new JSONObject(string);
                        if (json.getBoolean("success")) {
                            targetdate.setText("继续减肥第1天");
                            sp = MyApplication.getSHAREDDATA();
                            userInfoBean.setIsDelete("0");
                            sp.setUserinfo(userInfoBean);
                            sp.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
                showAlert(mcontext.getString(R.string.netfail));
            }
        });
    }

    /**
     * Sends the chosen maintenance weight and day count to "updateuserheight". On success it
     * stores the returned "userInfo" object, decoded with Gson, as the cached user info.
     */
    private void keepWeight(final String day) {
        showProgress();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("userId", userInfoBean.getId());
        params.add("weight", storeKeepweight + "");
        params.add("days", day);
        String url = MyApplication.getUrl1() + "updateuserheight";


        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                if (!("".equals(responseBody)) && responseBody != null) {
                    String string = new String(responseBody);
                    Log.i("test", "维持体重:" + string);
                    try {
                        JSONObject json = new JSONObject(string);
                        // Steps run in order inside the try. If day is not numeric, parseInt
                        // throws after the popup is dismissed, and the new user info is then never
                        // stored.
                        if (json.getBoolean("success")) {
                            Gson gson = new Gson();
                            UserInfoBean bean = gson.fromJson(json.getString("userInfo"), UserInfoBean.class);
                            keepWeightPop.dismiss();
                            // Day 1 of maintenance, with day − 1 left. Example: day "30" shows 29
                            // left.
                            targetdate.setText("维持体重第1天-剩" + (Integer.parseInt(day) - 1) + "天");
                            des_target.setText("维持" + storeKeepweight + "KG");
                            sp = MyApplication.getSHAREDDATA();
                            sp.setUserinfo(bean);
                            sp.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
                showAlert(mcontext.getString(R.string.netfail));

            }
        });
    }

    private void initData() {
        // A view built again on the same instance starts the pages afresh instead of adding two more.
        mTabContents.clear();
        DietControlFragment dietcontrolfragment = new DietControlFragment();
        mTabContents.add(dietcontrolfragment);
        TeamActFragment teamactfragment = new TeamActFragment();
        mTabContents.add(teamactfragment);
        // Pages come from mTabContents through the child fragment manager, so the pager's
        // fragments belong to this fragment and not to the activity.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mTabContents.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mTabContents.get(position);
            }
        };
        mIndicator.setTabItemTitles(mDatas);
        mViewPager.setAdapter(mAdapter);
        // Links the indicator titles from mDatas to the pager, starting on the first page.
        mIndicator.setViewPager(mViewPager, 0);
        // The request is asynchronous, so currentDate below is set before any reply arrives.
        // recordWeight can run only from a click listener set in that reply, so currentDate is
        // always set when it runs.
        getWeightRecord();
        // The date is kept in Chinese year-month-day form; recordWeight turns it into yyyy-MM-dd
        // by swapping the 年 and 月 markers for dashes and dropping 日.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        currentDate = formatter.format(curDate);

    }

    /**
     * Asks "isrecordtoday" for the cached user id, with no progress dialog. Either reply makes the
     * today-weight view visible and clickable, to open the record popup. Only "success" true sets
     * changeWeight false and starts the shake.
     */
    private void getWeightRecord() {
        RequestParams params = new RequestParams();
        params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
        String url = MyApplication.getUrl1() + "isrecordtoday";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!("".equals(responseBody)) && responseBody != null) {
                    String string = new String(responseBody);
                    try {
                        JSONObject json = new JSONObject(string);
                        if (json.getBoolean("success")) {
                            rl_todayWeight.setVisibility(View.VISIBLE);
                            changeWeight = false;
                            // The shake runs 1500 ms per cycle with 500 repeats, so 501 runs or
                            // about 12.5 minutes unless cancelled. onPause, onResume and
                            // recordWeight all control it through the static tada.
                            // A shake started by an earlier load is stopped before it is replaced.
                            if (tada != null) tada.cancel();
                            tada = tada(rl_todayWeight);
                            tada.setDuration(1500);
                            tada.setRepeatCount(500);

                            tada.start();
                            rl_todayWeight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showRecordView(v);
                                }
                            });
                        } else {
                            // Here changeWeight is true, so the popup's confirm updates today's
                            // record instead of creating one.
                            rl_todayWeight.setVisibility(View.VISIBLE);
                            changeWeight = true;
                            rl_todayWeight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showRecordView(v);
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            // A network failure is ignored: the today-weight view keeps its layout visibility and
            // gets no click listener.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

    /**
     * Uses a shake factor of 2.0, so the rotation keyframes swing to ±6 degrees.
     */
    public static ObjectAnimator tada(View view) {
        return tada(view, 2.0f);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static ObjectAnimator tada(View view, float shakeFactor) {

        // Scale keyframes over one cycle: shrink to 0.9 for the first 20%, hold 1.1 from 30% to
        // 90%, and return to 1 at the end. X and Y use the same values, so the view keeps its
        // proportions.
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f, 1f),
                Keyframe.ofFloat(.1f, .9f),
                Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f),
                Keyframe.ofFloat(.4f, 1.1f),
                Keyframe.ofFloat(.5f, 1.1f),
                Keyframe.ofFloat(.6f, 1.1f),
                Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.8f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f),
                Keyframe.ofFloat(1f, 1f)
        );
        // Rotation alternates between −3 and +3 times shakeFactor from 10% to 90% and is 0 at both
        // ends, so repeated cycles join without a jump.
        PropertyValuesHolder pvhRotate = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(.1f, -3f * shakeFactor),
                Keyframe.ofFloat(.2f, -3f * shakeFactor),
                Keyframe.ofFloat(.3f, 3f * shakeFactor),
                Keyframe.ofFloat(.4f, -3f * shakeFactor),
                Keyframe.ofFloat(.5f, 3f * shakeFactor),
                Keyframe.ofFloat(.6f, -3f * shakeFactor),
                Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor),
                Keyframe.ofFloat(.9f, 3f * shakeFactor),
                Keyframe.ofFloat(1f, 0f)
        );
        // Default duration 1000 ms; getWeightRecord overrides it with 1500 ms and a repeat count.
        return ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotate).setDuration(1000);
    }

    /**
     * Shows the weight-record popup centred over the given view and dims the activity window to
     * 0.3 alpha; the popup's dismiss listener restores full alpha.
     */
    private void showRecordView(View view) {
        // The popup and its listeners are built once and reused. The ruler keeps its last
        // position, and storeweight keeps the last picked value between showings.
        if (contentView == null) {
            contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_weightrecord, null);
            final ScaleView rule_weight = (ScaleView) contentView.findViewById(R.id.rule_weight);
            final TextView person_weight = (TextView) contentView.findViewById(R.id.person_weight);
            TextView pop_Ok = (TextView) contentView.findViewById(R.id.pop_OK);
            pop_Ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed before sending, and recordWeight then sends the
                    // current storeweight.
                    pop.dismiss();
                    recordWeight();
                }
            });
            // The ruler runs from 30 to 300 in steps of 1 and is centred on 50, matching the
            // storeweight default.
            rule_weight.setMaxNumber(300);
            rule_weight.setMinNumber(30);
            rule_weight.setScaleNumber(1);
            rule_weight.setAllBlockNum(30);
            rule_weight.setTextSize(30);
            rule_weight.setCenterNum(50);
            rule_weight.setNumberListener(new ScaleView.NumberListener() {
                @Override
                public void onChanged(int mCurrentNum) {
                    storeweight = mCurrentNum;
                    person_weight.setText(mCurrentNum + "Kg");
                }
            });
            // Focusable popup sized to its content.
            pop = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            pop.setAnimationStyle(R.style.pop_recordweight_style);
            // With a background drawable set and outside touch enabled, a touch outside the popup
            // dismisses it, which runs the alpha-restoring listener.
            pop.setBackgroundDrawable(new BitmapDrawable());
            pop.setOutsideTouchable(true);
            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
        }
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Same lazy build, dimming and centring as showRecordView, for the maintenance popup. This one
     * has a weight ruler plus an EditText holding the number of days.
     */
    private void showKeepWeightView(View view) {
        if (keepWeightView == null) {
            keepWeightView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_keepweight, null);
            final ScaleView rule_weight = (ScaleView) keepWeightView.findViewById(R.id.keepWeight);
            final EditText et_recordWeight = (EditText) keepWeightView.findViewById(R.id.et_recordWeight);
            final TextView tv_keepWeight = (TextView) keepWeightView.findViewById(R.id.tv_keepWeight);
            TextView pop_Confirm = (TextView) keepWeightView.findViewById(R.id.pop_Confirm);
            pop_Confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keepWeightPop.dismiss();
                    String day = et_recordWeight.getText().toString().trim();
                    // An empty days field sends nothing; the popup is already dismissed by then.
                    if (!"".equals(day)) {
                        keepWeight(day);
                    }

                }
            });
            rule_weight.setMaxNumber(300);
            rule_weight.setMinNumber(30);
            rule_weight.setScaleNumber(1);
            rule_weight.setAllBlockNum(30);
            rule_weight.setTextSize(30);
            rule_weight.setCenterNum(50);
            // Same 30–300 ruler centred on 50, writing storeKeepweight and echoing the value in
            // tv_keepWeight.
            rule_weight.setNumberListener(new ScaleView.NumberListener() {
                @Override
                public void onChanged(int mCurrentNum) {
                    storeKeepweight = mCurrentNum;
                    tv_keepWeight.setText("体重维持在" + mCurrentNum + "Kg");
                }
            });
            keepWeightPop = new PopupWindow(keepWeightView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            keepWeightPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getActivity().getWindow().setAttributes(lp);
                }
            });

        }
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.3f;
        getActivity().getWindow().setAttributes(lp);
        keepWeightPop.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Sends storeweight for the cached user id. While changeWeight is true it also sends today's
     * yyyy-MM-dd date, and the request goes to the update endpoint.
     */
    private void recordWeight() {
        showProgress();
        RequestParams params = new RequestParams();
        params.add("userId", MyApplication.getSHAREDDATA().getUserinfo().getId());
        String url;
        if (changeWeight) {
            Log.i("test", "11");
            String time = currentDate.replace("年", "-").replace("月", "-").replace("日", "");
            params.add("weight", storeweight + "");
            params.add("createTime", time + "");
            url = MyApplication.getUrl1() + "updateweightrecord";
        } else {
            Log.i("test", "22");

            params.add("weight", storeweight + "");
            url = MyApplication.getUrl1() + "weightrecord";
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dismissProgress();
                if (!("".equals(responseBody)) && responseBody != null) {
                    String string = new String(responseBody);
                    try {
                        JSONObject json = new JSONObject(string);
                        if (json.getBoolean("success")) {
                            if (changeWeight) {
                                showAlert("今日体重修改成功!");
                            } else {
                                // A first record for today stops the shake, clears any view
                                // animation and nulls tada, so onResume does not restart it.
                                // changeWeight is then set, so the next confirm updates instead.
                                tada.cancel();
                                rl_todayWeight.clearAnimation();
                                tada = null;
                                rl_todayWeight.setVisibility(View.VISIBLE);
                                changeWeight = true;
                                showAlert("今日体重登记成功!");

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dismissProgress();
                showAlert(mcontext.getString(R.string.netfail));

            }
        });

    }

    /**
     * Stops the shake while the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (tada != null) {
            tada.cancel();
        }
    }

    /**
     * Restarts a pending shake from its first cycle; tada is null once today's weight has been
     * recorded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (tada != null) {
            tada.start();
        }
    }

    /**
     * Handles the "firstFragmentChange" broadcast by reloading the cached user info and redrawing
     * the target and the plain day/days-left text, the same recalculation that onActivityResult
     * does.
     */
    private class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            sp = MyApplication.getSHAREDDATA();
            userInfoBean = sp.getUserinfo();
            des_target.setText("目标" + userInfoBean.getRemark2() + "KG");
            int time = TimeUtils.getKeepDays(new Date(System.currentTimeMillis()), new Date(Long.parseLong(MyApplication.getSHAREDDATA().getUserinfo().getCreateTime())));
            double totalDay = (Float.parseFloat(userInfoBean.getWeight()) - Float.parseFloat(userInfoBean.getRemark2())) / 0.24 + 10;
            int totalday = (int) Math.ceil(totalDay);
            int keepDay = time;
            // Example: totalday 23 and keepDay 4 show day 5 with 18 left; once keepDay passes 22
            // the days-left number goes negative, because this path never opens the dialog.
            targetdate.setText("第" + (keepDay + 1) + "天-剩" + (totalday - keepDay - 1) + "天");
        }
    }
}
