/*
 * Movie screen with a back button, a button that opens the note-publishing screen, and three
 * buttons that open external video pages in a browser. Two tabs switch between the newest and
 * hottest movie fragments. The newest fragment is added on creation, and the hottest one is added
 * the first time its tab is picked. After that, switching only hides one and shows the other. flag
 * tracks which fragment is visible, and fragments tracks which ones have been added.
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
import com.cyterio.app.reduceweight.activity.fragment.EnjoyHottestMovieFragment;
import com.cyterio.app.reduceweight.activity.fragment.EnjoyNewestMovieFragment;

import java.util.ArrayList;
import java.util.List;

public class EnjoyMovieActivity extends BaseActivity
{
    private RadioGroup radioGroup;

    // 显示fragment布局
    private FragmentTransaction ft;
    // 存放Fragment
    private List<Fragment> fragments;
    /**
     * fragment1 shows the newest movies and is visible first. fragment2 shows the hottest and is
     * created up front but only added when first selected.
     */
    private Fragment fragment1, fragment2;
    /**
     * True while fragment1 is visible. Re-selecting the tab that is already showing is ignored.
     */
    private boolean flag = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enjoymovie);
        initUI();
    }

    private void initUI()
    {
        // A single listener serves all five clickable views and tells them apart by view id.
        MyOnclikListener mOnclikListener = new MyOnclikListener();
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        ImageView fatie = (ImageView) findViewById(R.id.iv_publishNote);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        Button btn1 = (Button) findViewById(R.id.btn1);
        Button btn2 = (Button) findViewById(R.id.btn2);
        Button btn3 = (Button) findViewById(R.id.btn3);

        // 设置监听
        iv_back.setOnClickListener(mOnclikListener);
        fatie.setOnClickListener(mOnclikListener);
        btn1.setOnClickListener(mOnclikListener);
        btn2.setOnClickListener(mOnclikListener);
        btn3.setOnClickListener(mOnclikListener);

        fragments = new ArrayList<Fragment>();
        fragment1 = new EnjoyNewestMovieFragment();
        fragment2 = new EnjoyHottestMovieFragment();

        // Only fragment1 is added at start, which matches flag's initial value of true.
        ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fl_container, fragment1);
        fragments.add(fragment1);
        ft.commit();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                case R.id.rb_new:
                    // Returning to the newest tab never adds anything, because fragment1 was added
                    // at creation. It hides fragment2 and shows fragment1.
                    if (!flag)
                    {
                        ft = getSupportFragmentManager().beginTransaction();
                        flag = true;
                        ft.hide(fragment2);
                        // The check keeps a fragment from being added to fl_container a second
                        // time.
                        if (!fragments.contains(fragment1))
                        {
                            ft.add(R.id.fl_container, fragment1);
                            fragments.add(fragment1);
                        }
                        ft.show(fragment1);
                        ft.commit();
                    }
                    break;

                case R.id.rb_hot:
                    // For example, on the first pick of hot, fragment2 is missing from the list,
                    // so it is added and recorded before being shown. Later picks only show it.
                    if (flag)
                    {
                        ft = getSupportFragmentManager().beginTransaction();
                        flag = false;
                        ft.hide(fragment1);
                        if (!fragments.contains(fragment2))
                        {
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

    private class MyOnclikListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_publishNote:
                // The publishing screen opens on top of this one, which stays in the back stack.
                startActivity(new Intent(EnjoyMovieActivity.this, PublishMovieNoteActivity.class));
                break;

            case R.id.btn1:
                // An installed browser handles the link. If no app can take it, startActivity throws and the catch
                // shows an alert instead of crashing. The other two buttons work the same way.
                Uri uri1 = Uri.parse("http://m.iqiyi.com/dianying/");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri1);
                try
                {
                    startActivity(intent1);
                } catch (Exception e)
                {
                    showAlert("链接格式错误!");
                }
                break;

            case R.id.btn2:
                Uri uri2 = Uri.parse("http://www.youku.com/?tpa=dW5pb25faWQ9MTAzNzcwXzEwMDAwMV8wMV8wMQ&from=baidu_pinzhuan&refer=baidu_pinzhuan");
                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri2);
                try
                {
                    startActivity(intent2);
                } catch (Exception e)
                {
                    showAlert("链接格式错误!");
                }
                break;

            case R.id.btn3:
                Uri uri3 = Uri.parse("http://m.ku6.com/cinema.html");
                Intent intent3 = new Intent(Intent.ACTION_VIEW, uri3);
                try
                {
                    startActivity(intent3);
                } catch (Exception e)
                {
                    showAlert("链接格式错误!");
                }
                break;
            // Any other id does nothing.
            default:
                break;
            }
        }

    }
}
