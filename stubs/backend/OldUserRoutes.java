// Routes of the backend stand-in for the older user screens: invite codes (a/invited), daily tasks
// (DaliyTaskActivity, data_infos.json aid 9993), followed users' works (MyMagicActivity), the password update, the
// logins by device and by account, and new accounts (kept under one id in oldusers and users).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.str;

final class OldUserRoutes {
    /** 客户端比对旧密码用的盐：存的密码是 md5(盐+明文) */
    private static final String PWD_SALT = "SALT_PLACEHOLDER";

    static void add(final BackendServer s) {
        // 我的邀请码
        s.add(Route.query("UserInviteAction_getInviteInfo", "invitecodes").eq("loginuid", "uid"));
        // 填写邀请码：码要存在，不能是自己的，每人只能被邀请一次
        s.add(Route.custom("UserInviteAction_inviteSomeOne", (p, files) -> {
            Map<String, Object> owner = null;
            for (Map<String, Object> rec : s.table("invitecodes")) {
                if (str(rec.get("invitecode")).equalsIgnoreCase(str(p.get("invitecode")))) {
                    owner = rec;
                }
            }
            if (owner == null) {
                return fail("邀请码不存在");
            }
            if (str(owner.get("uid")).equals(str(p.get("loginuid")))) {
                return fail("不能填写自己的邀请码");
            }
            for (Map<String, Object> rec : s.table("invitations")) {
                if (str(rec.get("uid")).equals(str(p.get("loginuid")))) {
                    return fail("已经填写过邀请码");
                }
            }
            Map<String, Object> rec = new LinkedHashMap<String, Object>();
            rec.put("uid", Long.valueOf(str(p.get("loginuid"))));
            rec.put("inviteruid", owner.get("uid"));
            rec.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.table("invitations").add(rec);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", 1);
            return reply;
        }));

        // 每日任务（aid 9993）：每个任务附上本用户今天已完成的次数；其他 aid 照旧
        final Route infos = s.mRoutes.get("data_infos.json");
        s.add(Route.custom("data_infos.json", (p, files) -> {
            if (!"9993".equals(p.get("aid"))) {
                return infos.run(s, p, files);
            }
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            List<Object> tasks = new ArrayList<Object>();
            for (Map<String, Object> task : s.table("dailytasks")) {
                int times = 0;
                for (Map<String, Object> done : s.table("taskrecords")) {
                    if (str(done.get("uid")).equals(str(p.get("login_uid"))) && str(done.get("type")).equals(str(task.get("type")))
                            && str(done.get("addtime")).startsWith(today)) {
                        times++;
                    }
                }
                Map<String, Object> view = s.view(task);
                List<Object> cycle = new ArrayList<Object>();
                if (times > 0) {
                    Map<String, Object> t = new LinkedHashMap<String, Object>();
                    t.put("timescurcycle", times);
                    cycle.add(t);
                }
                view.put("datas9992", cycle);
                tasks.add(view);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", 1);
            reply.put("datas", tasks);
            return reply;
        }));

        // 我关注的人的作品
        s.add(Route.query("ChapterQueryAction_userDynamicChapters", "chapters")
                .in("loginuid", "userconcerns", "uid", "touid", "uid").order("addtime").embed("user", "oldusers", "uid", "uid"));

        // 改密码：存 md5(盐+新密码)，回复带用户记录与聊天服务器地址
        s.add(Route.custom("UserUpdateAction_updateUser", (p, files) -> {
            if (str(p.get("userpwd")).isEmpty()) {
                return fail("缺少参数 userpwd");
            }
            for (Map<String, Object> user : s.table("oldusers")) {
                if (str(user.get("uid")).equals(str(p.get("uid")))) {
                    user.put("userpwd", ChatServer.md5(PWD_SALT + p.get("userpwd")));
                    Map<String, Object> reply = new LinkedHashMap<String, Object>();
                    reply.put("code", 1);
                    s.putChatAddress(reply);
                    List<Object> data = new ArrayList<Object>();
                    data.add(s.view(user));
                    reply.put("data", data);
                    return reply;
                }
            }
            return fail("用户不存在");
        }));

        // 按设备登录（旧界面没人登录时）：找设备的账号，没有就建一个
        s.add(Route.custom("UserLoginAction_loginByDeviceEmail", (p, files) -> {
            for (Map<String, Object> user : s.table("oldusers")) {
                if (user.containsKey("deviceemail") && str(user.get("deviceemail")).equals(str(p.get("deviceemail")))) {
                    return login(s, user);
                }
            }
            Map<String, Object> user = account(s, "", "", "");
            user.put("deviceemail", str(p.get("deviceemail")));
            return login(s, user);
        }));
        // 用账号和密码登录（重设密码后）：密码按 md5(盐+明文) 比对
        s.add(Route.custom("UserLoginAction_loginBySocialidAndUpwd", (p, files) -> {
            for (Map<String, Object> user : s.table("oldusers")) {
                if (str(user.get("socialid")).equals(str(p.get("socialid")))) {
                    return str(user.get("userpwd")).equals(ChatServer.md5(PWD_SALT + p.get("upwd")))
                            ? login(s, user) : fail("密码错误");
                }
            }
            return fail("账号不存在");
        }));
    }

    /** 旧接口注册、登录的回复：用户记录里 UserInfoJson 读的字段，加聊天服务器地址 */
    static Map<String, Object> login(BackendServer s, Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(user);
        view.keySet().retainAll(Arrays.asList("uid", "userpwd", "username", "socialid", "male", "fileprefix",
                "avatarimgurl", "fanscount", "fansstatus", "concernstatus"));
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 1);
        s.putChatAddress(reply);
        reply.put("data", new ArrayList<Object>(Arrays.asList(view)));
        return reply;
    }

    /**
     * 新账号：旧接口的 oldusers 与新接口的 users 各记一条，用同一个两表都没用过的 id，
     * 两种接口都认这个账号；没有名字时叫“游客+id”；旧表存 md5(盐+密码)，新表存密码本身（与样例一致）。返回 oldusers 的记录
     */
    static Map<String, Object> account(BackendServer s, String socialid, String username, String upwd) {
        long id = 0;
        for (Map<String, Object> u : s.table("oldusers")) {
            id = Math.max(id, Long.parseLong(str(u.get("uid"))));
        }
        for (Map<String, Object> u : s.table("users")) {
            id = Math.max(id, Long.parseLong(str(u.get("userid"))));
        }
        id++;
        username = username.isEmpty() ? "游客" + id : username;
        Map<String, Object> old = new LinkedHashMap<String, Object>();
        old.put("uid", id);
        old.put("socialid", socialid);
        old.put("userpwd", upwd.isEmpty() ? "" : ChatServer.md5(PWD_SALT + upwd));
        old.put("username", username);
        old.put("male", -1);
        old.put("fileprefix", "{base}/img/avatar/");
        old.put("avatarimgurl", "");
        old.put("fansstatus", 0);
        old.put("concernstatus", 0);
        s.table("oldusers").add(old);
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("userid", id);
        user.put("name", username);
        user.put("avatarimgprefix", "{base}/img/avatar/");
        user.put("avatarimgname", "");
        for (String key : new String[]{"address", "sex", "birthday", "sign", "mobile", "weixinaccount", "qqaccount", "email"}) {
            user.put(key, "");
        }
        user.put("visits", 0L);
        user.put("fanscount", 0L);
        user.put("concerncount", 0L);
        user.put("wealthinfo", new LinkedHashMap<String, Object>(Collections.singletonMap("wealth", 0L)));
        Map<String, Object> vip = new LinkedHashMap<String, Object>();
        vip.put("totaltime", 0L);
        vip.put("deadline", "2000-01-01");
        user.put("vipinfo", vip);
        user.put("levelinfo", new LinkedHashMap<String, Object>(Collections.singletonMap("level", 1L)));
        if (!socialid.isEmpty()) {
            user.put("accountinfo", new LinkedHashMap<String, Object>(Collections.singletonMap("account", socialid)));
        }
        user.put("password", upwd);
        s.table("users").add(user);
        return old;
    }
}
