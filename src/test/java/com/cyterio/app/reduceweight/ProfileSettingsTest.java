/*
 * Tests the profile and settings screens end to end. Each test signs a user in by writing him into
 * the Backend's store and the app's shared data, then drives the screens through Robo. It checks
 * both what the screens show and the store rows the app's requests changed. A screen reached by a
 * click is built from the intent its opener started, so every step needs the step before it to
 * have started one. The helpers open, refused and save at the bottom wrap the recurring
 * click-and-follow, type-click-expect-alert and type-save-wait-close sequences.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.cyterio.app.reduceweight.activity.AnalyseActivity;
import com.cyterio.app.reduceweight.activity.BindMobileActivity1;
import com.cyterio.app.reduceweight.activity.MainActivity;
import com.cyterio.app.reduceweight.activity.ModifyDietdeclaration;
import com.cyterio.app.reduceweight.activity.ModifyNicknameActivity;
import com.cyterio.app.reduceweight.activity.ModifyPasswordActivity;
import com.cyterio.app.reduceweight.activity.ModifyPhoneNumActivity;
import com.cyterio.app.reduceweight.activity.MyPhotoActivity;
import com.cyterio.app.reduceweight.activity.ResetActivity;
import com.cyterio.app.reduceweight.activity.SuggestionActivity;
import com.cyterio.app.reduceweight.activity.UserInfoActivity;
import com.cyterio.app.reduceweight.bean.PictureBean;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

import static com.cyterio.app.reduceweight.Robo.click;
import static com.cyterio.app.reduceweight.Robo.text;
import static com.cyterio.app.reduceweight.Robo.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class ProfileSettingsTest {

    @Test
    public void profileShowsTheStoredUserAndStartsEachSettingsScreen() {
        // signIn gives a full profile but no declaration, so the declaration entry shows its label
        // with nothing after it.
        UserInfoBean user = Robo.signIn();
        // The fourth tab button leads to the page whose rl_personmodify entry opens the profile.
        Activity info = open(Robo.tab(R.id.tab_forth_btn).get(), R.id.rl_personmodify);
        assertEquals(UserInfoActivity.class, info.getClass());
        String screen = Robo.texts(info.getWindow().getDecorView());
        // Robo.texts brackets each visible text in layout order, so this checks the three entries
        // are adjacent and in this order.
        assertTrue(screen, screen.contains("[昵称：" + user.getNickName() + "] [手机号：" + user.getMobile() + "] [减肥宣言：]"));
        int[] entries = {R.id.tv_nickname, R.id.tv_phone, R.id.tv_declaration, R.id.tv_password, R.id.tv_suggestion};
        Class<?>[] screens = {ModifyNicknameActivity.class, ModifyPhoneNumActivity.class, ModifyDietdeclaration.class,
                ModifyPasswordActivity.class, SuggestionActivity.class};
        // entries and screens are parallel: the click on entries[i] must start screens[i].
        for (int i = 0; i < entries.length; i++) {
            info.findViewById(entries[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the one its own
            // click started.
            assertEquals(screens[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void nicknameAndDeclarationChangeOnTheServerTheProfileAndTheMeTab() {
        UserInfoBean user = Robo.signIn();
        MainActivity main = Robo.tab(R.id.tab_forth_btn).get();
        // A separate profile is kept as a controller so it can be paused and resumed after the
        // edits, while main is left untouched to show whether it updates by itself.
        ActivityController<UserInfoActivity> info = Robolectric.buildActivity(UserInfoActivity.class).setup();
        Activity nickname = open(info.get(), R.id.tv_nickname);
        assertEquals(user.getNickName(), text(nickname, R.id.et_nickName));
        // The spaces around the name are gone in the store and on every screen below, so the name
        // is trimmed before it is saved.
        save(nickname, R.id.et_nickName, " 小胖 ");

        Activity declaration = open(info.get(), R.id.tv_declaration);
        // Twenty characters bring the counter to 0 and turn it red; the eight characters below
        // leave 12, so the limit is 20.
        type(declaration, R.id.et_content, "一二三四五六七八九十一二三四五六七八九十");
        assertEquals("0", text(declaration, R.id.tv_leftCount));
        assertEquals(Color.RED, ((TextView) declaration.findViewById(R.id.tv_leftCount)).getCurrentTextColor());
        type(declaration, R.id.et_content, "七月瘦到六十公斤");
        assertEquals("12", text(declaration, R.id.tv_leftCount));
        save(declaration, R.id.et_content, "七月瘦到六十公斤");

        // Store reads take the same lock that Robo takes around its own store access.
        synchronized (Backend.store()) {
            Store.Row row = Backend.store().users.get(user.getId());
            assertEquals("小胖", row.s("nickName"));
            assertEquals("七月瘦到六十公斤", row.s("declaration"));
        }
        assertEquals("小胖", MyApplication.getSHAREDDATA().getUserinfo().getNickName());
        assertEquals("小胖", text(main, R.id.user_name));
        assertEquals("七月瘦到六十公斤", text(main, R.id.user_note));
        // The pause and resume make the already open profile show the saved nickname and
        // declaration.
        info.pause().resume();
        assertEquals("减肥宣言：七月瘦到六十公斤", text(info.get(), R.id.tv_declaration));
        assertEquals("昵称：小胖", text(info.get(), R.id.tv_nickname));
        // The reopened declaration screen starts from the saved text: its 8 characters again leave
        // 12.
        assertEquals("12", text(open(info.get(), R.id.tv_declaration), R.id.tv_leftCount));
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() {
        UserInfoBean user = Robo.signIn();
        Activity screen = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // signIn's user has password 123456, so this old password is wrong and the screen must
        // stay open.
        type(screen, R.id.et_oldPassword, "111111");
        type(screen, R.id.et_newPassword, "654321");
        type(screen, R.id.et_newPasswordAgain, "654321");
        click(screen, R.id.tv_OK);
        Robo.sees("原密码错误");
        assertFalse(screen.isFinishing());
        // Only the old password is retyped; the two new-password fields still hold 654321 from
        // above.
        save(screen, R.id.et_oldPassword, "123456");
        synchronized (Backend.store()) {
            assertEquals("654321", Backend.store().users.get(user.getId()).s("password"));
        }
    }

    @Test
    public void phoneNumberChangesWithACodeSentToTheOldNumber() {
        UserInfoBean user = Robo.signIn();
        Activity screen = open(Robolectric.buildActivity(UserInfoActivity.class).setup().get(), R.id.tv_phone);
        type(screen, R.id.et_oldPhoneNum, user.getMobile());
        click(screen, R.id.getcode);
        // Backend.lastCode answers the code the backend issued for this number, the one a real
        // user would receive by SMS.
        String code = Backend.lastCode(user.getMobile());
        assertNotNull(code);
        String mobile = Robo.phone();
        type(screen, R.id.et_newPhoneNum, mobile);
        // Whichever value the real code has, this picks a different one, so the first attempt is
        // certain to be refused.
        type(screen, R.id.et_veryCode, code.equals("111111") ? "222222" : "111111");
        click(screen, R.id.tv_OK);
        Robo.sees("验证码错误");
        // save retypes only the code; the new number stays in its field.
        save(screen, R.id.et_veryCode, code);
        assertEquals(mobile, MyApplication.getSHAREDDATA().getUserinfo().getMobile());
        synchronized (Backend.store()) {
            assertEquals(mobile, Backend.store().users.get(user.getId()).s("mobile"));
        }
    }

    @Test
    public void aQqUserBindsAPhoneNumberFromTheProfile() {
        Store.Row qq;
        synchronized (Backend.store()) {
            // A user with no mobile and no password, as a QQ sign-in would leave him; Robo.store
            // signs him in without signIn's profile columns.
            qq = Backend.store().newUser(null, null, "QQ用户", null);
        }
        Robo.store(qq);
        Activity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("绑定手机号", text(info, R.id.tv_phone));
        Activity bind = open(info, R.id.tv_phone);
        assertEquals(BindMobileActivity1.class, bind.getClass());

        // Robo.user() makes another user with a fresh phone, giving a number that is already
        // registered.
        String taken = Robo.user().s("mobile");
        type(bind, R.id.et_oldPhoneNum, taken);
        click(bind, R.id.getcode);
        Robo.sees("该手机号已注册");
        String mobile = Robo.phone();
        type(bind, R.id.et_oldPhoneNum, mobile);
        click(bind, R.id.getcode);
        type(bind, R.id.et_veryCode, Backend.lastCode(mobile));
        type(bind, R.id.et_pw, "abcdef");
        // Tapped without click's settle, so the wait below ends as soon as the bind screen
        // finishes.
        bind.findViewById(R.id.next_step).performClick();
        Robo.until("the bind screen closes", bind::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, MyApplication.getSHAREDDATA().getUserinfo().getMobile());
        synchronized (Backend.store()) {
            assertEquals(mobile, Backend.store().users.get(qq.s("id")).s("mobile"));
            assertEquals("abcdef", Backend.store().users.get(qq.s("id")).s("password"));
        }
    }

    @Test
    public void feedbackIsStoredAndTheScreenClosesOnConfirm() {
        UserInfoBean user = Robo.signIn();
        Activity screen = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        type(screen, R.id.et_content, "希望增加夜间模式");
        // Eight characters leave 192, so the feedback limit is 200.
        assertEquals("192", text(screen, R.id.tv_leftCount));
        click(screen, R.id.tv_OK);
        Robo.sees("反馈成功!");
        // The screen closes only after the success dialog is confirmed.
        Robo.confirm();
        assertTrue(screen.isFinishing());
        synchronized (Backend.store()) {
            assertEquals("希望增加夜间模式", Backend.store().feedback.first("userId", user.getId()).s("content"));
        }
    }

    @Test
    public void myPhotosListTheUsersPicturesNewestFirst() {
        UserInfoBean user = Robo.signIn();
        synchronized (Backend.store()) {
            Store s = Backend.store();
            // Rows go straight into the store; b has the later createTime, so it must come first.
            s.pictures.add(Backend.obj("userId", user.getId(), "imgPid", s.url("img/a.png"), "createTime", "2024-05-01"));
            s.pictures.add(Backend.obj("userId", user.getId(), "imgPid", s.url("img/b.png"), "createTime", "2024-05-02"));
        }
        Activity photos = open(Robo.tab(R.id.tab_forth_btn).get(), R.id.rl_myPhotos);
        assertEquals(MyPhotoActivity.class, photos.getClass());
        GridView grid = (GridView) photos.findViewById(R.id.gv_pics);
        // The adapter is set only once the pictures request returns, so it is waited for before
        // counting.
        Robo.until("the pictures", () -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(((PictureBean) grid.getAdapter().getItem(0)).getImgPid().endsWith("img/b.png"));
    }

    @Test
    public void aNewPlanFromTheAnalysisIsStoredAndShownOnTheHomeTab() {
        Robo.signIn();
        MainActivity main = Robo.home();
        // The 60 comes from signIn's remark2 column, which holds the target weight.
        assertEquals("目标60KG", text(main, R.id.des_target));
        Activity analyse = open(main, R.id.tv_analyse);
        assertEquals(AnalyseActivity.class, analyse.getClass());
        // This entry asks for confirmation first; the new-plan screen is started only after
        // confirm.
        analyse.findViewById(R.id.rl_three).performClick();
        assertTrue(Robo.lastDialog().contains("确定要重新制定计划吗?"));
        Robo.confirm();
        Activity reset = Robo.follow(analyse);
        assertEquals(ResetActivity.class, reset.getClass());
        assertTrue(analyse.isFinishing());

        // With the rulers untouched, the first tap is refused: the target must be below the
        // current weight.
        click(reset, R.id.next_step);
        assertTrue(Robo.lastDialog(), Robo.lastDialog().contains("目标体重必须小于当前体重！"));
        // A drag across the whole ruler sets the current weight to 80; half the target ruler gives
        // 65.
        Robo.drag(reset.findViewById(R.id.choose_currentweight), 1);
        Robo.drag(reset.findViewById(R.id.choose_targetweight), 0.5f);
        assertEquals("80Kg", text(reset, R.id.current_weight));
        assertEquals("65Kg", text(reset, R.id.target_weight));
        reset.findViewById(R.id.next_step).performClick();
        Robo.until("the new plan", reset::isFinishing);

        UserInfoBean stored = MyApplication.getSHAREDDATA().getUserinfo();
        // The plan is saved into the shared data as weight 80 and remark2 65, and the home tab
        // updates without being rebuilt.
        assertEquals("80", stored.getWeight());
        assertEquals("65", stored.getRemark2());
        assertEquals("目标65KG", text(main, R.id.des_target));
        assertEquals("第1天-剩72天", text(main, R.id.targetdate));
    }

    @Test
    public void emptyOrInconsistentInputIsRefusedBeforeAnyRequest() {
        Robo.signIn();
        refused(ModifyNicknameActivity.class, R.id.et_nickName, "  ", R.id.tv_OK, "请输入昵称!");
        refused(ModifyDietdeclaration.class, R.id.et_content, "", R.id.tv_OK, "请输入内容");
        refused(SuggestionActivity.class, R.id.et_content, " ", R.id.tv_OK, "请输入内容");
        refused(ModifyPhoneNumActivity.class, R.id.et_oldPhoneNum, "", R.id.getcode, "请输入手机号！");
        // A number is typed but no code, so the bind screen stops at the missing code.
        refused(BindMobileActivity1.class, R.id.et_oldPhoneNum, "13900000000", R.id.next_step, "请输入验证码！");
        // One password screen is carried through three refusals, each adding the next field: old
        // only, then mismatched new passwords, then a new password equal to the old one.
        Activity password = refused(ModifyPasswordActivity.class, R.id.et_oldPassword, "123456", R.id.tv_OK, "请输入新密码");
        type(password, R.id.et_newPassword, "654321");
        refused(password, R.id.et_newPasswordAgain, "654320", R.id.tv_OK, "两次输入密码不一致");
        type(password, R.id.et_newPassword, "123456");
        refused(password, R.id.et_newPasswordAgain, "123456", R.id.tv_OK, "新密码和原密码不能相同");
    }

    private static Activity open(Activity from, int entry) {
        // Robo.follow waits up to 15 s for the intent, then builds and settles the started
        // activity.
        from.findViewById(entry).performClick();
        return Robo.follow(from);
    }

    private static Activity refused(Class<? extends Activity> screen, int field, String value, int button, String alert) {
        // Builds a fresh screen for each check, so alerts of earlier checks don't carry over.
        return refused(Robolectric.buildActivity(screen).setup().get(), field, value, button, alert);
    }

    /** Types the value, clicks, and sees the screen's own alert. */
    private static Activity refused(Activity screen, int field, String value, int button, String alert) {
        type(screen, field, value);
        click(screen, button);
        // The brackets make the alert match a whole TextView's text, not just part of one; the
        // failure message is the dialog's full text.
        assertTrue(Robo.lastDialog(), Robo.lastDialog().contains("[" + alert + "]"));
        return screen;
    }

    /** Types the value, saves, and waits for the screen to close. */
    private static void save(Activity screen, int field, String value) {
        type(screen, field, value);
        // Always taps tv_OK, whatever field was typed; until fails the test if the screen hasn't
        // finished within 15 s.
        screen.findViewById(R.id.tv_OK).performClick();
        Robo.until(screen.getClass().getSimpleName() + " to close", screen::isFinishing);
    }
}
