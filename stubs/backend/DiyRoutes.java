// Part of the backend stand-in (see BackendServer): the routes of the MV and album maker.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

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
        // 在线背景音乐，新的在前
        s.add(Route.query("querymusics", "musics").order("addtime"));
        // 上传作品：图片、音乐先查是否已有，没有再上传，最后上传作品包
        s.add(exists(s, "checkimage", "uploadfilename", "images"));
        s.add(Route.insert("uploadimage", "images", "imageid").set("loginuserid", "userid")
                .set("uploadfilename", "filename").upload("uploadfile", "filename", "img", "userid"));
        s.add(exists(s, "checkmusic", "musicfilename", "songfiles"));
        s.add(Route.insert("uploadmusic", "songfiles", "songfileid").set("loginuserid", "userid")
                .set("musicfilename", "filename").set("songname", "songname").set("singername", "singername")
                .upload("musicfile", "filename", "music", "userid"));
        s.add(Route.insert("uploadwork", "works", "workid").fixed("groupid", 0).fixed("recommend", 0)
                .fixed("commentcount", 0).fixed("supportcount", 0).fixed("viewcount", 0)
                .fixed("coverimgprefix", "{base}/img/cover/").fixed("sofileprefix", "{base}/so/")
                .fixed("shareprefix", "{base}/share/work?").set("loginuserid", "userid").set("title", "title")
                .set("content", "content").set("songname", "songname").set("singername", "singername")
                .set("hvflag", "hvflag").set("coverimg", "coverimg").set("address", "address")
                .set("ispublic", "ispublic").set("type", "type").set("maketype", "maketype").time("uploadtime")
                .upload("zipfile", "sofile", "so", "workid"));
    }

    /** 该用户是否已上传过同名文件：data[0].exist 为 1 或 0 */
    private static Route exists(final BackendServer s, String name, final String param, final String table) {
        return Route.custom(name, (p, files) -> {
            int exist = 0;
            for (Map<String, Object> rec : s.table(table)) {
                if (BackendServer.str(rec.get("filename")).equals(BackendServer.str(p.get(param)))
                        && BackendServer.str(rec.get("userid")).equals(BackendServer.str(p.get("loginuserid")))) {
                    exist = 1;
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
}
