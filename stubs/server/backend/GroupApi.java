/*
 * Stand-in backend, groups area: groups and membership, group posts (threads) with replies and likes, members,
 * online users, the hunger answers, chat tokens and chat group membership (chat group "1" is the app's hunger chat).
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

class GroupApi {
    static void register() {
        final Store s = Backend.store();
        on("getallgroup", new Handler() {
            public Object handle(Req r) {
                List<Row> list = new ArrayList<Row>();
                for (Row g : s.groups.rows.values()) list.add(group(s, g));
                return ok("data", list);
            }
        });
        on("group/getMyGroup", new Handler() {
            public Object handle(Req r) {
                Row g = s.groups.get(r.need("groupId", "请先加入群组"));
                return g == null ? Backend.fail("群组不存在") : ok("groupInfo", group(s, g));
            }
        });
        on("user/updateUserGroup", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("id");
                Row g = s.groups.get(r.p("groupId"));
                if (g == null) return Backend.fail("群组不存在");
                if (!u.is("groupId", g.s("id")) && s.users.where("groupId", g.s("id")).size() >= g.d("totalNumber"))
                    return Backend.fail("该群组人数已满");
                u.put("groupId", g.s("id"));
                return ok();
            }
        });
        on("allgroupuser", new Handler() {
            public Object handle(Req r) {
                List<Row> list = members(s, s.users.where("groupId", r.need("groupId", "请先加入群组")));
                return r.p("page") != null ? r.page(list) : ok("count", list.size(), "data", list);
            }
        });
        on("alluser", new Handler() {
            public Object handle(Req r) { return ok("data", members(s, new ArrayList<Row>(s.users.rows.values()))); }
        });
        on("groupalluser", new Handler() {
            public Object handle(Req r) { return ok("data", members(s, chatMembers(s, r.p("groupId"), false))); }
        });
        on("user/getOnLineGroupList", new Handler() {
            public Object handle(Req r) { return r.page(members(s, chatMembers(s, r.p("groupId"), true))); }
        });
        on("user/updateUserOnLine", new Handler() {
            public Object handle(Req r) {
                r.user("userId").put("onLine", r.p("onLine"));
                return ok();
            }
        });
        on("questionanswer", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                u.put("hungry", r.need("hungry", "请输入饥饿时间"));
                u.put("doing", r.need("doing", "请输入正在做什么"));
                return ok();
            }
        });
        on("gettoken", new Handler() {
            public Object handle(Req r) {
                return obj("code", 200, "result", obj("token", r.user("userId").s("chatToken")));
            }
        });
        // result: leaving the old chat group, result1: joining the new one (default the hunger chat "1"), result2: its name.
        on("chatjoingroup", new Handler() {
            public Object handle(Req r) {
                String id = r.user("userId").s("id");
                if (r.p("oldGroupId") != null) s.chatGroup(r.p("oldGroupId")).remove(id);
                s.chatGroup(r.p("groupId") == null ? "1" : r.p("groupId")).add(id);
                Row code = obj("httpCode", 200);
                return obj("result", code, "result1", code, "result2", code);
            }
        });
        on("publishThread/getGroupPublicThread", new Handler() {
            public Object handle(Req r) {
                return r.page(threads(s, s.threads.where("groupId", r.need("groupId", "群组不存在")), r.p("userId")));
            }
        });
        on("publishThread/getMyPublicThread", new Handler() {
            public Object handle(Req r) {
                return r.page(threads(s, s.threads.where("userId", r.user("userId").s("id")), r.p("userId")));
            }
        });
        on("publishThread/addPublicThread", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                String groupId = r.p("groupId");
                if (s.groups.get(groupId) == null) return Backend.fail("请先加入群组");
                String detail = r.need("detail", "请输入内容");
                s.threads.add(obj("userId", u.s("id"), "groupId", groupId, "title", r.need("title", "请输入标题"), "detail", detail,
                        "abstracts", Store.brief(r.p("abstracts"), detail), "createTime", Store.time(System.currentTimeMillis())));
                return ok();
            }
        });
        on("publishThread/deleteMyPublicThread", new Handler() {
            public Object handle(Req r) {
                String id = r.p("publicThreadId");
                if (s.threads.get(id) == null) return Backend.fail("帖子不存在");
                s.threads.remove(id);
                for (Row x : s.replies.where("publishId", id)) s.replies.remove(x.s("id"));
                for (Row x : s.collections.where("threadId", id)) s.collections.remove(x.s("id"));
                for (Row x : s.likes.where("kind", "thread", "tableId", id)) s.likes.remove(x.s("id"));
                return ok();
            }
        });
        on("replyThread/getReplyThreadByPBId", new Handler() {
            public Object handle(Req r) {
                List<Row> list = new ArrayList<Row>();
                for (Row c : s.replies.where("publishId", r.p("publishId"))) list.add(s.reply(c));
                Store.newestFirst(list);
                return r.page(list);
            }
        });
        on("replythreadcomment", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                if (s.threads.get(r.p("publishId")) == null) return Backend.fail("帖子不存在");
                s.replies.add(obj("publishId", r.p("publishId"), "userId", u.s("id"), "content", r.need("content", "回复内容不能为空！"),
                        "createTime", Store.time(System.currentTimeMillis())));
                return ok();
            }
        });
        on("likes/publishThreadLike", new Handler() {
            public Object handle(Req r) { return s.like("thread", s.threads, r, "帖子不存在"); }
        });
    }

    /** A group as GroupBean reads it, with its cover and how many have joined. */
    static Row group(Store s, Row g) {
        Row r = new Row();
        r.putAll(g);
        if (r.s("imageUrl") == null) r.put("imageUrl", s.url("img/group/" + g.s("id") + ".png"));
        r.put("joinNumber", String.valueOf(s.users.where("groupId", g.s("id")).size()));
        return r;
    }

    static List<Row> members(Store s, List<Row> users) {
        List<Row> list = new ArrayList<Row>();
        for (Row u : users) list.add(s.member(u));
        return list;
    }

    private static List<Row> chatMembers(Store s, String groupId, boolean onLine) {
        List<Row> list = new ArrayList<Row>();
        for (String id : s.chatGroup(groupId)) {
            Row u = s.users.get(id);
            if (u != null && (!onLine || u.is("onLine", "1"))) list.add(u);
        }
        return list;
    }

    /** Posts newest first, as NotesDesBean, liked or not by the viewer. */
    static List<Row> threads(Store s, List<Row> rows, String viewerId) {
        List<Row> list = new ArrayList<Row>();
        for (Row t : rows) list.add(s.thread(t, viewerId));
        Store.newestFirst(list);
        return list;
    }
}
