/*
 * Robolectric tests of chat and message screens for user 1. Two tests start the version check
 * thread, read the message server address it saves, and play the other user through a raw
 * DatagramSocket. The send and receive helpers swap one UTF-8 JSON object per datagram. The other
 * tests seed rows directly with InfoDao, then drive MsgActivity's list, long-press menu,
 * pull-to-load and recreation, or feed a notice batch to SendSuccessHelper. chat() and notice()
 * read back what the app stored.
 */
package com.norrorix.mv.store.a.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.InfoDao;
import com.norrorix.mv.store.db.MsgDao;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.msg.MsgService;
import com.norrorix.mv.store.msg.SendSuccessHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.fileutil.MD5Util;
import com.norrorix.mv.store.utils.commom.ApkUpdateThread;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 聊天：对方在我离线时发来的消息在我登录消息服务器后收到；我在 MsgActivity 的回复经服务器转给对方并得到回执；关注通知推到消息首页，消息首页列出聊天和通知并打开聊天 */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest extends UserJobEnv {

    @Test
    public void messageKeptUntilLoginThenReplyRelayed() throws Exception {
        UserInfo me = new UserInfo();
        me.mUserId = 1;
        me.mName = "小明";
        me.mAccount = "xiaoming";
        me.mAvatarImage = "http://img.example/1/a.png";
        UserDao.getInstan(mContext).insertUser(me);
        Util.setLoginUserId(mContext, 1);

        // 旧版主页的版本检查给出消息服务器的地址
        new ApkUpdateThread(mContext, (url, msg, size, name) -> { }, 1).start();
        // Waiting for a queued service start also means the version check has stored serverip and
        // serverport before they are read below.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        int port = Integer.parseInt(DiyData.getIntance().getStringData(mContext, "serverport", "0"));
        InetAddress ip = InetAddress.getByName(DiyData.getIntance().getStringData(mContext, "serverip", ""));

        // 用户 2 登录后发消息给离线的用户 1，服务器回执
        DatagramSocket other = new DatagramSocket();
        other.setSoTimeout(5000);
        // Type 6 is the login packet. Its md5 is the MD5 of the type, the uid and a fixed suffix
        // joined by dashes, and the server answers with stype 6.
        send(other, ip, port, "{\"type\":6,\"uid\":2,\"md5\":\"" + MD5Util.encode("6-2-YOUR_MD5_SALT") + "\"}");
        assertEquals(6, receive(other).getInt("stype"));
        // A type 2 message from uid 2 to fuid 1 with client id m1. User 1's message service is not
        // logged in yet, so the server has to keep it.
        send(other, ip, port, "{\"type\":2,\"id\":0,\"md5\":\"m1\",\"uid\":2,\"fuid\":1,\"na\":\"小红\",\"fna\":\"小明\","
                + "\"img\":\"\",\"fimg\":\"\",\"sms\":\"你好\",\"time\":\"2026-01-01 10:00:00\"}");
        // The sender's receipt carries stype 2 and echoes the same md5.
        JSONObject ack = receive(other);
        assertEquals(2, ack.getInt("stype"));
        assertEquals("m1", ack.getString("md5"));

        // 用户 1 的消息服务登录，收到留着的消息
        Robolectric.buildService(MsgService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // chat() reads user 1's messages with user 2, so one row means the kept message was
        // delivered and stored.
        assertTrue(waitFor(() -> chat().size() == 1));
        assertEquals("你好", chat().get(0).smscontent);
        // login_type is expected to equal 6, the login packet's type.
        assertEquals(6, DiyData.getIntance().getIntegerData(mContext, "login_type", -1));

        // 在聊天页回复，服务器转给用户 2，并给用户 1 回执
        Intent intent = new Intent(mContext, MsgActivity.class).putExtra("fuid", 2).putExtra("fusername", "小红").putExtra("favatarimgurl", "");
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText("收到");
        click(activity, R.id.comment_button);
        // The relayed datagram names uid 1 as sender. Its md5 is read from the packet because the
        // activity generates it.
        JSONObject relayed = receive(other);
        assertEquals("收到", relayed.getString("sms"));
        assertEquals(1, relayed.getInt("uid"));
        final String md5 = relayed.getString("md5");
        // getIsSuccess returning 1 marks the receipt as recorded. chat() then holds the received
        // message plus the reply, which is 2 rows.
        assertTrue(waitFor(() -> MsgDao.getInstan(mContext).getIsSuccess(md5) == 1));
        assertEquals(2, chat().size());

        // 用户 2 重新关注用户 1：服务器推来关注通知，消息首页列出
        post("UserConcernAction_cancelConcern", "loginuid=2&touid=1");
        assertEquals("关注成功", post("UserConcernAction_addConcern", "loginuid=2&touid=1").getString("msg"));
        assertTrue(waitFor(() -> notice() != null));
        assertEquals("小红", notice().fusername);

        // 消息首页列出聊天和关注通知，点聊天那一行打开与对方的聊天
        MainMessageActivity main = Robolectric.buildActivity(MainMessageActivity.class).setup().get();
        final ListView rows = (ListView) main.findViewById(R.id.listView);
        assertTrue(waitFor(() -> rows.getChildCount() == 2));
        // The two rows may come in either order, so the chat row is picked by its type 4.
        int chatRow = ((MessageInfo) rows.getItemAtPosition(0)).type == 4 ? 0 : 1;
        rows.getChildAt(chatRow).findViewById(R.id.item_view).performClick();
        // The row click starts an activity, and its Intent is read back here to check the target
        // and fuid 2.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("fuid", 0));
    }

    /** 没发出去的消息：长按出“重发”“删除”，点删除并确定后，它从聊天里和本机记录里删去 */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void failedMessageIsDeletedFromItsLongPressMenu() throws Exception {
        login(1, "小明");
        MessageInfo failed = new MessageInfo();
        failed.uid = 1;
        failed.fuid = 3;
        failed.type = 4;
        // issuccess 2 marks the message as not sent, the state that is expected to show the
        // warning mark and the resend entry.
        failed.issuccess = 2;
        failed.md5 = "failed1";
        failed.smscontent = "没发出";
        failed.addtime = "2026-01-01 10:00:00";
        InfoDao.getInstan(mContext).insertInfo(mContext, failed);
        Intent intent = new Intent(mContext, MsgActivity.class).putExtra("fuid", 3).putExtra("fusername", "老王").putExtra("favatarimgurl", "");
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
        // Idling the main looper runs the queued loading and layout before the views are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = activity.mAdapter.getCount();
        // 没发出去的消息旁有失败标记
        View warn = activity.mListView.findViewById(R.id.warnImage);
        // A non-zero width and height require the row to be laid out at the configured screen
        // size, not just flagged visible.
        assertTrue(warn.isShown() && warn.getWidth() > 0 && warn.getHeight() > 0);
        activity.mListView.findViewById(R.id.tv_chatcontent).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        // send_view is the resend entry of the long-press menu.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.send_view).getVisibility());
        Touch.tap(menu.findViewById(R.id.delete_view));
        // Delete opens a confirmation dialog, the latest one shown, and okbtn confirms it.
        Touch.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okbtn));
        // Checked to return -1 for the md5 once the row is gone from the local store.
        assertEquals(-1, MsgDao.getInstan(mContext).getIsSuccess("failed1"));
        assertEquals(shown - 1, activity.mAdapter.getCount());
    }

    /** 拉到顶载入更早的消息：后台读库时列表照常显示、排版，读出的消息加到最前面 */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void olderMessagesLoadWhileTheListIsShown() throws Exception {
        login(1, "小明");
        // Twenty messages with i running from 10 to 29. The seconds field equals i, so time order
        // matches i order.
        for (int i = 10; i < 30; i++) {
            MessageInfo m = new MessageInfo();
            m.uid = 1;
            m.fuid = 3;
            m.type = 4;
            m.md5 = "m" + i;
            m.smscontent = "第" + i + "条";
            m.addtime = "2026-01-01 10:00:" + i;
            InfoDao.getInstan(mContext).insertInfo(mContext, m);
        }
        Intent intent = new Intent(mContext, MsgActivity.class).putExtra("fuid", 3).putExtra("fusername", "老王").putExtra("favatarimgurl", "");
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
        // The first load shows 15 of the 20, the newest ones, which leaves messages 10 to 14 for
        // the pull.
        assertTrue(waitFor(() -> activity.mAdapter.getCount() == 15));
        ListView list = activity.mListView;
        // Dragging 3000 pixels down from the top edge overscrolls the list, which starts loading
        // older messages.
        Touch.drag(list, list.getWidth() / 2f, 0, 3000); // 往下拉到顶
        // The sleep outlasts the background delay and database read, so the result is waiting on
        // the main thread when the tap comes.
        Thread.sleep(1500); // 后台等半秒再读库：等它读完
        View top = list.getChildAt(0); // 读完而主线程还没处理时点一下顶上“加载中”那一行（Touch.tap 会先让主线程跑完）
        int[] at = new int[2];
        top.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        float x = at[0] + top.getWidth() / 2f, y = at[1] + top.getHeight() / 2f;
        // Raw events are dispatched instead of using Touch.tap because Touch.tap would drain the
        // main thread first, delivering the result before the tap.
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling now delivers the loaded rows: 15 plus the 5 older ones makes 20, with message 10
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, activity.mAdapter.getCount());
        assertEquals("第10条", activity.mMessageList.get(0).smscontent);
    }

    /** 打了字没发送，屏幕旋转（页面重建）后输入框里还是那段字 */
    @Test
    public void typedTextSurvivesARecreation() throws Exception {
        login(1, "小明");
        Intent intent = new Intent(mContext, MsgActivity.class).putExtra("fuid", 3).putExtra("fusername", "老王").putExtra("favatarimgurl", "");
        org.robolectric.android.controller.ActivityController<MsgActivity> controller = Robolectric.buildActivity(MsgActivity.class, intent).setup();
        ((EditText) controller.get().findViewById(R.id.comment_edittext)).setText("还没发");
        // recreate() destroys and rebuilds the activity, so the text can only come back through
        // saved instance state.
        controller.recreate();
        assertEquals("还没发", ((EditText) controller.get().findViewById(R.id.comment_edittext)).getText().toString());
    }

    /** 消息服务还没登录时（刚启动）发出的第一条消息：先登录，再把这条消息发出，对方收到 */
    @Test
    public void firstMessageBeforeLoginReachesTheOtherUser() throws Exception {
        UserInfo me = new UserInfo();
        me.mUserId = 1;
        me.mName = "小明";
        me.mAccount = "xiaoming";
        me.mAvatarImage = "http://img.example/1/a.png";
        UserDao.getInstan(mContext).insertUser(me);
        Util.setLoginUserId(mContext, 1);
        new ApkUpdateThread(mContext, (url, msg, size, name) -> { }, 1).start();
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        int port = Integer.parseInt(DiyData.getIntance().getStringData(mContext, "serverport", "0"));
        InetAddress ip = InetAddress.getByName(DiyData.getIntance().getStringData(mContext, "serverip", ""));
        DatagramSocket other = new DatagramSocket();
        other.setSoTimeout(5000);
        // The other user logs in as uid 5, the fuid the chat screen below opens.
        send(other, ip, port, "{\"type\":6,\"uid\":5,\"md5\":\"" + MD5Util.encode("6-5-YOUR_MD5_SALT") + "\"}");
        assertEquals(6, receive(other).getInt("stype"));

        Intent intent = new Intent(mContext, MsgActivity.class).putExtra("fuid", 5).putExtra("fusername", "老李").putExtra("favatarimgurl", "");
        MsgActivity activity = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText("早上好");
        // MsgService has not been built in this test, so this send happens before user 1's message
        // login.
        Touch.tap(activity.findViewById(R.id.comment_button));
        assertEquals("早上好", receive(other).getString("sms"));
    }

    /** 通知批次里夹着的聊天消息（type 4）存进本机与发件人的聊天 */
    @Test
    public void chatMessageInANoticeBatchIsKeptInTheChat() throws Exception {
        login(1, "小明");
        // 批次的回执发往的消息服务器
        DiyData.getIntance().insertStringData(mContext, "serverip", "127.0.0.1");
        DiyData.getIntance().insertStringData(mContext, "serverport", "9");
        JSONObject item = new JSONObject().put("id", 9).put("action", 0).put("addtime", "2026-01-01 10:00:00")
                .put("touid", 1).put("uid", 4).put("toavatarimgurl", "a.png").put("avatarimgurl", "b.png").put("type", 4)
                .put("content", "在吗").put("cpid", 0).put("cptitle", "").put("groupid", 0)
                .put("tousername", "小明").put("username", "老王").put("url", "");
        // A type 5 batch with code 1 whose datas array holds one type 4 item from uid 4 to uid 1.
        JSONObject batch = new JSONObject().put("code", 1).put("lasttime", 9).put("type", 5)
                .put("userimgpath", "http://img.example/").put("datas", new JSONArray().put(item));
        SendSuccessHelper.getIntance().resJSON(mContext, batch, "batch1");
        // Reads user 1's chat with uid 4, so a single row there shows the item was stored as chat.
        ArrayList<MessageInfo> chat = InfoDao.getInstan(mContext).getMsgList(mContext, 1, 4, new ArrayList<MessageInfo>());
        assertEquals(1, chat.size());
        assertEquals("在吗", chat.get(0).smscontent);
    }

    /**
     * Returns the first type 7 entry in user 1's message home list, or null while no notice has
     * been stored.
     */
    private MessageInfo notice() {
        for (MessageInfo m : InfoDao.getInstan(mContext).getMainMsgList(mContext, 1)) {
            if (m.type == 7) {
                return m;
            }
        }
        return null;
    }

    /**
     * Returns user 1's stored chat with user 2, read into a new list on each call.
     */
    private ArrayList<MessageInfo> chat() {
        return InfoDao.getInstan(mContext).getMsgList(mContext, 1, 2, new ArrayList<MessageInfo>());
    }

    /**
     * Sends the text as one UTF-8 datagram without waiting for a reply.
     */
    private static void send(DatagramSocket s, InetAddress ip, int port, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        s.send(new DatagramPacket(data, data.length, ip, port));
    }

    /**
     * Blocks until one datagram arrives, or throws once the socket's timeout passes. A 65535-byte
     * buffer holds any UDP payload, and only getLength() bytes are decoded.
     */
    private static JSONObject receive(DatagramSocket s) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[65535], 65535);
        s.receive(p);
        return new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
    }
}
