// Stands in for the app's backend servers (all the http://*.example:8080/... hosts): one small HTTP server that the
// app reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT). It keeps tables of records
// seeded from a JSON data file, answers each route from them (see Route) and serves uploaded and sample files.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 用法：java -cp target/classes backend.BackendServer stubs/backend/sample-data.json 8080
 * 数据文件：{"表名":[记录...]}；字符串里的 {base} 回复时换成 http://请求的主机。
 * 路由按路径最后一段匹配；没有路由的路径按文件返回（先上传目录，再数据文件旁的 sample/ 目录）。
 */
public class BackendServer implements HttpHandler {
    /** 回复里不出现的字段 */
    private static final List<String> HIDDEN = Arrays.asList("password");

    private final Map<String, List<Map<String, Object>>> mTables = new HashMap<String, List<Map<String, Object>>>();
    final Map<String, Route> mRoutes = new HashMap<String, Route>();
    private final File mSampleDir;
    final File mUploadDir;
    private HttpServer mServer;
    private ChatServer mChat;

    public static class Upload {
        final String mName;
        final byte[] mData;

        Upload(String name, byte[] data) {
            mName = name;
            mData = data;
        }
    }

    @SuppressWarnings("unchecked")
    private BackendServer(File data) throws IOException {
        Map<String, Object> tables = (Map<String, Object>) Json.read(
                new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : tables.entrySet()) {
            mTables.put(e.getKey(), (List<Map<String, Object>>) e.getValue());
        }
        mSampleDir = new File(data.getAbsoluteFile().getParentFile(), "sample");
        mUploadDir = Files.createTempDirectory("backend-uploads").toFile();
        routes();
    }

    /** 启动服务；port 为 0 时用空闲端口 */
    public static BackendServer start(File data, int port) throws IOException {
        BackendServer backend = new BackendServer(data);
        backend.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.mServer.createContext("/", backend);
        backend.mServer.setExecutor(Executors.newCachedThreadPool());
        backend.mServer.start();
        backend.mChat = new ChatServer(backend);
        backend.mChat.start();
        return backend;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mChat.close();
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("backend listening on 127.0.0.1:" + backend.getPort());
    }

    /** 各任务的路由 */
    private void routes() {
        // 启动流程
        add(Route.custom("check_version.json", (p, files) -> {
            Map<String, Object> apk = null;
            for (Map<String, Object> rec : table("apks")) {
                if (str(rec.get("type")).equals(str(p.get("type"))) && (apk == null
                        || ((Number) rec.get("version_code")).longValue() > ((Number) apk.get("version_code")).longValue())) {
                    apk = rec;
                }
            }
            if (apk == null) {
                return fail("没有该类型的版本信息");
            }
            Map<String, Object> reply = view(apk);
            reply.put("code", 1);
            Map<String, Object> paths = new LinkedHashMap<String, Object>();
            paths.put("serverip", apk.get("serverip"));
            paths.put("serverport", mChat.getPort());
            reply.put("paths", paths);
            long current;
            try {
                current = Long.parseLong(str(p.get("version_code")));
            } catch (NumberFormatException e) {
                current = 0;
            }
            reply.put("has_new_version", ((Number) apk.get("version_code")).longValue() > current);
            return reply;
        }));
        add(Route.query("queryrecommendworks", "works").fixed("ispublic", 1).fixed("recommend", 1)
                .order("uploadtime").embed("user", "users", "userid", "userid")
                .embed("group", "groups", "groupid", "fd_groupid"));
        add(Route.query("querygroupsbyzone", "groups").like("zone", "fd_zone").order("fd_addtime"));
        add(Route.query("querygroupsbyuserid", "groups")
                .in("userid", "members", "fd_userid", "fd_groupid", "fd_groupid").order("fd_addtime"));
        add(Route.query("querydynamicapis", "apis"));
        add(Route.custom("loginbyaccount", (p, files) -> {
            for (Map<String, Object> user : table("users")) {
                if (str(get(user, "accountinfo.account")).equals(str(p.get("account")))) {
                    if (!str(user.get("password")).equals(str(p.get("password")))) {
                        return fail("密码错误");
                    }
                    Map<String, Object> reply = new LinkedHashMap<String, Object>();
                    reply.put("code", 1);
                    reply.put("data", new ArrayList<Object>(Arrays.asList(UserRoutes.own(BackendServer.this, user))));
                    return reply;
                }
            }
            return fail("账号不存在");
        }));
        CoreRoutes.add(this);
        DiyRoutes.add(this);
        UserRoutes.add(this);
        CommunityRoutes.add(this);
        OldUserRoutes.add(this);
        DiyRoutes.addUnitInfos(this);
    }

    /** 聊天服务器地址（版本记录的 serverip，ChatServer 的端口）写进回复 */
    void putChatAddress(Map<String, Object> reply) {
        List<Map<String, Object>> apks = table("apks");
        reply.put("serverip", apks.isEmpty() ? "" : str(apks.get(0).get("serverip")));
        reply.put("serverport", String.valueOf(mChat.getPort()));
    }

    /** 给 touid 发一条通知（经聊天服务器） */
    void notice(int touid, int type, int fromuid, String content) throws IOException {
        mChat.notice(touid, type, fromuid, content);
    }

    void add(Route route) {
        mRoutes.put(route.mName, route);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getAuthority() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            Route route = mRoutes.get(path.substring(path.lastIndexOf('/') + 1));
            if (route == null) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            Map<String, Upload> files = new HashMap<String, Upload>();
            parseForm(uri.getRawQuery(), params);
            readBody(ex, params, files);
            Map<String, Object> reply;
            synchronized (this) {
                reply = route.run(this, params, files);
            }
            String json = Json.write(reply).replace("{base}", "http://" + host);
            send(ex, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain;charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        for (File root : new File[]{mUploadDir, mSampleDir}) {
            File file = new File(root, path);
            if (file.isFile()) {
                // 旧版的帮助、评价页（.aspx）也按网页返回
                String type = URLConnection.guessContentTypeFromName(file.getName().replaceAll("\\.aspx$", ".html"));
                byte[] data = Files.readAllBytes(file.toPath());
                // 断点续传：Range: bytes=起点-终点（终点可省略，超出按文件末尾）
                String range = str(ex.getRequestHeaders().getFirst("Range"));
                if (range.matches("bytes=\\d+-\\d*")) {
                    String[] ends = range.substring(6).split("-", -1);
                    int from = Integer.parseInt(ends[0]);
                    int to = ends[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(ends[1]), data.length - 1);
                    if (from < data.length) {
                        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                        send(ex, 206, type == null ? "application/octet-stream" : type, Arrays.copyOfRange(data, from, to + 1));
                        return;
                    }
                }
                send(ex, 200, type == null ? "application/octet-stream" : type, data);
                return;
            }
        }
        send(ex, 404, "text/plain", ("no route or file: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static void parseForm(String raw, Map<String, String> params) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** 表单或 multipart 请求体 */
    private static void readBody(HttpExchange ex, Map<String, String> params, Map<String, Upload> files)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            bos.write(buf, 0, n);
        }
        byte[] body = bos.toByteArray();
        String type = str(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            return;
        }
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        // 在最前面补上 \r\n，每个分隔符都成了 "\r\n--boundary"
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int next = indexOf(data, boundary, headStart);
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(data, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                files.put(name, new Upload(fileName, content));
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> table = mTables.get(name);
        if (table == null) {
            table = new ArrayList<Map<String, Object>>();
            mTables.put(name, table);
        }
        return table;
    }

    /** 回复用的记录副本，去掉隐藏字段 */
    Map<String, Object> view(Map<String, Object> rec) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(rec);
        view.keySet().removeAll(HIDDEN);
        return view;
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("code", 0);
        reply.put("msg", msg);
        return reply;
    }

    /** 取字段，支持 "a.b" 取嵌套对象里的字段 */
    @SuppressWarnings("unchecked")
    static Object get(Map<String, Object> rec, String field) {
        Object value = rec;
        for (String key : field.split("\\.")) {
            value = value instanceof Map ? ((Map<String, Object>) value).get(key) : null;
        }
        return value;
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
