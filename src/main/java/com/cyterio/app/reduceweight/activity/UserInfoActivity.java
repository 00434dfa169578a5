/*
 * Profile screen: onResume refills the avatar, nickname, phone and declaration rows from the saved
 * user info on every return. A single listener maps each row to the screen that edits it. The
 * phone row's text and its target both come from hasMobile, so they always agree.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.squareup.picasso.Picasso;

/**
 * 个人资料：显示本地保存的用户信息，并进入各项修改界面
 */
public class UserInfoActivity extends BaseActivity {
	private ImageView user_head;
	private TextView tv_nickname, tv_phone, tv_declaration;
	private UserInfoBean userInfobean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initUI();
	}

	private void initUI() {
		MyOnclickListener mOnclickListener = new MyOnclickListener();
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("个人资料");
		user_head = (ImageView) findViewById(R.id.user_head);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_declaration = (TextView) findViewById(R.id.tv_declaration);
		findViewById(R.id.iv_back).setOnClickListener(mOnclickListener);
		tv_nickname.setOnClickListener(mOnclickListener);
		tv_phone.setOnClickListener(mOnclickListener);
		tv_declaration.setOnClickListener(mOnclickListener);
		findViewById(R.id.tv_password).setOnClickListener(mOnclickListener);
		findViewById(R.id.tv_suggestion).setOnClickListener(mOnclickListener);
	}

	// 修改界面只改本地保存的资料，返回时重新读取
	@Override
	protected void onResume() {
		super.onResume();
		// Kept in a field because hasMobile and the click listener read the same copy that was
		// shown.
		userInfobean = MyApplication.getSHAREDDATA().getUserinfo();
		Picasso.with(this).load(userInfobean.getImageUrl())
				.placeholder(R.drawable.temp_head)
				.error(R.drawable.icon_error).into(user_head);
		tv_nickname.setText("昵称：" + userInfobean.getNickName());
		// Without a number the row becomes a bind prompt, and the click below opens
		// BindMobileActivity1 instead of the edit screen.
		tv_phone.setText(hasMobile() ? "手机号：" + userInfobean.getMobile() : "绑定手机号");
		// 新用户还没有减肥宣言
		tv_declaration.setText("减肥宣言：" + (userInfobean.getDeclaration() == null ? "" : userInfobean.getDeclaration()));
	}

	/**
	 * QQ、微信登录的用户可能还没有绑定手机号
	 */
	private boolean hasMobile() {
		// A null and an empty mobile both count as unbound.
		return userInfobean.getMobile() != null && !"".equals(userInfobean.getMobile());
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Stays null for the back button and any unknown id, so only the edit rows start
			// another screen.
			Class<?> target = null;
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_nickname:
				target = ModifyNicknameActivity.class;
				break;
			case R.id.tv_phone:
				// hasMobile is evaluated again at click time, which matches the text set in the
				// last onResume.
				target = hasMobile() ? ModifyPhoneNumActivity.class : BindMobileActivity1.class;
				break;
			case R.id.tv_declaration:
				target = ModifyDietdeclaration.class;
				break;
			case R.id.tv_password:
				target = ModifyPasswordActivity.class;
				break;
			case R.id.tv_suggestion:
				target = SuggestionActivity.class;
				break;
			}
			if (target != null) {
				startActivity(new Intent(UserInfoActivity.this, target));
			}
		}
	}
}
