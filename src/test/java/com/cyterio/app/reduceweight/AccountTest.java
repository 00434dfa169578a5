/*
 * Robolectric tests that start at the guide, welcome or login screen and follow each sign-in path
 * to the screen it leads to. Users are created in the Backend store, and the code sent to a phone
 * is read back with Backend.lastCode. The QQ account is set inside each test and cleared after it,
 * and the WeChat answer is sent as a broadcast, so each path runs on the device alone. Helpers at
 * the end find a page of the login ViewPager and wait for a toast.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyterio.app.reduceweight.activity.BindMobileActivity;
import com.cyterio.app.reduceweight.activity.CompleteInfoStep1Activity;
import com.cyterio.app.reduceweight.activity.CompleteInfoStep2Activity;
import com.cyterio.app.reduceweight.activity.CompleteInfoStep3Activity;
import com.cyterio.app.reduceweight.activity.CompleteInfoStep4Activity;
import com.cyterio.app.reduceweight.activity.ForgetPasswordActivity;
import com.cyterio.app.reduceweight.activity.GuideActivity;
import com.cyterio.app.reduceweight.activity.LoginAndRegisterActivity;
import com.cyterio.app.reduceweight.activity.MainActivity;
import com.cyterio.app.reduceweight.activity.WelcomeActivity;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.cyterio.app.reduceweight.Robo.click;
import static com.cyterio.app.reduceweight.Robo.next;
import static com.cyterio.app.reduceweight.Robo.sees;
import static com.cyterio.app.reduceweight.Robo.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Start, register, log in, forgotten password, QQ and WeChat sign-in: from the login screen, against the stand-in. */
@RunWith(AppRunner.class)
public class AccountTest {
    /**
     * Runs after every test, so a QQ account set by one test is never seen by the next.
     */
    @After
    public void noQQAccount() {
        Tencent.setAccount(null, null, null);
    }

    @Test
    public void theGuideLeadsToLoginAndALaterStartRoutesByTheStoredProfile() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        click(guide, R.id.btn_start);
        assertEquals(LoginAndRegisterActivity.class.getName(), next(guide));

        UserInfoBean user = Robo.signIn();
        // Each cleared field moves the launch route one screen back. A full profile goes to the
        // main screen, no group to step four, no remark2 to step three, no age to step two and no
        // sex to step one.
        assertEquals(MainActivity.class.getName(), route());
        user.setGroupId(null);
        assertEquals(CompleteInfoStep4Activity.class.getName(), route());
        user.setRemark2(null);
        assertEquals(CompleteInfoStep3Activity.class.getName(), route());
        user.setAge(null);
        assertEquals(CompleteInfoStep2Activity.class.getName(), route());
        user.setSex(null);
        assertEquals(CompleteInfoStep1Activity.class.getName(), route());
    }

    /** The screen that a launch leads to, with the profile stored as it is now. */
    private static String route() {
        // Saves the edits made on the user object, so the launch below sees the profile as it now
        // is.
        MyApplication.getSHAREDDATA().commit();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome screen leaves only after its splash, so the test polls until it is
        // finishing.
        Robo.until("the splash", welcome::isFinishing);
        return next(welcome);
    }

    @Test
    public void aCodeRegistersAPhoneAndLeadsToStepOne() {
        Activity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        View reg = page(login, R.id.bt_register);
        String phone = Robo.phone();
        click(reg, R.id.bt_register);
        // Registering with no phone entered is refused first.
        sees("请输入手机号！");
        type(reg, R.id.phonehint, phone);
        click(reg, R.id.getcode);
        sees("验证码已发送");
        // Picks a code that differs from the one sent: 111111 when the real code is 000000,
        // otherwise 000000, so the wrong-code message is certain.
        type(reg, R.id.inputverycode, "000000".equals(Backend.lastCode(phone)) ? "111111" : "000000");
        type(reg, R.id.inputpassword, "secret");
        click(reg, R.id.bt_register);
        sees("验证码错误");

        // The code that was actually sent, read back from the Backend.
        type(reg, R.id.inputverycode, Backend.lastCode(phone));
        click(reg, R.id.bt_register);
        assertEquals(CompleteInfoStep1Activity.class.getName(), next(login));
        UserInfoBean user = MyApplication.getSHAREDDATA().getUserinfo();
        assertEquals(phone, user.getMobile());
        // A new registration has no sex yet, which is why it leads to step one.
        assertNull(user.getSex());
    }

    @Test
    public void loginRoutesByTheProfileAndAWrongPasswordIsRefused() {
        String phone = Robo.phone();
        synchronized (Backend.store()) {
            // This user has a sex but no age, so a good login must lead to step two.
            Backend.store().newUser(phone, "secret", null, null).put("sex", "0");
        }
        Activity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        View in = page(login, R.id.bt_login);
        type(in, R.id.inputphonenum, phone);
        type(in, R.id.inputpassword, "wrong");
        click(in, R.id.bt_login);
        sees("手机号或密码错误");
        type(in, R.id.inputpassword, "secret");
        click(in, R.id.bt_login);
        assertEquals(CompleteInfoStep2Activity.class.getName(), next(login));
        assertEquals("0", MyApplication.getSHAREDDATA().getUserinfo().getSex());
    }

    @Test
    public void aForgottenPasswordIsReplacedWithACode() {
        String phone = Robo.phone();
        synchronized (Backend.store()) {
            // A user with no profile fields, so the final login leads to step one.
            Backend.store().newUser(phone, "old", null, null);
        }
        Activity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        View in = page(login, R.id.bt_login);
        click(in, R.id.forgetpasswrod);
        Activity forget = Robo.follow(login);
        assertEquals(ForgetPasswordActivity.class, forget.getClass());
        type(forget, R.id.et_phoneNum, phone);
        click(forget, R.id.getcode);
        type(forget, R.id.et_veryCode, Backend.lastCode(phone));
        type(forget, R.id.et_newPSW, "new");
        // A confirmation that does not match must be refused before anything changes.
        type(forget, R.id.et_confirmPSW, "neu");
        click(forget, R.id.tv_OK);
        sees("两次输入密码不一致!");
        type(forget, R.id.et_confirmPSW, "new");
        click(forget, R.id.tv_OK);
        // The screen closes on success; after that the login page is used again.
        Robo.until("the screen closing", forget::isFinishing);

        type(in, R.id.inputphonenum, phone);
        // The old password must now be refused.
        type(in, R.id.inputpassword, "old");
        click(in, R.id.bt_login);
        sees("手机号或密码错误");
        type(in, R.id.inputpassword, "new");
        click(in, R.id.bt_login);
        assertEquals(CompleteInfoStep1Activity.class.getName(), next(login));
    }

    @Test
    public void aNewQQUserBindsAPhoneThenGoesToStepOne() {
        Activity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        click(login, R.id.qq);
        // With no account set, the QQ click reports an error toast instead of moving on.
        toast("onError: no QQ account on this device");

        // nanoTime makes the id unique, so every run meets a new QQ user.
        Tencent.setAccount("qq" + System.nanoTime(), "小企鹅", "http://qq.example/head.png");
        click(login, R.id.qq);
        Activity bind = Robo.follow(login);
        assertEquals(BindMobileActivity.class, bind.getClass());
        // Nothing is saved locally until a phone is bound.
        assertNull(MyApplication.getSHAREDDATA().getUserinfo());
        String phone = Robo.phone();
        type(bind, R.id.et_oldPhoneNum, phone);
        click(bind, R.id.getcode);
        type(bind, R.id.et_veryCode, Backend.lastCode(phone));
        type(bind, R.id.et_pw, "secret");
        click(bind, R.id.next_step);
        assertEquals(CompleteInfoStep1Activity.class.getName(), next(bind));
        UserInfoBean user = MyApplication.getSHAREDDATA().getUserinfo();
        assertEquals("小企鹅", user.getNickName());
        assertEquals(phone, user.getMobile());
        synchronized (Backend.store()) {
            // The store row must hold the bound phone too, not only the local profile.
            assertEquals(phone, Backend.store().users.get(user.getId()).s("mobile"));
        }
    }

    @Test
    public void aQQUserMaySkipBindingThePhone() {
        Tencent.setAccount("qq" + System.nanoTime(), "跳过者", "http://qq.example/h.png");
        Activity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        click(login, R.id.qq);
        Activity bind = Robo.follow(login);
        // tv_OK skips the binding; it still leads to step one with the QQ nickname saved.
        click(bind, R.id.tv_OK);
        assertEquals(CompleteInfoStep1Activity.class.getName(), next(bind));
        assertEquals("跳过者", MyApplication.getSHAREDDATA().getUserinfo().getNickName());
    }

    @Test
    public void weChatIsNotInstalledAndItsAnswerSignsTheUserIn() {
        Activity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        click(login, R.id.wechat);
        toast("请先安装微信");
        Intent answer = new Intent("com.cyterio.app.reduceweight.LoginAndRegisterActivity");
        // A declined answer, userConfirm false, must give the cancel toast. It is sent under the
        // app's message permission.
        RuntimeEnvironment.getApplication().sendBroadcast(answer.putExtra("userConfirm", false), Manifest.permission.JPUSH_MESSAGE);
        Robo.settle();
        toast("登陆取消");

        // The same Intent is reused: putExtra overwrites userConfirm and adds the profile, and a
        // new uid leads to phone binding.
        RuntimeEnvironment.getApplication().sendBroadcast(answer.putExtra("userConfirm", true).putExtra("nickname", "微信用户")
                .putExtra("uid", "wx" + System.nanoTime()).putExtra("headimgurl", "http://wx.example/h.png"), Manifest.permission.JPUSH_MESSAGE);
        Robo.settle();
        assertEquals(BindMobileActivity.class.getName(), next(login));
    }

    /** The login screen's page that holds this view: the register page or the login page. */
    static View page(Activity login, int id) {
        ViewPager vp = login.findViewById(R.id.id_vp);
        // Checks each page in turn and returns the first one that holds the view; i has no bound,
        // so the id must exist on some page.
        for (int i = 0; ; i++) if (vp.getChildAt(i).findViewById(id) != null) return vp.getChildAt(i);
    }

    static void toast(String text) {
        // Polled, because the toast can appear after the click returns.
        Robo.until("a toast saying " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
