/*
 * Shows one attachment's name and a download button whose label and mType follow its download
 * state. The state comes from whether DownloadAttachManager holds the download path, and from
 * completed size against file size. A click opens the finished file, stops an active download by
 * removing its thread from the manager, or starts a new DownloadAttachThread. changeStaues lets
 * outside code refresh the label. The AttachInfo comes from the arguments, or from saved state
 * after recreation.
 */
package com.norrorix.mv.store.fragment.user;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.utils.GetFileType;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.thread.download.DownloadAttachManager;
import com.norrorix.mv.store.utils.thread.download.DownloadAttachThread;
import com.norrorix.mv.store.view.BaseFragment;
import com.norrorix.mv.store.view.imageview.MyImageView;

import java.io.File;

public class AttachDownloadFragment extends BaseFragment implements View.OnClickListener{
	
	private AttachInfo mAttachInfo = new AttachInfo();
	private Bundle mBundle = new Bundle();
	private int mPosition;
	private View mView;
	private TextView mDownNum_Text,mName_Text,mDownload_Btn;
	private MyImageView mAttach_Img;
	private DownloadAttachManager mDownloadManager;
	private int mType = 0;
	/**
	 * mType holds one of these codes; showUI and changeStaues set it.
	 */
	private final int COMPLETE = 0,PAUSE = 1,DOWNLIADING = 2,FAILE = 3,NONONO = 4; 
	private RelativeLayout mLoad_View,mLoadIng_View;
	private ImageView mReload_Img;
	private AnimationDrawable mAnimationDrawable;
	private Bundle mSavedInstanceState;
	private boolean mIsPrepared = false,mIsLoaded = false,mIsLoadFlags = false;
	
	@Override
	protected void lazyLoad() {
		if(!mIsVisible){
			return;
		}
		if (getActivity() != null && !getActivity().isFinishing() && mIsPrepared) {
			// Both branches call showUI; the saved bundle is only consumed once, being nulled on
			// first use.
			if (mSavedInstanceState != null) {
				mSavedInstanceState = null;
				showUI();
			} else {
				showUI();
			}
		}
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			// Inflated with attachToRoot false, so the view has no parent yet; a reused mView is
			// returned as is.
			mView = LayoutInflater.from(getContext()).inflate(R.layout.item_attach_download, container, false);
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) { // 如果parent已经存在就把当前视图从其中删除
				parent.removeView(mView);
			}
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getIntentData must run first, since showUI reads mAttachInfo and mDownloadManager;
		// initUI must precede addEventListener, which uses mDownload_Btn.
		getIntentData();
		initUI();
		addEventListener();
		mIsPrepared = true;
		// Forced to true so the lazyLoad call below is not stopped by its visibility check.
		mIsVisible = true;
		mSavedInstanceState = savedInstanceState;
		if (savedInstanceState == null) {// 第一次创建并初始化的过程
			getData();
		} else {
			// Replaces the argument copy with the saved one, so the sizes shown are the ones saved
			// before recreation.
			mAttachInfo = (AttachInfo) mSavedInstanceState.getSerializable("mAttachInfo");
			lazyLoad();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mAttachInfo", mAttachInfo);
	}

	// 获取Intent数据
	private void getIntentData() {
		mBundle = getArguments();
		mAttachInfo = (AttachInfo) mBundle.getSerializable("mAttachInfo");
		mPosition = mBundle.getInt("mPosition");
		mDownloadManager = DownloadAttachManager.getInstantce();
	}
	
	private void initUI() {
		mAttach_Img = (MyImageView) mView.findViewById(R.id.attach_img);
		mName_Text = (TextView) mView.findViewById(R.id.name_text);
		mDownload_Btn = (TextView) mView.findViewById(R.id.download_btn);
		mDownNum_Text = (TextView) mView.findViewById(R.id.downnum_text);
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		mReload_Img = (ImageView) mView.findViewById(R.id.reload_img);
		mAnimationDrawable = (AnimationDrawable) ((ImageView) mView.findViewById(R.id.load_img)).getDrawable();
	} 
	
	private void addEventListener() {
		mDownload_Btn.setOnClickListener(this);
	}
	
	private void getData() {
		showUI();
	}
	
	//更改状态
	public void changeStaues(int type){
		System.out.println("AttachDownloadFragment.changeStaues()"+type);
		// A type of 3 equals FAILE: it shows the retry label without checking the manager. Any
		// other value recomputes the state from mAttachInfo.
		if(type != 3){
			showUI();
		}else{
			mDownload_Btn.setText("重新下载");
			mType = FAILE;
		}
	}
	
	//显示UI
	private void showUI(){
			System.out.println("AttachDownloadFragment.showUI( )  "+mAttachInfo.mCompleteSize);
		if(mDownloadManager.isExist(mAttachInfo.mDownloadPath)){	//判断是否保存在集合中
			// The manager holds this path. A complete size of 500 against a file size of 500 shows
			// "open". A complete size of 0 always shows "downloading", even when the file size is
			// 0.
			if (mAttachInfo.mCompleteSize >= mAttachInfo.mFileSize && mAttachInfo.mCompleteSize != 0) {//已经下载完成
				mDownload_Btn.setText("打开");
				mType = COMPLETE;
			} else {
				mDownload_Btn.setText("正在下载");
				mType = DOWNLIADING;
			}
		}else{
			// Not in the manager: 200 of 500 shows "paused", 500 of 500 shows "open". Both sizes
			// at 0 also show "open", because 0 >= 0.
			if(mAttachInfo.mCompleteSize > 0 && mAttachInfo.mCompleteSize < mAttachInfo.mFileSize){
				mDownload_Btn.setText("已暂停");
				mType = PAUSE;
			}else if(mAttachInfo.mCompleteSize >=  mAttachInfo.mFileSize){
				mDownload_Btn.setText("打开");
				mType = COMPLETE;
			}else{
				mDownload_Btn.setText("下载");
				mType = NONONO;
			}
		}
		mName_Text.setText(mAttachInfo.mName);
	}

	@Override
	public void onClick(View v) {
		// Clicks that Util reports as fast double clicks are ignored.
		if (!Util.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.download_btn://下载按钮
				whichDo();
				break;
			}
		}
	}
	
	private void whichDo(){
		// Any exception from building or opening the file is shown as a toast with its text.
		if(mAttachInfo.mCompleteSize >= mAttachInfo.mFileSize){ 
			try {
				File mFile = new File(mAttachInfo.mFilePath);
				new GetFileType(getContext(), mFile).openFile();
			} catch (Exception e) {
				Util.toastMessage(getActivity(), e.toString());
			}
		}else{
			if(mDownloadManager.isExist(mAttachInfo.mDownloadPath)){
				// Removing the thread makes isExist false for this path; setPause(1) is then
				// called on the returned thread.
				DownloadAttachThread.DLThread mDownloadThread = mDownloadManager.removeAndReturnThreadByKey(mAttachInfo.mDownloadPath);
				mDownloadThread.setPause(1);
			}else{
				// No active thread for this path: a new DownloadAttachThread starts with the
				// activity, the info and the position from the arguments.
				new DownloadAttachThread(
						getActivity(), mAttachInfo,mPosition).download();
			}
		}
	}
	
}
