/*
 * The stand-in backend's data, in memory: one table of rows per kind (a row's keys are the JSON keys the app's beans
 * read), the seed from /seed.json (users, groups, books, movies, games, versions), and the rules more than one area uses.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Store {
    public static class Row extends LinkedHashMap<String, Object> {
        public String s(String k) {
            Object v = get(k);
            return v == null ? null : String.valueOf(v);
        }

        public boolean is(String k, String v) { return v != null && v.equals(s(k)); }

        public double d(String k) { return s(k) == null || s(k).isEmpty() ? 0 : Double.parseDouble(s(k)); }
    }

    public static class Table {
        final Map<String, Row> rows = new LinkedHashMap<String, Row>();
        int next = 1;

        public Row add(Row r) {
            String id = String.valueOf(next++);
            r.put("id", id);
            rows.put(id, r);
            return r;
        }

        public Row get(String id) { return id == null ? null : rows.get(id); }

        public void remove(String id) { rows.remove(id); }

        /** Rows whose columns equal the given values (key, value, key, value ...), oldest first. */
        public List<Row> where(String... kv) {
            List<Row> out = new ArrayList<Row>();
            for (Row r : rows.values()) {
                boolean match = true;
                for (int i = 0; i < kv.length; i += 2) match &= r.is(kv[i], kv[i + 1]);
                if (match) out.add(r);
            }
            return out;
        }

        public Row first(String... kv) {
            List<Row> l = where(kv);
            return l.isEmpty() ? null : l.get(0);
        }
    }

    public final Table users = new Table(), weights = new Table(), meals = new Table(), groups = new Table(),
            threads = new Table(), replies = new Table(), likes = new Table(), collections = new Table(),
            follows = new Table(), pictures = new Table(), comments = new Table(), quotes = new Table(),
            feedback = new Table(), versions = new Table();
    /** book, game, movie items. */
    public final Map<String, Table> items = new HashMap<String, Table>();
    /** mobile -> {code, smsMark} of the last code sent. */
    public final Map<String, String[]> codes = new HashMap<String, String[]>();
    /** chat group id -> member user ids. */
    public final Map<String, Set<String>> chat = new HashMap<String, Set<String>>();
    final String base;
    private final Random random = new Random();

    Store(String base) {
        this.base = base;
        Map<String, List<Row>> seed = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8), new TypeToken<Map<String, List<Row>>>() {}.getType());
        // Users first, so the seed's items name their publisher by id ("1" is the first).
        for (Row r : seed.get("users")) newUser(null, null, r.s("nickName"), null).putAll(r);
        for (String kind : new String[]{"book", "game", "movie"}) {
            items.put(kind, new Table());
            for (Row r : seed.get(kind + "s")) items.get(kind).add(r).put("createTime", time(System.currentTimeMillis()));
        }
        for (Row r : seed.get("groups")) groups.add(r);
        for (Row r : seed.get("versions")) versions.add(r);
    }

    public static String time(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'.0'").format(new Date(ms)); }

    public static String day(long ms) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms)); }

    public static String today() { return day(System.currentTimeMillis()); }

    public String url(String path) { return base + path; }

    public String sendCode(String mobile, String mark) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, new String[]{code, mark});
        System.out.println("[backend] SMS code for " + mobile + " (" + mark + "): " + code);
        return code;
    }

    /** Checks and uses up the last code sent to this mobile for this purpose. */
    public void useCode(String mobile, String mark, String code) {
        String[] c = codes.get(mobile);
        if (c == null || !c[0].equals(code) || !c[1].equals(mark)) throw new Backend.Fail("验证码错误");
        codes.remove(mobile);
    }

    public Row newUser(String mobile, String password, String nickName, String imageUrl) {
        Row u = users.add(new Row());
        u.put("mobile", mobile);
        u.put("password", password);
        u.put("userName", mobile != null ? mobile : nickName);
        u.put("nickName", nickName != null ? nickName : mobile.substring(0, Math.min(3, mobile.length())) + "****"
                + mobile.substring(Math.max(0, mobile.length() - 4)));
        u.put("imageUrl", imageUrl != null ? imageUrl : url("img/head/" + u.s("id") + ".png"));
        u.put("createTime", String.valueOf(System.currentTimeMillis()));
        u.put("isDelete", "0");
        u.put("chatToken", "tk" + u.s("id") + "-" + Long.toHexString(random.nextLong()));
        return u;
    }

    /** A user as the app sees it: everything but the password and the QQ token. */
    public Row pub(Row u) {
        Row r = new Row();
        r.putAll(u);
        r.remove("password");
        r.remove("qqToken");
        return r;
    }

    public static void newestFirst(List<Row> l) { Collections.reverse(l); }

    public static void sortDesc(List<Row> l, final String key) {
        Collections.sort(l, new Comparator<Row>() {
            public int compare(Row a, Row b) { return Double.compare(b.d(key), a.d(key)); }
        });
    }

    /** Whether this meal code earns praise: main meals up to six tenths full (eight in maintenance), snacks none or after sport. */
    public static boolean praised(String meal, String code, boolean keeping) {
        if (code == null) return false;
        if ("snacks".equals(meal)) return "0".equals(code) || "3".equals(code);
        return "0".equals(code) || "1".equals(code) || keeping && "2".equals(code);
    }

    static final String[] MEALS = {"breakfast", "lunch", "dinner", "snacks"};

    public int praises(Row u) {
        int n = 0;
        for (Row m : meals.where("userId", u.s("id")))
            for (String meal : MEALS) if (praised(meal, m.s(meal), u.is("isDelete", "2"))) n++;
        return n;
    }

    /**
     * The theoretical weight at the end of a day of the plan: the plan's start weight, less 0.08 kg for each praised
     * main meal and more 0.08 kg for each other one, more 0.04/0.08 kg for a small/large snack (a praised day: -0.24 kg).
     */
    public double theory(Row u, String day) {
        double w = u.d("weight");
        String start = day(Long.parseLong(u.s("createTime")));
        for (Row m : meals.where("userId", u.s("id"))) {
            if (m.s("day").compareTo(start) < 0 || m.s("day").compareTo(day) > 0) continue;
            for (String meal : MEALS) {
                String c = m.s(meal);
                if (c == null) continue;
                if ("snacks".equals(meal)) w += "1".equals(c) ? 0.04 : "2".equals(c) ? 0.08 : 0;
                else w += praised(meal, c, u.is("isDelete", "2")) ? -0.08 : 0.08;
            }
        }
        return w;
    }

    /** The given abstract, else the start of the text. */
    public static String brief(String abstracts, String text) {
        if (abstracts != null || text == null) return abstracts;
        return text.length() > 50 ? text.substring(0, 50) + "..." : text;
    }

    public static String num(double d) {
        return new java.math.BigDecimal(String.valueOf(Math.round(d * 100) / 100.0)).stripTrailingZeros().toPlainString();
    }

    /** A user's row in member lists and rankings. */
    public Row member(Row u) {
        return Backend.obj("id", u.s("id"), "userId", u.s("id"), "nickName", u.s("nickName"), "imageUrl", u.s("imageUrl"),
                "declaration", u.s("declaration"), "hungry", u.s("hungry"), "doing", u.s("doing"));
    }

    public Set<String> chatGroup(String id) {
        if (!chat.containsKey(id)) chat.put(id, new java.util.LinkedHashSet<String>());
        return chat.get(id);
    }

    /** The request's userId likes row tableId of this table, once: kind is thread, book, game, movie or quote. */
    public Row like(String kind, Table table, Backend.Req r, String missing) {
        Row u = r.user("userId");
        String tableId = r.p("tableId");
        if (table.get(tableId) == null) throw new Backend.Fail(missing);
        if (likes.first("kind", kind, "tableId", tableId, "userId", u.s("id")) != null) throw new Backend.Fail("您已经点过赞了");
        likes.add(Backend.obj("kind", kind, "tableId", tableId, "userId", u.s("id")));
        return Backend.ok("msg", "操作成功!");
    }

    public int likeCount(String kind, String tableId) { return likes.where("kind", kind, "tableId", tableId).size(); }

    public String likeState(String kind, String tableId, String userId) {
        return likes.first("kind", kind, "tableId", tableId, "userId", userId) != null ? "1" : "";
    }

    /** A group post as the app's NotesDesBean reads it, with its author's current name and head. */
    public Row thread(Row t, String viewerId) {
        Row r = new Row();
        r.putAll(t);
        Row author = users.get(t.s("userId"));
        if (author != null) {
            r.put("nickName", author.s("nickName"));
            r.put("userImageUrl", author.s("imageUrl"));
        }
        r.put("replyThreadCount", String.valueOf(replies.where("publishId", t.s("id")).size()));
        r.put("totalLikes", String.valueOf(likeCount("thread", t.s("id"))));
        r.put("likeState", likeState("thread", t.s("id"), viewerId));
        return r;
    }

    /** A reply or comment row (RepliesBean) with its author's current name and head. */
    public Row reply(Row c) {
        Row r = new Row();
        r.putAll(c);
        Row author = users.get(c.s("userId"));
        if (author != null) {
            r.put("nickName", author.s("nickName"));
            r.put("imgUrl", author.s("imageUrl"));
        }
        return r;
    }
}
