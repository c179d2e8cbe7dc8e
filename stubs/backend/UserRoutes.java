// Part of the backend stand-in (see BackendServer): the routes of the user, group, message board, export and payment jobs.
package backend;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户、作品评论、留言板、社团和导出的路由。
 * 表：users、concerns（userid 关注 touserid）、supports（userid 赞 workid）、comments（作品评论）、
 * messages（留言板）、messagecomments、members、groups、requests（入团申请）、groupmessages（通知）、
 * talks（话题）、products、exports、exportadvicereasons、exportadvices、dynamics（社团动态）、
 * deskmates、roommates（同桌、室友）、sharecontents（邀请与分享的文字）、groupuserimgs（社团作品的图片）。
 */
final class UserRoutes {

    private UserRoutes() {
    }

    @SuppressWarnings("unchecked")
    static void add(final BackendServer s) {
        // 个人资料与主页
        s.add(Route.custom("queryuser", (p, files) -> {
            Map<String, Object> user = find(s, "users", "userid", p.get("userid"));
            if (user == null) {
                return BackendServer.fail("用户不存在");
            }
            // 查自己时带上密码，查别人时密码字段为空
            return list(BackendServer.str(user.get("userid")).equals(p.get("loginuserid"))
                    ? own(s, user) : other(s, user));
        }));
        s.add(Route.custom("updateuser", (p, files) -> {
            Map<String, Object> user = find(s, "users", "userid", p.get("userid"));
            if (user == null) {
                return BackendServer.fail("用户不存在");
            }
            String account = BackendServer.str(p.get("account"));
            if (!account.isEmpty()) {
                for (Map<String, Object> u : s.table("users")) {
                    if (u != user && account.equals(BackendServer.str(BackendServer.get(u, "accountinfo.account")))) {
                        return BackendServer.fail("账号已存在");
                    }
                }
                Map<String, Object> info = new LinkedHashMap<String, Object>();
                info.put("account", account);
                user.put("accountinfo", info);
            }
            if (!BackendServer.str(p.get("password")).isEmpty()) {
                user.put("password", p.get("password"));
                Map<String, Object> same = find(s, "oldusers", "uid", user.get("userid")); // 旧接口里同一账号
                if (same != null) {
                    same.put("userpwd", ChatServer.md5(OldUserRoutes.PWD_SALT + p.get("password")));
                }
            }
            for (String key : new String[]{"name", "address", "sex", "sign", "mobile", "qqaccount", "weixinaccount", "email"}) {
                if (p.containsKey(key)) {
                    user.put(key, p.get(key));
                }
            }
            BackendServer.Upload avatar = files.get("avatarimgfile");
            if (avatar != null) {
                File dest = new File(s.mUploadDir, "img/avatar/" + user.get("userid") + "/" + avatar.mName);
                dest.getParentFile().mkdirs();
                Files.write(dest.toPath(), avatar.mData);
                user.put("avatarimgname", avatar.mName);
            }
            return list(own(s, user));
        }));
        s.add(Route.custom("queryconcernstatus", (p, files) ->
                list(status("concernstatus", pair(s, "concerns", "userid", p.get("userid"), "touserid", p.get("touserid")) != null))));
        s.add(Route.custom("reverseconcern", (p, files) -> {
            String from = p.get("loginuserid"), to = p.get("concernuserid");
            Map<String, Object> fan = find(s, "users", "userid", from), star = find(s, "users", "userid", to);
            if (fan == null || star == null || from.equals(to)) {
                return BackendServer.fail("不能关注该用户");
            }
            boolean on = toggle(s, "concerns", "userid", from, "touserid", to);
            count(fan, "concerncount", on);
            count(star, "fanscount", on);
            return list(status("concernstatus", on));
        }));
        s.add(Route.custom("queryconcerns", (p, files) -> users(s, p, "concerns", "userid", "touserid")));
        s.add(Route.custom("queryfans", (p, files) -> users(s, p, "concerns", "touserid", "userid")));
        s.add(Route.custom("queryworksupports", (p, files) -> users(s, p, "supports", "workid", "userid")));

        // 作品、评论、赞
        s.add(works(Route.query("queryworksofuser", "works").eq("userid", "userid")));
        s.add(works(Route.query("querynewestgroupworks", "works").eq("groupid", "groupid")));
        s.add(Route.custom("querywork", (p, files) -> {
            Map<String, Object> work = find(s, "works", "workid", p.get("workid"));
            return work == null ? page(new ArrayList<Map<String, Object>>(), null, null) : list(work(s, work, p.get("loginuserid")));
        }));
        s.add(works(Route.query("searchworks", "works").fixed("ispublic", 1).like("keyword", "title")));
        s.add(Route.custom("deletework", (p, files) -> {
            Map<String, Object> work = pair(s, "works", "workid", p.get("workid"), "userid", p.get("loginuserid"));
            if (work == null) {
                return BackendServer.fail("只能删除自己的作品");
            }
            s.table("works").remove(work);
            return page(new ArrayList<Map<String, Object>>(), null, null);
        }));
        s.add(Route.custom("updateworkviewcount", (p, files) -> {
            Map<String, Object> work = find(s, "works", "workid", p.get("workid"));
            if (work == null) {
                return BackendServer.fail("作品不存在");
            }
            count(work, "viewcount", true);
            return list(work);
        }));
        s.add(Route.custom("reversesupport", (p, files) -> {
            Map<String, Object> work = find(s, "works", "workid", p.get("workid"));
            if (work == null || find(s, "users", "userid", p.get("loginuserid")) == null) {
                return BackendServer.fail("作品不存在");
            }
            boolean on = toggle(s, "supports", "userid", p.get("loginuserid"), "workid", p.get("workid"));
            count(work, "supportcount", on);
            return list(status("supportstatus", on));
        }));
        s.add(Route.custom("queryworkcomments", (p, files) -> comments(s, p, "comments", "workid", "workid", "", false)));
        s.add(Route.custom("insertcomment", (p, files) -> {
            Map<String, Object> work = find(s, "works", "workid", p.get("workid"));
            if (work == null) {
                return BackendServer.fail("作品不存在");
            }
            Map<String, Object> reply = addComment(s, p, "comments", "workcommentid", "workid", "workid", "");
            if (BackendServer.str(reply.get("code")).equals("1")) {
                count(work, "commentcount", true);
            }
            return reply;
        }));
        s.add(Route.delete("deletecomment", "comments").eq("commentid", "workcommentid"));

        // 留言板
        s.add(Route.custom("querymessages", (p, files) -> {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : s.table("messages")) {
                if (BackendServer.str(m.get("fd_userid")).equals(p.get("userid"))) {
                    found.add(message(s, m));
                }
            }
            return page(found, p, "fd_addtime");
        }));
        s.add(Route.custom("insertmessage", (p, files) -> {
            if (find(s, "users", "userid", p.get("userid")) == null || BackendServer.str(p.get("content")).trim().isEmpty()) {
                return BackendServer.fail("留言失败");
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("fd_messageid", nextId(s, "messages", "fd_messageid"));
            m.put("fd_messageuserid", Long.valueOf(p.get("loginuserid")));
            m.put("fd_userid", Long.valueOf(p.get("userid")));
            m.put("fd_replynum", 0);
            m.put("fd_readnum", 0);
            m.put("fd_content", p.get("content"));
            m.put("fd_addtime", now());
            s.table("messages").add(m);
            return list(message(s, m));
        }));
        s.add(Route.custom("updatemessageviewcount", (p, files) -> {
            Map<String, Object> m = find(s, "messages", "fd_messageid", p.get("messageid"));
            if (m == null) {
                return BackendServer.fail("留言不存在");
            }
            count(m, "fd_readnum", true);
            return list(message(s, m));
        }));
        final Route deleteMessage = Route.delete("deletemessage", "messages").eq("messageid", "fd_messageid");
        s.add(Route.custom("deletemessage", (p, files) -> CoreRoutes.withMsg(deleteMessage.run(s, p, files), "删除成功")));
        s.add(Route.custom("querymessagecomments", (p, files) -> comments(s, p, "messagecomments", "messageid", "fd_messageid", "fd_", true)));
        s.add(Route.custom("insertmessagecomment", (p, files) -> {
            Map<String, Object> m = find(s, "messages", "fd_messageid", p.get("messageid"));
            if (m == null) {
                return BackendServer.fail("留言不存在");
            }
            Map<String, Object> reply = addComment(s, p, "messagecomments", "fd_messagecommentid", "messageid", "fd_messageid", "fd_");
            if (BackendServer.str(reply.get("code")).equals("1")) {
                count(m, "fd_replynum", true);
            }
            return reply;
        }));
        final Route deleteMessageComment = Route.delete("deletemessagecomment", "messagecomments").eq("messagecommentid", "fd_messagecommentid");
        s.add(Route.custom("deletemessagecomment", (p, files) -> {
            Map<String, Object> c = find(s, "messagecomments", "fd_messagecommentid", p.get("messagecommentid"));
            Map<String, Object> reply = deleteMessageComment.run(s, p, files);
            Map<String, Object> m = c == null ? null : find(s, "messages", "fd_messageid", c.get("fd_messageid"));
            if (m != null && BackendServer.str(reply.get("code")).equals("1")) {
                count(m, "fd_replynum", false);
            }
            return reply;
        }));

        // 社团：创建、修改、封面、查找、成员、申请加入、通讯录
        s.add(Route.custom("insertgroup", (p, files) -> {
            Map<String, Object> user = find(s, "users", "userid", p.get("loginuserid"));
            if (user == null || BackendServer.str(p.get("groupname")).trim().isEmpty()) {
                return BackendServer.fail(user == null ? "请先登录" : "请输入社团名称");
            }
            Map<String, Object> group = new LinkedHashMap<String, Object>();
            group.put("fd_groupid", nextId(s, "groups", "fd_groupid"));
            group.put("fd_userid", user.get("userid"));
            group.put("fd_avatarimgprefix", "{base}/img/group/");
            group.put("fd_avatarimgname", "");
            group.put("fd_activeperson", 1);
            group.put("fd_totoalperson", 1);
            group.put("fd_addtime", now());
            setGroup(group, p);
            s.table("groups").add(group);
            Map<String, Object> member = new LinkedHashMap<String, Object>();
            member.put("fd_groupmemberid", nextId(s, "members", "fd_groupmemberid"));
            member.put("fd_groupid", group.get("fd_groupid"));
            member.put("fd_userid", user.get("userid"));
            member.put("fd_manageruserid", user.get("userid"));
            member.put("fd_identity", (long) number(p.get("identity"), 0));
            member.put("fd_isactive", 1);
            member.put("fd_ismanager", 1);
            member.put("fd_iscreate", 1);
            member.put("fd_name", user.get("name"));
            member.put("fd_avatarimgprefix", user.get("avatarimgprefix"));
            member.put("fd_avatarimgname", user.get("avatarimgname"));
            for (String key : new String[]{"mobile", "qqaccount", "weixinaccount", "email"}) {
                member.put("fd_" + key, BackendServer.str(user.get(key)));
            }
            s.table("members").add(member);
            return list(group);
        }));
        s.add(Route.custom("updategroup", (p, files) -> {
            Map<String, Object> group = find(s, "groups", "fd_groupid", p.get("groupid"));
            if (group == null || !BackendServer.str(group.get("fd_userid")).equals(p.get("loginuserid"))) {
                return BackendServer.fail("只有创建者能修改社团");
            }
            if (BackendServer.str(p.get("groupname")).trim().isEmpty()) {
                return BackendServer.fail("请输入社团名称");
            }
            setGroup(group, p);
            return list(group);
        }));
        s.add(Route.update("updategroupcoverimg", "groups").eq("groupid", "fd_groupid")
                .upload("avatarfile", "fd_avatarimgname", "img/group", "fd_groupid"));
        s.add(Route.query("searchgroups", "groups").like("keyword", "fd_groupname").order("fd_addtime"));
        s.add(Route.query("querygroupbygroupid", "groups").eq("groupid", "fd_groupid"));
        // 全部社团与按条件找社团（类型、地区、入学和毕业日期；没选的地区、日期带着占位文字“地区”“请选择”，同空值一样不作条件）
        s.add(Route.query("querygroups", "groups").order("fd_addtime"));
        Route byKeywords = Route.query("querygroupsbymutikewwords", "groups").eq("grouptype", "fd_grouptype").like("zone", "fd_zone")
                .date("startdate", "fd_startdate").date("enddate", "fd_enddate").order("fd_addtime");
        s.add(Route.custom("querygroupsbymutikewwords", (p, files) -> {
            p.values().removeAll(Arrays.asList("地区", "请选择"));
            return byKeywords.run(s, p, files);
        }));
        // 同桌、室友：社团里与该用户结成同桌（deskmates）或室友（roommates）的成员
        s.add(Route.custom("querygroupdeskmates", (p, files) -> mates(s, p, "deskmates")));
        s.add(Route.custom("querygrouproommates", (p, files) -> mates(s, p, "roommates")));
        // 社团作品的图片（groupuserimgs，上传时按上传者存在 img/groupuser/ 下），按解析读的 fd_ 字段作答
        s.add(Route.custom("querygroupuserimgsbyworkid", (p, files) -> {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> img : s.table("groupuserimgs")) {
                if (BackendServer.str(img.get("workid")).equals(p.get("workid"))) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (String f : new String[]{"groupuserimgid", "userid", "groupid", "workid", "content", "addtime"}) {
                        row.put("fd_" + f, img.get(f));
                    }
                    row.put("fd_img", img.get("filename"));
                    row.put("fd_fileprefix", "{base}/img/groupuser/");
                    found.add(row);
                }
            }
            return page(found, p, null);
        }));
        s.add(Route.query("querygroupmemberbyuserid", "members").eq("groupid", "fd_groupid").eq("userid", "fd_userid"));
        s.add(Route.query("querygroupmembers", "members").eq("groupid", "fd_groupid").fixed("fd_isactive", 1));
        s.add(Route.query("querygroupcontactmembers", "members").eq("groupid", "fd_groupid"));
        s.add(Route.custom("insertrequestaddgroup", (p, files) -> {
            if (find(s, "groups", "fd_groupid", p.get("groupid")) == null) {
                return BackendServer.fail("社团不存在");
            }
            for (Map<String, Object> m : s.table("members")) {
                if (BackendServer.str(m.get("fd_groupid")).equals(p.get("groupid"))
                        && BackendServer.str(m.get("fd_userid")).equals(p.get("userid"))) {
                    return BackendServer.fail("你已是该社团成员");
                }
            }
            for (Map<String, Object> r : s.table("requests")) {
                if (BackendServer.str(r.get("fd_groupid")).equals(p.get("groupid"))
                        && BackendServer.str(r.get("fd_userid")).equals(p.get("userid"))
                        && BackendServer.str(r.get("fd_status")).equals("0")) {
                    return BackendServer.fail("已申请，请等待管理员处理");
                }
            }
            Map<String, Object> request = new LinkedHashMap<String, Object>();
            request.put("fd_groupaddrequestid", nextId(s, "requests", "fd_groupaddrequestid"));
            request.put("fd_groupid", Long.valueOf(p.get("groupid")));
            request.put("fd_userid", Long.valueOf(p.get("userid")));
            request.put("fd_type", (long) number(p.get("requesttype"), 1));
            request.put("fd_content", BackendServer.str(p.get("content")));
            request.put("fd_status", 0);
            request.put("fd_rejectreason", "");
            request.put("fd_addtime", now());
            s.table("requests").add(request);
            Map<String, Object> reply = list(request(s, request));
            reply.put("msg", "申请已发送");
            return reply;
        }));
        // 入团申请：管理员看本团的全部申请，成员看自己的；处理后同意的成为成员
        s.add(Route.custom("managerqueryrequestaddgroupbygroupid", (p, files) -> requests(s, p, p.get("groupid"), null, null)));
        s.add(Route.custom("queryrequestaddgroupbygroupid", (p, files) -> requests(s, p, p.get("groupid"), p.get("loginuserid"), null)));
        s.add(Route.custom("queryrequestaddgroupbyuserid", (p, files) -> requests(s, p, null, p.get("userid"), false)));
        s.add(Route.custom("queryhandledrequestaddgroupbyuserid", (p, files) -> requests(s, p, null, p.get("userid"), true)));
        s.add(Route.custom("managerqueryrequestaddgroup", (p, files) -> {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> r : s.table("requests")) {
                Map<String, Object> manager = pair(s, "members", "fd_groupid", r.get("fd_groupid"), "fd_userid", p.get("loginuserid"));
                if (manager != null && BackendServer.str(manager.get("fd_ismanager")).equals("1")) {
                    found.add(request(s, r));
                }
            }
            return page(found, p, "fd_addtime");
        }));
        s.add(Route.custom("updaterequestaddgroup", (p, files) -> {
            Map<String, Object> manager = pair(s, "members", "fd_groupid", p.get("groupid"), "fd_userid", p.get("loginuserid"));
            if (manager == null || !BackendServer.str(manager.get("fd_ismanager")).equals("1")) {
                return BackendServer.fail("只有管理员能处理申请");
            }
            Map<String, Object> request = null;
            for (Map<String, Object> r : s.table("requests")) {
                if (BackendServer.str(r.get("fd_groupid")).equals(p.get("groupid"))
                        && BackendServer.str(r.get("fd_userid")).equals(p.get("userid"))
                        && BackendServer.str(r.get("fd_status")).equals("0")) {
                    request = r;
                }
            }
            Map<String, Object> user = find(s, "users", "userid", p.get("userid"));
            Map<String, Object> group = find(s, "groups", "fd_groupid", p.get("groupid"));
            if (request == null || user == null || group == null) {
                return BackendServer.fail("申请不存在或已处理");
            }
            request.put("fd_status", (long) number(p.get("status"), 2));
            request.put("fd_rejectreason", BackendServer.str(p.get("rejectreason")));
            if (BackendServer.str(request.get("fd_status")).equals("1")) {
                Map<String, Object> member = new LinkedHashMap<String, Object>();
                member.put("fd_groupmemberid", nextId(s, "members", "fd_groupmemberid"));
                member.put("fd_groupid", group.get("fd_groupid"));
                member.put("fd_userid", user.get("userid"));
                member.put("fd_manageruserid", manager.get("fd_userid"));
                member.put("fd_identity", 0);
                member.put("fd_isactive", 1);
                member.put("fd_ismanager", 0);
                member.put("fd_iscreate", 0);
                member.put("fd_name", user.get("name"));
                member.put("fd_avatarimgprefix", user.get("avatarimgprefix"));
                member.put("fd_avatarimgname", user.get("avatarimgname"));
                for (String key : new String[]{"mobile", "qqaccount", "weixinaccount", "email"}) {
                    member.put("fd_" + key, BackendServer.str(user.get(key)));
                }
                s.table("members").add(member);
                count(group, "fd_activeperson", true);
                count(group, "fd_totoalperson", true);
            }
            return list(request(s, request));
        }));
        s.add(contact(Route.insert("insertgroupmember1", "members", "fd_groupmemberid").set("groupid", "fd_groupid")
                .set("userid", "fd_userid").set("loginuserid", "fd_manageruserid").fixed("fd_iscreate", 0)
                .fixed("fd_avatarimgprefix", "{base}/img/avatar/").fixed("fd_avatarimgname", "")));
        s.add(contact(Route.update("updategroupmember1", "members").eq("groupmemberid", "fd_groupmemberid")));
        s.add(contact(Route.update("updategroupmember", "members").eq("groupmemberid", "fd_groupmemberid")));
        s.add(Route.custom("deletegroupmemberbymemberid", (p, files) -> {
            Map<String, Object> member = pair(s, "members", "fd_groupid", p.get("groupid"), "fd_groupmemberid", p.get("groupmemberid"));
            if (member == null || BackendServer.str(member.get("fd_iscreate")).equals("1")) {
                return BackendServer.fail(member == null ? "联系人不存在" : "不能删除创建者");
            }
            s.table("members").remove(member);
            Map<String, Object> reply = page(new ArrayList<Map<String, Object>>(), null, null);
            reply.put("msg", "删除成功");
            return reply;
        }));

        // 入团邀请（type 1）和分享社团作品（type 2）的文字与链接
        s.add(Route.custom("querysharecontents", (p, files) -> {
            Map<String, Object> group = find(s, "groups", "fd_groupid", p.get("groupid"));
            Map<String, Object> share = find(s, "sharecontents", "type", p.get("type"));
            if (group == null || share == null) {
                return BackendServer.fail("社团不存在");
            }
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("content", share.get("content") + "「" + group.get("fd_groupname") + "」");
            row.put("shareurl", share.get("shareprefix") + "groupid=" + group.get("fd_groupid"));
            return list(row);
        }));
        // 退出社团（创建者不能退出）、设或撤管理员、转让和解散社团（创建者才能做）
        s.add(Route.custom("deletegroupmemberbyuserid", (p, files) -> {
            Map<String, Object> member = pair(s, "members", "fd_groupid", p.get("groupid"), "fd_userid", p.get("userid"));
            if (member == null || BackendServer.str(member.get("fd_iscreate")).equals("1")) {
                return BackendServer.fail(member == null ? "不是社团成员" : "创建者不能退出社团");
            }
            s.table("members").remove(member);
            return page(new ArrayList<Map<String, Object>>(), null, null);
        }));
        s.add(Route.custom("updategroupmembermanagerright", (p, files) -> {
            Map<String, Object> group = find(s, "groups", "fd_groupid", p.get("groupid"));
            Map<String, Object> member = pair(s, "members", "fd_groupid", p.get("groupid"), "fd_groupmemberid", p.get("groupmemberid"));
            if (group == null || member == null || !BackendServer.str(group.get("fd_userid")).equals(p.get("loginuserid"))) {
                return BackendServer.fail("只有创建者能设置管理员");
            }
            member.put("fd_ismanager", number(p.get("ismanager"), 0));
            return list(member);
        }));
        s.add(Route.custom("transfergroup", (p, files) -> {
            Map<String, Object> group = find(s, "groups", "fd_groupid", p.get("groupid"));
            Map<String, Object> from = pair(s, "members", "fd_groupid", p.get("groupid"), "fd_userid", p.get("userid"));
            Map<String, Object> to = pair(s, "members", "fd_groupid", p.get("groupid"), "fd_userid", p.get("touserid"));
            if (group == null || from == null || to == null || !BackendServer.str(group.get("fd_userid")).equals(p.get("userid"))) {
                return BackendServer.fail("只能转让给本社团的成员");
            }
            group.put("fd_userid", to.get("fd_userid"));
            from.put("fd_iscreate", 0);
            to.put("fd_iscreate", 1);
            to.put("fd_ismanager", 1);
            return list(group);
        }));
        s.add(Route.custom("deletegroup", (p, files) -> {
            Map<String, Object> group = find(s, "groups", "fd_groupid", p.get("groupid"));
            if (group == null || !BackendServer.str(group.get("fd_userid")).equals(p.get("loginuserid"))) {
                return BackendServer.fail("只有创建者能解散社团");
            }
            s.table("groups").remove(group);
            s.table("members").removeIf(m -> BackendServer.str(m.get("fd_groupid")).equals(p.get("groupid")));
            Map<String, Object> reply = page(new ArrayList<Map<String, Object>>(), null, null);
            reply.put("msg", "社团已解散");
            return reply;
        }));

        // 社团通知（管理员发）和话题（成员发）
        s.add(Route.custom("addgroupmessage", (p, files) -> {
            Map<String, Object> member = pair(s, "members", "fd_groupid", p.get("groupid"), "fd_userid", p.get("loginuserid"));
            if (member == null || !BackendServer.str(member.get("fd_ismanager")).equals("1")) {
                return BackendServer.fail("只有管理员能发通知");
            }
            Map<String, Object> m = post(s, p, "groupmessages", "fd_groupmessageid", "loginuserid");
            m.put("fd_attachfile", BackendServer.str(p.get("attachfile")));
            m.put("fd_fileprefix", "{base}/file/");
            return list(poster(s, m));
        }));
        s.add(Route.custom("querygroupmessages", (p, files) -> posts(s, p, "groupmessages", "fd_groupid", "groupid")));
        s.add(Route.custom("querygroupmessagesbyuserid", (p, files) -> posts(s, p, "groupmessages", "fd_userid", "userid")));
        s.add(Route.custom("insertgrouptalk", (p, files) -> {
            if (pair(s, "members", "fd_groupid", p.get("groupid"), "fd_userid", p.get("userid")) == null) {
                return BackendServer.fail("只有社团成员能发话题");
            }
            Map<String, Object> t = post(s, p, "talks", "fd_grouptalkid", "userid");
            t.put("fd_commentnum", 0);
            return list(poster(s, t));
        }));
        s.add(Route.custom("querygrouptalks", (p, files) -> posts(s, p, "talks", "fd_groupid", "groupid")));
        s.add(Route.custom("querygrouptalksbyuserid", (p, files) -> posts(s, p, "talks", "fd_userid", "userid")));
        // 社团动态：发布者的名字、头像，并附上相关作品
        s.add(Route.custom("querygroupworkdynamics", (p, files) -> {
            Map<String, Object> reply = posts(s, p, "dynamics", "fd_groupid", "groupid");
            for (Object o : (List<Object>) reply.get("data")) {
                Map<String, Object> work = find(s, "works", "workid", ((Map<String, Object>) o).get("fd_workid"));
                if (work != null) {
                    ((Map<String, Object>) o).put("work", s.view(work));
                }
            }
            return reply;
        }));
        s.add(Route.custom("updategrouptalkviewcount", (p, files) -> {
            Map<String, Object> t = find(s, "talks", "fd_grouptalkid", p.get("grouptalkid"));
            if (t == null) {
                return BackendServer.fail("话题不存在");
            }
            count(t, "fd_readnum", true);
            return list(poster(s, t));
        }));
        s.add(Route.delete("deletegrouptalk", "talks").eq("grouptalkid", "fd_grouptalkid"));
        s.add(Route.custom("querytalkcomments", (p, files) -> comments(s, p, "talkcomments", "grouptalkid", "fd_grouptalkid", "fd_", true)));
        s.add(Route.custom("inserttalkcomment", (p, files) -> {
            Map<String, Object> t = find(s, "talks", "fd_grouptalkid", p.get("grouptalkid"));
            if (t == null) {
                return BackendServer.fail("话题不存在");
            }
            Map<String, Object> reply = addComment(s, p, "talkcomments", "fd_talkcommentid", "grouptalkid", "fd_grouptalkid", "fd_");
            if (BackendServer.str(reply.get("code")).equals("1")) {
                ((Map<String, Object>) ((List<Object>) reply.get("data")).get(0)).put("fd_groupid", t.get("fd_groupid"));
                count(t, "fd_commentnum", true);
            }
            return reply;
        }));
        s.add(Route.delete("deletetalkcomment", "talkcomments").eq("commentid", "fd_talkcommentid"));

        // 导出、财富、充值
        s.add(Route.custom("querywealth", (p, files) -> {
            Map<String, Object> user = find(s, "users", "userid", p.get("userid"));
            return user == null ? BackendServer.fail("用户不存在") : list(field("wealth", BackendServer.get(user, "wealthinfo.wealth")));
        }));
        s.add(Route.query("queryothersproducts", "products").eq("type", "type"));
        s.add(Route.query("data_infos.json", "datainfos").eq("aid", "aid").key("datas"));
        s.add(Route.custom("applyexport", (p, files) -> {
            Map<String, Object> user = find(s, "users", "userid", p.get("loginuserid"));
            Map<String, Object> work = find(s, "works", "workid", p.get("workid"));
            if (user == null || work == null) {
                return BackendServer.fail("作品不存在");
            }
            if (pair(s, "exports", "userid", p.get("loginuserid"), "workid", p.get("workid")) != null) {
                return BackendServer.fail("该作品已申请导出");
            }
            long cost = ((Number) s.table("exportrules").get(0).get("exportcoin")).longValue();
            Map<String, Object> wealth = (Map<String, Object>) user.get("wealthinfo");
            long have = ((Number) wealth.get("wealth")).longValue();
            if (have < cost) {
                return BackendServer.fail("魔币不足，导出需要 " + cost + " 魔币");
            }
            wealth.put("wealth", have - cost);
            Map<String, Object> export = new LinkedHashMap<String, Object>();
            export.put("exportid", nextId(s, "exports", "exportid"));
            export.put("userid", user.get("userid"));
            export.put("workid", work.get("workid"));
            export.put("status", 0);
            export.put("applytime", now());
            s.table("exports").add(export);
            return list(export);
        }));
        // 该作品是否已申请导出，和对导出不满意时说明原因再申请一次
        s.add(Route.custom("queryworkexportofuserbyworkid", (p, files) -> {
            Map<String, Object> export = pair(s, "exports", "userid", p.get("userid"), "workid", p.get("workid"));
            return export == null ? BackendServer.fail("该作品未申请导出") : list(export);
        }));
        s.add(Route.query("queryexportadvicereasons", "exportadvicereasons"));
        s.add(Route.insert("insertexportadvice", "exportadvices", "exportadviceid").set("loginuserid", "userid")
                .set("workid", "workid").set("reason", "reason").set("content", "content").time("addtime"));
        s.add(Route.custom("applyexportagain", (p, files) -> {
            Map<String, Object> export = pair(s, "exports", "userid", p.get("loginuserid"), "workid", p.get("workid"));
            if (export == null) {
                return BackendServer.fail("该作品未申请导出");
            }
            export.put("status", 0);
            export.put("reason", p.get("reason"));
            export.put("content", p.get("content"));
            export.put("applytime", now());
            return list(export);
        }));
        // 我申请的导出：own=1 是自己的作品，own=0 是别人的作品；做好前下载地址为空
        s.add(Route.custom("queryexports", (p, files) -> {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> e : s.table("exports")) {
                Map<String, Object> w = BackendServer.str(e.get("userid")).equals(p.get("loginuserid"))
                        ? find(s, "works", "workid", e.get("workid")) : null;
                if (w != null && BackendServer.str(w.get("userid")).equals(p.get("loginuserid")) == "1".equals(p.get("own"))) {
                    Map<String, Object> row = s.view(e);
                    row.put("filesize", e.containsKey("filesize") ? e.get("filesize") : 0);
                    row.put("downloadurl", BackendServer.str(e.get("downloadurl")));
                    row.put("shareurl", w.get("shareprefix") + "workid=" + w.get("workid") + "&userid=" + w.get("userid"));
                    row.put("work", work(s, w, p.get("loginuserid")));
                    found.add(row);
                }
            }
            return page(found, p, "applytime");
        }));
        // 支付宝签名：对订单参数按名字排序后求摘要（替身不持有商户私钥）
        s.add(Route.custom("alipaysign.jsp", (p, files) -> {
            if (BackendServer.str(p.get("out_trade_no")).isEmpty() || BackendServer.str(p.get("total_fee")).isEmpty()) {
                Map<String, Object> reply = BackendServer.fail("订单参数不全");
                reply.put("msginfo", reply.get("msg"));
                return reply;
            }
            StringBuilder order = new StringBuilder();
            for (String key : new java.util.TreeSet<String>(p.keySet())) {
                order.append(key).append('=').append(p.get(key)).append('&');
            }
            try {
                byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                        .digest(order.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("code", 1);
                reply.put("sign", java.util.Base64.getEncoder().encodeToString(digest));
                return reply;
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new java.io.IOException(e);
            }
        }));
    }

    /** 用户本人的记录：带上密码（登录和查询自己时，应用按它判断是否已设账号密码） */
    static Map<String, Object> own(BackendServer s, Map<String, Object> user) {
        Map<String, Object> view = s.view(user);
        view.put("password", user.get("password"));
        return view;
    }

    /** 别人的记录：密码字段留空 */
    private static Map<String, Object> other(BackendServer s, Map<String, Object> user) {
        Map<String, Object> view = s.view(user);
        view.put("password", "");
        return view;
    }

    private static Route works(Route route) {
        return route.order("uploadtime").embed("user", "users", "userid", "userid")
                .embed("group", "groups", "groupid", "fd_groupid");
    }

    /** 作品详情：作者（带关注状态）、社团、本人是否赞过、点赞的用户 */
    private static Map<String, Object> work(BackendServer s, Map<String, Object> w, String loginId) {
        Map<String, Object> view = s.view(w);
        Map<String, Object> author = find(s, "users", "userid", w.get("userid"));
        if (author != null) {
            Map<String, Object> user = other(s, author);
            user.put("concernstatus", pair(s, "concerns", "userid", loginId, "touserid", author.get("userid")) != null ? 1 : 0);
            view.put("user", user);
            view.put("updatename", author.get("name"));
        }
        Map<String, Object> group = find(s, "groups", "fd_groupid", w.get("groupid"));
        if (group != null) {
            view.put("group", s.view(group));
        }
        view.put("supportstatus", pair(s, "supports", "userid", loginId, "workid", w.get("workid")) != null ? 1 : 0);
        List<Object> supporters = new ArrayList<Object>();
        for (Map<String, Object> rec : s.table("supports")) {
            Map<String, Object> u = BackendServer.str(rec.get("workid")).equals(BackendServer.str(w.get("workid")))
                    ? find(s, "users", "userid", rec.get("userid")) : null;
            if (u != null) {
                supporters.add(other(s, u));
            }
        }
        view.put("supportlist", supporters);
        return view;
    }

    /** 社团里新发的一条（通知或话题） */
    private static Map<String, Object> post(BackendServer s, Map<String, String> p, String table, String idField, String userParam) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(idField, nextId(s, table, idField));
        m.put("fd_groupid", Long.valueOf(p.get("groupid")));
        m.put("fd_userid", Long.valueOf(p.get(userParam)));
        m.put("fd_title", BackendServer.str(p.get("title")));
        m.put("fd_content", BackendServer.str(p.get("content")));
        m.put("fd_img", BackendServer.str(p.get("img")));
        m.put("fd_readnum", 0);
        m.put("fd_addtime", now());
        s.table(table).add(m);
        return m;
    }

    /** 附上发布者的名字、头像和社团名 */
    private static Map<String, Object> poster(BackendServer s, Map<String, Object> m) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(m);
        Map<String, Object> user = find(s, "users", "userid", m.get("fd_userid"));
        Map<String, Object> group = find(s, "groups", "fd_groupid", m.get("fd_groupid"));
        view.put("fd_name", user == null ? "" : user.get("name"));
        view.put("fd_avatarimgprefix", user == null ? "" : user.get("avatarimgprefix"));
        view.put("fd_avatarimgname", user == null ? "" : user.get("avatarimgname"));
        view.put("fd_groupname", group == null ? "" : group.get("fd_groupname"));
        return view;
    }

    private static Map<String, Object> posts(BackendServer s, Map<String, String> p, String table, String field, String param) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : s.table(table)) {
            if (BackendServer.str(m.get(field)).equals(p.get(param))) {
                found.add(poster(s, m));
            }
        }
        return page(found, p, "fd_addtime");
    }

    /** 没带 groupid 时（旧的同桌室友页 MateListFragment）列出该用户在所有社团里的同桌或室友 */
    private static Map<String, Object> mates(BackendServer s, Map<String, String> p, String table) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        String groupId = BackendServer.str(p.get("groupid"));
        for (Map<String, Object> m : s.table("members")) {
            if (groupId.isEmpty() || BackendServer.str(m.get("fd_groupid")).equals(groupId)) {
                for (Map<String, Object> mate : s.table(table)) {
                    if (BackendServer.str(mate.get("fd_groupid")).equals(BackendServer.str(m.get("fd_groupid")))
                            && BackendServer.str(mate.get("fd_userid")).equals(p.get("userid"))
                            && BackendServer.str(mate.get("fd_mateuserid")).equals(BackendServer.str(m.get("fd_userid")))) {
                        found.add(s.view(m));
                    }
                }
            }
        }
        return page(found, p, null);
    }

    /** 入团申请：附上申请人和社团的名字、头像 */
    private static Map<String, Object> request(BackendServer s, Map<String, Object> r) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(r);
        Map<String, Object> user = find(s, "users", "userid", r.get("fd_userid"));
        Map<String, Object> group = find(s, "groups", "fd_groupid", r.get("fd_groupid"));
        view.put("fd_username", user == null ? "" : user.get("name"));
        view.put("fd_useravatarimgprefix", user == null ? "" : user.get("avatarimgprefix"));
        view.put("fd_useravatarimgname", user == null ? "" : user.get("avatarimgname"));
        view.put("fd_groupname", group == null ? "" : group.get("fd_groupname"));
        view.put("fd_groupavatarimgprefix", group == null ? "" : group.get("fd_avatarimgprefix"));
        view.put("fd_groupavatarimgname", group == null ? "" : group.get("fd_avatarimgname"));
        return view;
    }

    /** 按社团和/或申请人筛选申请；handled 为 null 时不看状态 */
    private static Map<String, Object> requests(BackendServer s, Map<String, String> p, String groupId, String userId, Boolean handled) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : s.table("requests")) {
            boolean done = !BackendServer.str(r.get("fd_status")).equals("0");
            if ((groupId == null || BackendServer.str(r.get("fd_groupid")).equals(groupId))
                    && (userId == null || BackendServer.str(r.get("fd_userid")).equals(userId))
                    && (handled == null || handled == done)) {
                found.add(request(s, r));
            }
        }
        return page(found, p, "fd_addtime");
    }

    /** 社团表单的字段 */
    private static void setGroup(Map<String, Object> group, Map<String, String> p) {
        for (String key : new String[]{"groupname", "schoolname", "zone", "groupintroduction", "startdate", "enddate"}) {
            if (p.containsKey(key)) {
                group.put("fd_" + key, p.get(key));
            }
        }
        for (String key : new String[]{"grouptype", "isalumnagroup"}) {
            if (p.containsKey(key)) {
                group.put("fd_" + key, (long) number(p.get(key), 0));
            }
        }
    }

    /** 通讯录成员的字段 */
    private static Route contact(Route route) {
        return route.set("name", "fd_name").set("mobile", "fd_mobile").set("qqaccount", "fd_qqaccount")
                .set("weixinaccount", "fd_weixinaccount").set("email", "fd_email").set("identity", "fd_identity")
                .set("isactive", "fd_isactive").set("ismanager", "fd_ismanager");
    }

    static Map<String, Object> find(BackendServer s, String table, String field, Object value) {
        for (Map<String, Object> rec : s.table(table)) {
            if (BackendServer.str(BackendServer.get(rec, field)).equals(BackendServer.str(value))) {
                return rec;
            }
        }
        return null;
    }

    static Map<String, Object> pair(BackendServer s, String table, String f1, Object v1, String f2, Object v2) {
        for (Map<String, Object> rec : s.table(table)) {
            if (BackendServer.str(rec.get(f1)).equals(BackendServer.str(v1))
                    && BackendServer.str(rec.get(f2)).equals(BackendServer.str(v2))) {
                return rec;
            }
        }
        return null;
    }

    /** 有这一对就删掉，没有就加上；返回加上后是否存在 */
    private static boolean toggle(BackendServer s, String table, String f1, String v1, String f2, String v2) {
        Map<String, Object> rec = pair(s, table, f1, v1, f2, v2);
        if (rec != null) {
            s.table(table).remove(rec);
            return false;
        }
        rec = new LinkedHashMap<String, Object>();
        rec.put(f1, Long.valueOf(v1));
        rec.put(f2, Long.valueOf(v2));
        rec.put("addtime", now());
        s.table(table).add(rec);
        return true;
    }

    static void count(Map<String, Object> rec, String field, boolean up) {
        long n = rec.get(field) instanceof Number ? ((Number) rec.get(field)).longValue() : 0;
        rec.put(field, Math.max(0, n + (up ? 1 : -1)));
    }

    private static Map<String, Object> status(String key, boolean on) {
        return field(key, on ? 1 : 0);
    }

    private static Map<String, Object> field(String key, Object value) {
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put(key, value);
        return rec;
    }

    static long nextId(BackendServer s, String table, String idField) {
        long id = 0;
        for (Map<String, Object> rec : s.table(table)) {
            id = Math.max(id, Long.parseLong(BackendServer.str(rec.get(idField))));
        }
        return id + 1;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static Map<String, Object> list(Map<String, Object> rec) {
        return page(new ArrayList<Map<String, Object>>(Arrays.asList(rec)), null, null);
    }

    /** 按 order 字段倒序，用 startrow（或 startow）和 querynum 分页 */
    @SuppressWarnings("unchecked")
    static Map<String, Object> page(List<Map<String, Object>> found, Map<String, String> p, final String order) {
        if (order != null) {
            found.sort((a, b) -> BackendServer.str(b.get(order)).compareTo(BackendServer.str(a.get(order))));
        }
        int start = 0, num = found.size();
        if (p != null) {
            start = number(p.containsKey("startrow") ? p.get("startrow") : p.get("startow"), 0);
            num = number(p.get("querynum"), num);
        }
        start = Math.min(Math.max(start, 0), found.size());
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 1);
        reply.put("data", new ArrayList<Object>(found.subList(start, Math.min(found.size(), start + Math.max(num, 0)))));
        return reply;
    }

    static int number(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** 关注、粉丝、点赞用户的列表：link 表中 keyField = 参数的记录所指的用户 */
    private static Map<String, Object> users(BackendServer s, Map<String, String> p, String link, String keyField, String userField) {
        String key = p.containsKey(keyField) ? p.get(keyField) : p.get("userid");
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> rec : s.table(link)) {
            Map<String, Object> user = BackendServer.str(rec.get(keyField)).equals(key)
                    ? find(s, "users", "userid", rec.get(userField)) : null;
            if (user != null) {
                Map<String, Object> view = other(s, user);
                view.put("concernstatus", pair(s, "concerns", "userid", p.get("loginuserid"), "touserid", user.get("userid")) != null ? 1 : 0);
                view.put("addtime", rec.get("addtime"));
                found.add(view);
            }
        }
        return page(found, p, "addtime");
    }

    /** 留言：附上留言者的名字和头像 */
    private static Map<String, Object> message(BackendServer s, Map<String, Object> m) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(m);
        Map<String, Object> author = find(s, "users", "userid", m.get("fd_messageuserid"));
        view.put("fd_name", author == null ? "" : author.get("name"));
        view.put("fd_avatarimgprefix", author == null ? "" : author.get("avatarimgprefix"));
        view.put("fd_avatarimgname", author == null ? "" : author.get("avatarimgname"));
        return view;
    }

    /** 评论（作品、留言、话题共用）：prefix 是字段前缀（留言和话题的评论用 "fd_"） */
    private static Map<String, Object> comments(BackendServer s, Map<String, String> p, String table, String param,
                                                String field, String prefix, boolean oldestFirst) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : s.table(table)) {
            if (BackendServer.str(c.get(field)).equals(p.get(param))) {
                Map<String, Object> view = new LinkedHashMap<String, Object>(c);
                Map<String, Object> from = find(s, "users", "userid", c.get(prefix + "userid"));
                Map<String, Object> to = find(s, "users", "userid", c.get(prefix + "touserid"));
                view.put(prefix + "usernickname", from == null ? "" : from.get("name"));
                view.put(prefix + "useravatarimgname", from == null ? "" : from.get("avatarimgname"));
                view.put(prefix + "tousernickname", to == null ? "" : to.get("name"));
                view.put(prefix + "touseravatarimgname", to == null ? "" : to.get("avatarimgname"));
                view.put(prefix + "avatarimgprefix", from == null ? "" : from.get("avatarimgprefix"));
                found.add(view);
            }
        }
        Map<String, Object> reply = page(found, p, prefix + "commenttime");
        if (oldestFirst) {
            java.util.Collections.reverse((List<Object>) reply.get("data"));
        }
        return reply;
    }

    /** 加一条评论；内容为空时拒绝 */
    private static Map<String, Object> addComment(BackendServer s, Map<String, String> p, String table, String idField,
                                                  String param, String field, String prefix) {
        if (BackendServer.str(p.get("content")).trim().isEmpty()) {
            return BackendServer.fail("请输入评论内容");
        }
        if (find(s, "users", "userid", p.get("loginuserid")) == null) {
            return BackendServer.fail("请先登录");
        }
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put(idField, nextId(s, table, idField));
        c.put(field, Long.valueOf(p.get(param)));
        c.put(prefix + "userid", Long.valueOf(p.get("loginuserid")));
        c.put(prefix + "touserid", (long) number(p.get("touserid"), 0));
        c.put(prefix + "parentcommentid", (long) number(p.get("parentcommentid"), 0));
        c.put(prefix + "content", p.get("content"));
        c.put(prefix + "commenttime", now());
        s.table(table).add(c);
        return list(c);
    }
}
