/*
 * Stand-in backend, enjoy area: books, games and movies (newest, hottest, published by users) with likes and
 * comments (contentTie type 1 book, 2 game, 3 movie), and encouragement quotes with likes.
 */
package backend;

import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.on;

import backend.Backend.Handler;
import backend.Backend.Req;
import backend.Store.Row;

import java.util.ArrayList;
import java.util.List;

class EnjoyApi {
    static final String[] KINDS = {"book", "game", "movie"};

    static void register() {
        final Store s = Backend.store();
        for (final String kind : KINDS) {
            final String name = Character.toUpperCase(kind.charAt(0)) + kind.substring(1);
            on(kind + "/get" + name + "List", list(s, kind, false));
            on(kind + "/gethot" + kind + "list", list(s, kind, true));
            on(kind + "/add" + name, new Handler() {
                public Object handle(Req r) {
                    Row u = r.user("userId");
                    s.items.get(kind).add(obj("userId", u.s("id"), "name", r.need("name", "请输入名称"),
                            "abstracts", Store.brief(r.p("abstracts"), r.p("detail")), "detail", r.p("detail"), "image", r.p("image"),
                            "url", r.p("url"), "createTime", Store.time(System.currentTimeMillis())));
                    return ok();
                }
            });
            on("likes/" + kind + "Like", new Handler() {
                public Object handle(Req r) { return s.like(kind, s.items.get(kind), r, "内容不存在"); }
            });
        }
        on("contentTie/getByTieId", new Handler() {
            public Object handle(Req r) {
                List<Row> list = new ArrayList<Row>();
                for (Row c : s.comments.where("kind", kind(r), "tieId", r.p("tieId"))) list.add(s.reply(c));
                Store.newestFirst(list);
                return r.page(list);
            }
        });
        on("contentTie/addConent", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                String kind = kind(r);
                if (s.items.get(kind).get(r.p("tieId")) == null) return Backend.fail("内容不存在");
                s.comments.add(obj("kind", kind, "tieId", r.p("tieId"), "userId", u.s("id"), "content", r.need("content", "评论内容不能为空！"),
                        "createTime", Store.time(System.currentTimeMillis())));
                return ok();
            }
        });
        on("qsuotes/getQuotesList", list(s, "quote", false));
        on("qsuotes/gethotquoteslist", list(s, "quote", true));
        on("publishquotes", Backend.addRow(s.quotes, "title", "请输入内容"));
        on("likes/quotesLike", new Handler() {
            public Object handle(Req r) { return s.like("quote", s.quotes, r, "内容不存在"); }
        });
    }

    private static String kind(Req r) {
        String t = r.p("type");
        return "1".equals(t) ? "book" : "2".equals(t) ? "game" : "movie";
    }

    /** Items or quotes newest first, or most liked first. */
    private static Handler list(final Store s, final String kind, final boolean hot) {
        return new Handler() {
            public Object handle(Req r) {
                List<Row> list = new ArrayList<Row>();
                for (Row i : ("quote".equals(kind) ? s.quotes : s.items.get(kind)).rows.values()) list.add(item(s, kind, i, r.p("userId")));
                Store.newestFirst(list);
                if (hot) Store.sortDesc(list, "likesCount");
                return r.page(list);
            }
        };
    }

    /**
     * An item as NotesDesBean reads it (its cover: image) or a quote as EncouragewordsBean (its author's nickName), with
     * its publisher's head (imgUrl) and likes ("" for none).
     */
    private static Row item(Store s, String kind, Row i, String viewerId) {
        Row r = new Row();
        r.putAll(i);
        Row publisher = s.users.get(i.s("userId"));
        if ("quote".equals(kind)) r.put("nickName", publisher.s("nickName"));
        else if (r.s("image") == null) r.put("image", s.url("img/" + kind + "/" + i.s("id") + ".png"));
        r.put("imgUrl", publisher != null ? publisher.s("imageUrl") : s.url("img/head/" + kind + ".png"));
        int n = s.likeCount(kind, i.s("id"));
        r.put("likesCount", n == 0 ? "" : String.valueOf(n));
        r.put("likeState", s.likeState(kind, i.s("id"), viewerId));
        return r;
    }
}
