/*
 * Lists the videos of one folder in a sticky-header grid. The folder path comes from the launching
 * intent, and a worker thread asks LocalVideoHelper for the videos. mHandler takes the result back
 * on the main thread, where it stops the loading animation, numbers the items into sections and
 * builds the adapter. The loaded list, a loaded flag and the grid's scroll state go into the saved
 * bundle, so a recreated screen with a finished load rebuilds the adapter without scanning again.
 * A static reference to the live instance is set in initUI and cleared in onDestroy.
 */
package com.norrorix.mv.store.a.video.show;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.video.ImportVideoShowAdapter;
import com.norrorix.mv.store.bean.video.VideoInfo;
import com.norrorix.mv.store.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.video.LocalVideoHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class ImportVideoShowActivity extends Activity implements View.OnClickListener
{
	/**
	 * Set in initUI and reset to null in onDestroy, so getIntance returns null once the screen is
	 * destroyed.
	 */
	public static ImportVideoShowActivity mIntance=null;
	private ArrayList<VideoInfo> mVideoList=new ArrayList<VideoInfo>();
	private AnimationDrawable mAnimationDrawable;
	private StickyGridHeadersGridView mGridView;
	private RelativeLayout mBack_View;
	private RelativeLayout mLoad_View;
	private boolean mIsLoad;
	private String mCurrentFolderName="";
	private String mFolderName="";
	/**
	 * Next section number to hand out; it starts at 1 and, after sortList, equals the number of
	 * distinct add times plus one.
	 */
	private int mSection=1;
	/**
	 * Maps each add time to the section number it received when first seen.
	 */
	private Map<String, Integer> mSectionMap=new HashMap<String, Integer>();
	private int[] mSectionCount;
	private int mVideoType;
	
	public static ImportVideoShowActivity getIntance()
	{
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoshow_fragment);
		
		getIntentData();
		initUI();
		addEventListener();
		// On recreation the load is left to onRestoreInstanceState, which either reuses the saved
		// list or starts the scan itself.
		if(savedInstanceState==null)
		{
			getVideos();
		}
	}
	
	@Override
    protected void onResume()
    {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		mIntance=null;
		NativeImageLoader.getInstance().trimMemCache();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("mVideoList", mVideoList);
		outState.putBoolean("mIsLoad", mIsLoad);
		if(mGridView!=null)
		{
			// Keeps the grid's scroll position so the restored grid reopens where it was.
			outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		mIsLoad=savedInstanceState.getBoolean("mIsLoad");
		if(mIsLoad)
		{
			mVideoList=(ArrayList<VideoInfo>) savedInstanceState.getSerializable("mVideoList");
			showUI();
			Parcelable mParcelable=savedInstanceState.getParcelable("mKeepPos");
			if(mParcelable!=null)
			{
				mGridView.onRestoreInstanceState(mParcelable);
			}
		}else
		{
			getVideos();
		}
	}
	
	private void getIntentData()
	{
		Intent mIntent=getIntent();
		mCurrentFolderName=mIntent.getStringExtra("currentFolderName");
		// Guarantees a trailing separator, so "a/b" becomes "a/b/" while "a/b/" is kept as it is.
		mCurrentFolderName=mCurrentFolderName.endsWith("/")?mCurrentFolderName:mCurrentFolderName+File.separator;
		mFolderName=mIntent.getStringExtra("folderName");
		mVideoType=mIntent.getIntExtra("videotype", 0);
	}
	
	private void initUI()
	{
		mIntance=this;
		RelativeLayout mRelativeLayout=(RelativeLayout) findViewById(R.id.title_head);
		mRelativeLayout.setVisibility(View.VISIBLE);
		mBack_View=(RelativeLayout) findViewById(R.id.back_view);
		TextView mTextView=(TextView) findViewById(R.id.title_text);
		mTextView.setText(mFolderName);
		mGridView=(StickyGridHeadersGridView) findViewById(R.id.gridView);
		mLoad_View=(RelativeLayout) findViewById(R.id.load_view);
		ImageView mLoadImage = (ImageView) findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable) mLoadImage.getDrawable();
		LinearLayout mBottom_View=(LinearLayout) findViewById(R.id.bottom_view);
		mBottom_View.setVisibility(View.GONE);
	}
	
	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		// Image loading pauses both while the grid scrolls and while it flings.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true,true));
	}
	
	private void getVideos()
	{
		mGridView.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		new Thread()
		{
			public void run() 
			{
				Message message=Message.obtain();
				// The folder scan runs off the main thread; only the handler touches views.
				message.obj=LocalVideoHelper.getIntance().getVideosByCurrentFolderName(ImportVideoShowActivity.this, mCurrentFolderName);
				mHandler.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views; msg.obj is the video list built by getVideos.
	 */
	private Handler mHandler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			mIsLoad=true;
			mGridView.setVisibility(View.VISIBLE);
			mLoad_View.setVisibility(View.GONE);
			if(mAnimationDrawable.isRunning())
			{
				mAnimationDrawable.stop();
			}
			mVideoList=(ArrayList<VideoInfo>) msg.obj;
			sortList();
			showUI();
		};
	};
	
	/**
	 * Gives every video a section number, the same one for equal mAddTime values and new ones in
	 * order of first appearance. It then walks the list in order, marks every second item of a run
	 * with mPosition 1 and stores the sizes of finished runs. Example: times X,X,Y,Y,Y get
	 * sections 1,1,2,2,2 and mSection ends at 3. Items 1 and 3 get mPosition 1, and mSectionCount
	 * is {2}, because the last run's size is never stored.
	 */
	private void sortList()
	{
		ListIterator<VideoInfo> mListIterator=mVideoList.listIterator();
		while (mListIterator.hasNext()) 
		{
			VideoInfo mVideoInfo=mListIterator.next();
			String mag_date=mVideoInfo.mAddTime;
			if(!mSectionMap.containsKey(mag_date))
			{
				mVideoInfo.mSection=mSection;
				mSectionMap.put(mag_date, mSection);
				mSection++;
			}else 
			{
				mVideoInfo.mSection=mSectionMap.get(mag_date);
			}
		}
		// Skipped for an empty list, where mSection is still 1.
		if(mSection>=2)
		{
			int mCurrentSection=1;
			int counter=0;
			mSectionCount=new int[mSection-2];
			for (int i=0;i<mVideoList.size();i++) 
			{
				if(mCurrentSection==mVideoList.get(i).mSection)
				{
					counter++;
					if(counter%2==0)
					{
						mVideoList.get(i).mPosition=1;
					}
				}else 
				{
					// A new run starts with this item counted as its first, so the first item of a
					// run is never marked.
					mSectionCount[mCurrentSection-1]=counter;
					counter=1;
					mCurrentSection++;
				}
			}
		}
	}
	
	private void showUI()
	{
		ImportVideoShowAdapter mVideoAdapter=new ImportVideoShowAdapter(this, mGridView,mVideoList,mVideoType);
		mGridView.setAdapter(mVideoAdapter);
	}

	@Override
	public void onClick(View v)
	{
		if(Util.isFastDoubleClick())
		{
			return;
		}
		switch (v.getId()) 
		{
		case R.id.back_view:
			onBackPressed();
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
