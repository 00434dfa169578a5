/*
 * Base for fragments. It records the host context on attach and forwards the progress and alert
 * calls to the host BaseActivity, so a fragment shares its screen's single progress dialog.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import SweetAlert.SweetAlertDialog;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.cyterio.app.reduceweight.activity.BaseActivity;

/**
 * Base of every tab and page: the host context, and the host screen's progress dialog and SweetAlert messages.
 */
public class BaseFragment extends Fragment {
	/**
	 * Null until onAttach; adapters inside fragments inflate rows and load images with it.
	 */
	protected Context mcontext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mcontext = context;
	}

	/**
	 * The host must be a BaseActivity, otherwise the cast throws ClassCastException.
	 */
	public void showProgress() {
		((BaseActivity) getActivity()).showProgress();
	}

	// Also called by replies that come back after the fragment has left its screen.
	public void dismissProgress() {
		if (getActivity() != null) ((BaseActivity) getActivity()).dismissProgress();
	}

	// Also called by replies that come back after the fragment has left its screen: no screen, no alert.
	public void showAlert(String alert) {
		if (getActivity() != null) ((BaseActivity) getActivity()).showAlert(alert);
	}

	/**
	 * Forwards both listeners, so a cancel button appears only when confirmclick2 is non-null.
	 */
	public void showAlert(String alert, SweetAlertDialog.OnSweetClickListener confirmclick1, SweetAlertDialog.OnSweetClickListener confirmclick2) {
		((BaseActivity) getActivity()).showAlert(alert, confirmclick1, confirmclick2);
	}
}
