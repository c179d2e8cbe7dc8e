package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 录屏自定义接口
 */
public interface MediaRecorderCustomFilter {
    /**
     * 开始录制
     */
    void startRecord();

    /**
     * 开始编码
     */
    void onEncodeStart();

    /**
     * 编码过程进度
     *
     * @param progress
     */
    void onEncodeProgress(int progress);

    /**
     * 编码结束
     * @param frameprogress
     * @param duration
     */
    void onEncodeComplete(int frameprogress, int duration);

    /**
     * 编码出错
     */
    void onEncodeError();

    /**
     * 停止录制
     */
    void stopRecord(int duration);
}
