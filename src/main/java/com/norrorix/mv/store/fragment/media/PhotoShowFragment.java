/*
 * Shows the photos of one folder in a grid with sticky headers, grouping them into sections by
 * their mAddTime value. getImages loads the list on a worker thread and posts it to mHandler,
 * which swaps the loading animation for the grid, numbers the sections, counts and marks photos,
 * and builds the adapter. The loaded list, folder name and scroll position are saved so a
 * recreated view shows the same list without loading again. The DiyHelper memory cache is cleared
 * when the fragment is destroyed.
 */
package com.norrorix.mv.store.fragment.media;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.media.MediaPhotoShowAdapter;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.PhotoDiyHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

public class PhotoShowFragment extends Fragment {
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private int[] mSectionCount;// photo count per section
	/**
	 * Next section number to hand out, starting at 1; after n distinct mAddTime values it equals n
	 * + 1.
	 */
	private int mSection = 1;
	/**
	 * Maps each mAddTime value to its section number.
	 */
	private Map<String, Integer> mSectionMap = new HashMap<String, Integer>();

	private View mView;
	private RelativeLayout mLoad_View;
	private AnimationDrawable mAnimationDrawable;
	private StickyGridHeadersGridView mGridView;
	private MediaPhotoShowAdapter mAdapter;
	private String mCurrentFolderName = "";
	private boolean mIsLoad;
	private int mType;

	/**
	 * Receives the worker's result; msg.obj must be an ArrayList of PhotoInfo. Order matters:
	 * sortList assigns sections before getSectionCount reads them, and showUI runs last over the
	 * finished list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mIsLoad = true;
			mGridView.setVisibility(View.VISIBLE);
			mLoad_View.setVisibility(View.GONE);
			if (mAnimationDrawable.isRunning()) {
				mAnimationDrawable.stop();
			}
			mPhotoList = (ArrayList<PhotoInfo>) msg.obj;
			sortList();
			getSectionCount();
			showUI();
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		DiyHelper.getIntance().clearMemoryCache();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the whole list lets onCreateView skip the folder scan after recreation when
		// mIsLoad is true.
		outState.putSerializable("mPhotoList", mPhotoList);
		outState.putString("mCurrentFolderName", mCurrentFolderName);
		outState.putBoolean("mIsLoad", mIsLoad);
		if (mGridView != null) {
			outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());// 保存mGridView当前位置
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Same caching as the parent fragment: the view is built once and detached from its old
		// parent on later calls.
		if (mView == null) {
			getIntentData();
			initUI();
			addEventListener();
			if (savedInstanceState == null) {
				if (mPhotoList.size() == 0) {
					getImages();
				}
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				// mIsLoad false means the scan had not finished before state was saved, so it
				// starts again.
				if (mIsLoad) {
					mPhotoList = (ArrayList<PhotoInfo>) savedInstanceState.getSerializable("mPhotoList");
					mCurrentFolderName = savedInstanceState.getString("mCurrentFolderName");
					showUI();
					Parcelable mKeepPos = savedInstanceState.getParcelable("mKeepPos");
					if (mKeepPos != null) {
						mGridView.onRestoreInstanceState(mKeepPos);
					}
				} else {
					getImages();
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

	private void getIntentData() {
		Bundle bundle = getArguments();
		mCurrentFolderName = bundle.getString("currentFolderName");
		// Ensures a trailing separator, for example "DCIM/Camera" becomes "DCIM/Camera/". The
		// argument must be present, since endsWith is called on it directly.
		mCurrentFolderName = (mCurrentFolderName.endsWith("/") ? mCurrentFolderName
				: mCurrentFolderName + File.separator);
		mType = bundle.getInt("type", 0);
	}

	private void initUI() {
		mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_photoshow_fragment, null);
		mGridView = (StickyGridHeadersGridView) mView.findViewById(R.id.gridView);
		// 180 dp matches the collapsed mask height PhotoMainFragment uses; type 1, where that mask
		// is hidden, gets no footer.
		mGridView.setFooterHeight(mType == 1 ? 0 : Util.dip2px(getActivity(), 180));
		mLoad_View = (RelativeLayout) mView.findViewById(R.id.load_view);
		ImageView loadImage = (ImageView) mView.findViewById(R.id.loadImage);
		mAnimationDrawable = (AnimationDrawable) loadImage.getDrawable();
		((LinearLayout) mView.findViewById(R.id.bottom_view)).setVisibility(View.GONE);
	}

	private void addEventListener() {
		// Pauses image loading while the grid scrolls and flings.
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	private void getImages() {
		// The loading animation shows until mHandler receives the result; the worker thread calls
		// getActivity() itself.
		mPhotoList.clear();
		mGridView.setVisibility(View.GONE);
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		new Thread() {
			public void run() {
				Message message = Message.obtain();
				message.obj = PhotoDiyHelper.getIntance()
						.getPhotosByCurrentFolderName(getActivity(), mCurrentFolderName);
				mHandler.sendMessage(message);
			};
		}.start();
	}

	// gives each distinct mAddTime its own section number
	private void sortList() {
		// Sections are numbered in first-seen order; for example, dates A, A, B give sections 1,
		// 1, 2. Photos with the same date must sit next to each other for getSectionCount to count
		// each section as one run.
		ListIterator<PhotoInfo> iterable = mPhotoList.listIterator();
		while (iterable.hasNext()) {
			PhotoInfo item = iterable.next();
			String ym = item.mAddTime;
			if (!mSectionMap.containsKey(ym)) {
				item.mSection = mSection;
				mSectionMap.put(ym, mSection);
				mSection++;
			} else {
				item.mSection = mSectionMap.get(ym);
			}
		}
	}

	// counts photos per section and marks every second photo within a section
	private void getSectionCount() {
		// Keeps a running counter; when a photo's section differs, the count is stored for the
		// finished section and restarts at 1. For sections 1,1,1,2,2, the second photo gets
		// mPosition 1, mSectionCount[0] becomes 3, then the second photo of section 2 gets
		// mPosition 1. Each new section is assumed to be one more than the last.
		int section = 1;
		int counter = 0;
		// One slot for each section handed out by sortList.
		mSectionCount = new int[mSection - 1];
		for (int i = 0; i < mPhotoList.size(); i++) {
			if (section == mPhotoList.get(i).mSection) {
				counter++;
				if (counter % 2 == 0) {
					mPhotoList.get(i).mPosition = 1;
				}
			} else {
				mSectionCount[section - 1] = counter;
				counter = 1;
				section++;
			}
		}
	}

	/**
	 * A new adapter is built on each call, over whatever list mPhotoList then holds.
	 */
	private void showUI() {
		mAdapter = new MediaPhotoShowAdapter(getActivity(), mPhotoList, mGridView, mType);
		mGridView.setAdapter(mAdapter);
	}

}
