/*
 * Runs a photo picker screen: a drag-sortable grid of chosen photos sits in a resizable mask panel
 * above a child area that shows either a category page or one folder's photos. The "type" argument
 * fixes the bar heights and the min/max photo counts used by all the layout math. Other screens
 * reach the live instance through the static getIntance and call addPhoto or removePhoto, which
 * keep mPhotoList, the adapter and the count label in step, or putData to switch the child page.
 * mIsLoad, mCurrentItem, mIsFull and the grid scroll position are saved so onCreateView can
 * rebuild the same state after recreation.
 */
package com.norrorix.mv.store.fragment.media;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.PhotoMainActivity;
import com.norrorix.mv.store.a.diy.media.MediaMainActivity;
import com.norrorix.mv.store.adapter.diy.media.DragAdapter;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.myui.diy.DragPointDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.view.animation.HeightResizeAnimation;
import com.norrorix.mv.store.view.dragGridView.DragGridView;

import java.util.ArrayList;
import java.util.List;

public class PhotoMainFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in initUI and cleared in onDestroy, so getIntance returns null before the first view is
	 * built and after the fragment is destroyed.
	 */
	public static PhotoMainFragment mIntance;
	public ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	public int mType;
	public int mMinCount;
	public int mMaxCount;
	public boolean mIsLoad;
	public boolean mIsFull;
	/**
	 * Child page shown by setTabSelection: 0 is the category fragment, 1 the folder photo
	 * fragment, and any other value adds nothing.
	 */
	public int mCurrentItem;
	/**
	 * mTop, mBottom and mTabHeight are in dp and are multiplied by mDensity wherever pixels are
	 * needed.
	 */
	public int mTop;
	public int mBottom;
	public int mTabHeight;
	/**
	 * mMinHeight and mMaxHeight are pixel heights of the collapsed and expanded mask.
	 */
	public int mMinHeight;
	public int mMaxHeight;
	public int mScreenHeight;
	/**
	 * mBottomHeight and mOffset are pixel values derived once in initUI and passed to
	 * mGridView.setContentHeight.
	 */
	private float mBottomHeight;
	private float mOffset;
	private float mDensity;

	private View mView;
	private LinearLayout mMask_View;
	private DragGridView mGridView;
	private DragAdapter mAdapter;
	private TextView mPhotoCount_Text;
	private ImageView mArraw_Image;
	private ImageView mNext_Image;
	private PhotoCategroyFragment mPhotoCategroyFragment;
	private PhotoShowFragment mPhotoShowFragment;
	private FragmentTransaction mTransaction;
	/**
	 * Tags of the two child fragments, reused after recreation to find the fragments the child
	 * manager restored.
	 */
	private String[] mArrs = new String[] { "FIRST", "SECOND" };
	/**
	 * Folder passed to a new PhotoShowFragment; only putData changes it.
	 */
	private String mCurrentFolderName = "";

	public static PhotoMainFragment getIntance() {
		return mIntance;
	}

	private void getIntentData() {
		Bundle bundle = getArguments();
		// Arguments must be set before the view is created, since the bundle is read without a
		// null check. Type 1 matches no branch in initUI, so its dimension and count fields stay
		// 0.
		mType = bundle.getInt("type", 0);
	}

	private void initUI() {
		mIntance = this;
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
		mScreenHeight = dm.heightPixels;
		mDensity = dm.density;
		mView = getActivity().getLayoutInflater().inflate(R.layout.activity_photomain_fragment,
				null);
		mMask_View = (LinearLayout) mView.findViewById(R.id.mask_view);
		mMask_View.setVisibility(mType == 1 ? View.GONE : View.VISIBLE);
		mGridView = (DragGridView) mView.findViewById(R.id.gridView);
		int statusHeight = Util.getStatusHeight(getActivity());
		// bar heights (dp) and photo count limits depend on the caller type
		if (mType == 0) {
			mTop = 45;
			mBottom = 0;
			mTabHeight = 0;
			mMinCount = 8;
			mMaxCount = 60;
		} else if (mType == 2) {
			mTop = 45;
			mBottom = 0;
			mTabHeight = 0;
			mMinCount = 1;
			mMaxCount = 3;
		} else if (mType == 3) {
			mTop = 45;
			mBottom = 50;
			mTabHeight = 0;
			mMinCount = 8;
			mMaxCount = 60;
		} else if (mType == 4) {
			mTop = 45;
			mBottom = 50;
			mTabHeight = 35;
			mMinCount = 8;
			mMaxCount = 60;
		}
		// Example at density 2 on a 1920 px screen, type 4: mMinHeight is 360 px and mMaxHeight is
		// 1920 - (45 + 50 + 35) * 2 = 1660, minus the status bar height.
		mMinHeight = (int) (180 * mDensity);
		mMaxHeight = (int) (mScreenHeight - ((mTop + mBottom + mTabHeight) * mDensity))
				- statusHeight;
		// Type 0 at density 2 on 1920 px: mBottomHeight = 1920 - 103 * 2 = 1714 and mOffset = 1920
		// + 10 * 2 = 1940, so the initial content height is 1940 - 360 = 1580.
		mBottomHeight = mScreenHeight - ((mBottom + 103) * mDensity);
		mOffset = mScreenHeight + ((10 - mBottom) * mDensity);
		mGridView.setContentHeight(mOffset - mMinHeight, mBottomHeight);
		mPhotoCount_Text = (TextView) mView.findViewById(R.id.photoCount_text);
		mArraw_Image = (ImageView) mView.findViewById(R.id.arraw_image);
		mNext_Image = (ImageView) mView.findViewById(R.id.next_image);
		// The next button shows only for type 0; onClick forwards it to PhotoMainActivity.
		mNext_Image.setVisibility(mType == 0 ? View.VISIBLE : View.GONE);
	}

	private void addEventListener() {
		mArraw_Image.setOnClickListener(this);
		mNext_Image.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mIntance = null;
	}

	/**
	 * Appends without a duplicate check and needs showUI to have run first, because mAdapter is
	 * created there. The bottom view of MediaMainActivity is shown once 8 or more photos are
	 * chosen; that threshold is the literal 8 regardless of mMinCount.
	 */
	public void addPhoto(PhotoInfo info) {
		mPhotoList.add(info);
		mAdapter.notifyDataSetChanged();
		if (MediaMainActivity.getIntance() != null) {
			MediaMainActivity.getIntance().showBottomView(mPhotoList.size() >= 8);
		}
		mPhotoCount_Text.setText("请添加" + mMinCount + "至" + mMaxCount + "张照片("
				+ mPhotoList.size() + ")");
		int count = mPhotoList.size();
		// The drag hint appears each time the count becomes exactly 8 while the stored dragPoint
		// flag is still false.
		if (count == 8 && !DiyData.getIntance().getBoolean(getActivity(),
				"dragPoint", false)) {
			int height = mIsFull ? mMaxHeight : mMinHeight;
			// Dialog offset is the current mask height plus (mBottom - 68) dp; for example,
			// collapsed type 0 at density 2 gives 360 + (0 - 68) * 2 = 224.
			new DragPointDialog(getActivity(), 1, height + (mBottom - 68) * mDensity).show();
		}
	}

	/**
	 * Matches by mPhotoPath rather than by object and removes only the first match; the break
	 * stops the loop before it reads past the shortened list. If nothing matches, the list is
	 * unchanged but the bottom view and label are still refreshed.
	 */
	public void removePhoto(PhotoInfo info) {
		int count = mPhotoList.size();
		for (int i = 0; i < count; i++) {
			if (info.mPhotoPath.equals(mPhotoList.get(i).mPhotoPath)) {
				mPhotoList.remove(i);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
		if (MediaMainActivity.getIntance() != null) {
			MediaMainActivity.getIntance().showBottomView(mPhotoList.size() >= 8);
		}
		mPhotoCount_Text.setText("请添加" + mMinCount + "至" + mMaxCount + "张照片("
				+ mPhotoList.size() + ")");
	}

	/**
	 * Builds a new DragAdapter over the current mPhotoList, so it must run again whenever
	 * mPhotoList is replaced, as onCreateView does after each PhotoDao load.
	 */
	public void showUI() {
		mPhotoCount_Text.setText("请添加" + mMinCount + "至" + mMaxCount + "张照片("
				+ mPhotoList.size() + ")");
		mAdapter = new DragAdapter(getActivity(), mPhotoList, mGridView, mPhotoCount_Text,
				mMinCount, mMaxCount);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("mIsLoad", mIsLoad);
		outState.putInt("mCurrentItem", mCurrentItem);
		outState.putBoolean("mIsFull", mIsFull);
		if (mGridView != null) {
			outState.putParcelable("mKeepPos", mGridView.onSaveInstanceState());// 保存mGridView当前位置
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView is built once; later calls detach the cached view from its old parent and return
		// it, so the view tree, adapter and child fragments are reused.
		if (mView == null) {
			getIntentData();
			initUI();
			addEventListener();
			// Fresh start: load the chosen photos from PhotoDao and show page mCurrentItem, which
			// is 0 here.
			if (savedInstanceState == null) {
				mPhotoList = PhotoDao.getInstan(getActivity()).getPhotoList();
				mIsLoad = true;
				showUI();
				setTabSelection(false);
			} else {
				mIsLoad = savedInstanceState.getBoolean("mIsLoad");
				mCurrentItem = savedInstanceState.getInt("mCurrentItem");
				// If mIsLoad was saved false, the list, mask and scroll position are not restored
				// and only the child page is set up.
				if (mIsLoad) {
					mIsFull = savedInstanceState.getBoolean("mIsFull");
					mPhotoList = PhotoDao.getInstan(getActivity()).getPhotoList();
					showUI();
					Parcelable mKeepPos = savedInstanceState.getParcelable("mKeepPos");
					if (mKeepPos != null) {
						mGridView.onRestoreInstanceState(mKeepPos);
					}
					// Reapply the saved mask height directly, without animation, together with the
					// matching grid content height and arrow icon.
					int height = mIsFull ? mMaxHeight : mMinHeight;
					mMask_View.getLayoutParams().height = height;
					mGridView.setContentHeight(mOffset - height, mBottomHeight);
					mArraw_Image.setImageResource(mIsFull ? R.drawable.arraw_bottom
							: R.drawable.arraw_top);
					// The child manager may already hold restored children; looking them up by tag
					// lets setTabSelection show or hide them instead of adding second copies.
					List<Fragment> list = getChildFragmentManager().getFragments();
					if (list != null && list.size() > 0) {
						mPhotoCategroyFragment = (PhotoCategroyFragment) getChildFragmentManager()
								.findFragmentByTag(mArrs[0]);
						mPhotoShowFragment = (PhotoShowFragment) getChildFragmentManager()
								.findFragmentByTag(mArrs[1]);
					}
					// True keeps a restored PhotoShowFragment on page 1; if none was found it is
					// null and a new one is created.
					setTabSelection(mPhotoShowFragment != null);
				} else {
					setTabSelection(false);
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

	// when isRemoveTransition is false, a new PhotoShowFragment is always created
	public void setTabSelection(boolean isRemoveTransition) {
		// Each call opens a fresh transaction, hides both children, then adds or shows only the
		// one for mCurrentItem. commitAllowingStateLoss lets this run even after state has been
		// saved, although such a change may not survive a restore.
		mTransaction = getChildFragmentManager().beginTransaction();
		hideFragments();
		switch (mCurrentItem) {
		case 0:
			if (mPhotoCategroyFragment == null) {
				mPhotoCategroyFragment = new PhotoCategroyFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", mType);
				mPhotoCategroyFragment.setArguments(bundle);
				mTransaction.add(R.id.content_view, mPhotoCategroyFragment, mArrs[0]);
			} else {
				mTransaction.show(mPhotoCategroyFragment);
			}
			break;
		case 1:
			if (!isRemoveTransition) {
				// The previous PhotoShowFragment stays in the manager, only hidden; the new one is
				// added under the same tag with the current folder name.
				mPhotoShowFragment = null;
			}
			if (mPhotoShowFragment == null) {
				mPhotoShowFragment = new PhotoShowFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", mType);
				bundle.putString("currentFolderName", mCurrentFolderName);
				mPhotoShowFragment.setArguments(bundle);
				mTransaction.add(R.id.content_view, mPhotoShowFragment, mArrs[1]);
			} else {
				mTransaction.show(mPhotoShowFragment);
			}
			break;
		}
		mTransaction.commitAllowingStateLoss();
	}

	private void hideFragments() {
		if (mPhotoCategroyFragment != null) {
			mTransaction.hide(mPhotoCategroyFragment);
		}
		if (mPhotoShowFragment != null) {
			mTransaction.hide(mPhotoShowFragment);
		}
	}

	/**
	 * For example, putData(1, folder) opens that folder in a new PhotoShowFragment, and putData(0,
	 * ...) returns to the category page.
	 */
	public void putData(int currentIndex, String currentFolderName) {
		mCurrentItem = currentIndex;
		mCurrentFolderName = currentFolderName;
		setTabSelection(false);
	}

	public void setMaskTransformation() {// 遮罩执行动画效果
		// Reads mIsFull before it flips: when expanded, the content height is set for the
		// collapsed mask and vice versa. Flipping last makes the next click go the other way.
		mGridView.setContentHeight(mOffset - (mIsFull ? mMinHeight : mMaxHeight), mBottomHeight);
		mArraw_Image.setImageResource(mIsFull ? R.drawable.arraw_top : R.drawable.arraw_bottom);
		HeightResizeAnimation animation = new HeightResizeAnimation(mMask_View);
		animation.setDuration(320);
		animation.setParams(mIsFull ? mMinHeight : mMinHeight, mIsFull ? mMinHeight : mMaxHeight);
		mArraw_Image.startAnimation(animation);
		mIsFull = !mIsFull;
	}

	@Override
	public void onClick(View v) {
		// Clicks that Util.isFastDoubleClick reports as a fast double click are ignored.
		if (Util.isFastDoubleClick())
			return;
		switch (v.getId()) {
		case R.id.arraw_image:
			setMaskTransformation();
			break;
		case R.id.next_image:
			// PhotoMainActivity may not exist, so the call is skipped when getIntance returns
			// null.
			if (PhotoMainActivity.getIntance() != null) {
				PhotoMainActivity.getIntance().onNextClick();
			}
			break;
		default:
			break;
		}
	}

}
