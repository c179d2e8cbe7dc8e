/*
 * Static helpers shared across the app's screens: on-screen messages, click debouncing, input
 * checks, file-type tests by extension, list footer toggling, login state kept in shared
 * preferences, unit and size conversions, and preparing and saving DIY chapter data. The methods
 * that touch the UI cast the given Context to Activity, so callers must pass an Activity or the
 * cast throws. Toast and dialog methods post their work through runOnUiThread, so they can be
 * called from background threads. The class holds three static fields that every caller shares:
 * the current message, the current toast dialog and the time of the last accepted click.
 */
package com.norrorix.mv.store.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.adapter.diy.MusicAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.dialog.ToastDialog;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.dialog.diy.SetChapterNameAndTypeDialog;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.view.popup.BasePopupWindow;
import com.norrorix.mv.store.view.toast.AppMsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lint checks for default-locale string handling (toLowerCase, SimpleDateFormat without a Locale)
 * are suppressed for the whole class.
 */
@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class Util {
	// Only one toast dialog is kept; each new dialog message closes this one before replacing it.
	private static ToastDialog mToastDialog;
	// Holds the most recently shown message. It is reassigned from makeText on every call, so the
	// instance built just before that call is discarded.
	private static AppMsg mAppMsg;//提示信息
	/** 最后一次点击事件 */
	private static long lastClickTime;// 用于防止控件多次点击

	static {
		// Zero makes the first call to isFastDoubleClick count as a normal click, because the gap
		// from time zero is far above 330 ms.
		lastClickTime = 0;
	}

	/**
	 * 消息提示
	 * 
	 * @param context
	 * @param str
	 */
	public final static void toastMessage(final Context context,
			final String str) {
		// A null context does nothing. Any other value is cast to Activity inside the Runnable, so
		// the message appears on that Activity's UI thread for 5000 ms.
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					if (mAppMsg == null) {
						mAppMsg = new AppMsg((Activity) context);
					}
					mAppMsg = AppMsg.makeText(((Activity) context), str,
							5000);
					mAppMsg.show();

				}
			});
		}
	}


	/**
	 * 消息提示
	 * 
	 * @param context
	 * @param stringId
	 */
	public final static void toastMessage(final Context context,
			final int stringId) {
		// Casting null gives null, so the null check after the cast still guards the call. This
		// overload resolves the string resource and shows it for 1200 ms.
		final Activity activity = (Activity) context;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (mAppMsg == null) {
						mAppMsg = new AppMsg(activity);
					}
					mAppMsg = AppMsg.makeText(activity,
							context.getString(stringId), 1200);
					mAppMsg.show();
				}
			});
		}
	}

	/**
	 * 消息提示（Dialog）
	 * 
	 * @param context
	 * @param str
	 */
	public final static void toastDialogMessage(final Context context,
			final int str) {
		final Activity activity = (Activity) context;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Closing and clearing the previous dialog before creating a new one keeps at
					// most one toast dialog on screen across all callers.
					if (mToastDialog != null) {
						mToastDialog.closeDialog();
						mToastDialog = null;
					}
					mToastDialog = new ToastDialog(activity);
					mToastDialog.showDialog(activity.getString(str));
				}
			});
		}
	}
	
	/**
	 * 消息提示
	 * @param context
	 * @param str
	 */
	public final static void toastDialogMessage(final Context context,
			final String str) {
		final Activity activity = (Activity) context;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (mToastDialog != null) {
						mToastDialog.closeDialog();
						mToastDialog = null;
					}
					mToastDialog = new ToastDialog(activity);
					mToastDialog.showDialog(str);
				}
			});
		}
	}

	//判断是否是快速点击
	public static boolean isFastDoubleClick() {
		// lastClickTime is updated only when a click is accepted. Example: clicks at 1000, 1200
		// and 1400 ms; 1200 is rejected (gap 200) and leaves lastClickTime at 1000, so 1400 gives
		// a gap of 400 and is accepted.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A gap of zero or less, such as two calls in the same millisecond or a clock set back, is
		// treated as a normal click and resets the reference time.
		if (0 < timeD && timeD < 330) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 验证字符（字母或数字 长度1到20）
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isAccount(String str) {
		// The anchors together with matches() require the whole string to be 1 to 20 ASCII letters
		// or digits, so "abc_1" fails and "abc1" passes.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]{1,20}$");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * 验证密码（使用默认密码或者6到20位字符）
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isPassword(Context context, String str) {
		// The default password string from resources is accepted as is, even if it would fail the
		// 6 to 20 alphanumeric rule used for every other input.
		if (str
				.equals(context.getResources().getString(R.string.jm_normal_password_str))) {
			return true;
		} else {
			Pattern pattern = Pattern.compile("^[A-Za-z0-9]{6,20}$");
			Matcher matcher = pattern.matcher(str);
			return matcher.matches();
		}

	}

	/**
	 * 判断是不是图片
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isImage(String path) {
		// Lowercasing first makes the extension test case-insensitive, so "PHOTO.JPG" counts as an
		// image.
		String buffer = path.toLowerCase();
		if (buffer.endsWith(".jpg") || buffer.endsWith(".png") || buffer.endsWith(".jpeg")) {
			return true;
		}

		return false;
	}

	/**
	 * 判断是不是音频
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isMusic(String path) {
		String buffer = path.toLowerCase();
		if (buffer.endsWith(".mp3") || buffer.endsWith(".wma")) {
			return true;
		}

		return false;
	}

	/**
	 * 判断是不是视频
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isVideo(String path) {
		String buffer = path.toLowerCase();
		if (buffer.endsWith(".rmvb") || buffer.endsWith(".mp4")
				|| buffer.endsWith(".flv") || buffer.endsWith(".avi") || buffer.endsWith(".mkv")) {
			return true;
		}

		return false;
	}

	/**
	 * 判断图片地址是不是可以访问
	 * 
	 * @param imgUrl
	 * @return
	 */
	public static boolean isAvailableImgUrl(String imgUrl) {
		// A URL counts as usable when it is non-empty and does not end in the path separator,
		// which rules out a bare directory path with no file name.
		return imgUrl.length() != 0
				&& !imgUrl.endsWith(File.separator);
	}

	/**
	 * 是否添加FooterView
	 * 
	 * @param len
	 */
	public static void isShowFooterView(View footer_View, int len,
			int footerHeight) {
		// The footer is shown only when the count is a positive multiple of 20, for example 40.
		// With a count of 35 or 0 it is hidden, and a negative top padding equal to footerHeight
		// pulls it out of the layout.
		if (len > 0) {
			if (len % 20 == 0) {
				footer_View.setVisibility(View.VISIBLE);
				footer_View.setPadding(0, 0, 0, 0);
			} else {
				footer_View.setVisibility(View.GONE);
				footer_View.setPadding(0, -footerHeight, 0, 0);
			}
		} else {
			footer_View.setVisibility(View.GONE);
			footer_View.setPadding(0, -footerHeight, 0, 0);
		}
	}

	/**
	 * 是否添加FooterView
	 * 
	 * @param len
	 */
	public static void isShowFooterViewImg(View footer_View, int len,
			int footerHeight) {
		// Unlike isShowFooterView, this shows the footer for counts from 1 to 9. For counts of 0
		// or 10 and up it hides the footer and offsets the left padding rather than the top.
		if (len > 0) {
			if (len < 10) {
				footer_View.setVisibility(View.VISIBLE);
				footer_View.setPadding(0, 0, 0, 0);
			} else {
				footer_View.setVisibility(View.GONE);
				footer_View.setPadding(-footerHeight, 0, 0, 0);
			}
		} else {
			footer_View.setVisibility(View.GONE);
			footer_View.setPadding(-footerHeight, 0, 0, 0);
		}
	}

	/**
	 * 是否添加FooterView
	 * 
	 * @param len
	 */
	public static void isShowFooterViewText(View footer_View, int len,
			int footerHeight) {
		// Same layout as isShowFooterViewImg, but the footer is visible only for counts from 1 to
		// 4.
		if (len > 0) {
			if (len < 5) {
				footer_View.setVisibility(View.VISIBLE);
				footer_View.setPadding(0, 0, 0, 0);
			} else {
				footer_View.setVisibility(View.GONE);
				footer_View.setPadding(-footerHeight, 0, 0, 0);
			}
		} else {
			footer_View.setVisibility(View.GONE);
			footer_View.setPadding(-footerHeight, 0, 0, 0);
		}
	}

	/**
	 * 设置当前登录玩家玩家的ID
	 * 
	 * @param context
	 * @param userId
	 */
	public static void setLoginUserId(Context context, int userId) {
		// Stored under "loginUid". getLoginUserId reads it back with a default of 0, and
		// isAlreadyLogin treats 0 as logged out.
		SharedPreferenceUtil.getIntance().insertIntegerData(context, "loginUid",userId);
	}

	/**
	 * 获取当前登录玩家的ID
	 * 
	 * @param context
	 */
	public static int getLoginUserId(Context context) {
		return SharedPreferenceUtil.getIntance().getIntegerData(context,"loginUid", 0);
	}

	/**
	 * 设置当前登录玩家玩家的name
	 * 
	 * @param context
	 * @param userName
	 */
	public static void setLoginUserName(Context context, String userName) {
		SharedPreferenceUtil.getIntance().insertStringData(context, "loginUName",userName);
	}

	/**
	 * 获取当前登录玩家的name
	 * 
	 * @param context
	 */
	public static String getLoginUserName(Context context) {
		// Returns an empty string when no name has been saved, never null.
		return SharedPreferenceUtil.getIntance().getStringData(context,"loginUName", "");
	}


	/**
	 * 存取boolean值
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void insertBooleanData(Context context, String key,
			boolean value) {
		SharedPreferenceUtil.getIntance().insertBooleanData(context, key, value);
	}

	/**
	 * 获取boolean值
	 * 
	 * @param context
	 */
	public static boolean getBooleanData(Context context, String key) {
		// A key that was never written reads as false.
		return SharedPreferenceUtil.getIntance().getBooleanData(context, key,
				false);
	}

	/**
	 * 是否是登录状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isAlreadyLogin(Context context) {
		return Util.getLoginUserId(context) != 0;
	}

	/**
	 * 获取默认名字，如果名字为空就返回默认名字
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static String getDefaultName(Context context, String name) {
		// Only an exactly empty string gets the default. A whitespace-only name is returned
		// unchanged.
		if (name.length() == 0) {
			return context.getString(R.string.jm_default_name_str);
		} else {
			return name;
		}
	}

	/**
	 * 名字为空时返回给定的默认名字
	 */
	public static String bigToName(String name, String defaultName) {
		return name.length() == 0 ? defaultName : name;
	}

	/**
	 * 获得状态栏的高度
	 * @param context
	 * @return 状态栏高度
	 */
	public static int getStatusHeight(Context context) {
		// 获得状态栏高度   
		Rect rect = new Rect();    
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);    
		// rect.top of the visible display frame is the status bar height once the window has been
		// laid out. It can still be 0 before that, which is when the fallback below runs.
		int statusHeight = rect.top;
		if(statusHeight==0){
			try {
				// The fallback reads the status_bar_height field of the platform's internal dimen
				// class by reflection to get a resource id, then resolves that id to pixels. Any
				// failure is swallowed and the height stays 0.
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimenInstance=dimenClass.newInstance();
				Field field = dimenClass.getField("status_bar_height");
				int result = Integer.parseInt(field.get(dimenInstance).toString());
				statusHeight=context.getResources().getDimensionPixelSize(result);    
			} catch (Exception e) {
				
			}
		}
		return statusHeight;
	}

	/**
	 * 获取用于做进度条的文本
	 * @param inputdwontent
	 * @param inputfile
	 */
	public static String getDownloadText(long inputdwontent, long inputfile) {
		// Both figures are shown in MB with at most one decimal place. Example: a total of
		// 10485760 bytes is 10 MB, and 5242880 downloaded gives 5242880 * 10 / 10485760 = 5, so
		// the text is "5M/10M".
		float intend = (float) ((double) inputfile / 1024 / 1024);
		float intcurrentSize =  inputdwontent * intend / inputfile;
		DecimalFormat df = new DecimalFormat("#.#");
		return df.format(intcurrentSize) + "M/" + df.format(intend) + "M";
	}

	/**
	 * 获取用于做进度条的文本
	 * @param inputfile
	 */
	public static String getDownloadText(long inputfile) {
		float intend = (float) ((double) inputfile / 1024 / 1024);
		// The "#.#" pattern drops a trailing zero: 1572864 bytes gives "1.5M" and 2097152 gives
		// "2M".
		DecimalFormat df = new DecimalFormat("#.#");
		return df.format(intend) + "M";
	}

	/**
	 * 关闭Dialog
	 * @param mTakePhotoDialog
	 */
	public static void closeDialog(WaitDialog mTakePhotoDialog) {
		// Each closeDialog overload only checks for null before delegating, so callers can pass a
		// dialog that was never created.
		if (mTakePhotoDialog != null) {
			mTakePhotoDialog.closeDialog();
		}
	}

	/**
	 * 关闭上传Dialog
	 * @param dialog
	 */
	public static void closeDialog(UploadDialog dialog) {
		if (dialog != null) {
			dialog.closeDialog();
		}

	}

	/**
	 * 关闭设置章节Dialog
	 * @param setChapterDialog
	 */
	public static void closeDialog(SetChapterNameAndTypeDialog setChapterDialog) {
		if (setChapterDialog != null) {
			setChapterDialog.closeDialog();
		}
	}

	public static void hideSoftInputView(Activity context) {
		InputMethodManager manager = ((InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// The hide request is skipped when the window's soft input mode is ALWAYS_HIDDEN or when
		// no view has focus, since there is no focused window token to hide from.
		if (context.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				&& context.getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(context.getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void hideSoftInputView2(Activity activity) {
		// peekDecorView returns null when the decor view does not exist yet, so in that case
		// nothing is hidden.
		final View v = activity.getWindow().peekDecorView();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		}
	}

	/**
	 * 计算Set_cover_image图片的宽度和高度
	 * @param imageParam
	 * @param chapterInfo
	 * @param maxImageWidth
	 * @param maxImageHeight
	 * @return 返回图片的大小
	 */
	public static Point calculateImageSize(ViewGroup.LayoutParams imageParam,
			ChapterInfo chapterInfo, int maxImageWidth,
			int maxImageHeight) {
		// Multiplying by 1.0f forces float division below. Otherwise integer division would
		// truncate the scale ratios, often to 0.
		float imageWidth = chapterInfo.mCoverImageWidth * 1.0f;
		float imageHeight = chapterInfo.mCoverImageHeight * 1.0f;
		// 图片不超过正常的设置最大宽高
		float widthParams = maxImageWidth / imageWidth;
		float heightParams = maxImageHeight / imageHeight;
		// The smaller ratio is used so the image fits both limits and keeps its aspect ratio.
		// Example: an 800x600 cover with a 400x400 limit gives ratios 0.5 and 0.667, so 0.5 is
		// chosen and the result is 400x300. The passed LayoutParams are changed in place, and the
		// returned Point has the same values.
		if (widthParams < heightParams) {
			imageParam.width = (int) (widthParams * imageWidth);
			imageParam.height = (int) (widthParams * imageHeight);
		} else {
			imageParam.width = (int) (heightParams * imageWidth);
			imageParam.height = (int) (heightParams * imageHeight);
		}
		// 根据原始的图片宽高比例设置imageView的宽高
		return new Point(imageParam.width, imageParam.height);

	}

	// Only the transition is set here, so this must be called right after startActivity, as
	// Android requires for overridePendingTransition.
	public static void openActivity(Context context) {
		((Activity) context).overridePendingTransition(R.anim.layout_left_in,
				R.anim.layout_left_out);
	}

	// finish() comes first because the transition override applies to the finish or start call
	// made just before it.
	public static void closeActivity(Context context) {
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(R.anim.layout_right_in,
				R.anim.layout_right_out);
	}

	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the output. Compression
		// finishes before the optional recycle, so the bytes are complete even when the bitmap is
		// released; a recycled bitmap must not be used by the caller afterwards.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String encodeURLComponentForJs(String inStr) {
		String retstr = "";
		try {
			// URLEncoder uses form encoding, so "+" is turned into "%20" first. That has to happen
			// before "%2B" is turned back into "+", otherwise real plus signs would also become
			// "%20". The rest of the chain leaves characters such as !'()~#,?@&=/$:; unescaped.
			retstr = URLEncoder.encode(inStr, "UTF-8").replace("+",
					"%20").replace("%21", "!").replace("%27", "'")
					.replace("%28", "(").replace("%29", ")")
					.replace("%7E", "~").replace("%23", "#")
					.replace("%2C", ",").replace("%3F", "?")
					.replace("%40", "@").replace("%26", "&")
					.replace("%2B", "+").replace("%3D", "=")
					.replace("%2F", "/").replace("%24", "$")
					.replace("%3A", ":").replace("%3B", ";");
		} catch (UnsupportedEncodingException e) {
		}
		// Returns an empty string if UTF-8 encoding is reported as unsupported.
		return retstr;
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds half up for positive values. Example: 100 px at
		// density 3 gives 33.33 + 0.5, which becomes 33.
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2sp(Context context, float pxValue) {
		// scaledDensity includes the user's font size setting, so sp conversions follow the system
		// font scale, unlike dp.
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 字体转成大小
	 * @param context
	 * @param spValue
	 * @return
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 显示数字万字
	 * @param count
	 * @return
	 */
	public static String editCount(int count) {
		String num = "";
		if (count > 9999) {
			// Integer division truncates: 12345 becomes "1万" and 29999 becomes "2万". 9999 and
			// below are shown in full.
			num = (count / 10000) + "万";
		} else {
			num = String.valueOf(count);
		}
		return num;
	}

	/**
	 * 获取屏幕宽度
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 获取屏幕高度
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 获取当前日期
	 * @param context
	 * @return
	 */
	public static String getTimeNow(Context context) {
		Date currentTime = new Date();
		// Uses the device's default time zone, producing values such as "yyyy-MM-dd".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 获取当前详细日期
	 * @param context
	 * @return
	 */
	public static String getTimeNow2(Context context) {
		Date curDate = new Date();// 获取当前时间
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		String dateString = formatter.format(curDate);
		return dateString;
	}

	//章节数据写到本地文件
	public static void writeSoToLocal(Context context) {
		// The chapter JSON is written only when it exists, to the path DiyInfo gives for this
		// context.
		File file = new File(DiyInfo.getSoPath(context));
		if (DiyInfo.getmChapterJson() != null) {
			FileUtil.getIntance().writeFile(file,
					DiyInfo.getmChapterJson().toString());
		}
	}

	//准备章节资料
	public static ChapterInfo prepareChapterInfo(Context context, int DisplayType, int playflag) {
		ChapterInfo mChapterInfo = new ChapterInfo();
		// Fills a new ChapterInfo from the current DIY state: orientation flag, chapter id,
		// logged-in user id and the caller's display and play flags.
		mChapterInfo.mHvFlag = DiyInfo.getmChapterType(context);
		mChapterInfo.mDisplayType = DisplayType;// 预览类型
		mChapterInfo.mChapterId = DiyInfo.getmChapter(context);// 章节ID
		mChapterInfo.mUserId = Util.getLoginUserId(context);
		mChapterInfo.mPlayFlag = playflag;

		// 入口为2时不是本地预览，其余都是本地预览
		DiyInfo.setmIslocalPreview(SharedPreferenceUtil.getIntance().getIntegerData(context,
				"whichinto", 3) == 2 ? 0 : 1);
		File sofile = new File(DiyInfo.getSoPath(context));
		// Writes the current chapter JSON to the same file as writeSoToLocal, so the saved file
		// matches the returned ChapterInfo.
		FileUtil.getIntance().writeFile(sofile,
				DiyInfo.getmChapterJson().toString());
		return mChapterInfo;

	}

	public static boolean canMakeSmores() {
		// True on API 23 and above, since LOLLIPOP_MR1 is API 22.
		return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	public static boolean networkStatusOK(Context mContext) {
		boolean netStatus = false;
		try {
			ConnectivityManager connectManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectManager
					.getActiveNetworkInfo();
			// The network counts as usable only when there is an active network that is both
			// available and connected. Any exception while querying it gives false.
			if (null != activeNetworkInfo && activeNetworkInfo.isAvailable()
					&& activeNetworkInfo.isConnected()) {
				netStatus = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netStatus;
	}

	public static void clearArrayList(ArrayList<String> list) {
		// Clearing is skipped for null or already empty lists, so null can be passed without
		// checks.
		if (list != null && list.size() > 0) {
			list.clear();
		}
	}

	public static boolean stringIsNull(String string) {
		// True for null, empty or whitespace-only strings. The trim check covers the two checks
		// before it.
		return string == null || string.length() == 0 || string.equals("")
				|| string.trim().length() == 0;
	}

	/**
	 * 关闭PopupWindow
	 * 
	 * @param mPoPupWindow
	 */
	public static void closePopupWindow(BasePopupWindow mPoPupWindow) {
		if (mPoPupWindow != null && mPoPupWindow.isShowing()) {
			mPoPupWindow.dismiss();
		}
	}

	// Common request parameters: the logged-in user id ("0" when logged out) plus fixed platform
	// and version values.
	public static HashMap<String, String> getMap(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuserid", String.valueOf(Util.getLoginUserId(context)));// 玩家ID
		map.put("platform", "Android_MV - 1.0");//平台
		map.put("version", "1");// 版本号
		return map;
	}

	/**
	 * 判断字符是不是空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmptyString(String str) {
		return (str == null || str.trim().isEmpty());
	}

	/**
	 * 得到position
	 */
	public static int getPosition(Context context, String[] values,
			String searchValue) {
		int position = 0;
		// An empty or blank search value shows an error toast and returns 0.
		if (isEmptyString(searchValue)) {
			Util.toastMessage(context,
					context.getResources().getString(R.string.jm_error_commit_str));
		} else {
			// The loop does not stop at a match, so the index of the last equal entry wins. When
			// nothing matches the result stays 0, the same as a match at the first index.
			for (int i = 0; i < values.length; i++) {
				if (searchValue.equals(values[i])) {
					position = i;
				}
			}
		}

		return position;
	}

	/**
	 * 获取当前草稿数量
	 * @param context
	 * @return
	 */
	public static int getDraftNum(Context context) {
		// The result is 1 when the draft directory is missing (it is created here) or empty.
		int sendnum = 1;
		//新建文件
		File mSrcFile = new File(PathControlUtil.getmDraft_Dir(context));
		// num_1 starts at 1, so any non-empty directory gives at least 2. Example: subfolders "3",
		// "7" and "tmp" give 7 + 1 = 8; only numeric directory names count.
		int num_1 = 1;
		//如果没有保存目录
		if (mSrcFile != null && mSrcFile.exists()) {
			File[] mFiles = mSrcFile.listFiles();

			if (mFiles != null && mFiles.length != 0) {

				for (File mFile : mFiles) {
					if (mFile.isDirectory()) {
						String name = mFile.getName();
						if (name.matches("[0-9]+")) {
							// A numeric name too large for an int makes parseInt throw
							// NumberFormatException.
							int now_m = Integer.parseInt(name);
							if (now_m > num_1) {
								num_1 = now_m;
							}
						}
					}
				}

				sendnum = num_1 + 1;

			}

		} else {
			mSrcFile.mkdir();
		}

		return sendnum;
	}

	/**
	 * VIP过期的情况
	 * @param context
	 * @return
	 */
	public static boolean isVipOver(Context context, String deadline){
		// Only a negative day count from DateUtil counts as expired; 0 does not.
		int day = DateUtil.isDeadTimeAsInt(context, deadline);
		if(day < 0){
			//过期
			return true;
		}

		return false;
	}

	/**
	 * 释放共用的音乐试听播放器
	 */
	public static void release() {
		// The shared music adapter is released only if its instance exists.
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().onDestory();
		}
	}
}
