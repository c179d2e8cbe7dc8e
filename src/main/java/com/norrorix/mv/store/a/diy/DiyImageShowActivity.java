/*
 * Shows a four-column grid of photos for the user to pick from, either read from a local folder
 * (mFromType 0) or fetched from a server 20 rows at a time (mFromType 1 and 2), with each photo
 * given a section number by its photo time. Selections live in the static list in DiyInfo. When
 * the user confirms, the chosen photos are clipped one at a time through clipImages,
 * clipSimpleImage and nextImage. afterClipImages then acts on mSwitchType: it hands the result to
 * another open screen, opens the next screen, or requests templates and builds the chapter JSON in
 * DiyInfo. The static mIntance lets network callbacks and other screens reach this instance.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MyPhotoEditAdapter;
import com.norrorix.mv.store.adapter.diy.MyPhotoListAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.diy.ImageUtil;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.filter.TwoIntFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.recyclerview.SpanSizeLookup2;
import com.norrorix.mv.store.utils.thread.diy.DownLoadImageThread;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyImageShowActivity extends Activity implements View.OnClickListener,TwoIntFilter,RecyclerScrollListener.ScrollCustomFilter,NoValueFilter
{
	/**
	 * Set in getIntentData and cleared in onDestroy, so callbacks that check it for null skip
	 * their work once the screen is gone.
	 */
	public static DiyImageShowActivity mIntance;
	/**
	 * The timestamp suffix makes the tag unique per instance, so cancelTag in onDestroy cancels
	 * only this instance's requests.
	 */
	private String mTAG=DiyImageShowActivity.class.getSimpleName()+System.currentTimeMillis();
	
	/**
	 * Replaced whole by a local folder scan, or added to page by page by remote responses; its
	 * size is the next request's startrow.
	 */
	private ArrayList<ImageInfo> mImageList=new ArrayList<ImageInfo>();
	private ArrayList<TemplateInfo> mCategoryInfos=new ArrayList<TemplateInfo>();
	/**
	 * Maps a photo time to its section number and is kept across pages, so a time that repeats on
	 * a later page reuses its earlier section.
	 */
	private Map<String,Integer> mSectionMap=new HashMap<String,Integer>();
	
	private WaitDialog mWaitDialog;
	
	private RecyclerView mRecycler_View;
	private View mFooter_View;
	private RelativeLayout mLoad_View,mLoadIng_View;
	private TextView mLoadMore_Text,mTitle_Text,mOperate_Text;
	private ImageView mReload_Img;
	private AnimationDrawable mAnimationDrawable,mFooterAnimationDrawable;
	private MyPhotoListAdapter mAdapter;
	private RecyclerView.LayoutManager mHorManager;
	private LayoutInflater mInflater;
	private RelativeLayout mBack_View,mOperate_View;
	
	/**
	 * mFooterLen is the count returned by parsing the last remote page; a negative value on the
	 * first load brings up the reload button.
	 */
	private int mFromType,mGroupId,mType,mFooterHeight,mFooterLen,mSwitchType;
	private String mDirPath="",mGroupImagePath="";
	/**
	 * mIsLoaded is set after the first successful load and decides between the full-screen spinner
	 * and the footer spinner. mIsLoadFlags blocks a second request while one is in flight.
	 */
	private boolean mIsLoaded=false,mIsLoadFlags=false,mTemplateLoaded=false;
	
	/**
	 * Next section number to hand out; numbering starts at 1.
	 */
	private int mSection=1;
	/**
	 * The single photo used when mSwitchType is 90 or above: the last entry of the DiyInfo
	 * selection.
	 */
	private ImageInfo mImageInfo;
	
	/**
	 * mMaxCount is the last index to clip, inclusive, so three selected photos give mMaxCount 2
	 * and indexes 0, 1, 2.
	 */
	private int mCurrentIndex=0,mMaxCount=1;
	
	public static DiyImageShowActivity getIntance()
	{
		return mIntance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_normal_recyclerview_with_header);
		
		// Must run before initUI, which reads mSwitchType and mInflater set here.
		getIntentData();
		
		initUI();
		
		addEventListener();
		
		// Data is loaded here on every creation, including recreation from saved state.
		getDatas();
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
		
		// Frees cached thumbnails when the screen closes.
		NativeImageLoader.getInstance().trimMemCache();
		
		mIntance=null;
		
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	private void getIntentData()
	{
		// Set first, before any request can start, so callbacks find the instance.
		mIntance=this;
		
		this.mSwitchType=DiyInfo.getmSwitchType(DiyImageShowActivity.this);
		
		Intent intent=getIntent();
		
		mFromType=intent.getIntExtra("mFromType", 0);
		mDirPath=intent.getStringExtra("mDirPath");
		mGroupId=intent.getIntExtra("mGroupId", 0);
		mType=intent.getIntExtra("mType", 0);
		
		mInflater=LayoutInflater.from(DiyImageShowActivity.this);
		mFooterHeight=Util.dip2px(DiyImageShowActivity.this, 60);
		
		// Makes sure the folder path ends in a separator, so "/a/b" becomes "/a/b/". This needs
		// the mDirPath extra: a missing extra gives null and fails here.
		mDirPath=mDirPath.endsWith("/")?mDirPath:mDirPath+File.separator;
		
		mGroupImagePath=DiyInfo.getmImgPath(DiyImageShowActivity.this);
	}
	
	private void initUI()
	{
		mBack_View=(RelativeLayout) findViewById(R.id.back_view);
		
		mTitle_Text=(TextView) findViewById(R.id.title_text);
		switch (mSwitchType)
		{
			case 4:
			case 5:
				// Shows "n/max" where n = selected + max − canAdd. For example, max 9, canAdd 6
				// and 2 selected give 2+9−6 = 5, shown as "5/9".
				mTitle_Text.setText(getResources().getString(R.string.jm_choose_photo_str)+" "+String.valueOf(DiyInfo.getmImageList().size()+DiyInfo.getmImgMaxNum()-DiyInfo.getmImgCanAddNum())+File.separator+DiyInfo.getmImgMaxNum());
				break;
			case 91:
			case 92:
			case 93:
				mTitle_Text.setText(R.string.jm_change_background_str);
				break;
			case 98:
			case 99:
				mTitle_Text.setText(R.string.jm_replace_image_str);
				break;
			default:
				mTitle_Text.setText(getResources().getString(R.string.jm_choose_photo_str)+"("+String.valueOf(DiyInfo.getmImageList().size())+")");
				break;
		}
		mOperate_View=(RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		mOperate_Text=(TextView) findViewById(R.id.operate_text);
		mOperate_Text.setText(R.string.jm_sure_str);
		
		mRecycler_View=(RecyclerView) findViewById(R.id.recycler_view);
		
		// The footer is built once here but is attached to the list in showUI only for remote
		// sources.
		mFooter_View=mInflater.inflate(R.layout.layout_load_more, null);
		mLoadMore_Text=(TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View=(RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable=(AnimationDrawable) ((ImageView) mFooter_View.findViewById(R.id.load_img)).getDrawable();
		
		mLoad_View=(RelativeLayout) findViewById(R.id.load_view);
		mReload_Img=(ImageView) findViewById(R.id.reload_img);
		mAnimationDrawable=(AnimationDrawable)((ImageView) findViewById(R.id.load_img)).getDrawable();
	}
	
	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
	}
	
	private void getDatas()
	{
		HashMap<String,String> map=Util.getMap(DiyImageShowActivity.this);
		// Paging offset: after 40 items have loaded, the next request asks for rows 40 to 59. The
		// map is used only by the two remote branches.
		map.put("startrow", String.valueOf(mImageList.size()));
		map.put("querynum", String.valueOf(20));
		map.put("type", String.valueOf(mType));
		
		switch (mFromType)
		{
			case 0:
				getForLocal();
				break;
			case 1:
				getForHttp(map,"http://api.example:8080/app/json/queryuserimgsbytype");
				break;
			case 2:
				map.put("groupid", String.valueOf(mGroupId));
				getForHttp(map,"http://api.example:8080/app/json/querygroupuserimgsbytype");
				break;

			default:
				break;
		}
	}
	
	/**
	 * Scans the folder off the UI thread and replaces mImageList with the result. There is no
	 * paging, so no footer is used.
	 */
	private void getForLocal()
	{
		new AsyncTask<Void, Void, ArrayList<ImageInfo>>()
		{
			@Override
			protected void onPreExecute()
			{
				mRecycler_View.setVisibility(View.GONE);
				mLoad_View.setVisibility(View.VISIBLE);
				
				if(!mAnimationDrawable.isRunning())
				{
					mAnimationDrawable.start();
				}
			}

			@Override
			protected ArrayList<ImageInfo> doInBackground(Void... params)
			{
				return ImageUtil.getIntance().getImagesByDirPath2(DiyImageShowActivity.this, mDirPath);
			}
			
			@Override
			protected void onPostExecute(ArrayList<ImageInfo> result)
			{
				// mIsLoaded is set even for an empty result. sortList then never reaches showUI,
				// so the grid stays empty.
				mImageList=result;
				mIsLoaded=true;
				mRecycler_View.setVisibility(View.VISIBLE);
				mLoad_View.setVisibility(View.GONE);
				
				if(mAnimationDrawable.isRunning())
				{
					mAnimationDrawable.stop();
				}
				
				sortList();
			}
		}.execute();
	}
	
	private void getForHttp(HashMap<String,String> map,String mUrl)
	{
		// If a request is already in flight, this call is dropped. Repeated bottom-scroll events
		// therefore ask for each page only once.
		if(!mIsLoadFlags)
		{
			mIsLoadFlags=true;

			OkHttpUtils.post().url(mUrl).params(map).tag(mTAG).build().execute(new StringCallback()
			{
				@Override
				public void onBefore(Request request)
				{
					// The first load uses the full-screen loader with the reload button hidden.
					// Later pages use the spinner in the footer.
					if(!mIsLoaded)
					{
						mLoad_View.setVisibility(View.VISIBLE);
						mReload_Img.setVisibility(View.GONE);
						
						if(!mAnimationDrawable.isRunning())
						{
							mAnimationDrawable.start();
						}
					}
					else
					{
						mLoadMore_Text.setVisibility(View.GONE);
						mLoadIng_View.setVisibility(View.VISIBLE);
						
						if(!mFooterAnimationDrawable.isRunning())
						{
							mFooterAnimationDrawable.start();
						}
					}
				}

				@Override
				public void onAfter()
				{
					// Clears the in-flight flag and hides both spinners after every request,
					// whether it worked or failed, so the next page can be requested.
					mIsLoadFlags=false;
					
					mLoad_View.setVisibility(View.GONE);
					mLoadMore_Text.setVisibility(View.VISIBLE);
					mLoadIng_View.setVisibility(View.GONE);
					
					if(mAnimationDrawable.isRunning())
					{
						mAnimationDrawable.stop();
					}
					
					if(mFooterAnimationDrawable.isRunning())
					{
						mFooterAnimationDrawable.stop();
					}
				}
				
				@Override
				public void onError(Call call, Exception e) 
				{
					// The static reference is checked because the response can arrive after the
					// screen has been destroyed or is finishing.
					if(DiyImageShowActivity.getIntance()==null || DiyImageShowActivity.getIntance().isFinishing())
					{
						return;
					}
					
					Util.toastDialogMessage(DiyImageShowActivity.getIntance(), e.toString());
					
					// The reload button is offered only when nothing has loaded yet. A failed
					// later page leaves the grid as it is.
					if(!mIsLoaded)
					{
						mReload_Img.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onResponse(String response)
				{
					if(DiyImageShowActivity.getIntance()==null  || DiyImageShowActivity.getIntance().isFinishing())
					{
						return;
					}
					
					try
					{
						JSONObject jsonObject=new JSONObject(response);

						int code=jsonObject.getInt("code");
						
						// A code of 0 means the server sent a message instead of data; it is shown
						// and the list is left unchanged.
						if(code==0)
						{
							Util.toastMessage(DiyImageShowActivity.getIntance(), jsonObject.getString("msg"));
						}
						else
						{
							JSONArray jsonArray=jsonObject.getJSONArray("data");
							
							// New items are added onto mImageList. The returned count is kept for
							// the footer's visibility.
							mFooterLen=JsonDataUtil.getIntance().jsonImageList(DiyImageShowActivity.getIntance(), jsonArray, mImageList);
							
							if(!mIsLoaded)
							{
								// A negative count on the first page shows the reload button and
								// returns before sortList, so no adapter is created.
								if(mFooterLen<0)
								{
									mReload_Img.setVisibility(View.VISIBLE);
									
									return;
								}
								
								mIsLoaded=true;
							}
							
							sortList();
						}
					}
					catch (JSONException e)
					{
						System.out.println("UserGroupListActivity.getData()"+e.toString());
					}
				}
			});
		}
	}
	
	// Gives each image a section number per distinct photo time, then shows the list
	private void sortList()
	{
		// The whole list is walked again on each page. Photo times A, A, B give sections 1, 1, 2,
		// and a later page with B, C gives 2, 3.
		ListIterator<ImageInfo> iterator=mImageList.listIterator();
		while(iterator.hasNext())
		{
			ImageInfo imageInfo=iterator.next();
			
			String ym=imageInfo.mPhotoTime;
			
			if(!mSectionMap.containsKey(ym))
			{
				imageInfo.mSection=mSection;
				mSectionMap.put(ym, mSection);
				
				mSection++;
			}
			else 
			{
				imageInfo.mSection=mSectionMap.get(ym);
			}
			
			// showUI runs once, after the last item. An empty list skips it entirely.
			if(!iterator.hasNext())
			{
				showUI();
			}
		}
	}
	
	private void showUI()
	{
		// Local lists have no paging, so the footer is sized only for remote sources.
		if(mFromType!=0)
		{
			Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		}
		
		if(mAdapter!=null)
		{
			// After the first page the adapter already holds mImageList, so newly added items only
			// need a refresh.
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			// The adapter is created once and gets the section count as it stands at that moment.
			mAdapter=new MyPhotoEditAdapter(DiyImageShowActivity.this, mRecycler_View, mImageList, mSectionMap.size(),mFromType);
			mHorManager=new ExStaggeredGridLayoutManager(4, 1);
			((ExStaggeredGridLayoutManager)mHorManager).setSpanSizeLookup(new SpanSizeLookup2(mAdapter, 4));
			mRecycler_View.setLayoutManager(mHorManager);
			mRecycler_View.setAdapter(mAdapter);
			
			if(mFromType!=0)
			{
				RecyclerViewUtils.addFooterView2(mRecycler_View, mFooter_View);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Drops a second click that arrives too soon after the first, so the clip chain cannot
		// start twice.
		if(Util.isFastDoubleClick())
		{
			return;
		}
		
		switch (v.getId())
		{
			case R.id.back_view:
				onBackPressed();
				break;
			case R.id.operate_view:
				// Switch types below 90 work on the shared multi-selection in DiyInfo. Types 90
				// and above work on the single mImageInfo, the photo picked last.
				if(mSwitchType<90)
				{
					if(DiyInfo.getmImageList().size()==0)
					{
						Util.toastMessage(DiyImageShowActivity.this, R.string.jm_please_choose_photo_str);
						return;
					}
					
					clipImages();
				}
				else
				{
					// Takes the last selected photo, or null when nothing is selected.
					mImageInfo=DiyInfo.getmImageList().isEmpty()?null:DiyInfo.getmImageList().get(DiyInfo.getmImageList().size()-1);
					if(mImageInfo==null)
					{
						Util.toastMessage(DiyImageShowActivity.this, R.string.jm_please_choose_photo_str);
						return;
					}
					
					clipImages();
				}
				
				break;
			case R.id.reload_img:
				getDatas();
				break;

			default:
				break;
		}
	}
	
	private void clipImages()
	{
		// The dialog is closed later by afterClipImages, repetitionAction or the template
		// callback, depending on the route taken.
		mWaitDialog=new WaitDialog(DiyImageShowActivity.this);
		mWaitDialog.setMessage(R.string.jm_clip_image_loading_dialog_str);
		mWaitDialog.setCancelable(false);
		
		// Resets the index so every confirm starts from the first selected photo.
		mCurrentIndex=0;
		
		if(mSwitchType<90)
		{
			mMaxCount=DiyInfo.getmImageList().size()-1;
			ImageInfo imageInfo=DiyInfo.getmImageList().get(mCurrentIndex);
			clipSimpleImage(imageInfo);
		}
		else
		{
			mMaxCount=0;
			clipSimpleImage(mImageInfo);
		}
	}
	
	/**
	 * Local photos are clipped at once and the chain moves on through nextImage. For remote photos
	 * this method starts a download thread and does not move on; the chain continues only when
	 * noValueFilter runs nextImage.
	 */
	private void clipSimpleImage(ImageInfo imageInfo)
	{
		if(imageInfo.mFromType!=0)
		{
			new DownLoadImageThread(DiyImageShowActivity.this,DiyImageShowActivity.this,imageInfo).start();
		}
		else
		{
			Bitmap bitmap=ImageUtil.getIntance().clipPhoto(imageInfo.mFilePath);
			if(bitmap!=null)
			{
				// The clipped bitmap is saved under the group image folder, and the stored name
				// and full path are recorded on the ImageInfo.
				imageInfo.mFileName=FileUtil.getIntance().saveBitmapToLocal(bitmap, mGroupImagePath, "", 1);
				imageInfo.mMd5Path=mGroupImagePath+imageInfo.mFileName;
				
				// Size is read before recycle, because the bitmap can't be used after it is
				// recycled.
				imageInfo.mScreenHigh=bitmap.getHeight();
				imageInfo.mScreenWidth=bitmap.getWidth();
				
				bitmap.recycle();
			}
			
			// Runs even when clipping returned null, so one unreadable photo leaves its ImageInfo
			// unchanged but does not stop the chain.
			nextImage();
		}
	
	}
	
	private void nextImage()
	{
		// Checked before incrementing. With mMaxCount 2, the calls at index 0 and 1 move on, and
		// the call at index 2 finishes.
		if(mCurrentIndex>=mMaxCount)
		{
			afterClipImages();
		}
		else
		{
			mCurrentIndex++;
			// Reads the shared DiyInfo selection even for switch types 90 and above. Those set
			// mMaxCount to 0, so this line is never reached for them.
			ImageInfo imageInfo=DiyInfo.getmImageList().get(mCurrentIndex);
			clipSimpleImage(imageInfo);
		}
	}
	
	private void afterClipImages()
	{
		// Types 1, 2, 6 and 14 need templates from the server before they can go on. The other
		// listed types hand the clipped photos to an open screen or start the next one, then close
		// through repetitionAction.
		switch (mSwitchType)
		{
			case 1:
				getTemplateList();
				break;
			case 2:
				getTemplateList();
				break;
			case 4:
				startActivity(new Intent(DiyImageShowActivity.this, DiyTextImageEditActivity.class).putExtra("fromType", 3));
				
				repetitionAction();
				break;
			case 5:
				if(ImageEditActivity.getIntance()!=null)
				{
					ImageEditActivity.getIntance().addImages();
				}
				
				repetitionAction();
				break;
			case 6:
				getTemplateList();
				break;
			case 7:
				startActivity(new Intent(DiyImageShowActivity.this, DiyTextImageEditActivity.class));
				Util.openActivity(DiyImageShowActivity.this);
				
				repetitionAction();
				break;
			case 9:
				// Passes the whole selection to the upload screen. Only the dialog is closed here;
				// this screen and the category screen stay open.
				Intent intent=new Intent(DiyImageShowActivity.this, DiyUploadImageActivity.class);
				intent.putExtra("mFromType", 1);
				intent.putExtra("mImageList", DiyInfo.getmImageList());
				startActivity(intent);
				Util.openActivity(DiyImageShowActivity.this);
				
				Util.closeDialog(mWaitDialog);
				break;
			case 14:
				getTemplateList();
				break;
			case 91:
				if(ImageEditActivity.getIntance()!=null)
				{
					// For types 91 to 93, the clipped file name becomes the new background of the
					// matching editor screen, if one is open, and the background picker is closed.
					ImageEditActivity.getIntance().changeBgImage(2, " ", mImageInfo.mFileName);
				}
				
				if(BackGroundImageActivity.getIntance()!=null)
				{
					BackGroundImageActivity.getIntance().finish();
				}
				
				repetitionAction();
				break;
			case 92:
				if(TextEditOneActivity.getIntance()!=null)
				{
					TextEditOneActivity.getIntance().changeBgImage(2, " ", mImageInfo.mFileName);
				}
				
				if(BackGroundImageActivity.getIntance()!=null)
				{
					BackGroundImageActivity.getIntance().finish();
				}
				
				repetitionAction();
				break;
			case 93:
				if(TextEditTwoActivity.getIntance()!=null)
				{
					TextEditTwoActivity.getIntance().changeBgImage(2, " ", mImageInfo.mFileName);
				}
				
				if(BackGroundImageActivity.getIntance()!=null)
				{
					BackGroundImageActivity.getIntance().finish();
				}
				
				repetitionAction();
				break;
			case 98:
				if(DiyTextImageEditActivity.getIntance()!=null)
				{
					// Types 98 and 99 replace the image at the index saved in DiyInfo with the
					// clipped file.
					DiyTextImageEditActivity.getIntance().replaceImage(DiyInfo.getmImageIndex(DiyImageShowActivity.this),mImageInfo.mFileName);
				}
				
				repetitionAction();
				break;
			case 99:
				if(ImageEditActivity.getIntance()!=null)
				{
					ImageEditActivity.getIntance().replaceImage(DiyInfo.getmImageIndex(DiyImageShowActivity.this), mImageInfo.mFileName);
				}
				
				repetitionAction();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Closes the dialog, the category screen if it is open, and this screen, leaving the user on
	 * the screen below.
	 */
	public void repetitionAction()
	{
		Util.closeDialog(mWaitDialog);
		
		if(DiyImageCategoryActivity.getIntance()!=null)
		{
			DiyImageCategoryActivity.getIntance().finish();
		}
		
		finish();
	}
	
	public void getTemplateList()
	{
		// Reset before each request so that onAfter builds nothing from an earlier request when
		// this one fails.
		mTemplateLoaded=false;
		
		HashMap<String,String> map=Util.getMap(this);
		map.put("hvflag", String.valueOf(DiyInfo.getmChapterType(this)));
		// The server is told how many photos are selected and the chapter type, so it can send a
		// matching set of templates.
		map.put("imgscount", String.valueOf(DiyInfo.getmImageList().size()));
		
		OkHttpUtils.post().url("http://api.example:8080/app/json/queryrandtemplatealloc1").params(map).tag(mTAG).build().execute(new StringCallback()
		{
			@Override
			public void onBefore(Request request)
			{
			}

			@Override
			public void onAfter()
			{
				// The chapter is built from mCategoryInfos only after a response parsed. Otherwise
				// the dialog closes and the screen stays open.
				Util.closeDialog(mWaitDialog);
				
				if(!mTemplateLoaded)
				{
					return;
				}
				
				Intent intent=new Intent();
				
				// On the first creation a new chapter is built with a single group at index 0, and
				// the first-create flag is cleared so later runs take the switch below.
				if(DiyInfo.getmIsFirstCreate(DiyImageShowActivity.this))
				{
					JSONObject jsonSo=JsonDataUtil.getIntance().jsonCreateSoObject(DiyInfo.getmChapterType(DiyImageShowActivity.this), "", 3, 0, 0, "", "");
					DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1,mCategoryInfos, null, jsonSo));
					DiyInfo.setmGroupIndex(DiyImageShowActivity.this, 0);
					
					DiyInfo.setmIsFirstCreate(DiyImageShowActivity.this, false);
					
					// The template list and the shared selection are cleared only after they have
					// been written into the chapter JSON.
					mCategoryInfos.clear();
					DiyInfo.getmImageList().clear();
					
					intent.setClass(DiyImageShowActivity.this, GroupMainActivity.class);
				}
				else
				{
					switch (mSwitchType)
					{
						case 2:
							DiyInfo.setmChapterJson(JsonDataUtil.getIntance().jsonCreateGroupObject(1,mCategoryInfos, null, DiyInfo.getmChapterJson()));

							// The new group's index is the group count minus one, so a chapter
							// that now has 3 groups selects index 2.
							DiyInfo.setmGroupIndex(DiyImageShowActivity.this,JsonDataUtil.getIntance().jsonGetGroupNum(DiyInfo.getmChapterJson())-1);
							
							mCategoryInfos.clear();
							DiyInfo.getmImageList().clear();
							
							intent.setClass(DiyImageShowActivity.this, GroupMainActivity.class);
							
							DiyInfo.setmSceneIndex(DiyImageShowActivity.this, 0);
							
							GroupMainActivity.getIntance().refreshRecyclerView();
							break;
						case 6:
							// Types 6 and 14 add the templates as new scenes to the current group
							// instead of adding a group.
							JSONArray jsonArrays=JsonDataUtil.getIntance().jsonCreateSenceArrayObject(mCategoryInfos);
							JsonDataUtil.getIntance().jsonAddSenceArray(DiyImageShowActivity.this, jsonArrays);
							
							mCategoryInfos.clear();
							DiyInfo.getmImageList().clear();
							
							DiyInfo.setmSceneIndex(DiyImageShowActivity.this, 0);
							
							intent.setClass(DiyImageShowActivity.this, GroupMainActivity.class);
							
							break;
						case 14:
							JSONArray jsonArray=JsonDataUtil.getIntance().jsonCreateSenceArrayObject(mCategoryInfos);
							JsonDataUtil.getIntance().jsonAddSenceArray(DiyImageShowActivity.this, jsonArray);
							
							mCategoryInfos.clear();
							DiyInfo.getmImageList().clear();
							
							// Type 14 refreshes the group screen that is already open, not one
							// started here.
							GroupMainActivity.getIntance().refreshRecyclerView();
							
							break;
						default:
							break;
					}
				}
				
				if(DiyImageCategoryActivity.getIntance()!=null)
				{
					DiyImageCategoryActivity.getIntance().finish();
				}
				
				if(DiyChapterCreateActivity.getIntance()!=null)
				{
					DiyChapterCreateActivity.getIntance().finish();
				}
				
				// Types 2 and 14 refresh an already open group screen, so no new one is started
				// for them.
				if(mSwitchType!=14 && mSwitchType!=2)
				{
					startActivity(intent);
					Util.openActivity(DiyImageShowActivity.this);
				}
				
				Util.closeDialog(mWaitDialog);
				
				finish();
			}

			@Override
			public void onError(Call call, Exception e)
			{
				if(DiyImageShowActivity.this==null || DiyImageShowActivity.this.isFinishing())
				{
					return;
				}
				
				Util.toastMessage(DiyImageShowActivity.this, e.toString());
			}

			@Override
			public void onResponse(String result)
			{
				try
				{
					JSONArray jsonData=new JSONObject(result).getJSONArray("data");
					
					// Template data is combined with the selected photos into mCategoryInfos.
					// mTemplateLoaded is set only if parsing reaches the end.
					mCategoryInfos=JsonDataUtil.getIntance().jsonCategoryData(DiyImageShowActivity.this, jsonData, mCategoryInfos, DiyInfo.getmImageList());
					
					mTemplateLoaded=true;
				}
				catch (JSONException e)
				{    
					System.out.println("ImageShowActivity  onResponse"+e.toString());
				}
			}
		});
	}
	
	@Override
	public void onBackPressed()
	{
		Util.closeActivity(DiyImageShowActivity.this);
	}

	/**
	 * With type 1 the title shows the plain selected count. Any other type shows "n/max" with n =
	 * max + imagesize − canAdd, so max 9, imagesize 3 and canAdd 6 give "6/9".
	 */
	@Override
	public void twoIntFilter(int type,int imagesize)
	{
		if(type==1)
		{
			mTitle_Text.setText(getResources().getString(R.string.jm_choose_photo_str)+"("+String.valueOf(DiyInfo.getmImageList().size())+")");
		}
		else 
		{
			mTitle_Text.setText(getResources().getString(R.string.jm_choose_photo_str)+" "+String.valueOf(DiyInfo.getmImgMaxNum()+imagesize-DiyInfo.getmImgCanAddNum())+File.separator+DiyInfo.getmImgMaxNum());
		}
	}

	@Override
	public void onScrolledToBottom()
	{
		// Only remote sources page. The footer's visibility, set in showUI from the last page's
		// count, decides whether there is more to load.
		if(mFromType!=0)
		{
			if(mFooter_View.getVisibility()==View.VISIBLE)
			{
				getDatas();
			}
		}
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView,int newState)
	{
	}

	@Override
	public void noValueFilter()
	{
		// Continues the clip chain after a photo that was not clipped inline, such as a remote
		// one.
		nextImage();
	}
	

}
