/*
 * Sets up app-wide services once per process: the analytics debug mode, the HTTP connect timeout,
 * the image loader and the Weibo SDK.
 */
package com.norrorix.mv.store.a;

import android.app.Application;

import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

/**
 * 程序的Application
 */
public class MyApplication extends Application {

	/**
	 * One minute in milliseconds, used both as the HTTP connect timeout and as the image
	 * downloader's connect and read timeouts.
	 */
	private static final int mMaxConnectTime = 1000 * 60;  //最长请求时间

	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.setDebugMode(true);
		initHttps();
		initImageLoader();
		initWeiBo();
	}

	// 初始化请求时间
	private void initHttps() {
		OkHttpUtils.getInstance().setConnectTimeout(mMaxConnectTime, TimeUnit.MILLISECONDS);
	}

	// 初始化ImageLoader
	private void initImageLoader() {
		// Three loader threads at just below normal priority, an unbounded disk cache in the
		// FileUtil cache folder, and last-in-first-out ordering so the newest requests load first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.diskCache(new UnlimitedDiskCache(new FileUtil().getCacheFile(this)))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new BaseImageDownloader(this, mMaxConnectTime, mMaxConnectTime))
				.build();
		// Must run before any ImageLoader display call elsewhere in the app.
		ImageLoader.getInstance().init(config);
	}

	// 初始化微博SDK
	private void initWeiBo() {
		// Registers the app key, redirect address and requested permission scopes with the Weibo
		// SDK.
		WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
	}


}
