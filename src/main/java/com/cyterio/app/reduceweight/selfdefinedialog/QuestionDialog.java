/*
 * Shows an untitled dialog that asks for a hunger time typed into a field and an activity picked
 * from a fixed list, then hands both strings back through a TransDataListener. The constructor
 * sets the window feature, then the layout, then wires the views. Tapping the activity label opens
 * a single-choice list that writes the pick back into the label. Submit warns with a
 * SweetAlertDialog about the first empty value, or passes both values to the listener and closes.
 */
package com.cyterio.app.reduceweight.selfdefinedialog;

import SweetAlert.SweetAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;

public class QuestionDialog extends Dialog{
	private EditText hungry_time;
	private TextView doingwhat;
	private Button submit;
	/**
	 * Index into names of the last pick; it starts at 0 so the list first opens with the first
	 * entry checked, and each pick updates it so reopening shows the previous choice.
	 */
	private int chooseIndex = 0;
	private CharSequence[] names = new CharSequence[]{"看影视", "玩游戏", "看书", "工作", "运动", "其他"}; 
	private Context mcontext;
	private TransDataListener mlistener;
	
	/**
	 * The listener is called on submit without a null check, so it must not be null.
	 */
	public QuestionDialog(Context context,TransDataListener listener) {
		super(context);
		mcontext = context;
		mlistener = listener;
		// Android requires window features to be requested before content is set, so this call has
		// to stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_question);
		initUI();
	}
	
	private void initUI() {
		hungry_time = (EditText) findViewById(R.id.hungry_time);
		doingwhat = (TextView) findViewById(R.id.doingwhat);
		submit = (Button) findViewById(R.id.submit);
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String time = hungry_time.getText().toString().trim();
				if ("".equals(time)) {
					showAlert("请输入饥饿时间！");
				}else{
					String thing = doingwhat.getText().toString().trim();
					if ("".equals(thing)) {
						showAlert("请输入正在做什么？");
					}else{
						// The listener gets the trimmed strings, and the dialog is dismissed only
						// after this call returns.
						mlistener.transAnswerData(time, thing);
						dismiss();
					}
				}
			}
		});
		
		doingwhat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog. Builder(mcontext); 
		        builder.setSingleChoiceItems(names, chooseIndex , new DialogInterface.OnClickListener() { 
		                         public void onClick(DialogInterface dialog , int which) { 
		        	            // which is the tapped index into names, so the label text and
		        	            // chooseIndex stay in step.
		        	            doingwhat.setText(names[which]);
		                        doingwhat.setTextColor(mcontext.getResources().getColor(R.color.black_text));
		                        chooseIndex = which;
		                        // Closing the picker on the tap itself means one tap both chooses
		                        // and confirms, with no extra button.
		                        dialog.cancel();
		               } 
		        }); 
		         AlertDialog dialog = builder.create(); 
		         dialog.show(); 
			}
		});
	}
	
	private void showAlert(String alert) {
		SweetAlertDialog sd = new SweetAlertDialog(mcontext);
		sd.setCancelable(true);
		sd.setContentText(alert);
		sd.setTitleText(mcontext.getResources().getString(R.string.alert_title));
		sd.setConfirmText(mcontext.getResources().getString(R.string.ok));
		sd.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog  
		sd.Setflag(true);
		sd.show();
	}
	
	public void bindEvent(Activity activity) {
		this.setOwnerActivity(activity);
	}
	
	public interface TransDataListener {
		void transAnswerData(String time,String thing);
	}
}
