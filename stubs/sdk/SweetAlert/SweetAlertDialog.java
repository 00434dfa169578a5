package SweetAlert;

import android.content.Context;

/**
 * Thin stand-in for the app's own SweetAlert dialog module (package "SweetAlert", not served): the served
 * cn.pedant.SweetAlert.SweetAlertDialog with a listener type of this class, and Setflag.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {
    public SweetAlertDialog(Context context) {
        super(context);
    }

    /** Every caller sets it to true just before show(); nothing reads it. */
    public void Setflag(boolean flag) {
    }

    public void setConfirmClickListener(OnSweetClickListener listener) {
        super.setConfirmClickListener(served(listener));
    }

    public void setCancelClickListener(OnSweetClickListener listener) {
        super.setCancelClickListener(served(listener));
    }

    /** null keeps the served dialog's own answer to a button: it closes. */
    private cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener served(final OnSweetClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog dialog) {
                listener.onClick(SweetAlertDialog.this);
            }
        };
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }
}
