/*
 * Shows one published message passed in the launching Intent: its header fields, a stack of images
 * scaled to the screen width, and, when it has attachments, a ViewPager with one
 * AttachDownloadFragment per attachment under a row of clickable tab labels. onCreate calls
 * getIntentData first because initUI reads mPubMsgInfo and mOptions, and showImageUI needs
 * mInflater and mWidth. Tab labels in mTextViews and fragments in mFragments are added at the same
 * index, so one pager position selects both a page and its label. The on-screen back button tells
 * the list screen to raise the read count of the message at mPosition.
 */
package com.norrorix.mv.store.a.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.PublishMsgInfo;
import com.norrorix.mv.store.fragment.user.AttachDownloadFragment;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UserPublishMsgDetailAcitivity extends FragmentActivity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	private ViewPager mView_Pager;

	/**
	 * Set in getIntentData and returned by getmInatnce; it is null until the first onCreate runs.
	 */
	public static UserPublishMsgDetailAcitivity mIntance;

	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	
	/**
	 * One label per attachment, in the same order as mFragments; onPageSelected indexes this list
	 * by pager position.
	 */
	private ArrayList<TextView> mTextViews = new ArrayList<>();
	
	// 控件
	private RelativeLayout mBack_View;
	private TextView mTitle_Text;
	private LinearLayout mImages_View;
	private TextView mHeadl_Text, mName_Text, mTime_Text, mContent_Text;
	private LinearLayout mItem_Head;
	
	private RelativeLayout mBottom_View;
	
	private ImageView mUser_Img;
	private LinearLayout mUser_View;

	private Point mPoint = new Point();
	private LayoutInflater mInflater;
	/**
	 * mWidth is the width every message image is laid out at; mPosition is this message's index in
	 * the list screen, defaulting to 0.
	 */
	private int mWidth, mPosition;
	
	private DisplayImageOptions mOptions;
	/**
	 * Currently selected pager page; reset to 0 before the tabs are built and updated in
	 * onPageSelected.
	 */
	private int mIndex = 0;
	private PublishMsgInfo mPubMsgInfo = new PublishMsgInfo();

	public static UserPublishMsgDetailAcitivity getmInatnce() {
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_msg_detail);
		getIntentData();
		initUI();
		addEventListener();
		showImageUI();
		showAttachUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * @Description 获取到intent传递过得值
	 */
	private void getIntentData() {
		mIntance = this;
		// For example, a 1080px-wide screen where 20dp is 60px gives images 1080 - 60 = 1020px
		// wide.
		mWidth = Util.getScreenWidth(mIntance) - Util.dip2px(mIntance, 20);
		mInflater = LayoutInflater.from(this);
		mPoint.set(Util.dip2px(this, 20), Util.dip2px(this, 20));
		// The Intent must carry a PublishMsgInfo under "mPubMsgInfo", because initUI reads its
		// fields without a null check.
		mPubMsgInfo = (PublishMsgInfo) getIntent().getSerializableExtra("mPubMsgInfo");
		mPosition = getIntent().getIntExtra("mPosition", 0);
		// Used only for the avatar in initUI; the message images in showImageUI load without these
		// options.
		mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 200);
	}

	/**
	 * @Description 初始化控件
	 */
	private void initUI() {
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mTitle_Text.setText(R.string.jm_details_str);
		mImages_View = (LinearLayout) findViewById(R.id.images_view);
		mHeadl_Text = (TextView) findViewById(R.id.headl_text);
		mName_Text = (TextView) findViewById(R.id.name_text);
		mTime_Text = (TextView) findViewById(R.id.time_text);
		mContent_Text = (TextView) findViewById(R.id.content_text);
		mUser_Img = (ImageView) findViewById(R.id.user_img);
		mUser_View = (LinearLayout) findViewById(R.id.user_view);
		
		mItem_Head = (LinearLayout) findViewById(R.id.item_head);
		mBottom_View = (RelativeLayout) findViewById(R.id.bottom_view);
		mView_Pager = (ViewPager) findViewById(R.id.view_pager);
		
		mHeadl_Text.setText(mPubMsgInfo.mTitle);
		mName_Text.setText(mPubMsgInfo.mUserName);
		mTime_Text.setText(DateUtil.chuliTime2(mPubMsgInfo.mSpeechTime));
		mContent_Text.setText(mPubMsgInfo.mContent);
		ImageLoader.getInstance().displayImage(mPubMsgInfo.mAvatarImg, mUser_Img, mOptions);
	}

	/**
	 * @Description 添加事件监听
	 */
	private void addEventListener() {
		mUser_View.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		mView_Pager.addOnPageChangeListener(this);
	}

	/**
	 * @Description 显示图片UI
	 */
	private void showImageUI() {
		// Clearing first keeps images from being added twice if this method runs again.
		if (mImages_View != null) {
			mImages_View.removeAllViews();
		}
		if (mPubMsgInfo.mImages != null && mPubMsgInfo.mImages.size() > 0) {
			for (int i = 0; i < mPubMsgInfo.mImages.size(); i++) {
				// Inflated with no parent, so the item gets its real size only when
				// onLoadingComplete sets its layout params.
				View view = mInflater.inflate(R.layout.item_one_picture, null);
				final ImageView imageView = (ImageView) view.findViewById(R.id.cover_img);
				ImageLoader.getInstance().displayImage(mPubMsgInfo.mImages.get(i).mImagePath, imageView, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
								// 按屏幕宽度等比缩放图片高度
								int height = bitmap.getHeight();
								int width = bitmap.getWidth();
								// Multiplying before dividing keeps the ratio from truncating in
								// int math; for example, an 800x600 bitmap with mWidth 1020 gets
								// height 1020 * 600 / 800 = 765.
								int heights = mWidth * height / width;
								LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(mWidth, heights);
								imageView.setLayoutParams(mParams);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
				mImages_View.addView(view);
			}
		}
	}

	/**
	 * @Description 显示附件
	 */
	private void showAttachUI() {
		// A null or empty attachment list hides the whole bottom area, so no tab row or pager is
		// shown.
		if (mPubMsgInfo.mAttachs != null && mPubMsgInfo.mAttachs.size() != 0) {
			mIndex = 0;
			for (int i = 0; i < mPubMsgInfo.mAttachs.size(); i++) {
				AttachInfo attachInfo = mPubMsgInfo.mAttachs.get(i);
				
				
				AttachDownloadFragment fragment = new AttachDownloadFragment();
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("mAttachInfo", attachInfo);
				
				// The index lets each fragment know its position; getFragment returns the same
				// fragment for that index.
				bundle.putInt("mPosition", i);
				fragment.setArguments(bundle);
				
				mFragments.add(fragment);
				
				
				View attachView = mInflater.inflate(R.layout.item_attach_download_title, null);
				
				TextView mIndex_Text =  (TextView) attachView.findViewById(R.id.index_text);
				
				mIndex_Text.setText("附件"+i);// 标题
				
				// 选中或者未选中标识
				if(i == 0) {
					mIndex_Text.setBackgroundResource(R.mipmap.ic_attach_yes);
				} else {
					mIndex_Text.setBackgroundResource(R.mipmap.ic_attach_no);
				}
				
				// 点击标题切换页面
				mIndex_Text.setOnClickListener(new MyOnClickListener(i));
				
				mTextViews.add(mIndex_Text);
				
				mItem_Head.addView(attachView);// 头数据
				
				// The adapter is set only once, after the last fragment is added, so the pager
				// sees the full list.
				if(i == mPubMsgInfo.mAttachs.size() - 1) {
					setViewPager();
				}
			}
		} else {
			mBottom_View.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called only from showAttachUI. It shows page mIndex, which is 0 at that point.
	 */
	private void setViewPager() {
		mView_Pager.setAdapter(new FragmentAdapter(mFragments,getSupportFragmentManager()));
		mView_Pager.setCurrentItem(mIndex);
	}
	
	/**
	 * Returns the fragment at a pager position. The cast always holds because only
	 * AttachDownloadFragment instances are added; an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	public AttachDownloadFragment getFragment(int position) {
		return (AttachDownloadFragment) mFragments.get(position);
	}
	
	/**
	 * Each tab label gets one of these listeners, which holds the label's index; changing the page
	 * triggers onPageSelected, and that updates the label backgrounds.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int position;

		public MyOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			mView_Pager.setCurrentItem(position);
		}
	}

	@Override
	public void onClick(View v) {// 事件
		// Clicks that arrive too soon after the previous one are ignored.
		if (!Util.isFastDoubleClick()) {// 防止重复点击
			switch (v.getId()) {
				case R.id.back_view:
					// The list screen may already be gone, so it is checked for null before its
					// read count for mPosition is raised.
					if (UserPublishMsgsActivity.getmIntance() != null) {
						UserPublishMsgsActivity.getmIntance().reFreshPosition(mPosition);
					}
					// The system back key calls onBackPressed directly and skips this branch, so
					// only the on-screen back button raises the read count.
					onBackPressed();
					break;
				case R.id.user_view:
					Intent intent = new Intent(this, UserMineHomepagerActivity.class);
					intent.putExtra("userId", mPubMsgInfo.mUserId);
					startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		Util.closeActivity(this);
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		//重置所有文本的选中状态
		for (int i = 0; i < mTextViews.size(); i++) {
			mTextViews.get(i).setBackgroundResource(R.mipmap.ic_attach_no);
        }
		
		mTextViews.get(position).setBackgroundResource(R.mipmap.ic_attach_yes);
		
		mIndex = position;
	}

}
