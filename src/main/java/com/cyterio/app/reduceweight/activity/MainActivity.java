/*
 * Hosts a four-tab screen in which each tab button swaps the fragment shown in one shared
 * container. Fragments are tagged with their class's simple name, and turnToFragment finds them by
 * that tag, hides the current one and shows or adds the target. A stack that always holds exactly
 * one fragment records which one is current. onCreate must run initUI before initFragment, because
 * initFragment selects tab buttons. The activity also starts an update check and only finishes
 * after two back presses within two seconds.
 */
package com.cyterio.app.reduceweight.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.activity.fragment.FifthFragment;
import com.cyterio.app.reduceweight.activity.fragment.FirstFragment;
import com.cyterio.app.reduceweight.activity.fragment.ForthFragment;
import com.cyterio.app.reduceweight.activity.fragment.SecondFragment;
import com.cyterio.app.reduceweight.activity.fragment.ThirdFragment;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.update.AnyVersion;
import com.cyterio.app.reduceweight.update.Callback;
import com.cyterio.app.reduceweight.update.NotifyStyle;
import com.cyterio.app.reduceweight.update.Version;

import java.util.Stack;

public class MainActivity extends BaseActivity {
	/**
	 * Points at the most recently created instance, set in onCreate and cleared when that
	 * instance is destroyed.
	 */
	public static MainActivity instance = null;
	/**
	 * Time in milliseconds of the last back press that showed the quit toast. Starting at 0 means
	 * the first press always shows the toast.
	 */
	private long exitTime = 0;

	/**
	 * Used only by addFragment; turnToFragment builds its own transaction.
	 */
	private FragmentTransaction transaction;
	/**
	 * Set either by addFragment or by the restore branch of initFragment; turnToFragment depends
	 * on it already being set.
	 */
	private FragmentManager manager;
	private FirstFragment firstfragment;
	private SecondFragment secondfragment;
	private ThirdFragment thirdfragment;
	private ForthFragment forthfragment;
	private FifthFragment fifthfragment;

	private Button tab_first_btn, tab_second_btn, tab_third_btn,
			tab_forth_btn;
	/**
	 * Holds only the fragment currently shown. Tab clicks pop it to learn which tag to hide, then
	 * push the new one, so the size stays at one.
	 */
	private Stack<Fragment> mystack;
	private MyOnClickListener mlistener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		initUI();
		initFragment(savedInstanceState);
		// Runs after the UI and fragments are set up, so the update dialog appears over a finished
		// screen.
		CheckUpdate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Points the AnyVersion singleton at the app's update URL and registers a callback that does
	 * nothing. It then asks for a check with NotifyStyle.Dialog.
	 */
	private void CheckUpdate() {
		AnyVersion av = AnyVersion.getInstance();
		av.setURL(MyApplication.getUpdateurl());
		av.setCallback(new Callback() {
			@Override
			public void onVersion(Version v) {

			}
		});
		av.check(NotifyStyle.Dialog);
	}

	private void initUI() {
		mlistener = new MyOnClickListener();
		tab_first_btn = (Button) findViewById(R.id.tab_first_btn);
		tab_first_btn.setOnClickListener(mlistener);
		tab_second_btn = (Button) findViewById(R.id.tab_second_btn);
		tab_second_btn.setOnClickListener(mlistener);
		tab_third_btn = (Button) findViewById(R.id.tab_third_btn);
		tab_third_btn.setOnClickListener(mlistener);
		tab_forth_btn = (Button) findViewById(R.id.tab_forth_btn);
		tab_forth_btn.setOnClickListener(mlistener);
	}

	private void initFragment(Bundle savedInstanceState) {
		mystack = new Stack<Fragment>();

		firstfragment = new FirstFragment();
		secondfragment = new SecondFragment();
		thirdfragment = new ThirdFragment();
		forthfragment = new ForthFragment();
		fifthfragment = new FifthFragment();

		// The tag must equal the class's simple name, because turnToFragment looks fragments up by
		// getSimpleName(). A recreated activity gets its fragments back from the fragment manager,
		// so none is added then.
		if (savedInstanceState == null) {
			addFragment(firstfragment, "FirstFragment");
		} else {
			manager = this.getSupportFragmentManager();
		}
		// Default selection for a fresh start. In that case the loop below never runs, because its
		// condition also tests savedInstanceState.
		ButtonEffect(tab_first_btn);
		mystack.add(firstfragment);
		// After a recreation the tab whose restored fragment is shown is selected and seeds the
		// stack instead.
		Button[] tabs = {tab_first_btn, tab_second_btn, tab_third_btn, tab_forth_btn};
		Fragment[] kinds = {firstfragment, secondfragment, thirdfragment, forthfragment};
		for (int i = 0; savedInstanceState != null && i < tabs.length; i++) {
			Fragment shown = manager.findFragmentByTag(kinds[i].getClass().getSimpleName());
			if (shown != null && !shown.isHidden()) {
				ButtonEffect(tabs[i]);
				// If more than one restored fragment is visible, the last one found in tab order
				// wins.
				mystack.set(0, kinds[i]);
			}
		}
	}

	/**
	 * Clears the selected state on all four tabs before setting one, so exactly one tab appears
	 * selected.
	 */
	private void ButtonEffect(Button bt) {
		tab_first_btn.setSelected(false);
		tab_second_btn.setSelected(false);
		tab_third_btn.setSelected(false);
		tab_forth_btn.setSelected(false);
		bt.setSelected(true);
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tab_first_btn:
				ButtonEffect(tab_first_btn);
				// pop() returns the fragment being left, whose class gives the tag to hide. The
				// add() below restores the single-element stack.
				turnToFragment(mystack.pop().getClass(),
						firstfragment.getClass(), new Bundle());
				mystack.add(firstfragment);
				break;
			case R.id.tab_second_btn:
				ButtonEffect(tab_second_btn);
				turnToFragment(mystack.pop().getClass(),
						secondfragment.getClass(), new Bundle());
				mystack.add(secondfragment);
				break;
			case R.id.tab_third_btn:
				ButtonEffect(tab_third_btn);
				turnToFragment(mystack.pop().getClass(),
						thirdfragment.getClass(), new Bundle());
				mystack.add(thirdfragment);
				break;
			case R.id.tab_forth_btn:
				ButtonEffect(tab_forth_btn);
				turnToFragment(mystack.pop().getClass(),
						forthfragment.getClass(), new Bundle());
				mystack.add(forthfragment);
				break;
			}
		}
	}

	/**
	 * Adds the fragment under the given tag and also uses that tag as the back-stack entry name.
	 * Returns the commit identifier.
	 */
	private int addFragment(Fragment fragment, String stackName) {
		manager = this.getSupportFragmentManager();
		transaction = manager.beginTransaction();
		transaction.add(R.id.fragment_container, fragment, stackName);
		transaction.addToBackStack(stackName);
		return transaction.commit();
	}

	/**
	 * Both fragments are found by class simple name. A target not yet known to the manager is
	 * built through its no-argument constructor and given args. Non-empty args are merged into the
	 * target's existing arguments; the tab clicks pass an empty Bundle, so the merge is skipped.
	 * The transaction then hides the source and either adds or shows the target.
	 */
	private void turnToFragment(
			Class<? extends Fragment> fromFragmentClass,
			Class<? extends Fragment> toFragmentClass, Bundle args) {
		String fromTag = fromFragmentClass.getSimpleName();
		String toTag = toFragmentClass.getSimpleName();
		Fragment fromFragment = manager.findFragmentByTag(fromTag);
		Fragment toFragment = manager.findFragmentByTag(toTag);
		if (toFragment == null) {
			try {
				toFragment = toFragmentClass.newInstance();
				toFragment.setArguments(args);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		if (args != null && !args.isEmpty()) {
			toFragment.getArguments().putAll(args);
		}
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in,
				android.R.anim.fade_out, android.R.anim.fade_in,
				android.R.anim.fade_out);
		if (!toFragment.isAdded()) {
			ft.hide(fromFragment).add(R.id.fragment_container, toFragment,
					toTag);
		} else {
			ft.hide(fromFragment).show(toFragment);
		}
		// commitAllowingStateLoss lets the switch go through even after the activity's state has
		// been saved, where a plain commit would throw.
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: exitTime is 0 and a press at 10000 ms gives 10000 > 2000, so the toast
			// shows and exitTime becomes 10000. A press at 11500 ms gives 1500, so the activity
			// finishes.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.presstoquit), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Returning true without calling super consumes the back key, so the default back
			// handling does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
