/*
 * Shows DiyHighStyleInfo entries as image rows with optional text, an eye toggle for visibility
 * and a red highlight tint, and passes each change to the Cocos2d-x side. The highlighted entry is
 * stored by its index field, not its list position, under "ishighline" in the "DiyHigh" XML store,
 * with -1 meaning none. Every bind and click reads that value back. A click on the frame moves or
 * clears the highlight and calls the ViewChangeListener. A click on the eye flips myvisible. Both
 * clicks write keys into Cocos2dxLocalStorage and then call Cocos2dxHelper.callCocos, and an eye
 * click also posts message 20001 carrying the list to the handler.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diyhigh.DiyHighStyleInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.diy.diyhigh.StartDiyHighActivityUtils;
import com.norrorix.mv.store.utils.diy.diyhigh.ViewChangeListener;
import com.norrorix.mv.store.utils.fileutil.FileStorageXML;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

public class HorizonAdapter extends RecyclerView.Adapter<HorizonAdapter.MyViewHolder> {

	private ArrayList<DiyHighStyleInfo> list;
	private Activity activity;
	private String scenename;
	private Handler handler;
	private ViewChangeListener mListener;
	private RecyclerView mRecyclerViewl;
	
	public HorizonAdapter(Activity activity,ArrayList<DiyHighStyleInfo> list,String scenename,Handler handler,RecyclerView mRecyclerView,ViewChangeListener mChangeListener) {
		
		this.activity=activity;
		this.list=list;
		this.scenename=scenename;
		this.handler=handler;
		this.mRecyclerViewl=mRecyclerView;
		this.mListener=mChangeListener;
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		// The placeholder object is replaced at once by the list element.
		DiyHighStyleInfo styleInfo=new DiyHighStyleInfo();
		styleInfo=list.get(position);
		String picpath="";
		String texts="";
		// When imagetext is null, picpath and texts stay empty.
		if(styleInfo.imagetext!=null){
			// A non-empty mypath is resolved under the mcomics folder by entry type. An empty
			// mypath takes the image from the scene's temp images folder using imagepath.
			if(!"".equals(styleInfo.mypath))
			{
				// The plist test runs first, so it wins over every imagetext value. In that case
				// the path comes from getFilePath on mypath rather than from mypath itself.
				if(StartDiyHighActivityUtils.getInstant().getFileName(styleInfo.mypath, "\\.").equals("plist"))
				{
					picpath="/mnt/sdcard/9man/mcomics/"+StartDiyHighActivityUtils.getInstant().getFilePath(styleInfo.mypath, "\\.");//action
					
				}else if(((styleInfo.imagetext.equals("2")||styleInfo.imagetext.equals("0"))&&styleInfo.isgif==0))
				{
					picpath="/mnt/sdcard/9man/mcomics/"+styleInfo.mypath;
				}
				else if(styleInfo.imagetext.equals("1") && styleInfo.isgif == 0)//text
				{
					picpath="/mnt/sdcard/9man/mcomics/"+styleInfo.mypath;
					texts=styleInfo.text;
				}else if(styleInfo.isgif==1){
					picpath="/mnt/sdcard/9man/mcomics/"+styleInfo.mypath+styleInfo.ext;
				}
			}else{
				picpath="/mnt/sdcard/9man/mcomics/recorder/temp/images1/"+scenename+"/"+styleInfo.imagepath;
			}
		}
		DisplayImageOptions option =ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default,true,false, false, ImageScaleType.NONE,0);
		
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(picpath), vh.pic,option,null);
		vh.mText.setText(texts);
		vh.picchoose.setOnClickListener(new picListener(position,vh));
		vh.frame.setOnClickListener(new picChooseListener(position,vh));
		// Only myvisible 1 shows the open eye, and any other value shows the closed eye.
		if(styleInfo.myvisible==1){
			vh.picchoose.setImageDrawable(activity.getResources().getDrawable(R.drawable.diyhigh_eye_show));
		}else{
			vh.picchoose.setImageDrawable(activity.getResources().getDrawable(R.drawable.diyhigh_eye_hide));
		}
		// The stored highlight is compared with the entry's index field. The null filter in the
		// other branch removes a tint left on a recycled holder.
		int highindex=FileStorageXML.readXmlFile(activity, "DiyHigh", "ishighline",-1);
		if(highindex==styleInfo.index)
		{
			 vh.pic.setColorFilter(Color.parseColor("#77CD0000"));
		}else{
			 vh.pic.setColorFilter(null);
		}
		// The tags let picChooseListener find a row's image by list position with findViewWithTag.
		// Text views are offset by 1000, so at position 3 the image is tagged 3 and the text 1003.
		vh.pic.setTag(position);
		vh.mText.setTag(position+1000);
		System.out.println("vh.pic.setTag("+position+"); vh.mText.setTag("+(position+1000)+");");
		
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_pic_text, null));
	}

	class MyViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView pic,picchoose;
		public TextView mText;
		public FrameLayout frame;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			pic=(ImageView) itemView.findViewById(R.id.pic);
			picchoose=(ImageView) itemView.findViewById(R.id.ischoose);
			mText=(TextView) itemView.findViewById(R.id.text);
			frame=(FrameLayout) itemView.findViewById(R.id.frame);
		}
	}
	
	class picChooseListener implements View.OnClickListener
	{
		private int index;
		private MyViewHolder vh;
		public picChooseListener(int index,MyViewHolder vh) {
			this.index=index;
			this.vh=vh;
		}
		@Override
		public void onClick(View v) {
			// preindex stays -1 when nothing is highlighted.
			int preindex=-1;
			DiyHighStyleInfo styleInfo=new DiyHighStyleInfo();
			DiyHighStyleInfo prestyleInfo=new DiyHighStyleInfo();
			ImageView preview=null;
			styleInfo=list.get(index);
			int highindex=FileStorageXML.readXmlFile(activity, "DiyHigh", "ishighline",-1);
			if(highindex!=-1)
			{ 
				// The stored value is an entry index, so it is mapped back to a list position
				// before looking up the tagged image. preview is null when no attached view
				// carries that tag.
				preindex=getlistindex(highindex);
				preview=(ImageView) mRecyclerViewl.findViewWithTag(preindex);
				if(preview!=null)
				{
					preview.setColorFilter(null);
				}
				if(preindex!=-1)
				{
					prestyleInfo=list.get(preindex);
				}
			}
			// Text entries report mode 1 to the listener, and all others report mode 2.
			if("1".equals(styleInfo.imagetext))
			{
				mListener.Viewchange(styleInfo.text,1);
			}else{
				mListener.Viewchange(styleInfo.text,2);	
			}
			// Clicking the entry that is already highlighted clears it: the tint is removed, mode
			// 2 is reported again and -1 is stored. For example, with 5 stored, clicking entry
			// index 5 stores -1, while clicking entry index 7 stores 7 after the old row's tint
			// was removed above.
			if(styleInfo.index==highindex&&highindex!=-1)
			{
				vh.pic.setColorFilter(null);
				mListener.Viewchange(styleInfo.text,2);
				FileStorageXML.saveXmlFile(activity, "DiyHigh", "ishighline",-1);
			}else{
				vh.pic.setColorFilter(Color.parseColor("#77CD0000"));
				FileStorageXML.saveXmlFile(activity, "DiyHigh", "ishighline",styleInfo.index);
			}
			// The storage is initialised before any setItem. "what" is set to "setchoose", and
			// "index" and "visible" describe the clicked entry.
			Cocos2dxLocalStorage.init("jsb.sqlite", "data");
			Cocos2dxLocalStorage.setItem("what","setchoose");
			if(preview!=null)
			{
				// preindex and previsible are written only when the old row's view was found.
				// preindex is a list position, while "index" is an entry index.
				Cocos2dxLocalStorage.setItem("preindex",new StringBuilder(String.valueOf(preindex)).toString());
				Cocos2dxLocalStorage.setItem("previsible",new StringBuilder(String.valueOf(prestyleInfo.myvisible)).toString());	
			}
			Cocos2dxLocalStorage.setItem("index",new StringBuilder(String.valueOf(styleInfo.index)).toString());
			Cocos2dxLocalStorage.setItem("visible",new StringBuilder(String.valueOf(styleInfo.myvisible)).toString());
			Log.e("system.out", "preindex = "+preindex);
			// callCocos runs last, after every key for this event has been written.
			Cocos2dxHelper.callCocos();
		}
		
	}
	
	/**
	 * Linear scan that returns the list position of the first entry whose index equals showindex,
	 * or -1 when none matches.
	 */
	private int getlistindex(int showindex)
	{
		int index=-1;
		for(int i=0;i<list.size();i++)
		{
			if(list.get(i).index==showindex)
			{
				index=i;
				break;
			}
		}
		return index;
	
	}
	
	class picListener implements View.OnClickListener
	{
		private int index;
		private MyViewHolder vh;
		public picListener(int index,MyViewHolder vh) {
			this.index=index;
			this.vh=vh;
		}
		@Override
		public void onClick(View v) {
			DiyHighStyleInfo styleInfo=new DiyHighStyleInfo();
			styleInfo=list.get(index);
			// myvisible 0 becomes 1, and any other value becomes 0, with the eye icon following.
			if(styleInfo.myvisible==0)
			{
				styleInfo.myvisible=1;
				vh.picchoose.setImageDrawable(activity.getResources().getDrawable(R.drawable.diyhigh_eye_show));
			}else{
				styleInfo.myvisible=0;
				vh.picchoose.setImageDrawable(activity.getResources().getDrawable(R.drawable.diyhigh_eye_hide));
			}
			int highindex=FileStorageXML.readXmlFile(activity, "DiyHigh", "ishighline",-1);
			list.set(index, styleInfo);
			// Cocos is told about the visibility change only when the entry is not the highlighted
			// one. The handler message below is sent in both cases.
			if(styleInfo.index!=highindex)
			{
				System.out.println("android index = "+index+"visible = "+styleInfo.myvisible);
				Cocos2dxLocalStorage.init("jsb.sqlite", "data");
				Cocos2dxLocalStorage.setItem("what","showwidget");
				Cocos2dxLocalStorage.setItem("index",new StringBuilder(String.valueOf(styleInfo.index)).toString());
				Cocos2dxLocalStorage.setItem("visible",new StringBuilder(String.valueOf(styleInfo.myvisible)).toString());
				Cocos2dxHelper.callCocos();
			}
			// Message 20001 carries the whole list, including the mutated entry.
			Message msg=new Message();
			msg.what=20001;
			msg.obj=list;
			handler.sendMessage(msg);
		}
	}
}
