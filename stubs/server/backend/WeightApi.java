/*
 * Stand-in backend, weight area: daily weights, the plan (target, start, maintenance), diet registrations,
 * the analysis lists and the weight-loss ranking, all computed from what was recorded.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.on;

import backend.Backend.Handler;
import backend.Backend.Req;
import backend.Store.Row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers request handlers by route name that read parameters and the calling user's row and
 * then read or update the shared Store tables of weights, meals and users. Weight and meal rows
 * are looked up by user id and day, so writing to an existing day overwrites that day's row
 * instead of adding a second one. plan keeps the phase in isDelete and the phase start as epoch
 * milliseconds in createTime. reduceweightlist later turns that start into a day, and rankreduce
 * measures loss as the start weight minus the latest weight after byDay has sorted the rows in
 * place.
 */
class WeightApi {
    static void register() {
        final Store s = Backend.store();
        // success true means no weight recorded today (as the app reads it).
        on("isrecordtoday", new Handler() {
            public Object handle(Req r) {
                Row w = s.weights.first("userId", r.user("userId").s("id"), "day", Store.today());
                if (w == null) return ok();
                return obj("success", false, "userweight", obj("weight", w.s("weight")));
            }
        });
        // A second record of the same day replaces the first one's weight.
        on("weightrecord", new Handler() {
            public Object handle(Req r) {
                return record(s, r, Store.today());
            }
        });
        on("updateweightrecord", new Handler() {
            public Object handle(Req r) {
                return record(s, r, r.p("createTime"));
            }
        });
        // Starts keeping a weight for a whole number of days.
        on("updateuserheight", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                Integer.parseInt(r.p("days"));
                plan(u, "2", r.p("weight"));
                u.put("days", r.p("days"));
                return ok("userInfo", s.pub(u));
            }
        });
        on("continuereduceweight", new Handler() {
            public Object handle(Req r) {
                plan(r.user("userId"), "0", null);
                return ok();
            }
        });
        on("newplan", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                if (Double.parseDouble(r.p("presentWeight")) <= Double.parseDouble(r.p("targetWeight"))) return Backend.fail("目标体重必须小于当前体重！");
                plan(u, "0", r.p("presentWeight"));
                u.put("remark2", r.p("targetWeight"));
                u.remove("days");
                return ok("userInfo", s.pub(u));
            }
        });
        // The standard weight for the height: (h-80)*0.7 for men, (h-70)*0.6 for women.
        on("scientificweight", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                double h = Double.parseDouble(r.p("height"));
                u.put("remark1", Store.num(u.is("sex", "1") ? (h - 70) * 0.6 : (h - 80) * 0.7));
                return ok("userInfo", s.pub(u));
            }
        });
        on("eatBook/getUserTodayEating", new Handler() {
            public Object handle(Req r) {
                return ok("eatBookInfo", eating(s, r.user("userId")));
            }
        });
        on("eatBook/dietRegistered", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                for (String meal : Store.MEALS) {
                    String code = r.p(meal);
                    if (code == null) continue;
                    if (!code.matches("[0-3]")) break;
                    Row m = s.meals.first("userId", u.s("id"), "day", Store.today());
                    if (m == null) m = s.meals.add(obj("userId", u.s("id"), "day", Store.today(), "createTime", Store.time(System.currentTimeMillis())));
                    m.put(meal, code);
                    return ok();
                }
                return Backend.fail("请选择饮食情况");
            }
        });
        on("eatBook/getTodayEating", new Handler() {
            public Object handle(Req r) {
                List<Row> list = new ArrayList<Row>();
                for (Row u : s.users.where("groupId", r.need("groupId", "请先加入群组")))
                    if (s.meals.first("userId", u.s("id"), "day", Store.today()) != null) list.add(eating(s, u));
                return ok("eatBookInfo", list);
            }
        });
        // The theoretical weight of each day with a diet registration since the plan started (time: yyyy-MM-dd or yyyy-MM).
        on("reduceweightlist", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                String prefix = r.p("time") == null ? "" : r.p("time");
                String start = Store.day(Long.parseLong(u.s("createTime")));
                List<Row> list = new ArrayList<Row>();
                for (Row m : byDay(s.meals.where("userId", u.s("id"))))
                    if (m.s("day").startsWith(prefix) && m.s("day").compareTo(start) >= 0)
                        list.add(obj("createTime", m.s("createTime"), "remark1", Store.num(s.theory(u, m.s("day")))));
                return ok("data", list);
            }
        });
        on("userweightlist", new Handler() {
            public Object handle(Req r) {
                String prefix = r.p("createTime") == null ? "" : r.p("createTime");
                List<Row> list = new ArrayList<Row>();
                for (Row w : byDay(s.weights.where("userId", r.user("userId").s("id"))))
                    if (w.s("day").startsWith(prefix))
                        list.add(obj("weight", Math.round(w.d("weight")), "createTime", w.s("createTime")));
                return ok("dataInfo", list);
            }
        });
        // Users by weight lost since their plan's start weight, most first; totalWeightLoss in grams, negative for a loss.
        on("rankreduce", new Handler() {
            public Object handle(Req r) {
                List<Row> list = new ArrayList<Row>();
                for (Row u : s.users.rows.values()) {
                    if (u.s("weight") == null) continue;
                    List<Row> ws = byDay(s.weights.where("userId", u.s("id")));
                    double loss = ws.isEmpty() ? 0 : u.d("weight") - ws.get(ws.size() - 1).d("weight");
                    Row m = s.member(u);
                    m.put("nickname", u.s("nickName"));
                    m.put("remark1", Store.num(loss));
                    m.put("totalWeightLoss", String.valueOf(Math.round(-loss * 1000)));
                    list.add(m);
                }
                Store.sortDesc(list, "remark1");
                return r.page(list);
            }
        });
    }

    private static Object record(Store s, Req r, String day) {
        Row u = r.user("userId");
        Row w = s.weights.first("userId", u.s("id"), "day", day);
        if (w == null) w = s.weights.add(obj("userId", u.s("id"), "day", day, "createTime", day + Store.time(System.currentTimeMillis()).substring(10)));
        w.put("weight", r.p("weight"));
        return ok();
    }

    /** Starts a plan phase now: isDelete "0" reducing, "2" keeping; weight is its start weight. */
    private static void plan(Row u, String phase, String weight) {
        u.put("isDelete", phase);
        u.put("createTime", String.valueOf(System.currentTimeMillis()));
        if (weight != null) u.put("weight", weight);
    }

    /** Today's diet of a user as EatBookInfo: the meal codes "0".."3", absent where not registered. */
    private static Row eating(Store s, Row u) {
        Row e = obj("id", u.s("id"), "nickName", u.s("nickName"), "imageUrl", u.s("imageUrl"));
        Row m = s.meals.first("userId", u.s("id"), "day", Store.today());
        if (m != null) for (String meal : Store.MEALS) e.put(meal, m.s(meal));
        return e;
    }

    private static List<Row> byDay(List<Row> l) {
        Collections.sort(l, new Comparator<Row>() {
            public int compare(Row a, Row b) { return a.s("day").compareTo(b.s("day")); }
        });
        return l;
    }
}
