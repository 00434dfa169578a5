package com.cyterio.app.reduceweight.activity.fragment;

import SweetAlert.SweetAlertDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.cyterio.app.reduceweight.R;

/**
 * Base of every tab and page: the host context, a progress dialog while a request runs, and
 * SweetAlert messages.
 */
public class BaseFragment extends Fragment {
	protected Context mcontext;
	private ProgressDialog progressDialog;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mcontext = context;
	}

	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("加载中...");
		}
		progressDialog.show();
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showAlert(String alert) {
		showAlert(alert, null, null);
	}

	public void showAlert(String alert, SweetAlertDialog.OnSweetClickListener confirmclick1, SweetAlertDialog.OnSweetClickListener confirmclick2) {
		SweetAlertDialog sd = new SweetAlertDialog(getActivity());
		sd.setCancelable(true);
		sd.setContentText(alert);
		sd.setTitleText(getResources().getString(R.string.alert_title));
		sd.setConfirmClickListener(confirmclick1);
		sd.setConfirmText(getResources().getString(R.string.ok));
		if (confirmclick2 != null) {
			sd.setCancelClickListener(confirmclick2);
			sd.setCancelText("取消");
		}
		sd.setCanceledOnTouchOutside(false);
		sd.Setflag(true);
		sd.show();
	}
}
