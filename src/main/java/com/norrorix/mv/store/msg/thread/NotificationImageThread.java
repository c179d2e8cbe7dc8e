/*
 * Gets an avatar bitmap for an incoming message and passes it to NotificationHelper to show the
 * notification. run picks the source: the bundled logo when the message has no avatar URL, or else
 * an asynchronous ImageLoader fetch that falls back to the logo when the load fails or returns
 * null. Every path ends by sending a Message that carries the Bitmap to the handler, which builds
 * the notification on the thread that constructed this object.
 */
package com.norrorix.mv.store.msg.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.MessageInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.msg.NotificationHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class NotificationImageThread extends Thread {

	private Context context;
	private MessageInfo messageInfo;
	private DisplayImageOptions options;

	public NotificationImageThread(Context context, MessageInfo messageInfo) {
		this.context = context;
		this.messageInfo = messageInfo;
		options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.circleimage, true, true, false,ImageScaleType.IN_SAMPLE_INT,0);
	}

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the object must
	 * be created on a thread that has a Looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			NotificationHelper.getIntance().notificationMessage(context,messageInfo, (Bitmap) msg.obj);
		}
	};

	// 加载图片
	@Override
	public void run() {
		final Message message = Message.obtain();
		// The emptiness test uses favatarimgurl while the load uses fullfavatarimgurl; an empty
		// favatarimgurl skips the network entirely.
		if (messageInfo.favatarimgurl.length() == 0) {
			message.obj = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
			handler.sendMessage(message);
		} else {
			ImageLoader.getInstance().loadImage(messageInfo.fullfavatarimgurl,options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage == null) {
						message.obj = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
						handler.sendMessage(message);
					} else {
						message.obj = loadedImage;
						handler.sendMessage(message);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					message.obj = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_logo);
					handler.sendMessage(message);
				}
			});
			super.run();
		}

	}
}
