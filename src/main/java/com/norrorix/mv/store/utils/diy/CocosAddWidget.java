/*
 * Builds the toolbars of the DIY editor: a text colour palette with an input box, and rows of
 * thumbnails for emoticons, text labels, animations and plist stickers. A thumbnail tap ends by
 * writing a label JSON to Cocos local storage under "what" and "chlidLabel" and calling
 * Cocos2dxHelper.callCocos, either directly or through an add listener. Emoticon and text rows
 * combine JSON lists from SD files with typed entries from readLocialData. Animation and plist
 * rows load images through ImageLoader and get their click handlers from SimpleImageLoadeImpl once
 * loading completes.
 */
package com.norrorix.mv.store.utils.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.WidgetClassifyActivity;
import com.norrorix.mv.store.bean.WidgetInfo;
import com.norrorix.mv.store.db.DiyCartoonDao;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.diy.diyhigh.PlistAddListener;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示在自制页面里的操作栏（及文字，表情，动画，等标签）
 */
public class CocosAddWidget extends Activity {

	/**
	 * Type codes passed to SimpleImageLoadeImpl; the same values serve as the more buttons'
	 * category codes, so the emoticon row sends 1 and the plist row sends 4.
	 */
	private final int CARTOON = 1;
	private final int PLIST = 4;
	public static CocosAddWidget intance = null;
	/**
	 * Static, so the single instance and its inner listeners share it; CartoonMoreListener and
	 * SimpleImageLoadeImpl read it when they fire, so after getIntance switches it they act on the
	 * newest activity.
	 */
	private static Activity activity;
	private String mPackage_Dir = "";
	/**
	 * Built once in the constructor from bg_image_default and reused for every thumbnail load.
	 */
	DisplayImageOptions options;

	/**
	 * Only the first call builds the instance; later calls return it and switch it to their
	 * activity argument.
	 */
	public static CocosAddWidget getIntance(Activity activity1) {
		if (intance == null) {
			intance = new CocosAddWidget(activity1);
		} else {
			activity = activity1;
		}
		return intance;
	}

	/**
	 * Public, so calling it directly gives a separate object but still overwrites the shared
	 * static activity.
	 */
	public CocosAddWidget(Activity activity1) {
		activity = activity1;
		options = ImageLoadUtil.getIntance().initImgOptinos(
				R.drawable.bg_image_default, true, false, true,
				ImageScaleType.NONE, 0);
		mPackage_Dir = PathControlUtil.getmPackage_Dir(activity1);
	}

	/**
	 * 添加字体颜色
	 */
	public void addTextColor(LinearLayout textcolorsetLayout,
			ViewGroup settextLayout, String text, Handler handler) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		LinearLayout color_palette_layout = (LinearLayout) textcolorsetLayout
				.findViewById(R.id.color_palette_layout);
		View color_choosed_view = textcolorsetLayout
				.findViewById(R.id.color_choosed_view);
		String[] colorList = activity.getResources().getStringArray(
				R.array.color_table);
		for (int i = 0; i < colorList.length; i++) {
			String mycolor = colorList[i];
			RelativeLayout rel = new RelativeLayout(activity);
			// Swatch ids start at 200, so a table of 24 colours takes ids 200 to 223.
			rel.setId(i + 200);
			rel.setGravity(Gravity.CENTER_VERTICAL);
			// Each swatch is a 24th of four fifths of the screen width with integer division; on a
			// 1080 px screen that is 1080*4/5/24 = 36 px.
			RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
					dm.widthPixels * 4 / 5 / 24, RelativeLayout.LayoutParams.MATCH_PARENT);
			rel.setLayoutParams(fbtnLps);
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, which
			// stops building the palette.
			rel.setBackgroundColor(Color.parseColor(mycolor));
			color_palette_layout.addView(rel);
			rel.setOnTouchListener(new TextColorListener(mycolor,
					color_choosed_view));
		}
		// The preview starts on the first table colour, so an empty colour table throws here.
		color_choosed_view.setBackgroundColor(Color.parseColor(colorList[0]));

		EditText et = (EditText) settextLayout.findViewById(R.id.edittext);
		// The input box is three quarters of the screen width, e.g. 810 px on a 1080 px screen.
		et.getLayoutParams().width = dm.widthPixels * 3 / 4;
		// Only a non-empty previous text is put back; otherwise the box keeps what it already
		// holds.
		if (text != null && !text.equals("")) {
			et.setText(text);
		}
		Button btn = (Button) settextLayout.findViewById(R.id.complish_button);
		// The complete button hands the box and the caller's handler to InputTextListener.
		btn.setOnClickListener(new InputTextListener(et, activity, handler));
	}

	/**
	 * 添加表情
	 */
	public void addEmoticon(final LinearLayout emoiconLayout) {
		ArrayList<WidgetInfo> list = new ArrayList<WidgetInfo>();
		// Typed entries from unitdata.so; only those of type 1 join this row, after the
		// labeldata.so entries.
		list = readLocialData();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Button moreButton = (Button) emoiconLayout
				.findViewById(R.id.emotion_more_button);
		moreButton.setOnClickListener(new CartoonMoreListener(CARTOON));
		ArrayList<String> mList = new ArrayList<String>();
		String data = FileStorageSD.readSDcardFile(mPackage_Dir
				+ "unit/labeldata.so");

		if (data != "") {
			try {
				JSONObject jsb = new JSONObject(data);
				// labeldata.so holds an object whose "datas" array contains label JSON strings; a
				// parse error keeps the strings read before it.
				JSONArray mArray = jsb.getJSONArray("datas");

				for (int i = 0; i < mArray.length(); i++) {
					mList.add(mArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Walking backwards adds the last entry first, so it sits at the start of the row.
			for (int i = mList.size() - 1; i >= 0; i--) {
				String json = mList.get(i);
				try {
					JSONObject jsb = new JSONObject(json);
					Map<String, Object> map = DiyHelper.getIntance()
							.getDiskBitmapSingle(
									mPackage_Dir + jsb.getString("mypath"));
					Bitmap bitmap = (Bitmap) map.get("picmap");
					// These flags replace whatever was saved, matching the values
					// CartoonAddListener sets; a JSONException here skips only this entry.
					jsb.put("myadd", 1);
					jsb.put("myvisible", 1);
					jsb.put("visible", 1);
					jsb.put("actime", 0);
					jsb.put("dytime", 0);
					// Each click listener captures its own final copy, so each thumbnail sends its
					// own label.
					final String newjson = jsb.toString();
					ImageView widget = new ImageView(activity);

					widget.setImageBitmap(bitmap);
					// Thumbnails are 70 dp squares with a 5 dp right margin and 8 dp right and 5
					// dp bottom padding; at density 2 that is 140 px, margin 10 px, padding 16 and
					// 10 px.
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (dm.density * 70), (int) (dm.density * 70));
					fbtnLps.rightMargin = (int) (dm.density * 5);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (dm.density * 8),
							(int) (dm.density * 5));
					emoiconLayout.addView(widget);

					widget.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Cocos2dxLocalStorage.init("jsb.sqlite", "data");
							Cocos2dxLocalStorage.setItem("what", "widget");
							Cocos2dxLocalStorage.setItem("chlidLabel", newjson);
							Cocos2dxHelper.callCocos();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Counting from list.size() down to 1 and reading i - 1 visits every entry in reverse; for
		// 3 entries it reads indexes 2, 1, 0.
		for (int i = list.size(); i >= 0; i--) {
			if (i > 0) {
				WidgetInfo cartoonInfo = new WidgetInfo();
				cartoonInfo = list.get(i - 1);
				if (cartoonInfo.mTexttype == 1) {
					Map<String, Object> map = DiyHelper.getIntance()
							.getDiskBitmapSingle(
									mPackage_Dir + cartoonInfo.mPicturePath);
					Bitmap bitmap = (Bitmap) map.get("picmap");
					ImageView widget = new ImageView(activity);
					// Ids run from 101 to size + 100, apart from the swatch ids only while the
					// list holds fewer than 100 entries.
					widget.setId(i + 100);
					widget.setImageDrawable(activity.getResources().getDrawable(
							R.mipmap.ic_flower_btn_normal));
					// The bitmap replaces the drawable set just above.
					widget.setImageBitmap(bitmap);
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (dm.density * 70), (int) (dm.density * 70));
					fbtnLps.rightMargin = (int) (dm.density * 5);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (dm.density * 8),
							(int) (dm.density * 5));
					emoiconLayout.addView(widget);
					widget.setOnClickListener(new EmoticonOnClickImpl(
							cartoonInfo));
				}
			}
		}
	}

	/**
	 * 添加字体
	 */
	public void addWidget(LinearLayout widgetLayout) {
		ArrayList<WidgetInfo> list = new ArrayList<WidgetInfo>();
		list = readLocialData();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Button moreButton = (Button) widgetLayout
				.findViewById(R.id.widget_more_button);
		// Category 2 for text labels; the rest follows addEmoticon with textlabeldata.so, type 2
		// entries and WidgetOnClickImpl.
		moreButton.setOnClickListener(new CartoonMoreListener(2));

		ArrayList<String> mList = new ArrayList<String>();
		String data = FileStorageSD.readSDcardFile(mPackage_Dir
				+ "unit/textlabeldata.so");
		if (data != "") {
			try {
				JSONObject jsb = new JSONObject(data);
				JSONArray mArray = jsb.getJSONArray("datas");
				for (int i = 0; i < mArray.length(); i++) {
					mList.add(mArray.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			for (int i = mList.size() - 1; i >= 0; i--) {
				String json = mList.get(i);
				try {
					JSONObject jsb = new JSONObject(json);
					Map<String, Object> map = DiyHelper.getIntance()
							.getDiskBitmapSingle(
									mPackage_Dir + jsb.getString("mypath"));
					jsb.put("myadd", 1);
					jsb.put("visible", 1);
					// Unlike the emoticon row, text labels are inserted with "myvisible" set to 0.
					jsb.put("myvisible", 0);
					jsb.put("actime", 0);
					jsb.put("dytime", 0);

					final String newjson = jsb.toString();
					Bitmap bitmap = (Bitmap) map.get("picmap");
					ImageView widget = new ImageView(activity);

					widget.setImageBitmap(bitmap);
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (dm.density * 70), (int) (dm.density * 70));

					fbtnLps.rightMargin = (int) (dm.density * 5);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (dm.density * 8),
							(int) (dm.density * 5));
					widgetLayout.addView(widget);

					widget.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Cocos2dxLocalStorage.init("jsb.sqlite", "data");
							Cocos2dxLocalStorage.setItem("what", "widget");
							Cocos2dxLocalStorage.setItem("chlidLabel", newjson);
							Cocos2dxHelper.callCocos();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		// Same reverse walk as in addEmoticon, keeping only type 2 entries.
		for (int i = list.size(); i >= 0; i--) {
			if (i > 0) {
				WidgetInfo cartoonInfo = new WidgetInfo();
				cartoonInfo = list.get(i - 1);
				if (cartoonInfo.mTexttype == 2) {
					Map<String, Object> map = DiyHelper.getIntance()
							.getDiskBitmapSingle(
									mPackage_Dir + cartoonInfo.mPicturePath);
					Bitmap bitmap = (Bitmap) map.get("picmap");
					ImageView widget = new ImageView(activity);

					widget.setImageBitmap(bitmap);
					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (dm.density * 70), (int) (dm.density * 70));
					fbtnLps.rightMargin = (int) (dm.density * 5);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (dm.density * 8),
							(int) (dm.density * 5));
					widgetLayout.addView(widget);
					widget.setOnClickListener(new WidgetOnClickImpl(cartoonInfo));
				}
			}
		}
	}

	/**
	 * 添加动画
	 */
	public void addCartoon(final LinearLayout cartoonLayout) {

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		WidgetInfo cartoonPlayInfo = new WidgetInfo();
		String path = PathControlUtil.getmCartoonWidgetFile(activity);
		ArrayList<String> foldername = new ArrayList<String>();
		foldername = DiyHelper.getIntance().getlocialDir(path);
		// The memory cache is cleared first, so these thumbnails are decoded again rather than
		// taken from memory.
		ImageLoader.getInstance().clearMemoryCache();
		Button moreButton = (Button) cartoonLayout
				.findViewById(R.id.cartoon_more_button);
		moreButton.setOnClickListener(new CartoonMoreListener(3));
		// The i < size check makes the extra last pass do nothing, so each folder is visited once.
		for (int i = 0; i <= foldername.size(); i++) {
			if (i < foldername.size()) {
				String name = foldername.get(i);
				// Folders without a data.so file get no thumbnail.
				if (FileUtil.getIntance().isLocal(path + name + "/data.so")) {
					String json = FileStorageSD.readSDcardFile(path + name
							+ "/data.so");
					cartoonPlayInfo = new WidgetInfo();
					// When the file gives no text, the mlabel folders are imported into
					// DiyCartoonDao and the folder name is looked up there.
					if (json == "" || json == null) {
						getJsonFromFile();
						json = DiyCartoonDao.getInstan(activity)
								.getDiyCartoonByName(name);
					}
					cartoonPlayInfo = json == null ? null : getJson(json);
					if (cartoonPlayInfo == null) {
						Toast.makeText(activity, "动画信息错误", Toast.LENGTH_LONG)
								.show();
						// A bad record ends the whole method: thumbnails already added stay, later
						// folders are not shown.
						return;
					}
					ImageView widget = new ImageView(activity);

					RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
							(int) (dm.density * 70), (int) (dm.density * 70));
					fbtnLps.rightMargin = (int) (dm.density * 5);
					widget.setLayoutParams(fbtnLps);
					widget.setPadding(0, 0, (int) (dm.density * 8),
							(int) (dm.density * 5));
					cartoonLayout.addView(widget);

					// No separator is placed between mName and mCarext, so the file name is their
					// plain concatenation.
					String urieNew = ImageDownloader.Scheme.FILE
							.wrap(path + name + "/" + cartoonPlayInfo.mName
									+ cartoonPlayInfo.mCarext);
					// The click handler is attached only after the image loads, by
					// SimpleImageLoadeImpl.
					ImageLoader.getInstance()
							.displayImage(
									urieNew,
									widget,
									options,
									new SimpleImageLoadeImpl(name, CARTOON));
				}
			}
		}
	}

	/**
	 * 添加动态贴图（unit/elabel下每个贴图有图片、同名.plist和同名.so）
	 */
	public void addPlist(final LinearLayout cartoonLayout) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// A fixed absolute folder, not built from mPackage_Dir as the other rows are.
		String path = "/mnt/sdcard/9man/mcomics/unit/elabel/";
		Button moreButton = (Button) cartoonLayout
				.findViewById(R.id.cartoon_more_button);
		moreButton.setOnClickListener(new CartoonMoreListener(PLIST));
		String[] names = new File(path).list();
		// File.list returns null when the folder is missing or not a directory, leaving the row
		// with only its more button.
		if (names == null) {
			return;
		}
		// File.list gives no guaranteed order, so the sticker order may differ between devices.
		for (String file : names) {
			if (!file.endsWith(".so")) {
				continue;
			}
			// The .so name minus its 3-character suffix names the sticker, e.g. "star.so" gives
			// "star", and the image loaded is the file of exactly that name in the same folder.
			String name = file.substring(0, file.length() - 3);
			ImageView widget = new ImageView(activity);
			RelativeLayout.LayoutParams fbtnLps = new RelativeLayout.LayoutParams(
					(int) (dm.density * 70), (int) (dm.density * 70));
			fbtnLps.rightMargin = (int) (dm.density * 5);
			widget.setLayoutParams(fbtnLps);
			widget.setPadding(0, 0, (int) (dm.density * 8),
					(int) (dm.density * 5));
			cartoonLayout.addView(widget);
			ImageLoader.getInstance().displayImage(
					ImageDownloader.Scheme.FILE.wrap(path + name), widget,
					options, new SimpleImageLoadeImpl(name, PLIST));
		}
	}

	class SimpleImageLoadeImpl extends SimpleImageLoadingListener {
		private String picname;
		/**
		 * A new map per listener; the same map object is handed to the add listener, so it carries
		 * this thumbnail's size.
		 */
		private Map<String, Object> picSize = new HashMap<String, Object>();
		private int type;

		public SimpleImageLoadeImpl(String picname, int type) {
			this.picname = picname;
			this.type = type;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			if (loadedImage == null) {
				// 500 by 500 stands in when the load returned no bitmap.
				picSize.put("height", 500);
				picSize.put("width", 500);
			} else {
				picSize.put("height", loadedImage.getHeight());
				picSize.put("width", loadedImage.getWidth());
			}
			// Animation and plist thumbnails get a click handler here; any other type is left
			// without one.
			if (type == CARTOON) {
				// Because the handler is set only here, a thumbnail becomes tappable only once its
				// load completes.
				view.setOnClickListener(new CartoonAddListener(picname,
						picSize, activity));
			} else if (type == PLIST) {
				view.setOnClickListener(new PlistAddListener(picname,
						picSize, activity));
			}
		}
	}

	/**
	 * 摸工具条的事件处理（表情，字体，文字）
	 */
	class CartoonMoreListener implements View.OnClickListener {
		private int from = 0;

		public CartoonMoreListener(int from) {
			this.from = from;
		}

		@Override
		public void onClick(View arg0) {

			// Codes 1 to 4 each open WidgetClassifyActivity with that same code as "from"; any
			// other code does nothing.
			if (from == 3) {
				Intent intent = new Intent(activity,
						WidgetClassifyActivity.class);
				intent.putExtra("from", 3);
				// Starts from the static activity as it is at tap time.
				activity.startActivity(intent);

			} else if (from == 2) {
				Intent intent = new Intent(activity,
						WidgetClassifyActivity.class);
				intent.putExtra("from", 2);
				activity.startActivity(intent);
			} else if (from == 1) {
				Intent intent = new Intent(activity,
						WidgetClassifyActivity.class);
				intent.putExtra("from", 1);
				activity.startActivity(intent);
			}
			else if(from==4){
				Intent intent = new Intent(activity, WidgetClassifyActivity.class);
				intent.putExtra("from", 4);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 摸工具条的返回事件处理
	 */
	class RangebarCancelListener implements View.OnClickListener {
		private LinearLayout actionlist;
		private LinearLayout rangebarlayout;

		public RangebarCancelListener(LinearLayout actionlist,
				LinearLayout rangebarlayout) {
			this.actionlist = actionlist;
			this.rangebarlayout = rangebarlayout;
		}

		@Override
		public void onClick(View arg0) {

			actionlist.setVisibility(View.VISIBLE);
			// GONE also takes the range bar out of the layout, so the action list reclaims its
			// space.
			rangebarlayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Each "datas" element must carry all six keys; the first missing or mistyped one throws and
	 * ends the loop, keeping entries read so far, so the result is a list that may be empty.
	 */
	private ArrayList<WidgetInfo> readLocialData() {
		ArrayList<WidgetInfo> cartoonList = new ArrayList<WidgetInfo>();
		String data = FileUtil.getIntance().readFile(
				new File(mPackage_Dir + "/unit/unitdata.so"));

		try {
			JSONObject obj = new JSONObject(data);
			JSONArray objArray = obj.getJSONArray("datas");
			for (int i = 0; i < objArray.length(); i++) {
				JSONObject jsb = objArray.getJSONObject(i);
				WidgetInfo cartoonInfo = new WidgetInfo();
				cartoonInfo.mTextoffsetx = jsb.getInt("offsetx");
				cartoonInfo.mTextoffsety = jsb.getInt("offsety");
				cartoonInfo.mTexttextheight = jsb.getInt("textheight");
				cartoonInfo.mTexttextwidth = jsb.getInt("textwidth");
				cartoonInfo.mTexttype = jsb.getInt("type");
				cartoonInfo.mPicturePath = jsb.getString("mypath");
				cartoonList.add(cartoonInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cartoonList;
	}

	/**
	 * 默认加载本地标签
	 */
	private void getJsonFromFile() {
		// Same import as in CartoonAddListener: each unit/mlabel folder's data.so is inserted into
		// DiyCartoonDao under its folder name.
		ArrayList<String> foldername = new ArrayList<String>();
		foldername = DiyHelper.getIntance().getlocialFileName(
				mPackage_Dir + "unit/mlabel");
		for (int i = 0; i < foldername.size(); i++) {
			String name = foldername.get(i);
			if (name != "") {
				String filename = mPackage_Dir + "unit/mlabel/" + name
						+ "/data.so";
				String cartoonmessage = FileStorageSD.readSDcardFile(filename);
				// 向数据库插入数据
				DiyCartoonDao.getInstan(activity).insertDiyCartoon(name,
						cartoonmessage);
			}
		}
	}

	/**
	 * 把json数据转bean
	 */
	private WidgetInfo getJson(String json) {
		// Returns null only when the text cannot be parsed as a JSON object; a missing key leaves
		// a partly filled WidgetInfo.
		JSONObject obj;
		WidgetInfo cartoonPlayInfo = null;
		try {
			obj = new JSONObject(json);
			cartoonPlayInfo = new WidgetInfo();
			cartoonPlayInfo.mCarext = obj.getString("ext");// icon图像后缀
			cartoonPlayInfo.mCarinterval = obj.getString("interval");// 帧间隔
			cartoonPlayInfo.mName = obj.getString("name");
			cartoonPlayInfo.mCartotalimages = obj.getString("totalimages");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cartoonPlayInfo;
	}
}
