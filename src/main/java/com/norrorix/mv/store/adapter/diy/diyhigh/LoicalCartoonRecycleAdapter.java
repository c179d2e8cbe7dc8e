/*
 * Shows local images in a RecyclerView, and type decides how each string becomes a file path: 3
 * uses the mlabel folder, 1 and 2 resolve through WidgetClassifyHelper.getLocialPath, and 4 uses
 * the string as a path. A long press builds a confirmation dialog. Confirming deletes the backing
 * files or record for that row and, on success, removes the row from both the list and the view.
 */
package com.norrorix.mv.store.adapter.diy.diyhigh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.myui.NormalDialog;
import com.norrorix.mv.store.utils.diy.diyhigh.WidgetClassifyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class LoicalCartoonRecycleAdapter extends RecyclerView.Adapter<LoicalCartoonRecycleAdapter.MyViewHolder> {

	private ArrayList<String> list=new ArrayList<String>();
	private int type;
	private Context mContext;
	DisplayImageOptions options;
	
	public LoicalCartoonRecycleAdapter(ArrayList<String> list,Context mContext,int type) {
		this.list=list;
		this.mContext=mContext;
		this.type=type;
		// The display options are built once here and shared by every bind.
		options=ImageLoadUtil.getIntance().initImgOptinos(R.drawable.jm_image_bg_default, true, true, false, ImageScaleType.IN_SAMPLE_INT,0);
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int position) {
		
		String path="";
		// A type other than 1 to 4 leaves path empty.
		if(type==3)
		{
			path="/mnt/sdcard/9man/mcomics/unit/mlabel/"+list.get(position)+"/m";
		}else if(type==1||type==2)
		{
			path="/mnt/sdcard/9man/mcomics/"+WidgetClassifyHelper.getInstent().getLocialPath(list.get(position));
		}else if(type==4)
		{
			path=list.get(position);
		}
		ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), holder.pic,options);
		System.out.println("flish item : "+position);
		// The listener keeps the holder rather than a position, so deletion reads the holder's
		// current adapter position when it is confirmed.
		holder.pic.setOnLongClickListener(new WidgetLongClick(holder));
	
	}
	
	class WidgetLongClick implements View.OnLongClickListener
	{
		private MyViewHolder holder;
		public WidgetLongClick(MyViewHolder holder) {
			this.holder=holder;
		}
		@Override
		public boolean onLongClick(View v) {
			// mContext must be an Activity, or this cast throws.
			final NormalDialog mDialog=new NormalDialog((Activity) mContext);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setTitle(R.string.jm_prompt_tips_str);
			mDialog.setMessage("是否删除当前控件？");
			mDialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					delWidget(holder);
				}
			});
			mDialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		
			// Returning true consumes the long press.
			return true;
		}
		
	}
	
	private void delWidget(MyViewHolder holder)
	{
		System.out.println("position = "+holder.getAdapterPosition());
		// isdel starts true, so types 3 and 4 always remove the row. Only types 1 and 2 depend on
		// the result of delWidget.
		boolean isdel=true;
		if(type==3)
		{
			
			FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/unit/mlabel/"+list.get(holder.getAdapterPosition()));
		}else if(type==2||type==1)
		{
			String name=WidgetClassifyHelper.getInstent().getLocialPath(list.get(holder.getAdapterPosition()));
			String s;
			// Type 1 entries are recorded in labeldata.so and type 2 entries in textlabeldata.so.
			if(type==1)
			{
				s="/mnt/sdcard/9man/mcomics/unit/labeldata.so";
			}else{
				s="/mnt/sdcard/9man/mcomics/unit/textlabeldata.so";
			}
		
			isdel=WidgetClassifyHelper.getInstent().delWidget(s, name);
		}else if(type==4)
		{
			FileHelper.getIntance().deleteTemp(list.get(holder.getAdapterPosition()));
			// Type 4 also deletes a companion file named as the path with ".so" appended.
			FileHelper.getIntance().deleteTemp(list.get(holder.getAdapterPosition())+".so");
		}
		
		if(isdel)
		{
			// The caller's list is changed too. The position is read again before
			// notifyItemRemoved, while the adapter has not yet been told of the removal, so both
			// calls use the same value.
			list.remove(holder.getAdapterPosition());	
			this.notifyItemRemoved(holder.getAdapterPosition());
		}
		
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated without a parent view.
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_single_pic, null));
	}

	class MyViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView pic;
		
		public MyViewHolder(View itemView) {
			super(itemView);
			pic=(ImageView) itemView.findViewById(R.id.pic);
		}
	}
	

}
