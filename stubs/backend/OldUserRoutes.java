// Routes of the backend stand-in for the older user screens: invite codes (a/invited), daily tasks
// (DaliyTaskActivity, data_infos.json aid 9993), followed users' works (MyMagicActivity), the password update, the
// logins by device and by account, and new accounts (kept under one id in oldusers and users); also the older
// screens' backgrounds, tag lists, work update and export, upload tags and work index, the @friends list (aid 600192)
// and the high editor's action list (aid 200902); the older social circle's people and groups (goperate.json, aids 6006xx); the older
// profile and avatar upload (UserUploadAction_uploadUser, upload interface 4).
package backend;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.BackendServer.fail;
import static backend.BackendServer.str;

final class OldUserRoutes {
    /** 客户端比对旧密码用的盐：存的密码是 md5(盐+明文) */
    static final String PWD_SALT = "SALT_PLACEHOLDER";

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
        s.add(CoreRoutes.viewerStatus(s, Route.query("ChapterQueryAction_userDynamicChapters", "chapters")
                .in("loginuid", "userconcerns", "uid", "touid", "uid").order("addtime").embed("user", "oldusers", "uid", "uid")));

        // 旧社交圈（a/group）。goperate.json：找人 usersearch（性别 male、情感状态 emstatus、昵称含 keyword），
        // 附近的人 usernearby（先记下调用者的位置）和附近的群 groupnearby：离 address（纬度,经度）range 米内的，由近到远。
        // data_infos.json：aid 600643 单身交友、600642 单身（emstatus 4、2），600641 同城（laddress 与登录用户相同），
        // 600644 达人（有公开作品的人，总赞数多的在前），600601 我的群（登录用户是成员的群）。
        // 人取自 oldusers（登录用户自己除外），fansstatus 2 为登录用户已关注（userconcerns）；群取自 groups；其他照旧
        final Route operate = s.mRoutes.get("goperate.json");
        s.add(Route.custom("goperate.json", (p, files) -> {
            String method = str(p.get("domethod"));
            Map<String, Object> me = UserRoutes.find(s, "oldusers", "uid", p.get("loginuid"));
            String[] at = str(p.get("address")).split(",");
            if (method.equals("usernearby") && me != null && at.length == 2) {
                me.put("latitude", Double.valueOf(at[0]));
                me.put("longitude", Double.valueOf(at[1]));
                me.put("faddressname", str(p.get("adderssname")));
            }
            if (method.equals("usersearch")) {
                return datas(circle(s, p, true, u -> (str(p.get("male")).isEmpty() || str(u.get("male")).equals(p.get("male")))
                        && (str(p.get("emstatus")).isEmpty() || str(u.get("emstatus")).equals(p.get("emstatus")))
                        && str(u.get("username")).contains(str(p.get("keyword")))), p);
            }
            return method.equals("usernearby") || method.equals("groupnearby")
                    ? datas(circle(s, p, method.equals("usernearby"), rec -> true), p) : operate.run(s, p, files);
        }));
        final Route circleInfos = s.mRoutes.get("data_infos.json");
        s.add(Route.custom("data_infos.json", (p, files) -> {
            String aid = str(p.get("aid"));
            Map<String, Object> me = UserRoutes.find(s, "oldusers", "uid", p.get("login_uid"));
            String city = me == null ? "" : str(me.get("laddress"));
            if (aid.equals("600643") || aid.equals("600642")) {
                return datas(circle(s, p, true, u -> str(u.get("emstatus")).equals(aid.equals("600643") ? "4" : "2")), p);
            }
            if (aid.equals("600641")) {
                return datas(circle(s, p, true, u -> !city.isEmpty() && str(u.get("laddress")).equals(city)), p);
            }
            if (aid.equals("600644")) {
                List<Map<String, Object>> stars = circle(s, p, true, u -> fame(s, u.get("uid")) >= 0);
                stars.sort((a, b) -> Long.compare(fame(s, b.get("uid")), fame(s, a.get("uid"))));
                return datas(stars, p);
            }
            return aid.equals("600601") ? datas(circle(s, p, false, g -> UserRoutes.pair(s, "members", "fd_groupid",
                    g.get("fd_groupid"), "fd_userid", p.get("login_uid")) != null), p) : circleInfos.run(s, p, files);
        }));

        // 改密码：存 md5(盐+新密码)，users 里同一 id 的账号一起改；回复带用户记录与聊天服务器地址
        s.add(Route.custom("UserUpdateAction_updateUser", (p, files) -> {
            if (str(p.get("userpwd")).isEmpty()) {
                return fail("缺少参数 userpwd");
            }
            for (Map<String, Object> user : s.table("oldusers")) {
                if (str(user.get("uid")).equals(str(p.get("uid")))) {
                    user.put("userpwd", ChatServer.md5(PWD_SALT + p.get("userpwd")));
                    Map<String, Object> same = UserRoutes.find(s, "users", "userid", user.get("uid")); // 同一账号
                    if (same != null) {
                        same.put("password", p.get("userpwd"));
                    }
                    Map<String, Object> reply = new LinkedHashMap<String, Object>();
                    reply.put("code", 1);
                    s.putChatAddress(reply);
                    List<Object> data = new ArrayList<Object>();
                    data.add(CoreRoutes.counts(s, s.view(user)));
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

        // 旧版背景图：分类取 bgimgdicts（type 即分类 id），图片在 bkimgs（文件在 jmcomicv2/moban/bgimg/ 下），按分类和横竖屏
        s.add(Route.custom("ChapterBkImgAction_getBkImgDicts", (p, files) -> {
            List<Map<String, Object>> dicts = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> dict : s.table("bgimgdicts")) {
                Map<String, Object> view = new LinkedHashMap<String, Object>();
                view.put("type", dict.get("bgimgdictid"));
                view.put("name", dict.get("name"));
                dicts.add(view);
            }
            return UserRoutes.page(dicts, null, null);
        }));
        s.add(Route.query("ChapterBkImgAction_getBkImgsByType", "bkimgs").eq("type", "type").eq("hvflag", "hvflag")
                .order("addtime"));

        // 旧版作品：按标签（taglabel 以 ; 分隔）找公开作品，新的在前或赞多的在前；作者改标题、简介和公开范围
        s.add(CoreRoutes.viewerStatus(s, Route.query("ChapterQueryAction_tagChaptersByTime", "chapters").fixed("cpublic", 0)
                .like("keyword", "taglabel").order("addtime").embed("user", "oldusers", "uid", "uid")));
        s.add(CoreRoutes.viewerStatus(s, Route.query("ChapterQueryAction_tagChaptersByHot", "chapters").fixed("cpublic", 0)
                .like("keyword", "taglabel").order("supportcount").embed("user", "oldusers", "uid", "uid")));
        s.add(Route.update("ChapterUpdateAction_updateChapter", "chapters").eq("chapterid", "chapterid").eq("loginuid", "uid")
                .set("title", "title").set("sharecontent", "sharecontent").set("cpublic", "cpublic"));

        // 旧版导出（exports 表的 exportuid 是申请人，backstagestatus 0 导出中、1 完成、其他失败）：
        // 状态 exportreadystatus 0 未申请、1 处理中、2 可下载、3 失败；申请时从 users 的魔币里扣 exportrules 的价钱
        s.add(Route.custom("ChapterExportQueryAction_queryChapterExportStatus", (p, files) -> {
            Map<String, Object> user = UserRoutes.find(s, "users", "userid", p.get("loginuid"));
            if (user == null) {
                return fail("用户不存在");
            }
            Map<String, Object> export = UserRoutes.pair(s, "exports", "exportuid", p.get("loginuid"), "chapterid", p.get("chapterid"));
            String status = export == null ? "" : str(export.get("backstagestatus"));
            Map<String, Object> rec = new LinkedHashMap<String, Object>();
            rec.put("exportreadystatus", export == null ? 0 : status.equals("0") ? 1 : status.equals("1") ? 2 : 3);
            rec.put("spendnum", s.table("exportrules").get(0).get("exportcoin"));
            rec.put("wealth", BackendServer.get(user, "wealthinfo.wealth"));
            return UserRoutes.list(rec);
        }));
        s.add(Route.custom("ChapterExportApplyAction_applyExport", (p, files) -> {
            Map<String, Object> user = UserRoutes.find(s, "users", "userid", p.get("loginuid"));
            Map<String, Object> chapter = UserRoutes.find(s, "chapters", "chapterid", p.get("chapterid"));
            if (user == null || chapter == null) {
                return fail("相册不存在");
            }
            if (UserRoutes.pair(s, "exports", "exportuid", p.get("loginuid"), "chapterid", p.get("chapterid")) != null) {
                return fail("该相册已申请导出");
            }
            long cost = ((Number) s.table("exportrules").get(0).get("exportcoin")).longValue();
            @SuppressWarnings("unchecked")
            Map<String, Object> wealth = (Map<String, Object>) user.get("wealthinfo");
            long have = ((Number) wealth.get("wealth")).longValue();
            if (have < cost) {
                return fail("魔币不足，导出需要 " + cost + " 魔币");
            }
            wealth.put("wealth", have - cost);
            Map<String, Object> export = new LinkedHashMap<String, Object>();
            long id = UserRoutes.nextId(s, "exports", "exportid");
            export.put("exportid", id);
            export.put("exportuid", user.get("userid"));
            // A new export always starts at backstagestatus 0 with vediosize 0, and nothing in
            // these routes moves it on, so the status query keeps reporting it as 1 (processing).
            export.put("backstagestatus", 0);
            for (String key : new String[]{"uid", "chapterid", "title", "sharecontent", "indexno", "templateid", "smallfullcoverimg"}) {
                export.put(key, chapter.get(key));
            }
            export.put("exportprefix", "{base}/share/export?");
            export.put("fileprefix", chapter.get("fileprefix"));
            export.put("vediourl", "{base}/video/export" + id + ".mp4");
            export.put("vediosize", 0);
            s.table("exports").add(export);
            return CoreRoutes.withMsg(UserRoutes.list(export), "申请成功");
        }));

        // 旧版素材上传：标签列表；高级编辑的作品序号取该用户用这个模板的作品中最大的 indexno
        s.add(Route.query("TagQueryAction_getTags", "tags"));
        s.add(Route.query("TemplateAction_getTemplateIndexno", "chapters").eq("loginuid", "uid").eq("templateid", "templateid")
                .order("indexno"));

        // data_infos.json 的 aid 600192：发帖时 @ 的好友，即 query_id 关注的人（userconcerns），status 1 为互相关注；
        // aid 200902：高级编辑的动作列表（actions 表）；其他 aid 照旧
        final Route dataInfos = s.mRoutes.get("data_infos.json");
        final Route actions = Route.query("data_infos.json", "actions").key("datas");
        s.add(Route.custom("data_infos.json", (p, files) -> {
            if ("200902".equals(p.get("aid"))) {
                // The action list runs with an empty parameter map, so any paging or filter the
                // caller sends with aid 200902 is ignored and the whole actions table comes back.
                return actions.run(s, new LinkedHashMap<String, String>(), files);
            }
            if (!"600192".equals(p.get("aid"))) {
                return dataInfos.run(s, p, files);
            }
            List<Map<String, Object>> friends = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> concern : s.table("userconcerns")) {
                Map<String, Object> user = str(concern.get("uid")).equals(str(p.get("query_id")))
                        ? UserRoutes.find(s, "users", "userid", concern.get("touid")) : null;
                if (user != null) {
                    Map<String, Object> friend = new LinkedHashMap<String, Object>();
                    friend.put("fuid", user.get("userid"));
                    friend.put("fusername", user.get("name"));
                    friend.put("favatarimgurl", str(user.get("avatarimgprefix")) + user.get("userid") + "/" + str(user.get("avatarimgname")));
                    friend.put("status", UserRoutes.pair(s, "userconcerns", "uid", user.get("userid"), "touid", p.get("query_id")) == null ? 0 : 1);
                    friends.add(friend);
                }
            }
            return datas(friends, p);
        }));

        // 旧版资料与头像（上传接口 4，UpdateUserThread、UploadUserHeadThread、UploadBindUserHeadThread）：
        // 带来的字段写进 oldusers，users 里同一 id 的账号一起改；upfile 存为头像（每次一个新文件名）
        s.add(Route.custom("UserUploadAction_uploadUser", (p, files) -> {
            Map<String, Object> user = UserRoutes.find(s, "oldusers", "uid", p.get("uid"));
            if (user == null) {
                return fail("用户不存在");
            }
            Map<String, Object> same = UserRoutes.find(s, "users", "userid", user.get("uid"));
            Map<String, Object> newer = same != null ? same : new LinkedHashMap<String, Object>();
            String socialid = str(p.get("socialid"));
            if (!socialid.isEmpty()) {
                Map<String, Object> old = UserRoutes.find(s, "oldusers", "socialid", socialid);
                Map<String, Object> taken = UserRoutes.find(s, "users", "accountinfo.account", socialid);
                if ((old != null && old != user) || (taken != null && taken != same)) {
                    return fail("该账号已被注册");
                }
                user.put("socialid", socialid);
                newer.put("accountinfo", new LinkedHashMap<String, Object>(Collections.singletonMap("account", socialid)));
            }
            if (!str(p.get("userpwd")).isEmpty()) {
                user.put("userpwd", ChatServer.md5(PWD_SALT + p.get("userpwd")));
                newer.put("password", p.get("userpwd"));
            }
            // 旧字段名与新字段名
            String[][] fields = {{"username", "name"}, {"useremail", "email"}, {"address", "address"}, {"usay", "sign"},
                    {"birthday", "birthday"}, {"emstatus", "emstatus"}};
            for (String[] field : fields) {
                if (p.containsKey(field[0])) {
                    user.put(field[0], p.get(field[0]));
                    newer.put(field[1], p.get(field[0]));
                }
            }
            // 性别：调用方送 1 男、2 女（-1 未选）；旧记录存数字，新记录存文字
            String male = str(p.get("male"));
            String sex = male.equals("1") ? "男" : male.equals("2") ? "女" : "";
            if (!sex.isEmpty()) {
                user.put("male", sex.equals("男") ? 1L : 2L);
                newer.put("sex", sex);
            }
            BackendServer.Upload head = files.get("upfile");
            if (head != null) {
                String name = System.currentTimeMillis() + "_" + head.mName;
                File dest = new File(s.mUploadDir, "img/avatar/" + user.get("uid") + "/" + name);
                dest.getParentFile().mkdirs();
                Files.write(dest.toPath(), head.mData);
                user.put("avatarimgurl", name);
                newer.put("avatarimgname", name);
            }
            Map<String, Object> reply = UserRoutes.list(CoreRoutes.counts(s, s.view(user)));
            s.putChatAddress(reply);
            return reply;
        }));
    }

    /** 旧接口注册、登录的回复：用户记录里 UserInfoJson 读的字段（关注数、粉丝数、作品数按记录数出来），加聊天服务器地址 */
    static Map<String, Object> login(BackendServer s, Map<String, Object> user) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(user);
        view.keySet().retainAll(Arrays.asList("uid", "userpwd", "username", "socialid", "male", "fileprefix",
                "avatarimgurl", "fanscount", "fansstatus", "concernstatus"));
        CoreRoutes.counts(s, view);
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

    /**
     * 旧社交圈的人（oldusers，登录用户自己除外）或群（groups）中合 keep 的，各取列表读的字段
     * （FriendInfoJson、GroupMainFragment）；带了 address 时只留 range 米内有位置的，附上 distance（米），由近到远
     */
    private static List<Map<String, Object>> circle(BackendServer s, Map<String, String> p, boolean people,
                                                    Predicate<Map<String, Object>> keep) {
        String loginUid = str(p.containsKey("loginuid") ? p.get("loginuid") : p.get("login_uid"));
        String prefix = people ? "" : "fd_";
        String[] at = str(p.get("address")).split(",");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> rec : s.table(people ? "oldusers" : "groups")) {
            if ((people && str(rec.get("uid")).equals(loginUid)) || !keep.test(rec)
                    || (at.length == 2 && !(rec.get(prefix + "latitude") instanceof Number))) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            if (people) {
                row.put("uid", rec.get("uid"));
                row.put("username", rec.get("username"));
                row.put("avatarimgurl", str(rec.get("fileprefix")) + rec.get("uid") + "/" + str(rec.get("avatarimgurl")));
                row.put("faddressname", str(rec.get("faddressname")));
                row.put("fansstatus", UserRoutes.pair(s, "userconcerns", "uid", loginUid, "touid", rec.get("uid")) == null ? 0 : 2);
            } else {
                row.put("name", rec.get("fd_groupname"));
                row.put("taglabel", str(rec.get("fd_taglabel")));
                row.put("addressname", str(rec.get("fd_zone")));
                row.put("coverimg", str(rec.get("fd_avatarimgprefix")) + rec.get("fd_groupid") + "/" + str(rec.get("fd_avatarimgname")));
                row.put("memcount", CoreRoutes.count(s, "members", "fd_groupid", rec.get("fd_groupid")));
                row.put("newworkcount", CoreRoutes.count(s, "works", "groupid", rec.get("fd_groupid")));
            }
            long meters = at.length == 2
                    ? Math.round(1000 * CoreRoutes.km(rec, prefix, Double.parseDouble(at[0]), Double.parseDouble(at[1]))) : 0;
            if (meters <= UserRoutes.number(p.get("range"), Integer.MAX_VALUE)) {
                row.put("distance", meters);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare((Long) a.get("distance"), (Long) b.get("distance")));
        return rows;
    }

    /** 达人的分：公开作品（cpublic 0）的总赞数；没有公开作品时为 -1 */
    private static long fame(BackendServer s, Object uid) {
        long sum = -1;
        for (Map<String, Object> chapter : s.table("chapters")) {
            if (str(chapter.get("uid")).equals(str(uid)) && str(chapter.get("cpublic")).equals("0")) {
                sum = Math.max(sum, 0) + UserRoutes.number(str(chapter.get("supportcount")), 0);
            }
        }
        return sum;
    }

    /** 旧接口的列表：start_row、show_num 分页，键名 datas */
    private static Map<String, Object> datas(List<Map<String, Object>> rows, Map<String, String> p) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        q.put("startrow", str(p.get("start_row")));
        q.put("querynum", str(p.get("show_num")));
        Map<String, Object> reply = UserRoutes.page(rows, q, null);
        reply.put("datas", reply.remove("data"));
        return reply;
    }
}
