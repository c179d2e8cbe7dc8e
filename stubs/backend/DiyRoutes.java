// Part of the backend stand-in (see BackendServer): the routes of the MV and album maker.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Registers on the given BackendServer the routes of the MV and album maker, and answers them from
 * the server's in-memory tables. Most routes are built declaratively with Route.query, insert,
 * update and delete. The custom ones pick random title or photo templates with one shared Random.
 * They also page paid templates and mark the ones the user has bought, take coins and record a
 * purchase in templatebuys, report whether a file already exists, and add a group dynamic after
 * creating a group work. addUnitInfos wraps whatever data_infos.json route mRoutes already holds,
 * so it must be called after that route is added.
 */
final class DiyRoutes {
    private static final Random RANDOM = new Random();

    private DiyRoutes() {
    }

    static void add(final BackendServer s) {
        // 新建章节：章节类型，再按类型和横竖屏随机取一个标题模板（没有则为空列表）
        s.add(Route.query("querytemplatedicts", "templatedicts"));
        s.add(Route.custom("queryrandtitletemplate", (p, files) -> {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> rec : s.table("titletemplates")) {
                if (BackendServer.str(rec.get("templatedictid")).equals(BackendServer.str(p.get("templatedictid")))
                        && BackendServer.str(rec.get("hvflag")).equals(BackendServer.str(p.get("hvflag")))) {
                    found.add(s.view(rec));
                }
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", 1);
            List<Object> data = new ArrayList<Object>();
            if (!found.isEmpty()) {
                data.add(found.get(RANDOM.nextInt(found.size())));
            }
            reply.put("data", data);
            return reply;
        }));
        // 快速制作：模板分类和分类下的模板（模板文件在 sample/jmcomicv2/moban/ 下）
        s.add(Route.query("querynormaltemplatedicts", "normaltemplatedicts"));
        s.add(Route.query("querynormaltemplatesofdict", "normaltemplates").eq("templatedictid", "templatedictid")
                .order("addtime"));
        // 旧的制作的模板（paidtemplates 表，kind：普通 normal、视频 video、多媒体 media、高级编辑 high）：
        // 模板列表（authorized 表示该用户已买），普通和视频模板的分类和分类下的模板，高级编辑的全部模板和
        // 按横竖屏取的模板（背景、样式）；用魔币购买模板，余额不足时 code 为 0
        s.add(Route.custom("TemplateAction_normalTemplatesByTime", (p, files) -> templates(s, "normal", p)));
        s.add(Route.query("TemplateAction_getNormalTemplateDicts", "templatetypes").fixed("kind", "normal"));
        s.add(Route.query("TemplateAction_getVideoTemplateDicts", "templatetypes").fixed("kind", "video"));
        s.add(Route.custom("TemplateAction_getNormalTemplatesByType", (p, files) -> templates(s, "normal", p, "type")));
        s.add(Route.custom("TemplateAction_getVideoTemplatesByType", (p, files) -> templates(s, "video", p, "type")));
        s.add(Route.custom("TemplateAction_multiMediaTemplatesByTime", (p, files) -> templates(s, "media", p)));
        s.add(Route.custom("TemplateAction_allTemplatesByTime", (p, files) -> templates(s, "high", p)));
        s.add(Route.custom("TemplateAction_templatesHvflagByTime", (p, files) -> templates(s, "high", p, "hvflag")));
        s.add(Route.custom("TemplateAction_buyTemplate", (p, files) -> {
            Map<String, Object> template = null;
            for (Map<String, Object> rec : s.table("paidtemplates")) {
                if (BackendServer.str(rec.get("templateid")).equals(BackendServer.str(p.get("templateid")))) {
                    template = rec;
                }
            }
            Map<String, Object> user = null;
            for (Map<String, Object> rec : s.table("users")) {
                if (BackendServer.str(rec.get("userid")).equals(BackendServer.str(p.get("loginuid")))) {
                    user = rec;
                }
            }
            if (template == null || user == null) {
                return BackendServer.fail("模板或用户不存在");
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            if (!bought(s, p.get("loginuid"), template.get("templateid"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> wealth = (Map<String, Object>) user.get("wealthinfo");
                long coins = ((Number) wealth.get("wealth")).longValue();
                long price = ((Number) template.get("price")).longValue();
                if (coins < price) {
                    return BackendServer.fail("魔币余额不足");
                }
                wealth.put("wealth", coins - price);
                Map<String, Object> buy = new LinkedHashMap<String, Object>();
                buy.put("userid", user.get("userid"));
                buy.put("templateid", template.get("templateid"));
                s.table("templatebuys").add(buy);
            }
            reply.put("code", 1);
            reply.put("msg", "购买成功");
            return reply;
        }));
        // 照片模板：换一个（横竖屏与图片数都相同的随机一个），和给选好的图片按张数配一组模板
        s.add(Route.custom("queryrandtemplate", (p, files) ->
                one(photoTemplates(s, p.get("hvflag"), number(p.get("imgscount"), 0), true))));
        s.add(Route.custom("queryrandimagetexttemplate", (p, files) ->
                one(photoTemplates(s, p.get("hvflag"), number(p.get("imgscount"), 0), true))));
        // 随机换一个同横竖屏的纯文字模板
        s.add(Route.custom("queryrandtexttemplate", (p, files) -> {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> rec : s.table("puretexttemplates")) {
                if (BackendServer.str(rec.get("hvflag")).equals(BackendServer.str(p.get("hvflag")))) {
                    found.add(s.view(rec));
                }
            }
            return one(found);
        }));
        s.add(Route.custom("queryrandtemplatealloc1", (p, files) -> {
            // 每个模板占去它的图片数，直到所有图片都有位置
            int left = number(p.get("imgscount"), 0);
            List<Object> data = new ArrayList<Object>();
            while (left > 0) {
                List<Map<String, Object>> fits = photoTemplates(s, p.get("hvflag"), left, false);
                if (fits.isEmpty()) {
                    return BackendServer.fail("没有合适的模板");
                }
                Map<String, Object> one = fits.get(RANDOM.nextInt(fits.size()));
                data.add(one);
                left -= number(BackendServer.str(one.get("imgscount")), left);
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", 1);
            reply.put("data", data);
            return reply;
        }));
        // 文字模板：分类，和分类下按横竖屏取的纯文字模板
        s.add(Route.query("querytexttemplatedicts", "texttemplatedicts"));
        s.add(Route.query("querypuretexttemplatesofdict", "puretexttemplates").eq("templatedictid", "templatedictid")
                .eq("hvflag", "hvflag").order("addtime"));
        // 在线背景图：分类和分类下的图片
        s.add(Route.query("querybgimgdicts", "bgimgdicts"));
        s.add(Route.query("querybgimgsofdict", "bgimgs").eq("bgimgdictid", "bgimgdictid").order("addtime"));
        // 素材（maintype：1 贴图、2 文本框、3 动画、4 特效）：分类，和分类（type）下的素材，新的在前；新旧两套接口
        s.add(Route.query("querystickerdicts", "unitdicts").fixed("maintype", 1));
        s.add(Route.query("querytextboxdicts", "unitdicts").fixed("maintype", 2));
        s.add(Route.query("queryanimatedicts", "unitdicts").fixed("maintype", 3));
        s.add(Route.query("querystickersoftype", "units").fixed("maintype", 1).eq("type", "type").order("addtime"));
        s.add(Route.query("querytextboxesoftype", "units").fixed("maintype", 2).eq("type", "type").order("addtime"));
        s.add(Route.query("queryanimatesoftype", "units").fixed("maintype", 3).eq("type", "type").order("addtime"));
        String[] kinds = {"Sticker", "TextBox", "Animate", "Effect"};
        String[] plurals = {"Stickers", "TextBoxes", "Animates", "Effects"};
        for (int i = 0; i < kinds.length; i++) {
            s.add(Route.query("UnitDictQueryAction_get" + kinds[i] + "Dicts", "unitdicts").fixed("maintype", i + 1));
            s.add(Route.query("UnitQueryAction_get" + plurals[i] + "OfType", "units").fixed("maintype", i + 1)
                    .eq("type", "type").order("addtime"));
        }
        // 云相册：登录用户的相册分类，社团的相册分类，新的在前
        s.add(Route.query("queryuserimgtypes", "userimgtypes").eq("loginuserid", "fd_userid").order("fd_addtime"));
        s.add(Route.query("querygroupuserimgtypes", "groupuserimgtypes").eq("groupid", "fd_groupid")
                .order("fd_addtime"));
        // 在线背景音乐，新的在前
        s.add(Route.query("querymusics", "musics").order("addtime"));
        // 上传作品：图片、音乐先查是否已有，没有再上传，最后上传作品包
        s.add(exists(s, "checkimage", "uploadfilename", "images"));
        s.add(Route.insert("uploadimage", "images", "imageid").set("loginuserid", "userid")
                .set("uploadfilename", "filename").upload("uploadfile", "filename", "img", "userid"));
        s.add(exists(s, "checkmusic", "musicfilename", "songfiles", "musics"));
        s.add(Route.insert("uploadmusic", "songfiles", "songfileid").set("loginuserid", "userid")
                .set("musicfilename", "filename").set("songname", "songname").set("singername", "singername")
                .upload("musicfile", "filename", "music", "userid"));
        // 附件（章节的配音）：同样先查后传
        s.add(exists(s, "checkfile", "uploadfilename", "files"));
        s.add(Route.insert("uploadfile", "files", "fileid").set("loginuserid", "userid")
                .set("uploadfilename", "filename").upload("uploadfile", "filename", "file", "userid"));
        s.add(Route.insert("uploadwork", "works", "workid").fixed("groupid", 0).fixed("recommend", 0)
                .fixed("commentcount", 0).fixed("supportcount", 0).fixed("viewcount", 0)
                .fixed("coverimgprefix", "{base}/img/cover/").fixed("sofileprefix", "{base}/so/")
                .fixed("shareprefix", "{base}/share/work?").set("loginuserid", "userid").set("title", "title")
                .set("content", "content").set("songname", "songname").set("singername", "singername")
                .set("hvflag", "hvflag").set("coverimg", "coverimg").set("address", "address")
                .set("ispublic", "ispublic").set("type", "type").set("maketype", "maketype").time("uploadtime")
                .upload("zipfile", "sofile", "so", "workid"));
        // 社团纪念册：先建作品（并记一条社团动态），图片先查后传，最后写封面和状态
        final Route groupWork = Route.insert("insertgroupfastwork", "works", "workid").fixed("recommend", 0)
                .fixed("commentcount", 0).fixed("supportcount", 0).fixed("viewcount", 0).fixed("status", 0)
                .fixed("coverimgprefix", "{base}/img/cover/").fixed("sofileprefix", "{base}/so/")
                .fixed("shareprefix", "{base}/share/work?").set("loginuserid", "userid").set("groupid", "groupid")
                .set("title", "title").set("content", "content").set("songname", "songname")
                .set("singername", "singername").set("hvflag", "hvflag").set("ispublic", "ispublic").set("type", "type")
                .set("address", "address").set("music", "music").set("templateindex", "templateindex")
                .set("coverimg", "coverimg").time("uploadtime");
        s.add(Route.custom("insertgroupfastwork", (p, files) -> {
            Map<String, Object> reply = groupWork.run(s, p, files);
            @SuppressWarnings("unchecked")
            Map<String, Object> work = (Map<String, Object>) ((List<Object>) reply.get("data")).get(0);
            Map<String, Object> dynamic = new LinkedHashMap<String, Object>();
            dynamic.put("fd_dynamicid", UserRoutes.nextId(s, "dynamics", "fd_dynamicid"));
            dynamic.put("fd_groupid", work.get("groupid"));
            dynamic.put("fd_type", 0);
            dynamic.put("fd_userid", work.get("userid"));
            dynamic.put("fd_workid", work.get("workid"));
            dynamic.put("fd_addtime", UserRoutes.now());
            s.table("dynamics").add(dynamic);
            return reply;
        }));
        s.add(Route.custom("checkgroupuserimg", (p, files) -> {
            Map<String, Object> one = new LinkedHashMap<String, Object>();
            one.put("exist", 0);
            for (Map<String, Object> rec : s.table("groupuserimgs")) {
                if (BackendServer.str(rec.get("filename")).equals(BackendServer.str(p.get("uploadfilename")))
                        && BackendServer.str(rec.get("workid")).equals(BackendServer.str(p.get("workid")))) {
                    one.put("exist", 1);
                }
            }
            List<Object> data = new ArrayList<Object>();
            data.add(one);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", 1);
            reply.put("data", data);
            return reply;
        }));
        s.add(Route.insert("uploadgroupuserimg", "groupuserimgs", "groupuserimgid").set("loginuserid", "userid")
                .set("groupid", "groupid").set("workid", "workid").set("uploadfilename", "filename")
                .set("content", "content").time("addtime").upload("uploadfile", "filename", "img/groupuser", "userid"));
        s.add(Route.update("makegroupfastwork", "works").eq("workid", "workid").set("coverimg", "coverimg")
                .set("status", "status"));
        // 云相册的照片：登录用户某分类（type）的照片（userimgs），社团某分类的照片（groupuserimgs 中带 type 的）；
        // 新建分类，删除照片（个人的只能删自己的），改社团照片的描述
        s.add(Route.custom("queryuserimgsbytype", (p, files) -> albumImages(s, "userimgs", p, "loginuserid", "userid")));
        s.add(Route.custom("querygroupuserimgsbytype", (p, files) -> albumImages(s, "groupuserimgs", p, "groupid", "groupid")));
        s.add(Route.insert("insertuserimgtype", "userimgtypes", "fd_userimgtypeid").set("loginuserid", "fd_userid")
                .set("name", "fd_name").time("fd_addtime"));
        s.add(Route.insert("insertgroupuserimgtype", "groupuserimgtypes", "fd_groupuserimgtypeid")
                .set("groupid", "fd_groupid").set("loginuserid", "fd_userid").set("name", "fd_name").time("fd_addtime"));
        s.add(Route.delete("deleteuserimg", "userimgs").eq("userimgid", "userimgid").eq("loginuserid", "userid"));
        s.add(Route.delete("deletegroupuserimg", "groupuserimgs").eq("groupuserimgid", "groupuserimgid")
                .eq("groupid", "groupid"));
        s.add(Route.update("updategroupuserimg", "groupuserimgs").eq("groupuserimgid", "groupuserimgid")
                .set("content", "content"));
        // 章节编辑的模板分类：照片模板（templatedicts 的分类），图文模板（texttemplatedicts 的分类），
        // 横竖屏与图片数都相同的
        s.add(Route.query("querytemplatesofdict", "phototemplates").eq("templatedictid", "templatedictid")
                .eq("hvflag", "hvflag").eq("imgscount", "imgscount").order("addtime"));
        s.add(Route.query("queryimgtexttemplatesofdict1", "phototemplates").eq("templatedictid", "texttemplatedictid")
                .eq("hvflag", "hvflag").eq("imgscount", "imgscount").order("addtime"));
    }

    /** 相册照片中 field 等于参数 param、type 等于参数 type 的，按解析读的 fd_ 字段作答，拍摄时间新的在前，分页 */
    private static Map<String, Object> albumImages(BackendServer s, String table, Map<String, String> p,
                                                   String param, String field) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> img : s.table(table)) {
            if (img.containsKey("type") && BackendServer.str(img.get("type")).equals(p.get("type"))
                    && BackendServer.str(img.get(field)).equals(p.get(param))) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("fd_groupid", 0);
                for (Map.Entry<String, Object> e : img.entrySet()) {
                    row.put("fd_" + e.getKey(), e.getValue());
                }
                row.put("fd_img", img.get("filename"));
                row.put("fd_fileprefix", img.containsKey("fileprefix") ? img.get("fileprefix") : "{base}/img/groupuser/");
                row.put("fd_phototime", img.containsKey("phototime") ? img.get("phototime") : img.get("addtime"));
                Map<String, Object> user = UserRoutes.find(s, "users", "userid", img.get("userid"));
                row.put("fd_name", user == null ? "" : user.get("name"));
                found.add(row);
            }
        }
        return UserRoutes.page(found, p, "fd_phototime");
    }

    /**
     * 旧的素材下载页（LoadCartoonActivity）走 data_infos.json 的 aid 200901：query_id 为素材大类，
     * start_row、show_num 分页，列表键名 datas；其他 aid 照旧。须在别的 data_infos.json 路由之后加上。
     */
    static void addUnitInfos(final BackendServer s) {
        final Route infos = s.mRoutes.get("data_infos.json");
        final Route units = Route.query("data_infos.json", "units").eq("maintype", "maintype").order("addtime").key("datas");
        s.add(Route.custom("data_infos.json", (p, files) -> {
            if (!"200901".equals(p.get("aid"))) {
                return infos.run(s, p, files);
            }
            Map<String, String> q = new LinkedHashMap<String, String>();
            q.put("maintype", BackendServer.str(p.get("query_id")));
            q.put("startrow", BackendServer.str(p.get("start_row")));
            q.put("querynum", BackendServer.str(p.get("show_num")));
            return units.run(s, q, files);
        }));
    }

    /** 该用户是否已上传过同名文件，或服务器的 libraries 表（如曲库）里有它：data[0].exist 为 1 或 0 */
    private static Route exists(final BackendServer s, String name, final String param, final String table,
                                final String... libraries) {
        return Route.custom(name, (p, files) -> {
            int exist = 0;
            for (Map<String, Object> rec : s.table(table)) {
                if (BackendServer.str(rec.get("filename")).equals(BackendServer.str(p.get(param)))
                        && BackendServer.str(rec.get("userid")).equals(BackendServer.str(p.get("loginuserid")))) {
                    exist = 1;
                }
            }
            for (String library : libraries) {
                for (Map<String, Object> rec : s.table(library)) {
                    if (BackendServer.str(rec.get("filename")).equals(BackendServer.str(p.get(param)))) {
                        exist = 1;
                    }
                }
            }
            Map<String, Object> one = new LinkedHashMap<String, Object>();
            one.put("exist", exist);
            List<Object> data = new ArrayList<Object>();
            data.add(one);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", 1);
            reply.put("data", data);
            return reply;
        });
    }

    /** 随机取一个（没有则为空列表） */
    private static Map<String, Object> one(List<Map<String, Object>> found) {
        List<Object> data = new ArrayList<Object>();
        if (!found.isEmpty()) {
            data.add(found.get(RANDOM.nextInt(found.size())));
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 1);
        reply.put("data", data);
        return reply;
    }

    /** 该横竖屏的照片模板：图片数等于 count（exact）或在 1 到 count 之间 */
    private static List<Map<String, Object>> photoTemplates(BackendServer s, String hvflag, int count, boolean exact) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> rec : s.table("phototemplates")) {
            int n = number(BackendServer.str(rec.get("imgscount")), 0);
            if (BackendServer.str(rec.get("hvflag")).equals(BackendServer.str(hvflag))
                    && (exact ? n == count : n > 0 && n <= count)) {
                found.add(s.view(rec));
            }
        }
        return found;
    }

    /** 该类模板中 fields 与请求参数相等（请求带了时）的，新的在前，分页；authorized 表示登录用户已买 */
    private static Map<String, Object> templates(BackendServer s, String kind, Map<String, String> p,
                                                 String... fields) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> rec : s.table("paidtemplates")) {
            boolean match = kind.equals(BackendServer.str(rec.get("kind")));
            for (String field : fields) {
                String v = BackendServer.str(p.get(field));
                match &= v.isEmpty() || v.equals(BackendServer.str(rec.get(field)));
            }
            if (match) {
                found.add(rec);
            }
        }
        found.sort((a, b) -> BackendServer.str(b.get("addtime")).compareTo(BackendServer.str(a.get("addtime"))));
        int start = Math.min(number(p.get("startrow"), 0), found.size());
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> rec : found.subList(start,
                Math.min(found.size(), start + number(p.get("querynum"), found.size())))) {
            Map<String, Object> view = s.view(rec);
            view.put("authorized", bought(s, p.get("loginuid"), rec.get("templateid")) ? 1 : 0);
            data.add(view);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 1);
        reply.put("data", data);
        return reply;
    }

    private static boolean bought(BackendServer s, Object userId, Object templateId) {
        for (Map<String, Object> rec : s.table("templatebuys")) {
            if (BackendServer.str(rec.get("userid")).equals(BackendServer.str(userId))
                    && BackendServer.str(rec.get("templateid")).equals(BackendServer.str(templateId))) {
                return true;
            }
        }
        return false;
    }

    private static int number(String value, int def) {
        try {
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (Exception e) {
            return def;
        }
    }
}
