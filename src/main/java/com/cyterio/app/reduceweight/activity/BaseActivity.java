/*
 * Shared base for the app's screens, giving each one a single reusable progress dialog and
 * SweetAlert message dialogs. Subclasses call showProgress before a network request and
 * dismissProgress in both its success and failure callbacks. The showAlert overloads all funnel
 * into the three-argument form, which decides the buttons.
 */
package com.cyterio.app.reduceweight.activity;

import SweetAlert.SweetAlertDialog;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.cyterio.app.reduceweight.R;

/**
 * Base of every screen: a progress dialog while a request runs, and SweetAlert messages.
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Created on the first showProgress and kept for the activity's lifetime, so every screen owns
	 * at most one progress dialog.
	 */
	private ProgressDialog progressDialog;

	public void showProgress() {
		// Reusing the existing dialog means repeated showProgress calls show the same dialog
		// instead of stacking new ones.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
		}
		progressDialog.show();
	}

	public void dismissProgress() {
		// Does nothing if showProgress was never called or the dialog is already hidden, so both
		// request callbacks may call it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showAlert(String alert) {
		showAlert(alert, null, null);
	}

	public void showAlert(String alert, SweetAlertDialog.OnSweetClickListener confirmclick) {
		showAlert(alert, confirmclick, null);
	}

	// A cancel button ("取消") only when a cancel listener is given.
	public void showAlert(String alert, SweetAlertDialog.OnSweetClickListener confirmclick1, SweetAlertDialog.OnSweetClickListener confirmclick2) {
		SweetAlertDialog sd = new SweetAlertDialog(this);
		sd.setCancelable(true);
		sd.setContentText(alert);
		sd.setTitleText(getResources().getString(R.string.alert_title));
		sd.setConfirmClickListener(confirmclick1);
		sd.setConfirmText(getResources().getString(R.string.ok));
		if (confirmclick2 != null) {
			sd.setCancelClickListener(confirmclick2);
			sd.setCancelText("取消");
		}
		// Taps outside the dialog do not close it, while setCancelable(true) above still lets the
		// back key close it.
		sd.setCanceledOnTouchOutside(false);
		sd.Setflag(true);
		sd.show();
	}
}
