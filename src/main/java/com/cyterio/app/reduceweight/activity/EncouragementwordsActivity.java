/*
 * Lets the user post a short encouragement text and switch between two list fragments, newest and
 * hottest. The newest fragment is added on creation. The hottest one is added the first time its
 * tab is picked, and after that switching only hides one fragment and shows the other. flag
 * records which fragment is visible, and fragments records which ones have been added. Publishing
 * posts the trimmed text with the user id, and on success it broadcasts to both fragments and
 * clears the input box.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.fragment.HottestEncouragewordsFragment;
import com.cyterio.app.reduceweight.activity.fragment.NewestEncouragewordsFragment;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class EncouragementwordsActivity extends BaseActivity
{
	private ImageView iv_back;
	private Button bt_saysomething;
	private RadioGroup radioGroup;
	private EditText input_saysomething;
	// Fragment部分
	private Fragment fragment1, fragment2;
	/**
	 * A transaction can be committed only once, so every tab switch begins a new one.
	 */
	private FragmentTransaction ft;
	/**
	 * Holds the fragments already added to fl_container, so each one is added at most once.
	 */
	private List<Fragment> fragments;
	/**
	 * True while fragment1 is visible. Picking the tab that is already showing then does nothing.
	 */
	private boolean flag = true;
	private MyOnClickListener mlistener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encouragementwords);
		initUI();
	}

	private void initUI()
	{
		mlistener = new MyOnClickListener();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(mlistener);

		bt_saysomething = (Button) findViewById(R.id.bt_saysomething);
		bt_saysomething.setOnClickListener(mlistener);

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		input_saysomething = (EditText) findViewById(R.id.input_saysomething);
		input_saysomething.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// The send button is enabled only when the box holds a character other than spaces,
				// since the text is trimmed before sending.
				bt_saysomething.setEnabled(!(s.toString().trim().length() == 0));
			}
		});

		fragments = new ArrayList<Fragment>();
		fragment1 = new NewestEncouragewordsFragment();
		fragment2 = new HottestEncouragewordsFragment();
		// Only fragment1 is added at start and shown by default, which matches flag's initial
		// true.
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
					// For example, going from hot back to new: flag is false, fragment2 is hidden,
					// and fragment1 is already in the list, so it is only shown.
					if (!flag)
					{
						ft = getSupportFragmentManager().beginTransaction();
						flag = true;
						ft.hide(fragment2);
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
					// On the first switch to hot, fragment2 is not yet in the list, so it is added
					// to the container and then shown.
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

	/*
	 * 发表励志语
	 */
	private void publishEncourageWords()
	{
		// The watcher keeps the button disabled for blank input, so content holds at least one
		// non-space character.
		String content = input_saysomething.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("user_id", MyApplication.getSHAREDDATA().getUserinfo().getId());
		params.add("title", content);
		String url = MyApplication.getUrl1() + "publishquotes";
		client.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				// Both callbacks make the button clickable again. This is separate from the
				// enabled state the watcher controls.
				bt_saysomething.setClickable(true);
				Toast.makeText(EncouragementwordsActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				bt_saysomething.setClickable(true);
				if (null != responseBody && !"".equals(responseBody))
				{
					try
					{
						String temp = new String(responseBody);
						JSONObject jobj = new JSONObject(temp);
						boolean success = jobj.getBoolean("success");
						// When "success" is false nothing is shown and the box keeps its text, so
						// the user can send again.
						if (success)
						{
							// Each action string is the Class.toString text plus a suffix, for
							// example "class
							// com.cyterio.app.reduceweight.activity.fragment.NewestEncouragewordsFragmentencouragewords".
							// The receivers in the fragments must use the same string.
							sendBroadcast(new Intent(String.valueOf(NewestEncouragewordsFragment.class) + "encouragewords"));
							sendBroadcast(new Intent(String.valueOf(HottestEncouragewordsFragment.class) + "encouragewords"));
							// Clearing the box fires afterTextChanged, which disables the button
							// until new text is typed.
							input_saysomething.setText("");
						}

					} catch (Exception e)
					{
						// Parse errors are only logged, with no message to the user.
						e.printStackTrace();
					}
				}

			}
		});

	}

	/*
	 * 控件监听
	 */
	private class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_saysomething:
				// Clicks are blocked until a callback restores them, so repeated taps cannot send
				// the same text twice.
				bt_saysomething.setClickable(false);
				publishEncourageWords();
				break;
			default:
				break;
			}

		}

	}

}
