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
        // 在线背景音乐，新的在前
        s.add(Route.query("querymusics", "musics").order("addtime"));
    }
}
