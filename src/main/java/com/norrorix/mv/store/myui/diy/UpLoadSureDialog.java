/*
 * Confirms an upload in up to two steps, then starts a background job that builds the upload file
 * and reports back through the caller's Handler. It first asks isLocial about a music file at a
 * fixed temp path. Without music, the user must confirm a prompt before the page check in
 * isjustone runs. The page check counts the files in the style directory and prompts again when
 * there is exactly one. Each path that gets through starts a thread that calls createSOso and
 * sends message 1001 carrying the Boolean result; cancelling any prompt only closes it.
 */
package com.norrorix.mv.store.myui.diy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 上传二次确定对话框
 */

public class UpLoadSureDialog {

    /**
     * Receives message 1001 from the worker threads; sendMessage is called off the main thread, so
     * the handler's looper decides where the result is handled.
     */
    private Handler handler;

    /**
     * Serves as the Context for each NormalDialog and for the storage calls made on the worker
     * threads.
     */
    private Activity intance;

    private String scenename;

    public UpLoadSureDialog(Handler handler, Activity intance, String scenename) {
        this.handler = handler;
        this.intance = intance;
        this.scenename = scenename;
    }

    public void dialogShow() {
        // 判断是否已添加音乐
        boolean hasmusic = StartDiyHighActivityUtils.getInstant().isLocial(
                "/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
        // Without music the method returns after building the prompt, and the page check runs only
        // after the user confirms.
        if (!hasmusic) {

            final NormalDialog normalDialog;
            normalDialog = new NormalDialog(intance);
            normalDialog.setTitle(R.string.jm_prompt_tips_str);
            normalDialog.setMessage("你当前的作品还没有添加音乐，点'音乐'可以添加音乐，是否确定上传？");
            normalDialog.setCanceledOnTouchOutside(false);
            normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();

                    // The prompt is dismissed first, then the page check runs, and it may open a
                    // second prompt.
                    isjustone();
                }
            });
            normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                }
            });
            return;
        }
        // 判断是不是只有一页
        List<String> tempfiles = new ArrayList<String>();
        // The new list is replaced by the call's result, which must be non-null for size() below.
        tempfiles = DiyHelper.getIntance().getlocialFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/");
        // Exactly one file triggers the prompt; zero files and two or more files both go straight
        // to the upload thread in the else branch.
        if (tempfiles.size() == 1) {
            final NormalDialog normalDialog;
            normalDialog = new NormalDialog(intance);
            normalDialog
                    .setMessage("你当前的作品只做了第一页，点“下一页”可以继续制作第2页，是否确定上传？");
            normalDialog.setTitle(R.string.jm_prompt_tips_str);
            normalDialog.setCanceledOnTouchOutside(false);
            normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                    // createSOso runs on a new thread instead of in the click handler, and its
                    // result reaches the caller only through the Handler.
                    new Thread() {
                        public void run() {
                            super.run();
                            // Reads the value stored under diy_indexsofile in DiyMV and passes it
                            // to createSOso, together with the same style directory that the page
                            // count used.
                            String indexsofile = FileStorageXML.readXmlFile(intance, "DiyMV",
                                    "diy_indexsofile", "");
                            boolean isCreate = StartDiyHighActivityUtils.getInstant().createSOso(
                                    indexsofile, intance, "/mnt/sdcard/9man/mcomics/recorder/temp/style/", scenename);
                            // what 1001 identifies this result to the Handler, and obj is the
                            // autoboxed Boolean, so the receiver must cast it back.
                            Message message = new Message();
                            message.what = 1001;
                            message.obj = isCreate;
                            handler.sendMessage(message);
                        }
                    }.start();
                }
            });
            normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                }
            });
            return;
        } else {
            // No prompt is needed here, so the build starts at once.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String indexsofile = FileStorageXML.readXmlFile(intance, "DiyMV",
                            "diy_indexsofile", "");
                    boolean isCreate = StartDiyHighActivityUtils.getInstant().createSOso(
                            indexsofile, intance, "/mnt/sdcard/9man/mcomics/recorder/temp/style/", scenename);
                    Message message = new Message();
                    message.what = 1001;
                    message.obj = isCreate;
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    /**
     * 判断是不是只有一页，如果只有一页就给出提示
     */
    private void isjustone() {
        // 判断是不是只有一页
        List<String> tempfiles = new ArrayList<String>();
        // Repeats the page check from dialogShow so it can run after the music prompt is
        // confirmed; keep both copies in step when changing the path or the one-page rule.
        tempfiles = DiyHelper.getIntance().getlocialFile("/mnt/sdcard/9man/mcomics/recorder/temp/style/");
        if (tempfiles.size() == 1) {
            final NormalDialog normalDialog;
            normalDialog = new NormalDialog(intance);
            normalDialog.setTitle(R.string.jm_prompt_tips_str);
            normalDialog
                    .setMessage("你当前的作品只做了第一页，点“下一页”可以继续制作第2页，是否确定上传？");
            normalDialog.setCanceledOnTouchOutside(false);
            normalDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                    new Thread() {
                        public void run() {
                            super.run();
                            String indexsofile = FileStorageXML.readXmlFile(intance, "DiyMV",
                                    "diy_indexsofile", "");
                            boolean isCreate = StartDiyHighActivityUtils.getInstant().createSOso(
                                    indexsofile, intance, "/mnt/sdcard/9man/mcomics/recorder/temp/style/", scenename);
                            Message message = new Message();
                            message.what = 1001;
                            message.obj = isCreate;
                            handler.sendMessage(message);
                        }
                    }.start();
                }
            });
            normalDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                }
            });
        } else {
            // Same work as on every other path: the Handler gets 1001 with the createSOso result.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String indexsofile = FileStorageXML.readXmlFile(intance, "DiyMV",
                            "diy_indexsofile", "");
                    boolean isCreate = StartDiyHighActivityUtils.getInstant().createSOso(
                            indexsofile, intance, "/mnt/sdcard/9man/mcomics/recorder/temp/style/", scenename);
                    Message message = new Message();
                    message.what = 1001;
                    message.obj = isCreate;
                    handler.sendMessage(message);
                }
            }.start();
        }

    }
}
