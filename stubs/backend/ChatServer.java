// Stands in for the app's chat server (the UDP address that check_version.json hands out as paths.serverip and
// paths.serverport; msg/thread/SendDataThread and ReceiveDataThread speak to it). Packets are JSON texts:
// app -> server: type 6 login and type 1 heartbeat {type,uid,md5}, type 2 chat {id,md5,uid,fuid,na,fna,img,fimg,sms,time},
// type 4 receipt {stype,id|lasttime,md5,uid}; server -> app: type 3 receipt {stype,md5}, the relayed type 2 chat and
// type 5 notice batches {code,lasttime,userimgpath,datas}.
package backend;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** 记录在线用户（uid -> 地址），把消息转给收件人；收件人不在线时留到他登录，收到回执才删 */
final class ChatServer extends Thread {
    /** 登录包与心跳包的校验串：md5(type-uid-盐)，盐与客户端相同 */
    private static final String SALT = "YOUR_MD5_SALT";

    private final DatagramSocket mSocket;
    private final Map<Integer, SocketAddress> mOnline = new HashMap<Integer, SocketAddress>();
    private final List<Map<String, Object>> mWaiting = new ArrayList<Map<String, Object>>();
    private final List<Map<String, Object>> mNotices = new ArrayList<Map<String, Object>>();
    private final BackendServer mBackend;
    private int mNextId = 1;

    ChatServer(BackendServer backend) throws IOException {
        mBackend = backend;
        mSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        setDaemon(true);
    }

    int getPort() {
        return mSocket.getLocalPort();
    }

    @Override
    public void run() {
        byte[] buf = new byte[65535];
        while (!mSocket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                mSocket.receive(p);
                handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), p.getSocketAddress());
            } catch (Exception e) {
                // 坏包丢掉，继续收
            }
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void handle(String text, SocketAddress from) throws IOException {
        Map<String, Object> in = (Map<String, Object>) Json.read(text);
        int type = num(in.get("type"));
        int uid = num(in.get("uid"));
        if (type == 1 || type == 6) {
            if (!md5(type + "-" + uid + "-" + SALT).equals(in.get("md5"))) {
                return;
            }
            mOnline.put(uid, from);
            if (type == 6) {
                send(from, receipt(6, (String) in.get("md5")));
                for (Map<String, Object> msg : mWaiting) {
                    if (num(msg.get("fuid")) == uid) {
                        send(from, msg);
                    }
                }
                sendNotices(from, uid);
            }
        } else if (type == 2) {
            // 只收已登录地址发来的消息
            if (!from.equals(mOnline.get(uid))) {
                return;
            }
            Map<String, Object> msg = new LinkedHashMap<String, Object>(in);
            msg.put("id", mNextId++);
            mWaiting.add(msg);
            send(from, receipt(2, (String) in.get("md5")));
            SocketAddress to = mOnline.get(num(msg.get("fuid")));
            if (to != null) {
                send(to, msg);
            }
        } else if (type == 4 && num(in.get("stype")) == 2) {
            // 收件人的回执：这条送到了
            for (Iterator<Map<String, Object>> it = mWaiting.iterator(); it.hasNext(); ) {
                Map<String, Object> msg = it.next();
                if (num(msg.get("id")) == num(in.get("id")) && num(msg.get("fuid")) == uid) {
                    it.remove();
                }
            }
        } else if (type == 4 && num(in.get("stype")) == 5) {
            // 通知批次的回执：lasttime 及以前的通知都送到了
            for (Iterator<Map<String, Object>> it = mNotices.iterator(); it.hasNext(); ) {
                Map<String, Object> n = it.next();
                if (num(n.get("touid")) == uid && num(n.get("id")) <= num(in.get("lasttime"))) {
                    it.remove();
                }
            }
        }
    }

    /** 一条通知（type 7 关注等）：收件人在线就发，不在线留到他登录 */
    synchronized void notice(int touid, int type, int fromuid, String content) throws IOException {
        Map<String, Object> to = user(touid);
        Map<String, Object> from = user(fromuid);
        Map<String, Object> n = new LinkedHashMap<String, Object>();
        n.put("id", mNextId++);
        n.put("action", 1);
        n.put("addtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        n.put("touid", touid);
        n.put("uid", fromuid);
        // UDP 这边不知道 HTTP 的主机名，头像留空（客户端显示自己的图标）
        n.put("toavatarimgurl", "");
        n.put("avatarimgurl", "");
        n.put("type", type);
        n.put("content", content);
        n.put("cpid", 0);
        n.put("cptitle", "");
        n.put("groupid", 0);
        n.put("tousername", BackendServer.str(to.get("username")));
        n.put("username", BackendServer.str(from.get("username")));
        n.put("url", "");
        mNotices.add(n);
        SocketAddress addr = mOnline.get(touid);
        if (addr != null) {
            sendNotices(addr, touid);
        }
    }

    private void sendNotices(SocketAddress to, int uid) throws IOException {
        List<Object> datas = new ArrayList<Object>();
        int last = 0;
        for (Map<String, Object> n : mNotices) {
            if (num(n.get("touid")) == uid) {
                datas.add(n);
                last = Math.max(last, num(n.get("id")));
            }
        }
        if (datas.isEmpty()) {
            return;
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("type", 5);
        out.put("md5", md5("5-" + uid + "-" + last));
        out.put("code", 1);
        out.put("lasttime", last);
        out.put("userimgpath", "");
        out.put("datas", datas);
        send(to, out);
    }

    private Map<String, Object> user(int uid) {
        for (Map<String, Object> u : mBackend.table("oldusers")) {
            if (num(u.get("uid")) == uid) {
                return u;
            }
        }
        return new HashMap<String, Object>();
    }

    private static Map<String, Object> receipt(int stype, String md5) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("type", 3);
        out.put("stype", stype);
        out.put("md5", md5);
        return out;
    }

    private void send(SocketAddress to, Map<String, Object> packet) throws IOException {
        byte[] data = Json.write(packet).getBytes(StandardCharsets.UTF_8);
        mSocket.send(new DatagramPacket(data, data.length, to));
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void close() {
        mSocket.close();
    }
}
