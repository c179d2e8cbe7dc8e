/*
 * Shows cartoon thumbnails in a list and turns a tap into a widget description for the caller. A
 * tap first checks whether the item's path is already recorded in a local label-data JSON file. If
 * it is not, a WaitDialog is created and the picture is downloaded on a new thread through
 * DiyHelper, which is given the inner handler. When that handler gets code 1, it reads the saved
 * file's size, dismisses the dialog and calls addWidget, which sends the widget JSON to the
 * caller's handler2.
 */
package com.norrorix.mv.store.adapter.diy;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.CartoonInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.view.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WidgetAdapter extends BaseAdapter{
	private ArrayList<CartoonInfo> cartoonList;
	private Activity activity;
	/**
	 * Chooses the label file that picisLocial reads (1: labeldata.so, 2: textlabeldata.so) and the
	 * imagetext value and message code that addWidget uses.
	 */
	private int from = 0;

	DisplayImageOptions options ;
	/**
	 * Caller's handler that receives each finished widget as a JSON string in Message.obj.
	 */
	private Handler handler2;
	
	public WidgetAdapter(ArrayList<CartoonInfo> cartoonList , Activity activity , int from
			, Handler handler2) {
		this.cartoonList = cartoonList;
		this.activity = activity;
		this.from = from;
		this.handler2 = handler2;
		options = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false
				, ImageScaleType.NONE , 0);
	}
	
	@Override
	public int getCount() {
		return cartoonList.size();
	}

	@Override
	public Object getItem(int position) {
		return cartoonList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CartoonInfo info = new CartoonInfo();
		ViewHolder holder = null;
		info = cartoonList.get(position);
		
		// Only a freshly inflated row looks up its child views; the ViewHolder kept in the tag
		// lets recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.activity_widget_item, null);
			holder.child_image = (MyImageView) convertView
					.findViewById(R.id.child_image);
			
			holder.widget_item = (LinearLayout) convertView
					.findViewById(R.id.widget_item);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(info.imgpath, holder.child_image, options);
		// A new listener is set on every bind so that a recycled row acts on the item now at this
		// position, not the one it first showed.
		holder.child_image.setOnClickListener(new WidgetListener(info));
		return convertView;
	}

	class ViewHolder {
		public MyImageView child_image;
		public LinearLayout widget_item;
	}

	class WidgetListener implements View.OnClickListener {
		
			CartoonInfo info ;

			public WidgetListener(CartoonInfo info) {
				this.info = info ;
			}

			@Override
			public void onClick(View v) {
				
				// A tap on an item already recorded in the label file does nothing; only
				// unrecorded items are downloaded.
				if(!picisLocial(from, info.path))
				{
					WaitDialog waitd = new WaitDialog(activity);
					waitd.setMessage("正在下载表情....");
					downloadToLocial(info , waitd);
				}
			}
	}	
	
	private void downloadToLocial(final CartoonInfo info , final WaitDialog waitDialog) {
		// The download runs off the calling thread. DiyHelper gets the inner handler plus the item
		// and the dialog, which the handler reads back from msg.obj. The save path (fixed folder
		// plus info.path) is the same one the handler later reads the size from.
		new Thread() {
			public void run() {
				DiyHelper.getIntance().downloadsinglePic(info.imgpath,
						"/mnt/sdcard/9man/mcomics/" + info.path, handler,
						info, waitDialog);
			}
		}.start();
	}

	/**
	 * Returns true only when an entry in the label file's "datas" array has a "mypath" equal to
	 * paths; from picks the file as described at the field.
	 */
	private boolean picisLocial(int from, String paths) {

		boolean islocial = false;
		String labeldata = "";
		if (from == 2) {
			labeldata = FileStorageSD
					.readSDcardFile("/mnt/sdcard/9man/mcomics/unit/textlabeldata.so");
		} else if (from == 1) {
			labeldata = FileStorageSD
					.readSDcardFile("/mnt/sdcard/9man/mcomics/unit/labeldata.so");
		}
		if (labeldata != "") {
			try {
				JSONObject object = new JSONObject(labeldata);
				JSONArray mArray = object.getJSONArray("datas");
				for (int i = 0; i < mArray.length(); i++) {
					// Each array element is parsed again from its string form, and the first match
					// ends the loop.
					JSONObject image = new JSONObject(mArray.getString(i));
					String path = image.getString("mypath");
					if (path.equals(paths)) {
						islocial = true;
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return islocial;
	}	
	
	/**
	 * Builds one widget JSON with fixed size 500x500, scale 0.89 and position 512,341, plus the
	 * item's textwidth, textheight and offsets. from 1 gives imagetext 2 and code 10001; any other
	 * from gives imagetext 1 and code 10002, so from 2 yields imagetext 1 and 10002.
	 */
	private void addWidget(CartoonInfo info , String heightmap , String widthtmap) {
		JSONObject widget = new JSONObject();
		try {
			widget.put("mypath", info.path);
			if (from == 1) {
				widget.put("imagetext", 2);
			} else {
				widget.put("imagetext", 1);
			}
			widget.put("version", 2);
			widget.put("type", 8);
			widget.put("twidth", info.textwidth);
			widget.put("theight", info.textheight);
			widget.put("width", 500);
			widget.put("height", 500);
			widget.put("scale", 0.89);
			widget.put("iscanreplace", 0);
			widget.put("x", 512);
			widget.put("y", 341);
			widget.put("offsetx", info.offsetx);
			widget.put("offsety", info.offsety);
			widget.put("visible", 1);
			widget.put("text", "");
			widget.put("gcolor", "");
			widget.put("rcolor", "");
			widget.put("bcolor", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String chlidLabel;
		chlidLabel = widget.toString();

		Message message = new Message();
		message.obj = chlidLabel;
		if (from == 1) {
			message.what = 10001;
		} else {
			message.what = 10002;
		}
		handler2.sendMessage(message);	
	}
	
	/**
	 * Handles only code 1, where msg.obj must be a Map holding "cartoonInfo" and "waitDialog". The
	 * downloaded file's size map is read from disk before the dialog is dismissed and addWidget is
	 * called. All other codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> map = new HashMap<String, Object>();
			switch (msg.what) {
			case 1:
				map = (Map<String, Object>) msg.obj;
				CartoonInfo cartoonInfo = (CartoonInfo) map.get("cartoonInfo");
				Map<String, Object> fu = new HashMap<String, Object>();
				fu = DiyHelper.getIntance().getDiskBitmapSingle(
						"/mnt/sdcard/9man/mcomics/" + cartoonInfo.path);
				String heightmap = (String) fu.get("heightmap");
				String widthtmap = (String) fu.get("widthtmap");
				WaitDialog mWaitDialog = (WaitDialog) map.get("waitDialog");
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
				}
				
				addWidget(cartoonInfo , heightmap, widthtmap);
				break;
			}
		}
	};
	
}
