/*
 * Hosts a photo page and a text page as two fragments in one content area, with a tab bar whose
 * underline slides between them, and passes the user's choices on for processing. The template
 * read from TemplateDao in getIntentData decides the title, whether the tab bar shows and which
 * page opens first. The bottom button collects the chosen photos and checks their count. It then
 * either hands the template straight to getTextEditSuccess or first runs handlePhoto on a worker
 * thread, whose result comes back through mHandler on the main thread. Back presses are first
 * offered to the photo fragment's own state before the screen closes.
 */
package com.norrorix.mv.store.a.video.show;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.db.video.VideoDao;
import com.norrorix.mv.store.fragment.media.PhotoMainFragment;
import com.norrorix.mv.store.fragment.media.TextFragment;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.mv.store.utils.display.CheckLocalVersionThread;
import com.norrorix.mv.store.utils.diy.PhotoDiyHelper;
import com.norrorix.mv.store.utils.diy.textedit.GetParentThread;
import com.norrorix.mv.store.utils.diy.textedit.TextEditHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class VideoPhotoMainActivity extends FragmentActivity implements View.OnClickListener,TextEditCustomFilter,Animation.AnimationListener
{
	public static VideoPhotoMainActivity mIntance=null;
	private RelativeLayout mBack_View;
	private TextView mFirst_Text;
	private TextView mSecond_Text;
	private LinearLayout mTab_View;
	private View mUnderline_View;
	private View mPx_View;
	private LinearLayout mBottom_View;
	//动画相关
	private TranslateAnimation mAnimation;
	/**
	 * Index of the selected tab: 0 is the photo page and 1 the text page; it indexes mArrs and the
	 * tab text views.
	 */
	private int mCurrentItem=0;
	private int mScreenWidth;
	/**
	 * Half the screen width in pixels; tab i's underline sits at an offset of i times this value.
	 */
	private int mItemWidth;
	/**
	 * Start x of the next underline slide, taken from the old tab before mCurrentItem changes.
	 */
	private int mLastOffset;
	
	private PhotoMainFragment mPhotoMainFragment;
	private TextFragment mTextFragment;
	private FragmentTransaction mTransaction;
	/**
	 * Fragment tags for tabs 0 and 1.
	 */
	private String[] mArrs={"PHOTO","TEXT"};
	private ArrayList<PhotoInfo> mPhotoList=new ArrayList<PhotoInfo>();
	private ArrayList<ChildSoInfo> mTextList=new ArrayList<ChildSoInfo>();
	private Comic mComic=new Comic();
	private WaitDialog mWaitDialog;
	
	public static VideoPhotoMainActivity getIntance()
	{
		return mIntance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videophotomain);
		
		getIntentData();
		initUI();
		addEventListener();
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
	}
	
	private void getIntentData()
	{
		mComic=TemplateDao.getInstan(this).getTemplate();
	}
	
	private void initUI() 
	{
		mIntance=this;
		mScreenWidth=getResources().getDisplayMetrics().widthPixels;
		// The halving is integer division, so a 1080 px screen gives 540 and a 1081 px screen also
		// gives 540.
		mItemWidth=(int) (mScreenWidth/2+0.5f);
		mBack_View=(RelativeLayout) findViewById(R.id.back_view);
		TextView mTitle_Text=(TextView) findViewById(R.id.title_text);
		// Template classes 2 and 4 get the album title; every other class gets the text-edit
		// title.
		mTitle_Text.setText(mComic.tplclass==2||mComic.tplclass==4?R.string.jm_album_choose_str:R.string.jm_textedit_str);
		mFirst_Text=(TextView) findViewById(R.id.first_text);
		mSecond_Text=(TextView) findViewById(R.id.second_text);
		mTab_View=(LinearLayout) findViewById(R.id.tab_view);
		mUnderline_View=findViewById(R.id.underline_view);
		mPx_View=findViewById(R.id.px_view);
		mBottom_View=(LinearLayout) findViewById(R.id.bottom_view);
		setLayoutParams();
	}
	
	private void addEventListener() 
	{
		mBack_View.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
	}
	
	private void setLayoutParams()
	{
		LinearLayout.LayoutParams mParams=(LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
		mParams.width=Util.sp2px(this, 30);
		// Centres the underline under the first tab; with a 540 px tab and a 30 sp width of, say,
		// 90 px, the margin is 225.
		mParams.leftMargin=(mItemWidth-mParams.width)/2;
		mUnderline_View.setLayoutParams(mParams);
		// Only class 4 shows both tabs. Other classes hide the tab bar and stay on one page: the
		// text page for class 3 and the photo page otherwise.
		if(mComic.tplclass!=4)
		{
			mPx_View.setVisibility(View.GONE);
			mTab_View.setVisibility(View.GONE);
			if(mComic.tplclass==3)
			{
				mCurrentItem=1;
			}
		} 
		setTabSelection();
	}
	
	private void setTabSelection()
	{
		// Each switch uses a new transaction. It hides both pages, then adds the chosen one the
		// first time or shows it again later, so each fragment is created at most once.
		mTransaction=getSupportFragmentManager().beginTransaction();
        hideFragments();
        startAnimation();
		switch (mCurrentItem) 
		{
		case 0:
			if(mPhotoMainFragment==null)
			{
				mPhotoMainFragment=new PhotoMainFragment();
				Bundle mBundle=new Bundle();
				// The photo fragment receives type 4 as its argument.
				mBundle.putInt("type", 4);
				mPhotoMainFragment.setArguments(mBundle);
				mTransaction.add(R.id.content_view, mPhotoMainFragment,mArrs[0]);
			}else 
			{
				mTransaction.show(mPhotoMainFragment);
			}
			break;
		case 1:
			if(mTextFragment==null)
			{
				mTextFragment=new TextFragment();
				mTransaction.add(R.id.content_view, mTextFragment,mArrs[1]);
			} else 
			{
				mTransaction.show(mTextFragment);
			}
			break;
		default:
			break;
		}
		// Allowing state loss keeps the commit from throwing if it runs after the state was saved.
		mTransaction.commitAllowingStateLoss();
	}
	
	private void startAnimation()
	{
		mUnderline_View.clearAnimation();
		// Slides from the previous tab's offset to the new one. fillAfter keeps the underline
		// where it stops, since the view's own layout stays at tab 0.
		mAnimation=new TranslateAnimation(mLastOffset, mCurrentItem*mItemWidth,0, 0);
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(250);
		mUnderline_View.startAnimation(mAnimation);
		mAnimation.setAnimationListener(this);
	}
	
	private void hideFragments()
	{
		if(mPhotoMainFragment!=null)
		{
			mTransaction.hide(mPhotoMainFragment);
		}
		if(mTextFragment!=null)
		{
			mTransaction.hide(mTextFragment);
		}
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
		case R.id.bottom_view:
			if(PhotoMainFragment.getIntance()!=null)
			{
				// The fragment's current selection replaces the local list, which stays as it was
				// if the fragment is gone.
				mPhotoList=PhotoMainFragment.getIntance().mPhotoList;
			}
			// Except for class 3, at least 8 photos are required; with fewer, a toast is shown and
			// nothing else happens.
			if(mComic.tplclass!=3&&mPhotoList.size()<8)
			{
				Util.toastMessage(this, R.string.jm_choose_album_limit_str);
				return;
			}
			boolean mIsadjust=DiyData.getIntance().getBoolean(this, "isadjust",false);
			boolean mIstextedit=DiyData.getIntance().getBoolean(this, "istextedit",false);
			// Either stored flag sends the work through handlePhoto on a worker thread; with
			// neither flag set, the template goes on at once.
			if(mIsadjust||mIstextedit)
			{
				handlePhoto(mIsadjust, mIstextedit);
			}else 
			{
				getTextEditSuccess(mComic);
			}
			break;
		case R.id.first_text:
			// The old offset is recorded first so startAnimation slides from the old tab to the
			// new one; a tap on the tab already selected does nothing more.
			mLastOffset=mCurrentItem*mItemWidth;
			if(mCurrentItem!=0)
			{
				mCurrentItem=0;
				setTabSelection();
			}
			break;
		case R.id.second_text:
			mLastOffset=mCurrentItem*mItemWidth;
			if(mCurrentItem!=1)
			{
				mCurrentItem=1;
				setTabSelection();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back depends on the photo fragment's state. While mIsFull is set it calls
		// setMaskTransformation, and while the fragment's own mCurrentItem is 1 it calls
		// putData(0, ""). Only otherwise does the screen close.
		mPhotoMainFragment=PhotoMainFragment.getIntance();
		if(mPhotoMainFragment==null)
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else 
		{
			if(mPhotoMainFragment.mIsFull)
			{
				mPhotoMainFragment.setMaskTransformation();
			}else 
			{
				if(mPhotoMainFragment.mCurrentItem==1)
				{
					mPhotoMainFragment.putData(0, "");
				}else 
				{
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
	}
	
	/**
	 * Runs on the main thread with the worker's result. It clears the stored istextedit flag and
	 * the wait dialog, then shows an error toast when the result is false. Otherwise it goes on
	 * with GetParentThread after an adjust run, or with getTextEditSuccess after a text-only run.
	 */
	private Handler mHandler=new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			DiyData.getIntance().insertBooleanData(VideoPhotoMainActivity.this, "istextedit", false);
			if(mWaitDialog!=null)
			{
				mWaitDialog.dismiss();
				mWaitDialog=null;
			}
			// Only an explicit false counts as failure; a null obj takes the success path.
			if(msg.obj!=null&&!(Boolean) msg.obj)
			{
				Util.toastMessage(VideoPhotoMainActivity.this, R.string.jm_handle_photo_error_str);
			}else 
			{
				if(msg.arg1==1)
				{
					new GetParentThread(VideoPhotoMainActivity.this, VideoPhotoMainActivity.this, "/mnt/sdcard/9man/mcomics/recorder/temp/", mWaitDialog).start();
				}else 
				{
					getTextEditSuccess(mComic);
				}
			}
		};
	};
	
	private void handlePhoto(final boolean isadjust,final boolean istextedit)
	{
		mWaitDialog=new WaitDialog(this);
		mWaitDialog.setMessage(R.string.jm_handle_file_dialog_str);
		mWaitDialog.setCancelable(false);
		new Thread()
		{
			public void run() 
			{
				boolean result=true;
				if(istextedit)
				{
					int index=0;
					if(TextFragment.getIntance()!=null)
					{
						mTextList=TextFragment.getIntance().mTextList;
					}
					if(mTextList!=null&&mTextList.size()>0)
					{
						for (int i=1;i<=mComic.soCount;i++) 
						{
							// Files s1.so up to s{soCount}.so are updated in order, and the index
							// returned by each call is passed into the next one.
							File mFile=new File("/mnt/sdcard/9man/mcomics/recorder/temp/s"+i+".so");
							index=TextEditHelper.getIntance().updateChildText(VideoPhotoMainActivity.this, mFile, mTextList, index);
						}
					}
				}
				if(isadjust)
				{
					String mPreviewImage="/mnt/sdcard/9man/mcomics/recorder/temp/s1.so";
					TextEditHelper.getIntance().initPreviewVideoFile(mPreviewImage, "");
					VideoDao.getInstan(VideoPhotoMainActivity.this).updateTransCodeAndVideoPathByType("/mnt/sdcard/9man/mcomics/videos/temp_videos.mp4", 2, 1);
					// The photo step's outcome becomes the result, so a text-only run always
					// reports true.
					result=PhotoDiyHelper.getIntance().initData(VideoPhotoMainActivity.this,mPhotoList);
				}
				Message message=Message.obtain();
				message.obj=result;
				// arg1 tells the handler whether the adjust step ran.
				message.arg1=isadjust?1:0;
				mHandler.sendMessage(message);
			};
		}.start();
	}

	@Override
	public void getTextEditSuccess(Comic mComic)
	{
		this.mComic=mComic;
		new CheckLocalVersionThread(VideoPhotoMainActivity.this, mComic, 6).start();
	}

	@Override
	public void getTextEditFail() 
	{
		// The failure callback only dismisses the wait dialog.
		if(mWaitDialog!=null)
		{
			mWaitDialog.dismiss();
			mWaitDialog=null;
		}
	}
	
	@Override
	public void onAnimationStart(Animation animation) 
	{
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// With two tabs, 1 - mCurrentItem is always the other tab: the selected tab gets the
		// headbg colour and the other one black.
		TextView[] mTextViews={mFirst_Text,mSecond_Text};
		mTextViews[mCurrentItem].setTextColor(getResources().getColor(R.color.headbg));
		mTextViews[1-mCurrentItem].setTextColor(Color.BLACK);
	}
}
