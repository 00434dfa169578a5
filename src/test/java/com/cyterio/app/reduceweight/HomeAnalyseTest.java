/*
 * Robolectric tests for the analysis screen: the assessment report reached through today's weight,
 * and the monthly weight curve. The helpers at the end write meals and weights straight into
 * Backend.store(), and each meal row is praised on all four meals. The expected texts follow from
 * that: each day of praised meals lowers the planned weight by 0.24 kg, so 70 becomes 69.76 and 55
 * becomes 54.76. choose picks a month on two wheels and waits for a new chart object before
 * returning it.
 */
package com.cyterio.app.reduceweight;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cyterio.app.reduceweight.activity.AnalyseActivity;
import com.cyterio.app.reduceweight.activity.AssesmentReportActivity;
import com.cyterio.app.reduceweight.bean.UserInfoBean;
import com.cyterio.app.reduceweight.selfdefineui.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.Store;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import static com.cyterio.app.reduceweight.Robo.popup;
import static com.cyterio.app.reduceweight.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Analysis: the assessment report and the weight curve. */
@RunWith(AppRunner.class)
public class HomeAnalyseTest {
    @Test
    public void reportAsksForTodaysWeightFirstThenJudgesThePlan() {
        UserInfoBean me = Robo.signIn();
        // Today's meals are all praised, which the report's planned weight depends on.
        meals(me, Store.today());
        Activity main = Robo.home();
        main.findViewById(R.id.tv_analyse).performClick();
        Activity analyse = Robo.follow(main);

        // With no weight yet today, the first click opens a popup to record it. Dragging the
        // weight ruler and pressing OK lead on to AssesmentReportActivity.
        analyse.findViewById(R.id.rl_one).performClick();
        View pop = popup(analyse).getContentView();
        Robo.drag(pop.findViewById(R.id.rule_weight), 19 / 30f);
        pop.findViewById(R.id.pop_OK).performClick();
        final Activity report = Robo.follow(analyse);
        assertEquals(AssesmentReportActivity.class, report.getClass());
        // Waits until the report text has arrived before checking it.
        Robo.until("the report", () -> text(report, R.id.tv_weightGoal).length() > 0);
        assertTrue(text(report, R.id.tv_GoalTime).contains("初始体重70公斤,目标体重60公斤"));
        assertTrue(text(report, R.id.tv_GoalTime).contains("争取52天达到目标体重"));
        // The planned 69.76 is 70 − 0.24 for today's praised meals, set beside the recorded 69.0
        // kg.
        assertEquals("今天理论体重69.76公斤，实际体重69.0公斤。理论平均每天减了0.24公斤，不困难 -- 坚持能完成目标",
                text(report, R.id.tv_weightGoal));
        assertEquals("51", text(report, R.id.time_left));
        // Once today's weight is recorded, the home screen hides its todayWeight prompt.
        assertEquals(View.GONE, main.findViewById(R.id.todayWeight).getVisibility());

        // A second click skips the popup and opens the report straight away, carrying the recorded
        // 69 kg as todayWeight.
        analyse.findViewById(R.id.rl_one).performClick();
        Intent again = Robo.started(analyse);
        assertEquals(AssesmentReportActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(69f, again.getFloatExtra("todayWeight", 0), 0);
    }

    @Test
    public void reportRulesAndTheSecondRecordOfADay() {
        UserInfoBean me = Robo.signIn();
        Activity analyse = Robolectric.buildActivity(AnalyseActivity.class).setup().get();
        // The popup is opened before a weight of 68 for today is written to the store, so OK meets
        // a day that already has its record.
        analyse.findViewById(R.id.rl_one).performClick();
        View pop = popup(analyse).getContentView();
        synchronized (Backend.store()) {
            Backend.store().weights.add(Backend.obj("userId", me.getId(), "day", Store.today(), "createTime", Store.today() + " 07:00:00.0", "weight", "68"));
        }
        pop.findViewById(R.id.pop_OK).performClick();
        Intent recorded = Robo.started(analyse);
        assertEquals(AssesmentReportActivity.class.getName(), recorded.getComponent().getClassName());
        // Only the row written directly exists, so the popup added no second record for the day,
        // and the report received that stored weight.
        synchronized (Backend.store()) {
            assertEquals(1, Backend.store().weights.where("userId", me.getId()).size());
            assertEquals(Float.parseFloat(Backend.store().weights.first("userId", me.getId()).s("weight")), recorded.getFloatExtra("todayWeight", 0), 0);
        }

        // Without meal registrations in the last 30 days, the report shows a notice instead of
        // judging the plan.
        final Activity report = Robolectric.buildActivity(AssesmentReportActivity.class).setup().get();
        Robo.until("the 31st day back", () -> text(report, R.id.tv_weightGoal).length() > 0);
        assertEquals("由于您最近30天未进行饮食登记，暂时无法显示您的当前状态", text(report, R.id.tv_weightGoal));

        // isDelete "2" with days "30" signs in a user keeping their weight at 55 kg. With praised
        // meals today, the texts switch to the keeping wording, and 55 − 0.24 = 54.76.
        me = Robo.signIn("isDelete", "2", "weight", "55", "days", "30");
        meals(me, Store.today());
        final Activity keeping = Robolectric.buildActivity(AssesmentReportActivity.class).setup().get();
        Robo.until("the report", () -> text(keeping, R.id.tv_weightGoal).length() > 0);
        assertEquals("维持体重55公斤，维持体重30天，每天努力得到表扬可实现目标", text(keeping, R.id.tv_GoalTime));
        assertEquals("今天理论体重54.76公斤，理论减少0.24公斤，不困难，可实现维持体重目标！", text(keeping, R.id.tv_weightGoal));
    }

    @Test
    public void weightCurveDrawsTheRecordedAndThePlannedWeightsOfTheChosenMonth() {
        // The user's createTime is the first day of the month two months back, at noon; first is
        // that month's "yyyy-MM-" prefix.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 12);
        month.add(Calendar.MONTH, -2);
        String first = new SimpleDateFormat("yyyy-MM-").format(month.getTime());
        UserInfoBean me = Robo.signIn("createTime", String.valueOf(month.getTimeInMillis()));
        // In that month the weights are 70 on the 10th and 68 on the 12th, with praised meals on
        // the 10th and 11th.
        weight(me, first + "10", "70");
        weight(me, first + "12", "68");
        meals(me, first + "10");
        meals(me, first + "11");
        Calendar next = (Calendar) month.clone();
        next.add(Calendar.MONTH, 1);
        String second = new SimpleDateFormat("yyyy-MM-").format(next.getTime());
        weight(me, second + "03", "67");
        weight(me, second + "04", "66");

        Activity analyse = Robolectric.buildActivity(AnalyseActivity.class).setup().get();
        analyse.findViewById(R.id.rl_two).performClick();
        Activity curve = Robo.follow(analyse);
        LineChartData chart = choose(curve, month);
        // The recorded line has three points, with 70 repeated between the two records. The
        // planned line drops 0.24 from 70 for each praised day: 69.76, then 69.52.
        assertEquals("[70.0, 70.0, 68.0]", ys(chart.getLines().get(0)));
        assertEquals("[69.76, 69.52]", ys(chart.getLines().get(1)));
        assertEquals(3, chart.getAxisXBottom().getValues().size());
        // The title shows the year, 年, the two-digit month taken from first, and 月.
        assertEquals(month.get(Calendar.YEAR) + "年" + first.substring(5, 7) + "月", text(curve, R.id.tv_chooseTime));

        chart = choose(curve, next);
        // The next month has only weights, so its planned line is empty and its axis has one value
        // per recorded day.
        assertEquals("[67.0, 66.0]", ys(chart.getLines().get(0)));
        assertEquals("[]", ys(chart.getLines().get(1)));
        assertEquals(2, chart.getAxisXBottom().getValues().size());
    }

    /** Picks the month on the curve's month wheels and confirms; answers the chart drawn for it. */
    private static LineChartData choose(Activity curve, Calendar month) {
        curve.findViewById(R.id.rl_chooseTime).performClick();
        // The year wheel puts the current year at item 3, so a month in the current year selects 3
        // and one in the previous year selects 2. The month wheel takes Calendar's zero-based
        // month.
        View pop = popup(curve).getContentView();
        ((WheelView) pop.findViewById(R.id.wheel_left)).setCurrentItem(3 - Calendar.getInstance().get(Calendar.YEAR) + month.get(Calendar.YEAR));
        ((WheelView) pop.findViewById(R.id.wheel_right)).setCurrentItem(month.get(Calendar.MONTH));
        final LineChartView chart = (LineChartView) curve.findViewById(R.id.line_chart);
        // The chart data from before OK is kept, so the wait ends only once a different object is
        // set and the old chart is never returned.
        final LineChartData before = chart.getLineChartData();
        pop.findViewById(R.id.pop_OK).performClick();
        Robo.until("the chart", () -> chart.getLineChartData() != before);
        return chart.getLineChartData();
    }

    /**
     * Lists the y values in point order, e.g. "[70.0, 70.0, 68.0]".
     */
    private static String ys(Line line) {
        List<Float> ys = new ArrayList<Float>();
        for (PointValue p : line.getValues()) ys.add(p.getY());
        return ys.toString();
    }

    /** Registers all four meals of the day as praised ("0"), as DietControlFragment would. */
    private static void meals(UserInfoBean me, String day) {
        // Each call adds another row, dated 20:00 of that day, with code "0" for all four meals.
        synchronized (Backend.store()) {
            Backend.store().meals.add(Backend.obj("userId", me.getId(), "day", day, "createTime", day + " 20:00:00.0",
                    "breakfast", "0", "lunch", "0", "dinner", "0", "snacks", "0"));
        }
    }

    private static void weight(UserInfoBean me, String day, String kg) {
        // Adds one weight row per call, dated 07:00 of the day, with the weight kept as a string.
        synchronized (Backend.store()) {
            Backend.store().weights.add(Backend.obj("userId", me.getId(), "day", day, "createTime", day + " 07:00:00.0", "weight", kg));
        }
    }
}
