/*
 * Shows the photos of one group type in a four-column staggered grid for editing, loading them
 * from a server twenty at a time and giving each photo a section number based on its photo time.
 * onCreate reads the intent, builds the views and starts the first request. Later pages load when
 * the list is scrolled to the bottom while the footer is visible. The move and delete buttons act
 * on the selection held in DiyInfo's static image list. Deletion runs one DeleteImageThread per
 * selected image, and each thread calls noValueFilter back to start the next.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MyPhotoEditAdapter;
import com.norrorix.mv.store.adapter.diy.MyPhotoListAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.dialog.diy.UploadDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.filter.NoValueFilter;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.mv.store.utils.recyclerview.RecyclerScrollListener;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewUtils;
import com.norrorix.mv.store.utils.recyclerview.SpanSizeLookup2;
import com.norrorix.mv.store.utils.thread.diy.DeleteImageThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyPhotoEditActivity extends Activity implements View.OnClickListener, RecyclerScrollListener.ScrollCustomFilter, NoValueFilter
{
	private View mFooter_View;
	private TextView mLoadMore_Text;
	private RelativeLayout mLoadIng_View;
	private TextView mTitle_Text;
	private TextView mFirst_Btn;
	private TextView mSecond_Btn;
	private AnimationDrawable mAnimationDrawable;
	private RecyclerView mRecycler_View;
	private RelativeLayout mBack_View;
	
	private LayoutInflater mInflater;
	private AnimationDrawable mFooterAnimationDrawable;
	private int mFooterHeight;
	
	/**
	 * Count returned by jsonImageList for the last page; a negative value on the first load shows
	 * the reload icon, and the value also decides footer visibility in showUI.
	 */
	private int mFooterLen;
	
	/**
	 * Static handle set in getIntentData; other screens call refreshList through it, and the
	 * request callbacks use it to skip work once the screen is finishing.
	 */
	private static DiyPhotoEditActivity mIntance;
	private int mFromType;
	
	/**
	 * One tag shared by all requests of this instance so onDestroy can cancel them together; the
	 * timestamp suffix separates it from the tags of other instances.
	 */
	private final String mTAG = DiyPhotoEditActivity.class.getSimpleName()+System.currentTimeMillis();
	private RecyclerView.LayoutManager mHorManager;
	private MyPhotoListAdapter mAdapter;
	/**
	 * Maps each distinct photo time string to its section number; its size is passed to the
	 * adapter when the adapter is created.
	 */
	private Map<String,Integer> mSectionMap = new HashMap<String, Integer>();
	private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
	private RelativeLayout mLoad_View;
	private ImageView mReload_Img;

	private GroupPhotoInfo mPhotoInfos = new GroupPhotoInfo();
	
	/**
	 * Stays false until a first page arrives with a non-negative count; it selects the full-screen
	 * loader or the footer loader and sets the row offset of the next request.
	 */
	private boolean mIsLoaded = false;
	/**
	 * Guards against overlapping requests: set when a request starts and cleared in onAfter, so a
	 * second scroll-to-bottom during a load is ignored.
	 */
	private boolean mIsLoadFlags = false;
	private String mUrl = "";
	/**
	 * Next section number to hand out, starting at 1.
	 */
	private int mSection = 1;

    /**
     * Progress state for the one-by-one deletion, reset by startDeleteImgs and advanced by
     * noValueFilter.
     */
    private int mMaxCount;

    private int mCurrentIndex = 0;

    private UploadDialog mUploadDialog;
	
	public static DiyPhotoEditActivity getIntance()
	{
		return mIntance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_recyclerview_with_header_bottom2);
		getIntentData();
		initUI();
		addEventListener();
		
		// Data is fetched on every creation, including recreation from saved state.
		getDatas();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		OkHttpUtils.getInstance().cancelTag(mTAG);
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
		Util.hideSoftInputView(mIntance);
	}
	
	private void getIntentData()
	{
		mIntance = this;
		// A missing extra gives 0, which selects the per-user endpoint; any other value selects
		// the group endpoint and adds the group id to requests.
		mFromType = getIntent().getIntExtra("mFromType",0);
		mPhotoInfos = (GroupPhotoInfo) getIntent().getSerializableExtra("groupPhotoInfo");
		
		if(mFromType==0)
		{
			mUrl = "http://api.example:8080/jmtravel/json/queryuserimgsbytype";
		}
		else 
		{
			mUrl = "http://api.example:8080/jmtravel/json/querygroupuserimgsbytype";
		}
		
		mInflater = LayoutInflater.from(this);
		// Footer height of 60dp converted to pixels, passed to Util.isShowFooterView.
		mFooterHeight = Util.dip2px(this, 60);
	}
	
	private void initUI() 
	{
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mFirst_Btn = (TextView) findViewById(R.id.first_btn);
		mSecond_Btn = (TextView) findViewById(R.id.second_btn);
		
		mTitle_Text.setText(R.string.jm_manager_str);
		mFirst_Btn.setText(R.string.jm_move_str);
		mSecond_Btn.setText(R.string.jm_delete_str);
		
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mFooter_View = mInflater.inflate(R.layout.layout_load_more,null);
		mLoadMore_Text = (TextView) mFooter_View.findViewById(R.id.loadmore_text);
		mLoadIng_View = (RelativeLayout) mFooter_View.findViewById(R.id.loading_view);
		mFooterAnimationDrawable = (AnimationDrawable)((ImageView)mFooter_View.findViewById(R.id.load_img)).getDrawable();

		mLoad_View = (RelativeLayout) findViewById(R.id.load_view);
		mReload_Img = (ImageView) findViewById(R.id.reload_img);
		mAnimationDrawable = (AnimationDrawable)((ImageView)findViewById(R.id.load_img)).getDrawable();
	}
			
    private void addEventListener() 
    {
    	mBack_View.setOnClickListener(this);
    	mFirst_Btn.setOnClickListener(this);
    	mSecond_Btn.setOnClickListener(this);
		mReload_Img.setOnClickListener(this);
		mRecycler_View.addOnScrollListener(new RecyclerScrollListener(this));
	}
	
	private void getDatas()
	{
		if(!mIsLoadFlags)
    	{
    		mIsLoadFlags = true;
    		HashMap<String, String> params2 = Util.getMap(this);
			// The offset is 0 on the first load and the current list size afterwards, so after two
			// full pages of 20 the next request starts at row 40.
			params2.put("startrow",String.valueOf((mIsLoaded?mImageList.size():0)));
			params2.put("querynum",String.valueOf(20));
			params2.put("type",String.valueOf(mPhotoInfos.mGroupTypeId));
			if(mFromType!=0)
			{
				params2.put("groupid",String.valueOf(mPhotoInfos.mGroupId));
			}
			OkHttpUtils
			.post()
			.url(mUrl)
			.params(params2)
			.tag(mTAG)
			.build()
			.execute(new StringCallback()
            {
                @Override
                public void onBefore(Request request) 
                {
                	// Before the first successful load the whole-screen loader is shown;
                	// afterwards only the footer spinner replaces the load-more text.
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
				public void onError(Call call, Exception e) 
				{
					if(mIntance==null || mIntance.isFinishing())
					{
						return;
					}
					Util.toastDialogMessage(mIntance,e.toString());
					// The reload icon shows only when nothing has loaded yet; a failed later page
					// just shows a toast.
					if(!mIsLoaded)
            		{
						mReload_Img.setVisibility(View.VISIBLE);
                	}
				}
				
				@Override
				public void onResponse(String response) 
				{
					if(mIntance==null || mIntance.isFinishing())
					{
						return;
					}
					
					try 
					{
						JSONObject jObject = new JSONObject(response);
						//获取请求标志，0表示失败
						int res_code = jObject.getInt("code");
						
						if(res_code == 0)
						{
							Util.toastMessage(mIntance, jObject.getString("msg"));
						}
						else
						{
							JSONArray jArray = jObject.getJSONArray("data");
							// Parsed images are appended to mImageList, not put in its place.
							mFooterLen = JsonDataUtil.getIntance().jsonImageList(mIntance, jArray, mImageList);
							if(!mIsLoaded)
							{
								if(mFooterLen<0)
								{
									mReload_Img.setVisibility(View.VISIBLE);
									return;
								}
								mIsLoaded = true;
							}
							// After parsing, section numbers are assigned and the grid is redrawn
							// inside sortList.
							sortList();
						}
					} 
					catch (JSONException e) 
					{
						System.out.println("UserGroupListActivity.getData()"+e.toString());
					}
				}
                
				@Override
				public void onAfter() 
				{
					// Runs after both success and error, so the request guard and all loading
					// indicators are always reset here.
					mIsLoadFlags = false;
					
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
            });
    	}
	}
	
	/**
	 * Relabels the whole list on each call, including earlier pages, and keeps numbers stable
	 * through mSectionMap: photo times A, B, A get sections 1, 2, 1. showUI runs only when the
	 * last element is reached, so an empty list leaves the grid unchanged.
	 */
	private void sortList()
	{
		for (ListIterator<ImageInfo> iterator = mImageList.listIterator(); iterator.hasNext();)
		{
			ImageInfo imgInfo = iterator.next();
			String ym = imgInfo.mPhotoTime;
			if (!mSectionMap.containsKey(ym))
			{
				imgInfo.mSection = mSection;
				mSectionMap.put(ym, mSection);
				mSection++;
			}
			else
			{
				imgInfo.mSection = mSectionMap.get(ym);
			}
			
			if(!iterator.hasNext())
			{
				showUI();
			}
		}
	}
	
	private void showUI()
	{
		// The footer shows or hides according to the count of the last page, and
		// onScrolledToBottom uses that to decide whether more pages exist.
		Util.isShowFooterView(mFooter_View, mFooterLen, mFooterHeight);
		
		if(mAdapter!=null)
		{
			mAdapter.notifyDataSetChanged();
		}
		else
		{
			// The first call builds the adapter, the four-span layout manager with its span
			// lookup, and the footer; later calls only notify the existing adapter.
			mAdapter = new MyPhotoEditAdapter(this, mRecycler_View, mImageList, mSectionMap.size(),1);
			mHorManager = new ExStaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
			((ExStaggeredGridLayoutManager)mHorManager).setSpanSizeLookup(new SpanSizeLookup2(mAdapter,4));
			mRecycler_View.setLayoutManager(mHorManager);
			mRecycler_View.setAdapter(mAdapter);
			RecyclerViewUtils.addFooterView2(mRecycler_View,mFooter_View);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Quick repeated taps are dropped so a button cannot open two screens or start two
		// deletions.
		if(Util.isFastDoubleClick())
		{
			return;
		}
		
		switch (v.getId()) 
		{
			case R.id.back_view:
				onBackPressed();
			break;
			
			case R.id.first_btn:
				if(imageSize())
				{
					Intent intent = new Intent(this, DiyPhotoMoveActivity.class);
					intent.putExtra("mFromType",mFromType);
					intent.putExtra("groupPhotoInfo", mPhotoInfos);
					startActivity(intent);
					Util.openActivity(this);
				}
				else
				{
					Util.toastMessage(this, "请先选择照片");
				}
				break;
			
			case R.id.second_btn:
				if(imageSize())
				{
					startDeleteImgs();
				}
				else
				{
					Util.toastMessage(this, "请先选择照片");
				}
				
				break;
			
			case R.id.reload_img:
				getDatas();
				break;
		}
	}
	
	/**
	 * True only when the shared selection exists and holds at least one image.
	 */
	private boolean imageSize()
	{
		if(DiyInfo.getmImageList()!=null && DiyInfo.getmImageList().size()>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
    
	@Override
	public void onBackPressed() 
	{
		Util.closeActivity(this);
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) 
	{
		
	}

	@Override
	public void onScrolledToBottom() 
	{
		// A visible footer means the last page may not have been the final one, so another page is
		// requested.
		if(mFooter_View.getVisibility()==View.VISIBLE)
		{
			getDatas();
		}
	}
	
	/**
	 * Clears the list so the next request asks from row 0; mIsLoaded stays true, so the footer
	 * spinner is shown and not the full-screen loader.
	 */
	public void refreshList()
	{
		if(mImageList!=null && mImageList.size()>0)
		{
			mImageList.clear();
			if(mAdapter!=null)
			{
				mAdapter.notifyDataSetChanged();
			}
		}
		getDatas();
	}

    /**
     * Requires a non-empty selection, which onClick checks first; only the first image is deleted
     * here, and the rest are chained through noValueFilter.
     */
    private void startDeleteImgs()
    {
        mCurrentIndex = 0;
        mMaxCount = DiyInfo.getmImageList().size();

        mUploadDialog = new UploadDialog(this);
        mUploadDialog.setMessage(R.string.jm_delete_photo_str);
        mUploadDialog.setProgress(0);
        new DeleteImageThread(this,this,mUploadDialog, (ImageInfo) DiyInfo.getmImageList().get(mCurrentIndex),mFromType).start();
    }

    /**
     * Progress is computed before the index advances; with 4 selected images the bar reads 0, 25,
     * 50 and then 75 before goBackAfterUpload, using integer division.
     */
    @Override
    public void noValueFilter() 
	{
        mUploadDialog.setProgress(mCurrentIndex * 100 / mMaxCount);
        if(mCurrentIndex == mMaxCount-1)
		{
			goBackAfterUpload();
		}
        else
        {
            mCurrentIndex++;
            new DeleteImageThread(this,this,mUploadDialog,(ImageInfo) DiyInfo.getmImageList().get(mCurrentIndex),mFromType).start();
        }
    }
	
	/**
	 * Clears the shared selection, makes the photo list screen reload if it still exists, and
	 * closes this screen.
	 */
	private void goBackAfterUpload()
	{
		Util.closeDialog(mUploadDialog);
        Util.toastMessage(this,"删除完成");
		
		DiyInfo.clearImageList();
		
		if(DiyMyPhotoListActivity.getIntance()!=null)
		{
			DiyMyPhotoListActivity.getIntance().refreshList();
		}
		finish();
	}
}
