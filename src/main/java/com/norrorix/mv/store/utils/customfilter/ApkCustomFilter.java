package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 版本更新自定义接口
 */
public interface ApkCustomFilter {
    /**
     * apk版本更新
     * @param apkpath
     * @param downloadpath
     * @param apksize
     * @param versionname
     */
    public void apkUpdate(String apkpath, String downloadpath, long apksize, String versionname);
}
