package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyterio.app.reduceweight.activity.MainActivity;
import com.cyterio.app.reduceweight.activity.ResetActivity;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.pub.MyApplication;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import SweetAlert.SweetAlertDialog;
import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home tab: the plan, today's weight and the end-of-plan choice. */
@RunWith(AppRunner.class)
public class HomeTest {
    @Test
    public void homeTabShowsThePlanAndRecordsThenChangesTodaysWeight() {
        UserInfoBean me = signIn("createTime", daysAgo(10));
        Activity main = home();
        assertEquals("目标60KG", text(main, R.id.des_target));
        assertEquals("第11天-剩41天", text(main, R.id.targetdate));

        main.findViewById(R.id.rl_todayWeight).performClick();
        View pop = popup(main).getContentView();
        drag(pop.findViewById(R.id.rule_weight), -177);
        assertEquals("69Kg", text(pop, R.id.person_weight));
        pop.findViewById(R.id.pop_OK).performClick();
        Robo.settle();
        assertTrue(Robo.lastDialog().contains("今日体重登记成功!"));
        assertEquals("69", weightToday(me));

        main.findViewById(R.id.rl_todayWeight).performClick();
        drag(popup(main).getContentView().findViewById(R.id.rule_weight), 28);
        pop.findViewById(R.id.pop_OK).performClick();
        Robo.settle();
        assertTrue(Robo.lastDialog().contains("今日体重修改成功!"));
        assertEquals("66", weightToday(me));
        synchronized (Backend.store()) {
            assertEquals(1, Backend.store().weights.where("userId", me.getId()).size());
        }
    }

    @Test
    public void planLabelsFollowThePhase() {
        signIn("isDelete", "2", "weight", "55", "days", "30", "createTime", daysAgo(2));
        Activity main = home();
        assertEquals("维持55KG", text(main, R.id.des_target));
        assertEquals("维持体重第3天-剩27天", text(main, R.id.targetdate));
        assertNull(choice());

        signIn("isDelete", "2", "weight", "55", "days", "3", "createTime", daysAgo(3));
        assertEquals("维持体重第4天-剩0天", text(home(), R.id.targetdate));
        assertTrue(Robo.texts(choice().getWindow().getDecorView()).contains("继续减肥or维持体重"));
        choice().dismiss();

        signIn("isDelete", "3", "createTime", daysAgo(4));
        assertEquals("继续减肥第5天", text(home(), R.id.targetdate));
        assertTrue(choice().isShowing());
    }

    @Test
    public void planEndOffersToContinueOrToKeepTheWeightForTheDaysTyped() {
        UserInfoBean me = signIn("createTime", daysAgo(60));
        Activity main = home();
        assertEquals("第61天-剩0天", text(main, R.id.targetdate));
        choice().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(ResetActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        choice().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        PopupWindow keep = popup(main);
        keep.getContentView().findViewById(R.id.pop_Confirm).performClick();
        Robo.settle();
        assertFalse(keep.isShowing());
        assertEquals("0", row(me).s("isDelete"));

        main = home();
        choice().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        View pop = popup(main).getContentView();
        drag(pop.findViewById(R.id.keepWeight), -47);
        assertEquals("体重维持在55Kg", text(pop, R.id.tv_keepWeight));
        ((EditText) pop.findViewById(R.id.et_recordWeight)).setText("30");
        pop.findViewById(R.id.pop_Confirm).performClick();
        Robo.settle();
        assertEquals("维持体重第1天-剩29天", text(main, R.id.targetdate));
        assertEquals("维持55KG", text(main, R.id.des_target));
        UserInfoBean stored = MyApplication.getSHAREDDATA().getUserinfo();
        assertEquals("2", stored.getIsDelete());
        assertEquals("30", stored.getDays());
        assertEquals("55", stored.getWeight());
        assertEquals("2", row(me).s("isDelete"));
    }

    /** A signed-in user (Robo.signIn) with these columns changed on the server and in the stored profile. */
    static UserInfoBean signIn(String... kv) {
        UserInfoBean me = Robo.signIn();
        String json;
        synchronized (Backend.store()) {
            Store.Row u = row(me);
            for (int i = 0; i < kv.length; i += 2) u.put(kv[i], kv[i + 1]);
            json = new Gson().toJson(Backend.store().pub(u));
        }
        me = new Gson().fromJson(json, UserInfoBean.class);
        MyApplication.getSHAREDDATA().setUserinfo(me);
        MyApplication.getSHAREDDATA().commit();
        return me;
    }

    static Store.Row row(UserInfoBean me) {
        synchronized (Backend.store()) {
            return Backend.store().users.get(me.getId());
        }
    }

    static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return String.valueOf(c.getTimeInMillis());
    }

    /** MainActivity on its home tab, after its requests came back. */
    static Activity home() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.settle();
        return main;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The popup the activity shows last, laid out. */
    static PopupWindow popup(Activity activity) {
        Robo.settle();
        PopupWindow pop = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue("no popup is showing", pop != null && pop.isShowing());
        return pop;
    }

    /** Drags a ScaleView ruler sideways by dx pixels, as a finger would. */
    static void drag(View ruler, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = ruler.getWidth() / 2f;
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, 10, 0));
    }

    /** The end-of-plan choice dialog, if it is showing. */
    static Dialog choice() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof SweetAlertDialog && shown.get(i).isShowing()
                    && Robo.texts(shown.get(i).getWindow().getDecorView()).contains("恶狼提示")) {
                return shown.get(i);
            }
        }
        return null;
    }

    static String weightToday(UserInfoBean me) {
        synchronized (Backend.store()) {
            return Backend.store().weights.first("userId", me.getId(), "day", Store.today()).s("weight");
        }
    }
}
