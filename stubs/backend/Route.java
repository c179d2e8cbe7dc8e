// Part of the backend stand-in (see BackendServer): one route, a generic query/insert/update/delete on a table, or a custom action.
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 路由表的一项。query：按参数过滤（eq/like/date/in 只在请求带了该参数时生效，fixed 总是生效），
 * 按 order 字段倒序，用 startrow（或 startow）和 querynum 分页，embed 附上另一张表的记录；
 * insert：新 id = 最大 id + 1，set 把参数写入字段，fixed 写入常量，time 写入当前时间，upload 保存上传文件；
 * update / delete：eq 的参数都必须带上，用来找记录。
 */
public class Route {

    public interface Action {
        Map<String, Object> run(Map<String, String> params, Map<String, BackendServer.Upload> files) throws IOException;
    }

    final String mName;
    private final String mKind;
    private final String mTable;
    private Action mAction;
    private String mOrder;
    private String mIdField;
    private String mTimeField;
    private String mListKey = "data";
    private final Map<String, Object> mFixed = new LinkedHashMap<String, Object>();
    private final List<String[]> mWhere = new ArrayList<String[]>();
    private final List<String[]> mIn = new ArrayList<String[]>();
    private final List<String[]> mEmbeds = new ArrayList<String[]>();
    private final List<String[]> mSets = new ArrayList<String[]>();
    private final List<String[]> mUploads = new ArrayList<String[]>();

    private Route(String name, String kind, String table) {
        mName = name;
        mKind = kind;
        mTable = table;
    }

    public static Route query(String name, String table) {
        return new Route(name, "query", table);
    }

    public static Route insert(String name, String table, String idField) {
        Route route = new Route(name, "insert", table);
        route.mIdField = idField;
        return route;
    }

    public static Route update(String name, String table) {
        return new Route(name, "update", table);
    }

    public static Route delete(String name, String table) {
        return new Route(name, "delete", table);
    }

    public static Route custom(String name, Action action) {
        Route route = new Route(name, "custom", null);
        route.mAction = action;
        return route;
    }

    /** 字段等于参数 */
    public Route eq(String param, String field) {
        mWhere.add(new String[]{"eq", param, field});
        return this;
    }

    /** 字段与参数是同一天（y-M-d，月、日有无前导零都算） */
    public Route date(String param, String field) {
        mWhere.add(new String[]{"date", param, field});
        return this;
    }

    /** 字段包含参数 */
    public Route like(String param, String field) {
        mWhere.add(new String[]{"like", param, field});
        return this;
    }

    /** 字段为常量（query/update/delete 过滤，insert 写入） */
    public Route fixed(String field, Object value) {
        mFixed.put(field, value);
        return this;
    }

    /** field 的值在 viaTable 中 viaField = 参数 的记录的 viaValue 之中 */
    public Route in(String param, String viaTable, String viaField, String viaValue, String field) {
        mIn.add(new String[]{param, viaTable, viaField, viaValue, field});
        return this;
    }

    /** 按字段倒序（时间或热度） */
    public Route order(String field) {
        mOrder = field;
        return this;
    }

    /** 把 table 中 foreignField = 本记录 localField 的记录附为 name */
    public Route embed(String name, String table, String localField, String foreignField) {
        mEmbeds.add(new String[]{name, table, localField, foreignField});
        return this;
    }

    public Route set(String param, String field) {
        mSets.add(new String[]{param, field});
        return this;
    }

    /** 上传的文件 part 存到 dir/<keyField 的值>/文件名，文件名写入 field */
    public Route upload(String part, String field, String dir, String keyField) {
        mUploads.add(new String[]{part, field, dir, keyField});
        return this;
    }

    public Route time(String field) {
        mTimeField = field;
        return this;
    }

    /** 列表的键名，旧接口用 "datas" */
    public Route key(String listKey) {
        mListKey = listKey;
        return this;
    }

    Map<String, Object> run(BackendServer s, Map<String, String> p, Map<String, BackendServer.Upload> files)
            throws IOException {
        if (mAction != null) {
            return mAction.run(p, files);
        }
        List<Map<String, Object>> table = s.table(mTable);
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        if (mKind.equals("insert")) {
            Map<String, Object> rec = new LinkedHashMap<String, Object>(mFixed);
            long id = 0;
            for (Map<String, Object> r : table) {
                id = Math.max(id, Long.parseLong(BackendServer.str(r.get(mIdField))));
            }
            rec.put(mIdField, id + 1);
            write(s, rec, p, files);
            table.add(rec);
            found.add(rec);
            return reply(s, found);
        }
        for (Map<String, Object> rec : table) {
            if (matches(s, rec, p)) {
                found.add(rec);
            }
        }
        if (mKind.equals("query")) {
            if (mOrder != null) {
                found.sort((a, b) -> compare(BackendServer.get(b, mOrder), BackendServer.get(a, mOrder)));
            }
            int start = number(p.containsKey("startrow") ? p.get("startrow") : p.get("startow"), 0);
            int num = number(p.get("querynum"), found.size());
            start = Math.min(Math.max(start, 0), found.size());
            return reply(s, found.subList(start, Math.min(found.size(), start + Math.max(num, 0))));
        }
        for (String[] w : mWhere) {
            if (BackendServer.str(p.get(w[1])).isEmpty()) {
                return BackendServer.fail("缺少参数 " + w[1]);
            }
        }
        if (found.isEmpty()) {
            return BackendServer.fail("记录不存在");
        }
        if (mKind.equals("delete")) {
            table.removeAll(found);
            found.clear();
        } else {
            for (Map<String, Object> rec : found) {
                write(s, rec, p, files);
            }
        }
        return reply(s, found);
    }

    private boolean matches(BackendServer s, Map<String, Object> rec, Map<String, String> p) {
        for (Map.Entry<String, Object> e : mFixed.entrySet()) {
            if (!BackendServer.str(BackendServer.get(rec, e.getKey())).equals(BackendServer.str(e.getValue()))) {
                return false;
            }
        }
        for (String[] w : mWhere) {
            String v = BackendServer.str(p.get(w[1]));
            String f = BackendServer.str(BackendServer.get(rec, w[2]));
            if (w[0].equals("date")) {
                f = f.replace("-0", "-");
                v = v.replace("-0", "-");
            }
            if (!v.isEmpty() && (w[0].equals("like") ? !f.contains(v) : !f.equals(v))) {
                return false;
            }
        }
        for (String[] in : mIn) {
            String v = BackendServer.str(p.get(in[0]));
            if (v.isEmpty()) {
                continue;
            }
            Set<String> values = new HashSet<String>();
            for (Map<String, Object> r : s.table(in[1])) {
                if (BackendServer.str(BackendServer.get(r, in[2])).equals(v)) {
                    values.add(BackendServer.str(BackendServer.get(r, in[3])));
                }
            }
            if (!values.contains(BackendServer.str(BackendServer.get(rec, in[4])))) {
                return false;
            }
        }
        return true;
    }

    private void write(BackendServer s, Map<String, Object> rec, Map<String, String> p,
                       Map<String, BackendServer.Upload> files) throws IOException {
        List<Map<String, Object>> table = s.table(mTable);
        for (String[] set : mSets) {
            if (p.containsKey(set[0])) {
                Object like = table.isEmpty() ? null : table.get(0).get(set[1]);
                String v = p.get(set[0]);
                rec.put(set[1], like instanceof Long && v.matches("-?\\d+") ? (Object) Long.valueOf(v) : v);
            }
        }
        if (mTimeField != null) {
            rec.put(mTimeField, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        for (String[] up : mUploads) {
            BackendServer.Upload file = files.get(up[0]);
            if (file != null) {
                File dest = new File(s.mUploadDir, up[2] + "/" + BackendServer.str(rec.get(up[3])) + "/" + file.mName);
                dest.getParentFile().mkdirs();
                Files.write(dest.toPath(), file.mData);
                rec.put(up[1], file.mName);
            }
        }
    }

    private Map<String, Object> reply(BackendServer s, List<Map<String, Object>> recs) {
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> rec : recs) {
            Map<String, Object> view = s.view(rec);
            for (String[] e : mEmbeds) {
                String key = BackendServer.str(BackendServer.get(rec, e[2]));
                for (Map<String, Object> r : s.table(e[1])) {
                    if (BackendServer.str(BackendServer.get(r, e[3])).equals(key)) {
                        view.put(e[0], s.view(r));
                        break;
                    }
                }
            }
            list.add(view);
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 1);
        reply.put(mListKey, list);
        return reply;
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return BackendServer.str(a).compareTo(BackendServer.str(b));
    }

    private static int number(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
