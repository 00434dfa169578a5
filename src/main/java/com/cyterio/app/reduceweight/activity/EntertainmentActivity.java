/*
 * Hosts two game list fragments in one container and switches between them with a radio group,
 * hiding one and showing the other instead of replacing it, so each keeps its view state. flag
 * records which one is visible and, with fragments, decides whether a switch must add the fragment
 * first. The header buttons close the screen, open the note publishing screen, or open one of
 * three external web pages in whatever app handles a view intent.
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
import com.cyterio.app.reduceweight.activity.fragment.EnjoyHottestGameFragment;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyNewestGameFragment;

import java.util.ArrayList;
import java.util.List;

public class EntertainmentActivity extends BaseActivity {
    private RadioGroup radioGroup;
    /**
     * Fragments already added to fl_container; checked before each switch so none is added twice.
     */
    private List<Fragment> fragments;
    private Fragment fragment1;
    private Fragment fragment2;
    /**
     * Reassigned to a new transaction for each change, as a committed transaction cannot be
     * committed again.
     */
    private FragmentTransaction ft;
    /**
     * True while the newest fragment is shown; starts true because that fragment is added first.
     */
    private boolean flag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entertainment);
        initUI(savedInstanceState);
    }

    private void initUI(Bundle savedInstanceState) {
        MyOnclikListener mOnclikListener = new MyOnclikListener();
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        ImageView fatie = (ImageView) findViewById(R.id.iv_publishNote);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        Button btn1 = (Button) findViewById(R.id.btn1);
        Button btn2 = (Button) findViewById(R.id.btn2);
        Button btn3 = (Button) findViewById(R.id.btn3);
        iv_back.setOnClickListener(mOnclikListener);
        fatie.setOnClickListener(mOnclikListener);
        btn1.setOnClickListener(mOnclikListener);
        btn2.setOnClickListener(mOnclikListener);
        btn3.setOnClickListener(mOnclikListener);
        fragments = new ArrayList<>();
        fragment1 = new EnjoyNewestGameFragment();
        fragment2 = new EnjoyHottestGameFragment();
        // Recorded in fragments so that switching back to the newest tab never adds it a second
        // time. After a recreation the system has restored the fragments, so the fields, fragments
        // and flag take those (and the one shown) instead of adding another on top.
        if (savedInstanceState == null) {
            ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_container, fragment1);
            fragments.add(fragment1);
            ft.commit();
        } else {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof EnjoyNewestGameFragment) fragment1 = f;
                if (f instanceof EnjoyHottestGameFragment) fragment2 = f;
                if (f == fragment1 || f == fragment2) fragments.add(f);
            }
            // A hidden newest fragment means the hot tab was showing, so flag becomes false.
            flag = !fragment1.isHidden();
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_new:
                        // Skips a re-check of the tab already shown. Starting on newest, checking
                        // hot hides fragment1 and adds fragment2; checking new again only hides
                        // fragment2 and shows fragment1, since fragment1 is already in fragments.
                        if (flag != true) {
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
                        // Mirror of the newest case: runs only while the newest fragment is
                        // showing.
                        if(flag){
                            ft = getSupportFragmentManager().beginTransaction();
                            flag = false;
                            ft.hide(fragment1);
                            if(!fragments.contains(fragment2)){
                                ft.add(R.id.fl_container,fragment2);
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

    private class MyOnclikListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back :
                    finish();
                    break;
                case R.id.iv_publishNote:
                    // Opens the publish screen on top; this activity is not finished and is still
                    // there on return.
                    startActivity(new Intent(EntertainmentActivity.this, PublishEntertainmentNoteActivity.class));
                    break;
                case R.id.btn1:
                    //寻找游戏--腾讯游戏
                    Uri uri1 = Uri.parse("http://ag.qq.com/?ch=001203");
                    Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                    // startActivity throws ActivityNotFoundException when no installed app can
                    // handle the view intent; the catch shows an alert instead of crashing, and
                    // the other two buttons do the same.
                    try{
                        startActivity(intent1);
                    }catch (Exception e){
                        showAlert("链接格式错误!");
                    }
                    break;
                case R.id.btn2:
                    //4399小游戏
                    Uri uri2 = Uri.parse("http://www.4399.com");
                    Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                    try{
                        startActivity(intent2);
                    }catch (Exception e){
                        showAlert("链接格式错误!");
                    }
                    break;
                case R.id.btn3:
                    Uri uri3 = Uri.parse("http://m.yxdown.com/");
                    Intent intent3 = new Intent(Intent.ACTION_VIEW, uri3);
                    try{
                        startActivity(intent3);
                    }catch (Exception e){
                        showAlert("链接格式错误!");
                    }
                    break;
            }
        }
    }
}
