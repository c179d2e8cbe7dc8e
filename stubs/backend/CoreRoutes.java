// Part of the backend stand-in (see BackendServer): the routes of the older screens (work detail and comments,
// the older uploads).
package backend;

import java.util.Map;

/** 旧版界面的路由：作品详情与评论、旧版上传 */
final class CoreRoutes {

    private CoreRoutes() {
    }

    static void add(final BackendServer s) {
        // 作品详情与评论（旧接口的用户对象取自 oldusers）
        s.add(Route.query("ChapterQueryAction_getChapter", "chapters").eq("chapterid", "chapterid")
                .embed("user", "oldusers", "uid", "uid"));
        s.add(Route.query("CommentQueryAction_getComments", "comments").eq("chapterid", "chapterid")
                .order("commentid").embed("user", "oldusers", "uid", "uid").embed("touser", "oldusers", "touid", "uid"));
        final Route addComment = Route.insert("addComment", "comments", "commentid").set("loginuid", "uid")
                .set("touid", "touid").set("chapterid", "chapterid").set("content", "content").time("addtime");
        s.add(Route.custom("CommentAddAction_addComment", (p, files) -> {
            if (BackendServer.str(p.get("content")).trim().isEmpty()) {
                return BackendServer.fail("评论内容不能为空");
            }
            // 评论作品时 touid 为空，记作 0
            p.put("touid", BackendServer.str(p.get("touid")).isEmpty() ? "0" : p.get("touid"));
            return withMsg(addComment.run(s, p, files), "评论成功");
        }));
        final Route deleteComment = Route.delete("deleteComment", "comments").eq("commentid", "commentid")
                .eq("loginuid", "uid");
        s.add(Route.custom("CommentDeleteAction_deleteComment",
                (p, files) -> withMsg(deleteComment.run(s, p, files), "删除成功")));

        // 粉丝、关注、点赞的人（concerns: uid 关注了 touid；supports: uid 赞了 chapterid）
        userList(s, Route.query("fans", "oldusers").in("uid", "concerns", "touid", "uid", "uid"), "UserConcernAction_getFansList");
        userList(s, Route.query("concerns", "oldusers").in("uid", "concerns", "uid", "touid", "uid"), "UserConcernAction_getConcernsList");
        userList(s, Route.query("supports", "oldusers").in("chapterid", "supports", "chapterid", "uid", "uid"), "SupportQueryAction_getSupports");

        // 意见反馈与举报作品：按 domethod 记入 advices / reports
        final Route advice = Route.insert("advice", "advices", "adviceid").set("userid", "userid")
                .set("content", "content").set("contact", "contact").time("addtime");
        final Route report = Route.insert("report", "reports", "reportid").set("ruid", "ruid").set("bruid", "bruid")
                .set("brcid", "brcid").set("content", "content").time("addtime");
        s.add(Route.custom("goperate.json", (p, files) -> {
            String method = BackendServer.str(p.get("domethod"));
            if (BackendServer.str(p.get("content")).trim().isEmpty()) {
                return BackendServer.fail("内容不能为空");
            }
            if (method.equals("advice")) {
                return withMsg(advice.run(s, p, files), "提交成功");
            }
            if (method.equals("report")) {
                return withMsg(report.run(s, p, files), "举报成功");
            }
            return BackendServer.fail("不支持的操作 " + method);
        }));

        // 用账号和密码注册（旧接口，用户记在 oldusers）
        final Route register = Route.insert("register", "oldusers", "uid").set("socialid", "socialid")
                .set("username", "username").set("upwd", "userpwd").fixed("male", -1).fixed("fansstatus", 0)
                .fixed("concernstatus", 0).fixed("fileprefix", "{base}/img/avatar/").fixed("avatarimgurl", "");
        s.add(Route.custom("UserRegisterAction_regBySocialidAndUpwd", (p, files) -> {
            for (Map<String, Object> user : s.table("oldusers")) {
                if (BackendServer.str(user.get("socialid")).equals(BackendServer.str(p.get("socialid")))) {
                    return BackendServer.fail("该账号已被注册");
                }
            }
            Map<String, Object> reply = register.run(s, p, files);
            reply.put("serverip", "");
            reply.put("serverport", "0");
            return reply;
        }));

        userList(s, Route.query("userInfo", "oldusers").eq("uid", "uid"), "UserQueryAction_getUserInfo");

        // 旧版上传：接口表、已有文件检查、分段上传
        s.add(Route.query("UploadApiAction_getApis", "uploadapis"));
        s.add(Route.custom("VideoCheckAction_checkVideo", (p, files) -> {
            Map<String, Object> reply = withMsg(Route.query("checkVideo", "videos").eq("uid", "uid")
                    .eq("videofilename", "videofilename").run(s, p, files), "");
            reply.put("exist", ((java.util.List<?>) reply.remove("data")).isEmpty() ? 0 : 1);
            return reply;
        }));
        final Route uploadVideo = Route.insert("uploadVideo", "videos", "videoid").set("uid", "uid")
                .set("videofilename", "videofilename").upload("videofile", "videofile", "video", "uid").time("addtime");
        s.add(Route.custom("VideoUploadAction_uploadVideo", (p, files) -> files.containsKey("videofile")
                ? withMsg(uploadVideo.run(s, p, files), "上传成功") : BackendServer.fail("没有视频文件")));
        final Route uploadZip = Route.insert("uploadZip", "chapters", "chapterid").set("uid", "uid")
                .set("indexno", "indexno").set("title", "title").set("sharecontent", "sharecontent")
                .set("songname", "songname").set("songfilename", "songfilename").set("cpublic", "cpublic")
                .fixed("templateid", 0).fixed("fileprefix", "{base}/chapter/").fixed("shareprefix", "{base}/share/chapter?")
                .fixed("smallfullcoverimg", "cover.png").upload("upfile", "zipfile", "chapter", "chapterid").time("addtime");
        s.add(Route.custom("ChapterUploadAction_uploadZip", (p, files) -> files.containsKey("upfile")
                ? withMsg(uploadZip.run(s, p, files), "上传成功") : BackendServer.fail("没有作品文件")));
    }

    /** 用户列表的回复还带聊天服务器地址；替身没有聊天服务器，回空地址 */
    private static void userList(final BackendServer s, final Route query, String name) {
        s.add(Route.custom(name, (p, files) -> {
            Map<String, Object> reply = query.run(s, p, files);
            reply.put("serverip", "");
            reply.put("serverport", "0");
            return reply;
        }));
    }

    /** 旧接口成功时也读 msg */
    private static Map<String, Object> withMsg(Map<String, Object> reply, String msg) {
        if (!reply.containsKey("msg")) {
            reply.put("msg", msg);
        }
        return reply;
    }
}
