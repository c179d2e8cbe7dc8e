// Part of the backend stand-in (see BackendServer): the community, download-list and lyric routes.
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.str;

/**
 * 社区：data_infos.json 按 aid、generalmanage.json 按 type 分派（别的 aid/type 交给同名的已有路由）；
 * 导出视频列表、歌词根地址、歌词提交与搜索、上传接口列表。
 * 表：themes、themeconcerns(themeid,uid)、articles、replies、reports、exports、lrcs、audioroots、interfaces。
 */
final class CommunityRoutes {

    private CommunityRoutes() {
    }

    static void add(BackendServer s) {
        Map<String, Route.Action> infos = new HashMap<String, Route.Action>();
        // 我的社区计数：发帖数、参与（回复过的帖子）数、关注的主题数
        infos.put("401", (p, f) -> {
            int uid = num(p.get("login_uid"));
            Map<String, Object> rec = new LinkedHashMap<String, Object>();
            rec.put("articlenum", count(s, "articles", "userid", uid));
            List<Object> joined = new ArrayList<Object>();
            for (Map<String, Object> r : s.table("replies")) {
                if (num(r.get("replyuserid")) == uid && !joined.contains(str(r.get("articleid")))) {
                    joined.add(str(r.get("articleid")));
                }
            }
            rec.put("partakenum", joined.size());
            rec.put("concernnum", count(s, "themeconcerns", "uid", uid));
            return datas(list(rec));
        });
        // 主题列表，今日帖数按今天的发帖算
        infos.put("600702", (p, f) -> {
            List<Object> rows = new ArrayList<Object>();
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (Map<String, Object> t : s.table("themes")) {
                Map<String, Object> v = s.view(t);
                int n = 0;
                for (Map<String, Object> a : s.table("articles")) {
                    if (same(a.get("themeid"), t.get("themeid")) && str(a.get("addtime")).startsWith(today)) {
                        n++;
                    }
                }
                v.put("themetodaynum", n);
                rows.add(v);
            }
            return datas(page(rows, p));
        });
        // 主题详情
        infos.put("600710", (p, f) -> {
            Map<String, Object> t = find(s, "themes", "themeid", p.get("query_id"));
            if (t == null) {
                return datas(new ArrayList<Object>());
            }
            Map<String, Object> v = s.view(t);
            int tid = num(t.get("themeid"));
            v.put("themememnum", count(s, "themeconcerns", "themeid", tid));
            v.put("themearticlenum", count(s, "articles", "themeid", tid));
            v.put("concernstatus", concerned(s, tid, num(p.get("login_uid"))) ? 1 : 0);
            return datas(list(v));
        });
        // 主题的全部帖子 / 精华帖子，新的在前
        Route.Action themeArticles = (p, f) -> {
            boolean cream = "600713".equals(p.get("aid"));
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> a : newest(s.table("articles"), "articleid")) {
                if (same(a.get("themeid"), p.get("query_id")) && (!cream || num(a.get("goodflag")) == 1)) {
                    rows.add(article(s, a));
                }
            }
            return datas(page(rows, p));
        };
        infos.put("600711", themeArticles);
        infos.put("600713", themeArticles);
        // 我的帖子
        infos.put("600721", (p, f) -> {
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> a : newest(s.table("articles"), "articleid")) {
                if (num(a.get("userid")) == num(p.get("login_uid"))) {
                    rows.add(article(s, a));
                }
            }
            return datas(page(rows, p));
        });
        // 我的回复
        infos.put("600722", (p, f) -> {
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> r : newest(s.table("replies"), "replyid")) {
                if (num(r.get("replyuserid")) == num(p.get("login_uid"))) {
                    Map<String, Object> v = reply(s, r);
                    Map<String, Object> a = find(s, "articles", "articleid", r.get("articleid"));
                    Map<String, Object> t = a == null ? null : find(s, "themes", "themeid", a.get("themeid"));
                    v.put("articletitle", a == null ? "" : a.get("articletitle"));
                    v.put("themeid", a == null ? 0 : a.get("themeid"));
                    v.put("themetitle", t == null ? "" : t.get("themetitle"));
                    rows.add(v);
                }
            }
            return datas(page(rows, p));
        });
        // 帖子（首行 isarticle=1）和它的楼层，每层带前 5 条楼中楼
        infos.put("600738", (p, f) -> {
            Map<String, Object> a = find(s, "articles", "articleid", p.get("query_id"));
            if (a == null) {
                return datas(new ArrayList<Object>());
            }
            List<Object> rows = new ArrayList<Object>();
            Map<String, Object> head = user(s, a.get("userid"), "reply");
            head.put("isarticle", 1);
            head.put("replyid", a.get("articleid"));
            head.put("replyfloorid", 0);
            // 帖子是 1 楼（楼主），回复从 2 楼起
            head.put("replyfloorindex", 1);
            head.put("replyuserid", a.get("userid"));
            head.put("replycontent", a.get("articlecontent"));
            head.put("replyimages", a.get("articleimages"));
            head.put("imagesroot", a.get("imagesroot"));
            head.put("replyatuids", a.get("articleatuids"));
            head.put("replyatunames", a.get("articleatunames"));
            head.put("addtime", a.get("addtime"));
            head.put("datas600732", new ArrayList<Object>());
            rows.add(head);
            for (Map<String, Object> r : floors(s, a.get("articleid"))) {
                Map<String, Object> v = reply(s, r);
                v.put("isarticle", 0);
                v.put("datas600732", subReplies(s, r.get("replyid"), 0, 5));
                rows.add(v);
            }
            return datas(page(rows, p));
        });
        // 更早的楼层：从 query_assid 那层往前
        infos.put("600739", (p, f) -> {
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> r : floors(s, p.get("query_id"))) {
                if (num(r.get("replyid")) < num(p.get("query_assid"))) {
                    Map<String, Object> v = reply(s, r);
                    v.put("isarticle", 0);
                    v.put("datas600732", subReplies(s, r.get("replyid"), 0, 5));
                    rows.add(0, v);
                }
            }
            return datas(page(rows, p));
        });
        // 更多楼中楼
        infos.put("600732", (p, f) -> datas(subReplies(s, p.get("query_id"), num(p.get("start_row")),
                p.containsKey("show_num") ? num(p.get("show_num")) : 5)));
        // 主题成员（关注了主题的用户）
        infos.put("600741", (p, f) -> {
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> c : s.table("themeconcerns")) {
                if (same(c.get("themeid"), p.get("query_id"))) {
                    Map<String, Object> v = user(s, c.get("uid"), "");
                    v.put("uid", c.get("uid"));
                    v.put("fansstatus", 0);
                    v.put("befanstatus", 0);
                    rows.add(v);
                }
            }
            return datas(page(rows, p));
        });
        chain(s, "data_infos.json", "aid", infos);

        Map<String, Route.Action> manage = new HashMap<String, Route.Action>();
        // 关注 / 取消关注主题
        manage.put("2041", (p, f) -> {
            int tid = num(p.get("themeid")), uid = num(p.get("loginuid"));
            if (find(s, "themes", "themeid", p.get("themeid")) == null) {
                return fail("主题不存在");
            }
            if (concerned(s, tid, uid)) {
                return fail("已经关注过了");
            }
            Map<String, Object> c = new LinkedHashMap<String, Object>();
            c.put("themeid", tid);
            c.put("uid", uid);
            s.table("themeconcerns").add(c);
            return ok();
        });
        manage.put("2042", (p, f) -> {
            int tid = num(p.get("themeid")), uid = num(p.get("loginuid"));
            if (!s.table("themeconcerns").removeIf(c -> num(c.get("themeid")) == tid && num(c.get("uid")) == uid)) {
                return fail("还没有关注");
            }
            return ok();
        });
        // 发帖
        manage.put("2011", (p, f) -> {
            if (find(s, "themes", "themeid", p.get("themeid")) == null) {
                return fail("主题不存在");
            }
            if (str(p.get("themeartitle")).trim().isEmpty() || str(p.get("themearcontent")).trim().isEmpty()) {
                return fail("标题和内容不能为空");
            }
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("articleid", nextId(s, "articles", "articleid"));
            a.put("themeid", num(p.get("themeid")));
            a.put("userid", num(p.get("loginuid")));
            a.put("articletitle", p.get("themeartitle"));
            a.put("articlecontent", p.get("themearcontent"));
            a.put("articleimages", str(p.get("themearimgs")));
            // 帖子图片由旧版上传存在 img/用户id/ 下
            a.put("imagesroot", "{base}/img/" + num(p.get("loginuid")) + "/");
            a.put("articleatuids", str(p.get("themereplyatuids")));
            a.put("articleatunames", str(p.get("themereplyatunames")));
            a.put("addtime", now());
            a.put("goodflag", 0);
            a.put("hotflag", 0);
            s.table("articles").add(a);
            Map<String, Object> reply = ok();
            reply.put("newid", a.get("articleid"));
            return reply;
        });
        // 回复：楼层为 0 时回复帖子（新开一层），否则回复该层
        manage.put("2021", (p, f) -> {
            Map<String, Object> a = find(s, "articles", "articleid", p.get("themearid"));
            if (a == null) {
                return fail("该话题不存在或已被删除");
            }
            if (str(p.get("themereplycontent")).trim().isEmpty()) {
                return fail("回复内容不能为空");
            }
            Map<String, Object> r = new LinkedHashMap<String, Object>();
            int id = nextId(s, "replies", "replyid");
            r.put("replyid", id);
            r.put("articleid", a.get("articleid"));
            int floorId = num(p.get("themereplyfloorid"));
            Map<String, Object> floor = floorId == 0 ? null : find(s, "replies", "replyid", floorId);
            if (floorId != 0 && floor == null) {
                return fail("该回复已被删除");
            }
            r.put("replyfloorid", floor == null ? id : floorId);
            r.put("replyfloorindex", floor == null ? floors(s, a.get("articleid")).size() + 2 : floor.get("replyfloorindex"));
            r.put("replyuserid", num(p.get("loginuid")));
            r.put("replytouserid", floor == null ? a.get("userid") : floor.get("replyuserid"));
            r.put("replycontent", p.get("themereplycontent"));
            r.put("replyimages", "");
            r.put("imagesroot", "{base}/img/community/");
            r.put("replyatuids", "");
            r.put("replyatunames", "");
            r.put("addtime", now());
            s.table("replies").add(r);
            Map<String, Object> reply = ok();
            reply.put("newid", id);
            reply.put("addtime", r.get("addtime"));
            reply.put("replyfloorid", r.get("replyfloorid"));
            reply.put("replyfloorindex", r.get("replyfloorindex"));
            return reply;
        });
        // 删帖（连同回复）/ 删回复（楼层连同楼中楼），只能删自己的
        manage.put("2013", (p, f) -> {
            Map<String, Object> a = find(s, "articles", "articleid", p.get("themearid"));
            if (a == null || num(a.get("userid")) != num(p.get("loginuid"))) {
                return fail("帖子不存在或不是你发的");
            }
            s.table("articles").remove(a);
            s.table("replies").removeIf(r -> same(r.get("articleid"), a.get("articleid")));
            return ok();
        });
        manage.put("2023", (p, f) -> {
            Map<String, Object> r = find(s, "replies", "replyid", p.get("themereplyid"));
            if (r == null || num(r.get("replyuserid")) != num(p.get("loginuid"))) {
                return fail("回复不存在或不是你发的");
            }
            boolean isFloor = same(r.get("replyfloorid"), r.get("replyid"));
            s.table("replies").removeIf(x -> x == r || (isFloor && same(x.get("replyfloorid"), r.get("replyid"))));
            return ok();
        });
        // 举报
        manage.put("2046", (p, f) -> {
            Map<String, Object> rep = new LinkedHashMap<String, Object>();
            rep.put("themereplyid", p.get("themereplyid"));
            rep.put("themereportuid", p.get("themereportuid"));
            rep.put("themebereportuid", p.get("themebereportuid"));
            rep.put("themereportcontent", p.get("themereportcontent"));
            s.table("reports").add(rep);
            return ok();
        });
        // 歌词搜索：歌名或歌词里含关键字
        manage.put("9997", (p, f) -> {
            String key = str(p.get("keywords")).trim();
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> l : s.table("lrcs")) {
                if (!key.isEmpty() && (str(l.get("songname")).contains(key) || str(l.get("lrccontent")).contains(key))) {
                    rows.add(s.view(l));
                }
            }
            return datas(page(rows, p));
        });
        chain(s, "generalmanage.json", "type", manage);

        // 提交歌词：存进作品的歌词记录，并写出歌词文件（AudioRootAction_getRoot 的根地址 + 歌曲文件名.lrc）
        Map<String, Route.Action> operate = new HashMap<String, Route.Action>();
        operate.put("editlrc", (p, f) -> {
            Map<String, Object> l = find(s, "lrcs", "chapterid", p.get("chapterid"));
            if (l == null) {
                return fail("作品不存在");
            }
            if (!str(p.get("lrccontent")).contains("[00:")) {
                return fail("歌词格式不正确");
            }
            l.put("lrccontent", p.get("lrccontent"));
            l.put("userid", num(p.get("userid")));
            File file = new File(s.mUploadDir, "music/lrc/" + str(l.get("songfilename")).split("\\.")[0] + ".lrc");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), str(p.get("lrccontent")).getBytes(StandardCharsets.UTF_8));
            return ok();
        });
        chain(s, "goperate.json", "domethod", operate);

        s.add(Route.query("AudioRootAction_getRoot", "audioroots"));
        // 按歌曲文件名查歌词状态：lrcstatus 11 为系统歌词（没有提交人），1 为用户提交的歌词
        s.add(Route.custom("AudioQueryAction_audioOfFileName", (p, f) -> {
            List<Object> rows = new ArrayList<Object>();
            for (Map<String, Object> l : s.table("lrcs")) {
                if (str(l.get("songfilename")).equals(str(p.get("songfilename")))) {
                    Map<String, Object> v = s.view(l);
                    v.put("lrcstatus", num(l.get("userid")) == 0 ? 11 : 1);
                    rows.add(v);
                }
            }
            Map<String, Object> reply = ok();
            reply.put("data", rows);
            return reply;
        }));
        // 导出视频：自己作品的导出 / 别人作品的导出（exportuid 为导出人）
        s.add(Route.custom("ChapterExportQueryAction_queryOwnUserExports", (p, f) -> exports(s, p, true)));
        s.add(Route.custom("ChapterExportQueryAction_queryOtherUserExports", (p, f) -> exports(s, p, false)));
    }

    /** 同名路由已有时，不认识的 key 值交给它 */
    private static void chain(BackendServer s, String name, String key, Map<String, Route.Action> actions) {
        Route prev = s.mRoutes.get(name);
        s.add(Route.custom(name, (p, f) -> {
            Route.Action a = actions.get(str(p.get(key)));
            if (a != null) {
                return a.run(p, f);
            }
            return prev != null ? prev.run(s, p, f) : fail("未知操作 " + key + "=" + str(p.get(key)));
        }));
    }

    private static Map<String, Object> exports(BackendServer s, Map<String, String> p, boolean own) {
        int uid = num(p.get("loginuid"));
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> e : newest(s.table("exports"), "exportid")) {
            if (num(e.get("exportuid")) == uid && (num(e.get("uid")) == uid) == own) {
                rows.add(s.view(e));
            }
        }
        int start = Math.max(0, Math.min(num(p.get("startrow")), rows.size()));
        int n = p.containsKey("querynum") ? num(p.get("querynum")) : rows.size();
        Map<String, Object> reply = ok();
        reply.put("data", new ArrayList<Object>(rows.subList(start, Math.min(rows.size(), start + n))));
        return reply;
    }

    private static Map<String, Object> article(BackendServer s, Map<String, Object> a) {
        Map<String, Object> v = user(s, a.get("userid"), "");
        v.putAll(s.view(a));
        Map<String, Object> t = find(s, "themes", "themeid", a.get("themeid"));
        v.put("themetitle", t == null ? "" : t.get("themetitle"));
        v.put("articlereplynum", count(s, "replies", "articleid", num(a.get("articleid"))));
        v.put("newflag", str(a.get("addtime")).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) ? 1 : 0);
        return v;
    }

    private static Map<String, Object> reply(BackendServer s, Map<String, Object> r) {
        Map<String, Object> v = user(s, r.get("replyuserid"), "reply");
        v.putAll(s.view(r));
        Map<String, Object> to = user(s, r.get("replytouserid"), "");
        v.put("replytousername", to.get("username"));
        v.put("replytomale", to.get("usermale"));
        v.put("replytoavatarimgurl", to.get("avatarimgurl"));
        return v;
    }

    /** 用户名、性别、头像，字段名加前缀 */
    private static Map<String, Object> user(BackendServer s, Object uid, String prefix) {
        Map<String, Object> u = find(s, "users", "userid", uid);
        Map<String, Object> v = new LinkedHashMap<String, Object>();
        v.put(prefix + "username", u == null ? "" : u.get("name"));
        v.put(prefix.isEmpty() ? "usermale" : "replymale", u != null && "男".equals(u.get("sex")) ? 1 : 2);
        v.put(prefix + "avatarimgurl", u == null ? "" : str(u.get("avatarimgprefix")) + str(u.get("avatarimgname")));
        return v;
    }

    private static List<Map<String, Object>> floors(BackendServer s, Object articleId) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : s.table("replies")) {
            if (same(r.get("articleid"), articleId) && same(r.get("replyfloorid"), r.get("replyid"))) {
                rows.add(r);
            }
        }
        rows.sort((a, b) -> num(a.get("replyfloorindex")) - num(b.get("replyfloorindex")));
        return rows;
    }

    private static List<Object> subReplies(BackendServer s, Object floorId, int start, int n) {
        List<Object> rows = new ArrayList<Object>();
        for (Map<String, Object> r : s.table("replies")) {
            if (same(r.get("replyfloorid"), floorId) && !same(r.get("replyid"), floorId)) {
                rows.add(reply(s, r));
            }
        }
        start = Math.max(0, Math.min(start, rows.size()));
        return new ArrayList<Object>(rows.subList(start, Math.min(rows.size(), start + Math.max(n, 0))));
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> table, String idField) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(table);
        rows.sort((a, b) -> num(b.get(idField)) - num(a.get(idField)));
        return rows;
    }

    private static List<Object> page(List<Object> rows, Map<String, String> p) {
        int start = Math.max(0, Math.min(num(p.get("start_row")), rows.size()));
        int n = p.containsKey("show_num") ? num(p.get("show_num")) : rows.size();
        return new ArrayList<Object>(rows.subList(start, Math.min(rows.size(), start + Math.max(n, 0))));
    }

    private static boolean concerned(BackendServer s, int themeId, int uid) {
        for (Map<String, Object> c : s.table("themeconcerns")) {
            if (num(c.get("themeid")) == themeId && num(c.get("uid")) == uid) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> find(BackendServer s, String table, String field, Object value) {
        for (Map<String, Object> r : s.table(table)) {
            if (same(r.get(field), value)) {
                return r;
            }
        }
        return null;
    }

    private static int count(BackendServer s, String table, String field, int value) {
        int n = 0;
        for (Map<String, Object> r : s.table(table)) {
            if (num(r.get(field)) == value) {
                n++;
            }
        }
        return n;
    }

    private static int nextId(BackendServer s, String table, String idField) {
        int id = 0;
        for (Map<String, Object> r : s.table(table)) {
            id = Math.max(id, num(r.get(idField)));
        }
        return id + 1;
    }

    private static boolean same(Object a, Object b) {
        return !str(a).isEmpty() && num(a) == num(b);
    }

    private static int num(Object v) {
        try {
            return (int) Double.parseDouble(str(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static List<Object> list(Object o) {
        List<Object> l = new ArrayList<Object>();
        l.add(o);
        return l;
    }

    private static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 1);
        return reply;
    }

    private static Map<String, Object> datas(List<Object> rows) {
        Map<String, Object> reply = ok();
        reply.put("datas", rows);
        return reply;
    }
}
