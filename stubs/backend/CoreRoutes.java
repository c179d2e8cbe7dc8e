// Part of the backend stand-in (see BackendServer): the routes of the older screens (work detail and comments,
// the older uploads).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 旧版界面的路由：作品详情与评论、旧版上传 */
final class CoreRoutes {

    private CoreRoutes() {
    }

    static void add(final BackendServer s) {
        // 作品详情与评论（旧接口的用户对象取自 oldusers）
        s.add(viewerStatus(s, Route.query("ChapterQueryAction_getChapter", "chapters").eq("chapterid", "chapterid")
                .embed("user", "oldusers", "uid", "uid")));
        // 作者删除自己的作品
        s.add(Route.delete("ChapterDeleteAction_deleteChapter", "chapters").eq("chapterid", "chapterid").eq("loginuid", "uid"));

        // 点赞与关注：一人对一个作品 / 一个用户只记一条；作品的赞数按 supports 重新计算
        s.add(Route.custom("SupportAddAction_addSupport", (p, files) -> relate(s, p, "chaptersupports", "supportid", "loginuid",
                "chapterid", "chapterid", true, "已赞", "点赞成功")));
        s.add(Route.custom("SupportDeleteAction_deleteSupport", (p, files) -> relate(s, p, "chaptersupports", "supportid", "loginuid",
                "chapterid", "chapterid", false, "还没有赞过", "已取消")));
        s.add(Route.custom("UserConcernAction_addConcern", (p, files) -> relate(s, p, "userconcerns", "concernid", "loginuid",
                "touid", "touid", true, "已关注", "关注成功")));
        s.add(Route.custom("UserConcernAction_cancelConcern", (p, files) -> relate(s, p, "userconcerns", "concernid", "loginuid",
                "touid", "touid", false, "还没有关注", "已取消关注")));

        // 旧版首页推荐与搜索（cpublic 为 0 的是公开作品；按时间或按赞数）
        s.add(viewerStatus(s, Route.query("ChapterQueryAction_recommendChapters", "chapters").fixed("cpublic", 0).order("addtime")
                .embed("user", "oldusers", "uid", "uid")));
        s.add(viewerStatus(s, Route.query("ChapterQueryAction_searchChaptersByTime", "chapters").fixed("cpublic", 0)
                .like("keyword", "title").order("addtime").embed("user", "oldusers", "uid", "uid")));
        s.add(viewerStatus(s, Route.query("ChapterQueryAction_searchChaptersByHot", "chapters").fixed("cpublic", 0)
                .like("keyword", "title").order("supportcount").embed("user", "oldusers", "uid", "uid")));
        s.add(viewerStatus(s, Route.query("ChapterQueryAction_userChapters", "chapters").eq("uid", "uid").order("addtime")
                .embed("user", "oldusers", "uid", "uid")));
        // 频道：每组附上它的子频道；横幅广告按 aid 取（旧接口的列表键为 datas）
        s.add(Route.custom("ChannelQueryAction_getChannels", (p, files) -> {
            List<Object> groups = new ArrayList<Object>();
            for (Map<String, Object> group : s.table("channelgroups")) {
                List<Object> children = new ArrayList<Object>();
                for (Map<String, Object> channel : s.table("channels")) {
                    if (BackendServer.str(channel.get("groupid")).equals(BackendServer.str(group.get("groupid")))) {
                        children.add(s.view(channel));
                    }
                }
                Map<String, Object> view = s.view(group);
                view.put("childchannel", children);
                groups.add(view);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", 1);
            reply.put("data", groups);
            return reply;
        }));
        // 同城：与登录用户所在地相同的用户的公开作品；附近：离 laddress（纬度,经度）50 公里内的，由近到远
        s.add(viewerStatus(s, Route.custom("ChapterQueryAction_sameCityChapters", (p, files) -> {
            String city = null;
            for (Map<String, Object> user : s.table("oldusers")) {
                if (BackendServer.str(user.get("uid")).equals(BackendServer.str(p.get("loginuid")))) {
                    city = BackendServer.str(user.get("laddress"));
                }
            }
            if (city == null || city.isEmpty()) {
                return BackendServer.fail("没有所在地");
            }
            p.put("city", city);
            return Route.query("sameCity", "chapters").fixed("cpublic", 0).in("city", "oldusers", "laddress", "uid", "uid")
                    .order("addtime").embed("user", "oldusers", "uid", "uid").run(s, p, files);
        })));
        s.add(viewerStatus(s, Route.custom("ChapterQueryAction_nearByChapters", (p, files) -> {
            String[] at = BackendServer.str(p.get("laddress")).split(",");
            if (at.length != 2) {
                return BackendServer.fail("没有位置");
            }
            final double lat = Double.parseDouble(at[0]);
            final double lng = Double.parseDouble(at[1]);
            Map<String, Object> reply = Route.query("nearBy", "chapters").fixed("cpublic", 0)
                    .embed("user", "oldusers", "uid", "uid").run(s, new LinkedHashMap<String, String>(), files);
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> near = (List<Map<String, Object>>) reply.get("data");
            near.removeIf(c -> !(c.get("latitude") instanceof Number) || km(c, "", lat, lng) > 50);
            near.sort((a, b) -> Double.compare(km(a, "", lat, lng), km(b, "", lat, lng)));
            return reply;
        })));

        // 歌手与歌曲（按热度或时间），某首歌的作品
        s.add(Route.query("SingerQueryAction_singersByHot", "singers").order("hot"));
        s.add(Route.query("SingerQueryAction_singersByTime", "singers").order("addtime"));
        s.add(Route.query("AudioQueryAction_audiosOfSingerByHot", "audios").eq("keyword", "sgname").order("hot"));
        s.add(Route.query("AudioQueryAction_audiosOfSingerByTime", "audios").eq("keyword", "sgname").order("addtime"));
        s.add(viewerStatus(s, Route.query("ChapterQueryAction_songChaptersByTime", "chapters").fixed("cpublic", 0).eq("keyword", "songname")
                .order("addtime").embed("user", "oldusers", "uid", "uid")));
        s.add(viewerStatus(s, Route.query("ChapterQueryAction_songChaptersByHot", "chapters").fixed("cpublic", 0).eq("keyword", "songname")
                .order("supportcount").embed("user", "oldusers", "uid", "uid")));
        s.add(Route.query("CommentQueryAction_getComments", "chaptercomments").eq("chapterid", "chapterid")
                .order("commentid").embed("user", "oldusers", "uid", "uid").embed("touser", "oldusers", "touid", "uid"));
        final Route addComment = Route.insert("addComment", "chaptercomments", "commentid").set("loginuid", "uid")
                .set("touid", "touid").set("chapterid", "chapterid").set("content", "content").time("addtime");
        s.add(Route.custom("CommentAddAction_addComment", (p, files) -> {
            if (BackendServer.str(p.get("content")).trim().isEmpty()) {
                return BackendServer.fail("评论内容不能为空");
            }
            // 评论作品时 touid 为空，记作 0
            p.put("touid", BackendServer.str(p.get("touid")).isEmpty() ? "0" : p.get("touid"));
            return withMsg(addComment.run(s, p, files), "评论成功");
        }));
        final Route deleteComment = Route.delete("deleteComment", "chaptercomments").eq("commentid", "commentid")
                .eq("loginuid", "uid");
        s.add(Route.custom("CommentDeleteAction_deleteComment",
                (p, files) -> withMsg(deleteComment.run(s, p, files), "删除成功")));

        // 粉丝、关注、点赞的人（concerns: uid 关注了 touid；supports: uid 赞了 chapterid）
        userList(s, concernStatus(s, Route.query("fans", "oldusers").in("uid", "userconcerns", "touid", "uid", "uid")), "UserConcernAction_getFansList");
        userList(s, concernStatus(s, Route.query("concerns", "oldusers").in("uid", "userconcerns", "uid", "touid", "uid")), "UserConcernAction_getConcernsList");
        userList(s, concernStatus(s, Route.query("supports", "oldusers").in("chapterid", "chaptersupports", "chapterid", "uid", "uid")), "SupportQueryAction_getSupports");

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

        // 用账号和密码注册（旧接口）：新账号在 oldusers 和 users 里同一个 id，两种接口的账号都不能重
        s.add(Route.custom("UserRegisterAction_regBySocialidAndUpwd", (p, files) -> {
            String socialid = BackendServer.str(p.get("socialid"));
            for (Map<String, Object> user : s.table("oldusers")) {
                if (BackendServer.str(user.get("socialid")).equals(socialid)) {
                    return BackendServer.fail("该账号已被注册");
                }
            }
            for (Map<String, Object> user : s.table("users")) {
                if (BackendServer.str(BackendServer.get(user, "accountinfo.account")).equals(socialid)) {
                    return BackendServer.fail("该账号已被注册");
                }
            }
            return OldUserRoutes.login(s, OldUserRoutes.account(s, socialid, BackendServer.str(p.get("username")),
                    BackendServer.str(p.get("upwd"))));
        }));

        // 用户资料：关注数、粉丝数按 userconcerns，作品数按 chapters 数出来；concernstatus 为 loginuid 是否关注了他
        final Route userInfo = concernStatus(s, Route.query("userInfo", "oldusers").eq("uid", "uid"));
        userList(s, Route.custom("userInfo", (p, files) -> {
            Map<String, Object> reply = userInfo.run(s, p, files);
            for (Object row : (List<?>) reply.get("data")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> user = (Map<String, Object>) row;
                counts(s, user);
            }
            return reply;
        }), "UserQueryAction_getUserInfo");

        // 旧版上传：接口表、已有文件检查、分段上传
        s.add(Route.query("UploadApiAction_getApis", "uploadapis"));
        check(s, "VideoCheckAction_checkVideo", Route.query("checkVideo", "videos").eq("uid", "uid")
                .eq("videofilename", "videofilename"));
        upload(s, "VideoUploadAction_uploadVideo", "videofile", "没有视频文件", Route.insert("uploadVideo", "videos", "videoid")
                .set("uid", "uid").set("videofilename", "videofilename").upload("videofile", "videofile", "video", "uid")
                .time("addtime"));
        // 参数 chapterid 带的是模板 id（作品目录 uid/模板/indexno）；赞数、评论数从 0 起，封面尺寸未知记 0
        final Route uploadZip = Route.insert("uploadZip", "chapters", "chapterid")
                .set("uid", "uid").set("indexno", "indexno").set("title", "title").set("sharecontent", "sharecontent")
                .set("songname", "songname").set("ycname", "ycname").set("fcname", "fcname")
                .set("songfilename", "songfilename").set("cpublic", "cpublic")
                .set("taglabel", "taglabel").fixed("templateid", 0).set("chapterid", "templateid")
                .fixed("imgsroot", "{base}/chapter/").fixed("fileprefix", "{base}/chapter/")
                .fixed("shareprefix", "{base}/share/chapter?").fixed("fullcoverimg", "cover.png")
                .fixed("smallfullcoverimg", "cover.png").fixed("coverimgwidth", 0).fixed("coverimgheight", 0)
                .fixed("supportcount", 0).fixed("commentcount", 0).fixed("supportstatus", 0)
                .upload("upfile", "zipfile", "chapter", "chapterid").time("addtime");
        // 作品的 template：hvflag 和 version 取自所用的模板（paidtemplates 里有它时），其余同样例数据
        upload(s, "ChapterUploadAction_uploadZip", "upfile", "没有作品文件", Route.custom("uploadZip", (p, files) -> {
            Map<String, Object> reply = uploadZip.run(s, p, files);
            Map<String, Object> template = new LinkedHashMap<String, Object>();
            template.put("hvflag", 0);
            template.put("version", 1);
            for (Map<String, Object> rec : s.table("paidtemplates")) {
                if (BackendServer.str(rec.get("templateid")).equals(BackendServer.str(p.get("chapterid")))) {
                    template.put("hvflag", rec.get("hvflag"));
                    template.put("version", rec.get("version"));
                }
            }
            template.put("comicdatafile", "");
            template.put("datafile", "");
            template.put("onlineurl", "");
            template.put("fileprefix", "{base}/template/");
            List<Map<String, Object>> chapters = s.table("chapters");
            chapters.get(chapters.size() - 1).put("template", template);
            return reply;
        }));
        // 图片与新版上传同存一处（images 表，img/用户id/文件名），只是参数名和回复的形式是旧的
        check(s, "ImageCheckAction_checkImage", Route.query("checkImage", "images").eq("loginuid", "userid")
                .eq("imagefilename", "filename"));
        upload(s, "ImageUploadAction_uploadImage", "upfile", "没有图片文件", Route.insert("uploadImage", "images", "imageid")
                .set("loginuid", "userid").set("imagefilename", "filename").upload("upfile", "filename", "img", "userid"));
        // 背景音乐（接口 7 查、3 传）：与新版上传同存在 songfiles，按文件名（音乐的 md5）认
        check(s, "MusicCheckAction_checkMusic", Route.query("checkMusic", "songfiles").eq("songfilename", "filename"));
        upload(s, "MusicUploadAction_uploadMusic", "upfile", "没有音乐文件", Route.insert("uploadMusic", "songfiles", "songfileid")
                .set("songfilename", "filename").set("songname", "songname").set("ycname", "singername")
                .upload("upfile", "filename", "music", "songfileid"));
    }

    /** 旧版的已有文件检查：exist 在回复顶层 */
    private static void check(final BackendServer s, String name, final Route query) {
        s.add(Route.custom(name, (p, files) -> {
            Map<String, Object> reply = withMsg(query.run(s, p, files), "");
            reply.put("exist", ((java.util.List<?>) reply.remove("data")).isEmpty() ? 0 : 1);
            return reply;
        }));
    }

    /** 旧版上传：带了文件 part 才记下 */
    private static void upload(final BackendServer s, String name, final String part, final String missing,
                               final Route insert) {
        s.add(Route.custom(name, (p, files) -> files.containsKey(part)
                ? withMsg(insert.run(s, p, files), "上传成功") : BackendServer.fail(missing)));
    }

    /** 用户列表的回复还带聊天服务器地址 */
    private static void userList(final BackendServer s, final Route query, String name) {
        s.add(Route.custom(name, (p, files) -> {
            Map<String, Object> reply = query.run(s, p, files);
            s.putChatAddress(reply);
            return reply;
        }));
    }

    /** 每行的 concernstatus 按 userconcerns 算：loginuid 关注了这一行的 uid 为 1，否则 0 */
    private static Route concernStatus(final BackendServer s, final Route query) {
        return Route.custom("concernStatus", (p, files) -> {
            Map<String, Object> reply = query.run(s, p, files);
            for (Object row : (List<?>) reply.get("data")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> user = (Map<String, Object>) row;
                user.put("concernstatus", s.table("userconcerns").stream().anyMatch(r -> BackendServer.str(r.get("uid"))
                        .equals(BackendServer.str(p.get("loginuid"))) && BackendServer.str(r.get("touid"))
                        .equals(BackendServer.str(user.get("uid")))) ? 1 : 0);
            }
            return reply;
        });
    }

    /**
     * 作品列表的每个作品（回复的副本）：supportstatus 按 chaptersupports 算，loginuid 赞过它为 1，否则 0；
     * 作者 user 的 concernstatus 按 userconcerns 算，loginuid 关注了作者为 1，否则 0
     */
    static Route viewerStatus(final BackendServer s, final Route query) {
        return Route.custom(query.mName, (p, files) -> {
            Map<String, Object> reply = query.run(s, p, files);
            for (Object row : (List<?>) reply.getOrDefault("data", new ArrayList<Object>())) {
                @SuppressWarnings("unchecked")
                Map<String, Object> chapter = (Map<String, Object>) row;
                chapter.put("supportstatus", UserRoutes.pair(s, "chaptersupports", "uid", p.get("loginuid"), "chapterid",
                        chapter.get("chapterid")) == null ? 0 : 1);
                @SuppressWarnings("unchecked")
                Map<String, Object> user = (Map<String, Object>) chapter.get("user");
                if (user != null) {
                    user.put("concernstatus", UserRoutes.pair(s, "userconcerns", "uid", p.get("loginuid"), "touid",
                            chapter.get("uid")) == null ? 0 : 1);
                }
            }
            return reply;
        });
    }

    /** 在 table 里加上或删掉 uid（取自 param）与 field（取自 targetParam）这一对关系，再重算作品的赞数 */
    private static Map<String, Object> relate(BackendServer s, Map<String, String> p, String table, String idField,
                                              String param, String targetParam, String field, boolean add,
                                              String refused, String done) throws java.io.IOException {
        String uid = BackendServer.str(p.get(param));
        String target = BackendServer.str(p.get(targetParam));
        Map<String, Object> found = null;
        for (Map<String, Object> rec : s.table(table)) {
            if (BackendServer.str(rec.get("uid")).equals(uid) && BackendServer.str(rec.get(field)).equals(target)) {
                found = rec;
            }
        }
        if (uid.isEmpty() || uid.equals("0") || target.isEmpty() || (found != null) == add) {
            return BackendServer.fail(uid.isEmpty() || uid.equals("0") ? "请先登录" : refused);
        }
        if (add) {
            long id = 0;
            for (Map<String, Object> rec : s.table(table)) {
                id = Math.max(id, Long.parseLong(BackendServer.str(rec.get(idField))));
            }
            Map<String, Object> rec = new LinkedHashMap<String, Object>();
            rec.put(idField, id + 1);
            rec.put("uid", Long.valueOf(uid));
            rec.put(field, Long.valueOf(target));
            s.table(table).add(rec);
            if (table.equals("userconcerns")) {
                s.notice(Integer.parseInt(target), 7, Integer.parseInt(uid), "关注了你");
            }
        } else {
            s.table(table).remove(found);
        }
        if (table.equals("chaptersupports")) {
            for (Map<String, Object> chapter : s.table("chapters")) {
                if (BackendServer.str(chapter.get("chapterid")).equals(target)) {
                    long count = 0;
                    for (Map<String, Object> rec : s.table("chaptersupports")) {
                        count += BackendServer.str(rec.get("chapterid")).equals(target) ? 1 : 0;
                    }
                    chapter.put("supportcount", count);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 1);
        reply.put("msg", done);
        return reply;
    }

    /** table 中 field = value 的记录数 */
    static long count(BackendServer s, String table, String field, Object value) {
        return s.table(table).stream().filter(r -> BackendServer.str(r.get(field)).equals(BackendServer.str(value))).count();
    }

    /** 旧接口回复的用户（记录的副本）带上关注数、粉丝数（userconcerns）和作品数（chapters） */
    static Map<String, Object> counts(BackendServer s, Map<String, Object> user) {
        user.put("followscount", count(s, "userconcerns", "uid", user.get("uid")));
        user.put("fanscount", count(s, "userconcerns", "touid", user.get("uid")));
        user.put("chapterscount", count(s, "chapters", "uid", user.get("uid")));
        return user;
    }

    /** 记录的位置（prefix + latitude、longitude）到 (lat, lng) 的球面距离，公里 */
    static double km(Map<String, Object> rec, String prefix, double lat, double lng) {
        double la = Math.toRadians(((Number) rec.get(prefix + "latitude")).doubleValue());
        double ln = Math.toRadians(((Number) rec.get(prefix + "longitude")).doubleValue());
        double c = Math.sin(la) * Math.sin(Math.toRadians(lat))
                + Math.cos(la) * Math.cos(Math.toRadians(lat)) * Math.cos(ln - Math.toRadians(lng));
        return 6371 * Math.acos(Math.max(-1, Math.min(1, c)));
    }

    /** 成功时也读 msg 的接口（旧接口、deletemessage） */
    static Map<String, Object> withMsg(Map<String, Object> reply, String msg) {
        if (!reply.containsKey("msg")) {
            reply.put("msg", msg);
        }
        return reply;
    }
}
