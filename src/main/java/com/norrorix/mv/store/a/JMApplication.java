/*
 * Application subclass that sets up process-wide libraries once at startup: the Umeng analytics
 * debug flag, the OkHttp connect timeout, Universal Image Loader with a disk cache, and the
 * VCamera recording SDK. onTerminate undoes part of this by closing the DBHelper instance,
 * clearing and destroying the ImageLoader and cancelling OkHttp requests tagged with this object.
 * It also keeps a DatagramSocket slot that other code can store and read through setSocket and
 * getSocket.
 */
package com.norrorix.mv.store.a;

import com.norrorix.mv.store.cache.FileCache;
import com.norrorix.mv.store.db.DBHelper;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.MobclickAgent;
import com.yixia.weibo.sdk.VCamera;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.net.DatagramSocket;
import java.util.concurrent.TimeUnit;

public class JMApplication extends MyApplication {

    /** 连接服务器时间 */
    private final int mMaxConnectTime = 60000;

    private DatagramSocket m_socket = null;

    public JMApplication() {
    }

    public DatagramSocket getSocket() {
        return m_socket;
    }

    public void setSocket(DatagramSocket m_socket) {
        this.m_socket = m_socket;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobclickAgent.setDebugMode(true);
        initOkHttp();
        initImageLoader();
        initVCamera();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // 释放数据库资源
        if (DBHelper.getInstance(this) != null) {
            DBHelper.getInstance(this).close();
        }

        // 清除ImageLoader缓存，和回收资源
        if (ImageLoader.getInstance() != null) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().destroy();
        }
        // 清除okhttp连接
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * 初始化okhttp
     */
    private void initOkHttp() {
        OkHttpUtils.getInstance().setConnectTimeout(mMaxConnectTime, TimeUnit.MILLISECONDS);
    }

    /**
     * 初始化ImageLoader
     */
    private void initImageLoader() {
        // Four worker threads at priority 4, MD5-hashed cache file names, an unbounded disk cache
        // under the FileCache path, and LIFO order so the most recently requested images load
        // first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(JMApplication.this).threadPoolSize(4).threadPriority(4).diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCache(new UnlimitedDiskCache(new File(FileCache.getIntance().getfilepath(JMApplication.this)))).tasksProcessingOrder(QueueProcessingType.LIFO).imageDownloader(new BaseImageDownloader(JMApplication.this, mMaxConnectTime, mMaxConnectTime)).build();
        // ImageLoader must be initialised here before any component asks it to load images.
        ImageLoader.getInstance().init(configuration);
    }

    /**
     * 初始化VCamera
     */
    private void initVCamera() {
        // 准备资源
        DiyHelper.getIntance().initMkdir();
        // The folders from initMkdir and the cache path are set before VCamera.initialize runs.
        VCamera.setVideoCachePath("/mnt/sdcard/9man/mcomics/recorder/temp/videos/");
        // 开启log输出
        VCamera.setDebugMode(true);
        // 初始化拍摄SDK
        VCamera.initialize(this);
    }
}
