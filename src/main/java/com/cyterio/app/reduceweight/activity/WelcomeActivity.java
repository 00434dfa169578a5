/*
 * Splash screen: it starts the location service, plays the welcome image's animation and, when the
 * animation ends, picks the next screen from stored state and closes itself. If the first-open
 * flag is still false, it goes to the guide. Later launches go to login when no user is stored, to
 * the first profile-completion step whose field is still missing, or else to the main screen.
 */
package com.cyterio.app.reduceweight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.cyterio.app.reduceweight.pub.SharedPreference;
import com.cyterio.app.reduceweight.service.LocationService;

public class WelcomeActivity extends BaseActivity implements Animation.AnimationListener {

	private Animation alphaAnimation = null;
	private ImageView imageview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		InitUI();
		startService(new Intent(this, LocationService.class));
	}

	private void InitUI() {
		imageview = (ImageView) findViewById(R.id.img_welcome);

		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.welcome_alpha);

		// The fill settings keep the image at the animation's final state instead of letting it
		// snap back before the next screen opens.
		alphaAnimation.setFillEnabled(true);

		alphaAnimation.setFillAfter(true);

		imageview.setAnimation(alphaAnimation);

		// This listener drives navigation, since onAnimationEnd is where the next screen is
		// chosen.
		alphaAnimation.setAnimationListener(this);
	}

	private void getData() {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		Intent intent = null;
		SharedPreference sharedata = MyApplication.getSHAREDDATA();
		// The flag is false until the guide has been chosen once; setting and committing it here
		// sends later launches down the other branch.
		if (!sharedata.isFirstopen()) {
			intent = new Intent(this, GuideActivity.class);
			sharedata.setFirstopen(true);
			sharedata.commit();
		} else {
			if (MyApplication.getSHAREDDATA().getUserinfo() == null) {
				// 转向登录注册界面
				intent = new Intent(this, LoginAndRegisterActivity.class);
			} else {
				// 跳转后续完善界面
				/*
				 * 判断用户信息是否完善
				 */
				UserInfoBean tempbean = MyApplication.getSHAREDDATA().getUserinfo();
				// Checks run in step order (sex, age, remark2, then groupId), and the first null
				// field decides the step, so a user with sex and age but no remark2 goes to step
				// 3.
				if (tempbean.getSex() == null) {
					intent = new Intent(this, CompleteInfoStep1Activity.class);
				} else if (tempbean.getAge() == null) {
					intent = new Intent(this, CompleteInfoStep2Activity.class);

				} else if (tempbean.getRemark2() == null) {
					intent = new Intent(this, CompleteInfoStep3Activity.class);

				} else if (tempbean.getGroupId() == null) {
					intent = new Intent(this, CompleteInfoStep4Activity.class);

				} else {
					intent = new Intent(this, MainActivity.class);
				}

			}
		}

		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		this.finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
