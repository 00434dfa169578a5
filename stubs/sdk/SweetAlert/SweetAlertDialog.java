package SweetAlert;

import android.content.Context;

/**
 * Thin stand-in for the app's own SweetAlert dialog module (package "SweetAlert", not served): the served
 * cn.pedant.SweetAlert.SweetAlertDialog with a listener type of this class, setters returning this class, and Setflag.
 */
public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {
    private boolean flag;

    public SweetAlertDialog(Context context) {
        super(context);
    }

    /** Every caller sets it to true just before show(); nothing reads it, so it is only kept. */
    public void Setflag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public SweetAlertDialog setTitleText(String text) {
        super.setTitleText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setContentText(String text) {
        super.setContentText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setConfirmText(String text) {
        super.setConfirmText(text);
        return this;
    }

    @Override
    public SweetAlertDialog setCancelText(String text) {
        super.setCancelText(text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        super.setConfirmClickListener(served(listener));
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        super.setCancelClickListener(served(listener));
        return this;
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
