/*
 * Stand-in backend, account area: SMS codes, register, login, QQ users, passwords, phone numbers, profile fields,
 * feedback and the version check.
 */
package backend;

import static backend.Backend.fail;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.on;

import backend.Backend.Handler;
import backend.Backend.Req;
import backend.Store.Row;

import java.util.Collections;

class AccountApi {
    static void register() {
        final Store s = Backend.store();
        // The app asks for every SMS code under this name; rst: register or bind, fpwd: forgotten password, umobile: change phone.
        on("user/deleteMyInfo", new Handler() {
            public Object handle(Req r) {
                String mobile = r.need("mobile", "请输入手机号！"), mark = r.p("smsMark");
                boolean known = s.users.first("mobile", mobile) != null;
                if ("rst".equals(mark) && known) return fail("该手机号已注册");
                if (!"rst".equals(mark) && !known) return fail("该手机号未注册");
                s.sendCode(mobile, mark);
                return ok("msg", "验证码已发送，请注意查收");
            }
        });
        on("user/userRegist", new Handler() {
            public Object handle(Req r) {
                return ok("msg", "注册成功", "userInfo", s.pub(s.newUser(newMobile(s, r), r.p("password"), null, null)));
            }
        });
        on("user/userLogin", new Handler() {
            public Object handle(Req r) {
                Row u = s.users.first("mobile", r.p("mobile"));
                if (u == null || !u.is("password", r.p("password"))) return fail("手机号或密码错误");
                return ok("userInfo", s.pub(u));
            }
        });
        on("qquserregist", new Handler() {
            public Object handle(Req r) {
                String token = r.p("token");
                Row u = s.users.first("qqToken", token);
                if (u == null) {
                    u = s.newUser(null, null, r.p("nickName"), r.p("imgUrl"));
                    u.put("qqToken", token);
                }
                return ok("userInfo", s.pub(u));
            }
        });
        on("qqbingmobile", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("id");
                u.put("mobile", newMobile(s, r));
                u.put("password", r.p("password"));
                return ok();
            }
        });
        on("user/findUserPassword", new Handler() {
            public Object handle(Req r) {
                Row u = s.users.first("mobile", r.p("mobile"));
                if (u == null) return fail("该手机号未注册");
                String password = r.need("newPassword", "密码不能为空!");
                s.useCode(u.s("mobile"), "fpwd", r.p("verifyCode"));
                u.put("password", password);
                return ok("msg", "请求成功");
            }
        });
        on("user/updatePwd", new Handler() {
            public Object handle(Req r) {
                Row u = s.users.first("mobile", r.p("mobile"));
                if (u == null) return fail("用户不存在");
                if (!u.is("password", r.p("pwd"))) return fail("原密码错误");
                u.put("password", r.need("newpwd", "请输入新密码"));
                return ok();
            }
        });
        on("user/updateBindMobile", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                if (!u.is("mobile", r.p("mobile"))) return fail("原手机号码不正确");
                String mobile = r.need("newmobile", "请输入新手机号码");
                if (s.users.first("mobile", mobile) != null) return fail("该手机号已注册");
                s.useCode(u.s("mobile"), "umobile", r.p("veriCode"));
                u.put("mobile", mobile);
                return ok("msg", "修改成功!");
            }
        });
        on("user/updateUserNickName", field("nickName", "请输入昵称!"));
        on("user/updateUserDeclaration", field("declaration", "请输入内容"));
        on("user/userfeedback", Backend.addRow(s.feedback, "content", "请输入内容"));
        // Onboarding steps send part of the profile each; the target weight comes as aimWeight and is kept as remark2.
        on("saveuserinformation", new Handler() {
            public Object handle(Req r) {
                Row u = r.user("userId");
                for (String k : new String[]{"sex", "weight", "height", "age", "local"}) if (r.p(k) != null) u.put(k, r.p(k));
                if (r.p("aimWeight") != null) u.put("remark2", r.p("aimWeight"));
                return ok();
            }
        });
        on("versionupdate", new Handler() {
            public Object handle(Req r) {
                Row last = null;
                for (Row v : s.versions.rows.values())
                    if (last == null || Integer.parseInt(v.s("versionCode")) >= Integer.parseInt(last.s("versionCode"))) last = v;
                if (last == null) return fail("暂无版本信息");
                return ok("pagelist", obj("result", Collections.singletonList(last)));
            }
        });
    }

    private static Handler field(final String key, final String empty) {
        return new Handler() {
            public Object handle(Req r) {
                r.user("userId").put(key, r.need(key, empty));
                return ok();
            }
        };
    }

    /** A phone number not registered yet, with a password, checked against the register code sent to it. */
    private static String newMobile(Store s, Req r) {
        String mobile = r.need("mobile", "请输入手机号！");
        if (s.users.first("mobile", mobile) != null) throw new Backend.Fail("该手机号已注册");
        r.need("password", "请输入密码！");
        s.useCode(mobile, "rst", r.p("verifyCode"));
        return mobile;
    }
}
