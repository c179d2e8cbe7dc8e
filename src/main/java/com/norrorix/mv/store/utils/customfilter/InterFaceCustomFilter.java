package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 接口自定义
 */
public interface InterFaceCustomFilter {
    /**
     * 获取接口成功
     * @param url
     * @param result
     * @param responsecode
     * @param message
     * @param versiontag
     * @param patchdownloadpath
     * @param fullpackagepath
     * @param bufferpackagemd5
     */
    void getInterFaceSuccess(String url, String result, String responsecode, String message, String versiontag, String patchdownloadpath, String fullpackagepath, String bufferpackagemd5);
}
