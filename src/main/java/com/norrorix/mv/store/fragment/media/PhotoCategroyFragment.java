/*
 * Lists photo folders on the device in a ListView, loading them on a background thread while an
 * animated loading view is shown. getData runs PhotoDiyHelper.listAlldir off the main thread and
 * hands the list to mHandler, which hides the loader, stores the list and builds the adapter in
 * showUI. Loaded data, the photo count and the scroll position reported through getScroll are
 * saved in onSaveInstanceState, and onCreateView restores them instead of loading again.
 * onActivityResult reloads only when the photo count has changed since the last load.
 */
package com.norrorix.mv.store.fragment.media;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.PhotoCategoryAdapter;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ScrollCustomFilter;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.PhotoDiyHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片分类的目录
 */
public class PhotoCategroyFragment extends Fragment implements ScrollCustomFilter {

	private ListView mListView;
	private View mView;
	private RelativeLayout mLoad_View;
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private PhotoCategoryAdapter mAdapter;
	private AnimationDrawable mAnimationDrawable;
	private int mLastCount;
	private int mScrollPos;
	private int mScrollTop;// 记录滚动的位置
	private boolean mIsLoad;//是否加载完毕

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the images DiyHelper holds in memory once this list is gone.
		DiyHelper.getIntance().clearMemoryCache();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list goes into the Bundle as a Serializable, so every PhotoInfo in it must be
		// serializable for saving to succeed.
		outState.putSerializable("mPhotoList", mPhotoList);
		outState.putInt("mLastCount", mLastCount);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putBoolean("mIsLoad", mIsLoad);
	}
	
	/**
	 * Read from the "type" argument before initUI runs, since initUI decides on the footer from
	 * it; missing arguments give 0.
	 */
	private int mType;//类型,为1时不添加底部留白
	
	private void getIntentData() {
		Bundle mBundle = getArguments();
		mType = (mBundle == null) ? 0 : mBundle.getInt("type", 0);
	}
	
	private void initUI() {
		DiyHelper.getIntance().initMkdir();
		mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.activity_listview_normal, null);
		((RelativeLayout) mView.findViewById(R.id.title_head))
				.setVisibility(View.GONE);
		mListView = (ListView) mView.findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		// The footer count check keeps a second white footer from being added to the same list.
		if (mListView.getFooterViewsCount() == 0
				&& mType!=1) {
			mListView.addFooterView(LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_footer_white, null));
		}
		
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		ImageView loadImage = (ImageView) mView.findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable) loadImage.getDrawable();
	}

	private void getData() {
		mListView.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		// The list stays hidden and the loading animation runs until mHandler receives the result.
		mAnimationDrawable.start();
		new Thread() {
			public void run() {
				HashMap<String, Object> mHashMap = PhotoDiyHelper
						.getIntance().listAlldir(getActivity());
				// The count is kept so onActivityResult can tell whether the photo set changed.
				mLastCount = (Integer) mHashMap.get("mLastCount");
				Message message=Message.obtain();
				message.obj=mHashMap.get("mPhotoList");
				mHandler.sendMessage(message);
			};
		}.start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Marks the data as loaded so a saved state restores the list instead of fetching
			// again.
			mIsLoad = true;  
			mLoad_View.setVisibility(View.GONE);
			mAnimationDrawable.stop();
			mListView.setVisibility(View.VISIBLE);
			mPhotoList.clear();
			mPhotoList = (ArrayList<PhotoInfo>) msg.obj;
			// A list of one or no entries shows a toast that there are no pictures yet; the list
			// is still shown.
			if (mPhotoList.size()<=1) {
				Util.toastMessage(getActivity(), "图库中暂未存在图片");
			}
			showUI();
		};
	};

	private void showUI() {
		// A new adapter is created on each load; it is given this fragment as its
		// ScrollCustomFilter.
		mAdapter = new PhotoCategoryAdapter(getActivity(),
				this, mPhotoList, mListView);
		mListView.setAdapter(mAdapter);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// With no running activity the view is not built, so this may return null on a first call.
		if (getActivity() == null || getActivity().isFinishing()) {
			return mView;
		}

		if (mView == null) {
			getIntentData();
			initUI();
			// A fresh start loads only when no list is held yet; after a restore, data is read
			// back only if loading had finished, otherwise it is fetched again.
			if (savedInstanceState == null) {
				if (mPhotoList.size() == 0) {
					getData();
				}
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				if (mIsLoad) {
					mPhotoList = (ArrayList<PhotoInfo>) savedInstanceState
							.getSerializable("mPhotoList");
					mLastCount = savedInstanceState.getInt("mLastCount");
					mScrollPos = savedInstanceState.getInt("mScrollPos");
					mScrollTop = savedInstanceState.getInt("mScrollTop");
					showUI();
					// Puts the list back at the saved row and its pixel offset from the top.
					mListView.setSelectionFromTop(mScrollPos, mScrollTop);
				}else{
					getData();
				}
			}
		} else {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		}

		return mView;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request 10, a differing count from getCursor triggers a reload; a null cursor or
		// equal count leaves the list as is.
		if (requestCode == 10) {
			Cursor mCursor=(Cursor) PhotoDiyHelper.getIntance()
					.getCursor(getActivity(), "");
			if (mCursor!=null) {
				int count=mCursor.getCount();
				if (count!=mLastCount) {
					getData();
				}
			}
		}
	}

	@Override
	public void getScroll(int mPos, int mTop) {
		// Holds the latest scroll row and top offset so onSaveInstanceState can save them.
		mScrollPos = mPos;
		mScrollTop = mTop;
	}
}
