/*
 * Hosts two fragment tabs, one for newest and one for hottest, switched by a radio group, plus
 * buttons that open fixed web pages and a button that opens PublishBookNoteActivity. The newest
 * fragment is added at creation. The hottest one is added on its first selection and is then only
 * hidden or shown. A flag and a list of added fragments together keep either fragment from being
 * added twice.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyHottestBookFragment;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyNewestBookFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 享受阅读
 */
public class ReadBookActivity extends BaseActivity {
    private RadioGroup radioGroup;
    private List<Fragment> fragments;
    private Fragment fragment1;
    private Fragment fragment2;
    /**
     * A new transaction is started for every switch, because a committed transaction cannot be
     * reused.
     */
    private FragmentTransaction ft;
    /**
     * True while the newest fragment is the visible one. It is checked so that reselecting the
     * current tab does nothing.
     */
    private boolean flag= true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readbook);
        initUI();
    }

    private void initUI() {
        ImageView fatie = (ImageView) findViewById(R.id.iv_publishNote);
        MyOnclikListener mOnclikListener = new MyOnclikListener();
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(mOnclikListener);
        fatie.setOnClickListener(mOnclikListener);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        Button btn1 = (Button) findViewById(R.id.btn1);
        Button btn2 = (Button) findViewById(R.id.btn2);
        Button btn3 = (Button) findViewById(R.id.btn3);
        btn1.setOnClickListener(mOnclikListener);
        btn2.setOnClickListener(mOnclikListener);
        btn3.setOnClickListener(mOnclikListener);
        fragments = new ArrayList<Fragment>();
        fragment1 = new EnjoyNewestBookFragment();
        fragment2 = new EnjoyHottestBookFragment();

        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_container, fragment1);
        // Records which fragments are already in the container, so the listener adds each one at
        // most once.
        fragments.add(fragment1);
        ft.commit();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            // 在选择的按钮改变时被调用
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_new:
                        // Runs only when the hottest tab was showing: it hides that fragment and
                        // shows the newest one, adding it first if it was never added.
                        if (!flag) {// 防止重复添加
                            ft = getSupportFragmentManager().beginTransaction();
                            flag = true;
                            ft.hide(fragment2);
                            if (!fragments.contains(fragment1)) {
                                ft.add(R.id.fl_container, fragment1);
                                fragments.add(fragment1);
                            }
                            ft.show(fragment1);
                            ft.commit();
                        }

                        break;
                    case R.id.rb_hot:
                        // Runs only when the newest tab was showing. The first time, the hottest
                        // fragment is added; later it is only shown again, keeping its state.
                        if (flag) {// 防止重复添加
                            ft = getSupportFragmentManager().beginTransaction();
                            flag = false;
                            ft.hide(fragment1);
                            if (!fragments.contains(fragment2)) {
                                ft.add(R.id.fl_container, fragment2);
                                fragments.add(fragment2);
                            }
                            ft.show(fragment2);
                            ft.commit();

                        }

                        break;
                }
            }
        });
    }

    /**
     * Routes clicks by view id. Back finishes the activity, and the publish icon opens the note
     * editor. Each of the three buttons sends an ACTION_VIEW intent for its fixed web address.
     */
    private class MyOnclikListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                     finish();
                    break;
                case R.id.iv_publishNote:
                    ReadBookActivity.this.startActivity(new Intent(ReadBookActivity.this,
                            PublishBookNoteActivity.class));
                    break;
                case R.id.btn1:
                    Uri uri1 = Uri.parse("http://ubook.qq.com/8/index.html");
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                    // startActivity throws when no installed app can handle the view intent. The
                    // exception is caught here and shown as an alert rather than crashing the
                    // screen.
                    try {
                            startActivity(intent1);
                    } catch (Exception e) {
                        showAlert("链接格式错误!");
                    }

                    break;
                case R.id.btn2:
                    Uri uri2 = Uri.parse("http://yd.baidu.com/");
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                    try {
                        startActivity(intent2);
                    } catch (Exception e) {
                        showAlert("链接格式错误!");
                    }
                    break;
                case R.id.btn3:
                    Uri uri3 = Uri.parse("http://m.yznn.com/");
                    Intent intent3 = new Intent(Intent.ACTION_VIEW, uri3);
                    try {
                        startActivity(intent3);
                    } catch (Exception e) {
                        showAlert("链接格式错误!");
                    }
                    break;

                default:
                    break;
            }
        }

    }
}
