/*
 * Stand-in backend, profile area: a user's profile, follows (userLikes), collected posts, pictures and the
 * praise ranking (praised meals counted from the diet registrations).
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

class ProfileApi {
    static void register() {
        final Store s = Backend.store();
        on("finduserbyuserid", new Handler() {
            public Object handle(Req r) { return ok("userInfo", s.pub(r.user("userId"))); }
        });
        // success tells whether userId follows likesUserId.
        on("userLikes/selectLikes", new Handler() {
            public Object handle(Req r) {
                return s.follows.first("userId", r.p("userId"), "likesUserId", r.p("likesUserId")) != null ? ok() : Backend.fail("未关注");
            }
        });
        on("userLikes/addLikes", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId"), other = r.user("likesUserId");
                if (u == other) return Backend.fail("不能关注自己");
                if (s.follows.first("userId", u.s("id"), "likesUserId", other.s("id")) != null) return Backend.fail("已关注");
                s.follows.add(obj("userId", u.s("id"), "likesUserId", other.s("id")));
                return ok();
            }
        });
        on("userLikes/deleteLikes", new Handler() {
            public Object handle(Req r) {
                Row f = s.follows.first("userId", r.p("userId"), "likesUserId", r.p("likesUserId"));
                if (f == null) return Backend.fail("未关注");
                s.follows.remove(f.s("id"));
                return ok();
            }
        });
        on("userLikes/getPage", new Handler() {
            public Object handle(Req r) {
                List<Row> list = new ArrayList<Row>();
                for (Row f : s.follows.where("userId", r.user("userId").s("id"))) {
                    Row o = s.users.get(f.s("likesUserId"));
                    list.add(obj("likesUserId", o.s("id"), "nickName", o.s("nickName"), "imgUrl", o.s("imageUrl"),
                            "declaration", o.s("declaration")));
                }
                Store.newestFirst(list);
                return r.page(list);
            }
        });
        on("selectthread", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                if (s.threads.get(r.p("threadId")) == null) return Backend.fail("帖子不存在");
                if (s.collections.first("userId", u.s("id"), "threadId", r.p("threadId")) != null) return Backend.fail("您已经收藏过了");
                s.collections.add(obj("userId", u.s("id"), "threadId", r.p("threadId")));
                return ok();
            }
        });
        // userInfo: how many times this user collected this post (0 or 1).
        on("iscollectionthread", new Handler() {
            public Object handle(Req r) {
                return ok("userInfo", s.collections.where("userId", r.user("userId").s("id"), "threadId", r.p("threadId")).size());
            }
        });
        on("mycollection", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                List<Row> list = new ArrayList<Row>();
                for (Row c : s.collections.where("userId", u.s("id"))) list.add(s.thread(s.threads.get(c.s("threadId")), u.s("id")));
                Store.newestFirst(list);
                return r.page(list);
            }
        });
        // The app sends only the row's id, which is the post's id (the same row opens the post), so that post's collections go.
        on("deletemycollection", new Handler() {
            public Object handle(Req r) {
                List<Row> l = s.collections.where("threadId", r.p("id"));
                if (l.isEmpty()) return Backend.fail("收藏不存在");
                for (Row c : l) s.collections.remove(c.s("id"));
                return ok();
            }
        });
        on("getuserimage", new Handler() {
            public Object handle(Req r) {
                List<Row> list = s.pictures.where("userId", r.user("userId").s("id"));
                Store.newestFirst(list);
                return ok("data", list);
            }
        });
        on("user/getPraiseRankList", new Handler() {
            public Object handle(Req r) {
                List<Row> list = new ArrayList<Row>();
                for (Row u : r.p("groupId") == null ? new ArrayList<Row>(s.users.rows.values()) : s.users.where("groupId", r.p("groupId"))) {
                    Row m = s.member(u);
                    m.put("totalReward", String.valueOf(s.praises(u)));
                    list.add(m);
                }
                Store.sortDesc(list, "totalReward");
                return r.page(list);
            }
        });
    }
}
