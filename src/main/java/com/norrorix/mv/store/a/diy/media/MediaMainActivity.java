/*
 * Hosts a four-tab editor for a media project: scene, photo, text and music fragments share one
 * container, and only the selected one is shown. Tab and Next clicks go through handler(), which
 * checks the stored "templateid" and the photo count before anything changes. Pending photo, music
 * or text work, signalled by DiyData flags, runs on a background thread. Both that path and the
 * direct path end in one main-thread Handler, which switches tab, starts a preview or opens the
 * upload screen. Other classes reach this activity through the static mIntance, which is set while
 * it is alive.
 */
package com.norrorix.mv.store.a.diy.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MusicAdapter;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.bean.diy.PhotoInfo;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.db.diy.PhotoDao;
import com.norrorix.mv.store.db.diy.SightDao;
import com.norrorix.mv.store.db.diy.TemplateDao;
import com.norrorix.mv.store.fragment.media.MusicFragment;
import com.norrorix.mv.store.fragment.media.PhotoMainFragment;
import com.norrorix.mv.store.fragment.media.SceneFragment;
import com.norrorix.mv.store.fragment.media.TextFragment;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.diy.BackDialogHelper;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.TextEditCustomFilter;
import com.norrorix.mv.store.utils.display.CheckLocalVersionThread;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.diy.PhotoDiyHelper;
import com.norrorix.mv.store.utils.diy.textedit.GetParentThread;
import com.norrorix.mv.store.utils.diy.textedit.TextEditHelper;
import com.norrorix.mv.store.utils.download.DownloadHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaMainActivity extends FragmentActivity implements View.OnClickListener,TextEditCustomFilter{

	/**
	 * mBottomFlag records whether the preview bar is shown. mUploadFlag picks Upload over Next in
	 * that bar. The other three flags mark pending file work for HandlerThread.
	 */
	private boolean mBottomFlag,mAdjustFlag,mMusicFlag,mTextFlag,mUploadFlag;

	/**
	 * Fragment tags, indexed the same way as mCurrentItem; they are used both when adding
	 * fragments and when finding them again after re-creation.
	 */
	private String[] mArrs = {"SCENE","PHOTO","TEXT","MUSIC"};

	private RelativeLayout mBack_View;

	private TextView mScene_Text,mPhoto_Text,mText_Text,mMusic_Text,mNext_Text,mPreview_Text,mUpload_Text;
	private View mView1,mView2;

	private Comic mComic = new Comic();
	private ArrayList<PhotoInfo> mPhotoList = new ArrayList<PhotoInfo>();
	private ArrayList<ChildSoInfo> mTextList = new ArrayList<ChildSoInfo>();

	private SceneFragment mSceneFragment;
	private PhotoMainFragment mPhotoMainFragment;
	private TextFragment mTextFragment;
	private MusicFragment mMusicFragment;

	/**
	 * Selected tab index, 0 to 3; setTabSelection reads it to decide which fragment to show.
	 */
	public int mCurrentItem = 0;
	/**
	 * -1 means no template has been chosen yet; handler() and exitEdit refresh it from DiyData
	 * before each use.
	 */
	private int mTemplateId = -1;

	private WaitDialog mWaitDialog;
	private FragmentTransaction mTransaction;
	/**
	 * Set in initUI and cleared in onDestroy, so it is null once the activity is destroyed.
	 */
	public static MediaMainActivity mIntance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediamain);
		initUI();
		addEventListener();
		// On re-creation, tab selection waits for onRestoreInstanceState, which first re-binds the
		// restored fragments.
		if(savedInstanceState==null){
			setTabSelection();
		}
	}

	public static MediaMainActivity getIntance(){
		return mIntance;
	}


	private void initUI() {
		mIntance = this;
		DiyHelper.getIntance().initMkdir();

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);

		mScene_Text = (TextView) findViewById(R.id.scene_text);
		mPhoto_Text = (TextView) findViewById(R.id.photo_text);
		mText_Text = (TextView) findViewById(R.id.text_text);
		mMusic_Text = (TextView) findViewById(R.id.music_text);

		mNext_Text = (TextView) findViewById(R.id.next_text);
		mPreview_Text = (TextView) findViewById(R.id.preview_text);
		mUpload_Text = (TextView) findViewById(R.id.upload_text);

		mView1 = findViewById(R.id.view1);
		mView2 = findViewById(R.id.view2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the tab index and bottom-bar flags go into the bundle; template, photos and texts
		// are reloaded from the DAOs on restore.
		outState.putInt("mCurrentItem", mCurrentItem);
		outState.putBoolean("mBottomFlag", mBottomFlag);
		outState.putBoolean("mUploadFlag", mUploadFlag);
		DownloadHelper.getIntance().setVedioData(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentItem = savedInstanceState.getInt("mCurrentItem");

		mTemplateId = DiyData.getIntance().getIntegerData(this, "templateid", -1);
		mComic = TemplateDao.getInstan(this).getTemplate();
		mPhotoList = PhotoDao.getInstan(this).getPhotoList();
		mTextList = SightDao.getInstan(this).getChildLists();
		mBottomFlag = savedInstanceState.getBoolean("mBottomFlag");
		mUploadFlag = savedInstanceState.getBoolean("mUploadFlag");
		showBottomView(mBottomFlag);


		// The fragment manager restores its own fragments, so the fields are re-bound by tag;
		// otherwise setTabSelection would add a second copy of each. If nothing was restored, the
		// fields stay null and fresh fragments are created.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null&&fragments.size()>0) {
			mSceneFragment = (SceneFragment) getSupportFragmentManager().findFragmentByTag(mArrs[0]);
			mPhotoMainFragment = (PhotoMainFragment) getSupportFragmentManager().findFragmentByTag(mArrs[1]);
			mTextFragment = (TextFragment) getSupportFragmentManager().findFragmentByTag(mArrs[2]);
			mMusicFragment = (MusicFragment) getSupportFragmentManager().findFragmentByTag(mArrs[3]);
		} 
		setTabSelection();
		DownloadHelper.getIntance().isVedioNeedDownload(this);
	}

	/**
	 * 根据当前索引设置显示哪个页卡。
	 */
	private void setTabSelection() {
		// 开启一个Fragment事务

		mTransaction = getSupportFragmentManager().beginTransaction();
		// Hides every existing fragment first so that only the one chosen below is visible;
		// clearSelection resets every tab label to 15sp, and the selected label is then raised to
		// 18sp.
		hideFragments();
		clearSelection();

		switch (mCurrentItem) {
		case 0:	              
			mScene_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			if (mSceneFragment == null) {
				mSceneFragment = new SceneFragment();
				Bundle bundle = new Bundle();
				bundle.putString("url", "http://www.store.example:8080/server/Api/TemplateAction_multiMediaTemplatesByTime");
				mSceneFragment.setArguments(bundle);
				mTransaction.add(R.id.content_view,mSceneFragment, mArrs[0]);
			}else{
				mTransaction.show(mSceneFragment);
			}
			break;
		case 1:
			mPhoto_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			if (mPhotoMainFragment == null) {
				mPhotoMainFragment = new PhotoMainFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				mPhotoMainFragment.setArguments(bundle);
				mTransaction.add(R.id.content_view,mPhotoMainFragment, mArrs[1]);
			}else{
				mTransaction.show(mPhotoMainFragment);
			}
			break;
		case 2:
			mText_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			// If the stored template differs from the loaded comic, the text fragment is rebuilt
			// for it. The old instance was already hidden above, and the new one is added under
			// the same tag.
			if ((mTemplateId != mComic.templateid)&&(mTemplateId!=-1)) {
				mTextFragment = null;
			}
			if (mTextFragment == null) {   		
				mTextFragment = new TextFragment();
				mTransaction.add(R.id.content_view,mTextFragment, mArrs[2]);
			}else{
				mTransaction.show(mTextFragment);
			}
			break;
		case 3:
			mMusic_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			if (mMusicFragment == null) {
				mMusicFragment = new MusicFragment();
                Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				mMusicFragment.setArguments(bundle);
				mTransaction.add(R.id.content_view,mMusicFragment, mArrs[3]);
			}else{
				mTransaction.show(mMusicFragment);
			}
			break;
		default:
			break;
		}
		// Allowing state loss lets this commit run even after state has been saved, for example
		// when called from onRestoreInstanceState or from a late handler message.
		mTransaction.commitAllowingStateLoss();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection(){
		mScene_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		mPhoto_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		mText_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		mMusic_Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 */
	private void hideFragments(){
		if (mSceneFragment != null) {
			mTransaction.hide(mSceneFragment);
		}
		if (mPhotoMainFragment != null) {
			mTransaction.hide(mPhotoMainFragment);
		}
		if (mTextFragment != null) {
			mTransaction.hide(mTextFragment);
		}
		if (mMusicFragment != null) {
			mTransaction.hide(mMusicFragment);
		}
	}

	private void addEventListener() {
		mBack_View.setOnClickListener(this);
		mScene_Text.setOnClickListener(this);
		mPhoto_Text.setOnClickListener(this);
		mText_Text.setOnClickListener(this);
		mMusic_Text.setOnClickListener(this);
		mNext_Text.setOnClickListener(this);
		mPreview_Text.setOnClickListener(this);
		mUpload_Text.setOnClickListener(this);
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
		// Music preview playback is stopped whenever the screen leaves the foreground.
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().stopMusic();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIntance = null;
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().onDestory();
		}
	}


	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Any click stops music playback before it is handled.
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().stopMusic();
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.scene_text:
		case R.id.photo_text:
		case R.id.text_text:
		case R.id.music_text:
			// Acts only when the tapped tab differs from the current one; for example, tapping
			// photo_text while mCurrentItem is 1 does nothing.
			if (!((mCurrentItem==0)&&(id == R.id.scene_text))&&!((mCurrentItem==1)&&(id == R.id.photo_text))&&!((mCurrentItem==2)&&(id == R.id.text_text))&&!((mCurrentItem==3)&&(id == R.id.music_text))) {
				handler(id, false);
			}
			break;
		case R.id.next_text:
			// Next moves one tab forward from tabs 0 to 2 and does nothing on tab 3. From photos
			// it passes true, so the handler may skip the text tab.
			if (!Util.isFastDoubleClick()) {
				if (mCurrentItem==0) {
					handler(R.id.photo_text, false);
				}else if (mCurrentItem==1) {
					handler(R.id.text_text, true);
				}else if (mCurrentItem==2) {
					handler(R.id.music_text, false);
				}
			}
			break;
		case R.id.preview_text:
		case R.id.upload_text:
			if (!Util.isFastDoubleClick()) {
				handler(id, false);
			}
			break;
		default:
			break;
		}
	}

	private void handler(final int id,boolean isnextTomTextFragment){
		// Every navigation first requires a chosen template; otherwise only a toast is shown.
		mTemplateId = DiyData.getIntance().getIntegerData(this, "templateid", -1);
		if (mTemplateId==-1) {
			Util.toastMessage(this, R.string.jm_please_choose_template_str);
		}else {
			mComic = TemplateDao.getInstan(this).getTemplate();
			// Uses the live photo fragment's list when it exists; otherwise keeps the list loaded
			// from PhotoDao on restore, or the initial empty list.
			if (PhotoMainFragment.getIntance()!=null) {
				mPhotoList = PhotoMainFragment.getIntance().mPhotoList;
			}
			// Fewer than 8 photos blocks text, music, preview and upload. For example, 5 photos
			// and a tap on text_text gives the limit toast, while scene and photo stay reachable.
			if ((mPhotoList.size()<8)&&(id!=R.id.scene_text)&&(id!=R.id.photo_text)) {
				Util.toastMessage(this, R.string.jm_choose_album_limit_str);
			}else {
				// Going back to scene or photo never triggers the photo adjustment work.
				if ((id==R.id.scene_text)||(id==R.id.photo_text)) {
					mAdjustFlag = false;
				}else {
					mAdjustFlag = DiyData.getIntance().getBoolean(this, "isadjust", false);
				}

				mMusicFlag = DiyData.getIntance().getBoolean(this, "istakemusic",false);
				mTextFlag = DiyData.getIntance().getBoolean(this, "istextedit", false);
				// When any work is pending, it runs off the main thread. Otherwise the same
				// message, with the id in arg1 and the Next flag in obj, goes straight to the
				// handler.
				if ((mAdjustFlag)||(mMusicFlag)||(mTextFlag)) {
					mWaitDialog = new WaitDialog(this);
					mWaitDialog.setMessage(R.string.jm_handle_file_dialog_str);
					mWaitDialog.setCancelable(false);
					new HandlerThread(id,isnextTomTextFragment).start();
				}else {	
					Message message = Message.obtain();
					message.obj = isnextTomTextFragment;
					message.arg1 = id;
					handler.sendMessage(message);
				}
			}
		}
	}

	/**
	 * After this, mUploadFlag is changed only by restoring saved state, so the bar keeps Upload
	 * instead of Next.
	 */
	private void intentToMusicFragment() {
		mCurrentItem = 3;
		setTabSelection();
		mUploadFlag = true;
		showBottomView(true);
	}



	/**
	 * Created on the main thread, so messages from HandlerThread are handled there and may touch
	 * views and fragments.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int type = msg.arg1;
			// Clears the pending-work flags and writes false back to DiyData so the same files are
			// not processed again on the next navigation.
			mAdjustFlag = false;
			if (mMusicFlag) {
				mMusicFlag = false;
				DiyData.getIntance().insertBooleanData(MediaMainActivity.this, "istakemusic", false);
			}
			if (mTextFlag) {
				mTextFlag = false;
				DiyData.getIntance().insertBooleanData(MediaMainActivity.this, "istextedit", false);
			}

			// Preview hands this activity to GetParentThread as its callback; the outcome arrives
			// in getTextEditSuccess or getTextEditFail.
			if (type==R.id.preview_text) {//预览前先获取模板信息
				if (mWaitDialog == null) {
					mWaitDialog = new WaitDialog(MediaMainActivity.this);
					mWaitDialog.setMessage(R.string.jm_get_teplate_info_dialog_str);
					mWaitDialog.setCancelable(false);
				}
				new GetParentThread(MediaMainActivity.this, MediaMainActivity.this, "/mnt/sdcard/9man/mcomics/recorder/temp/", mWaitDialog).start();
			}else{
				if (mWaitDialog != null) {
					mWaitDialog.dismiss();
					mWaitDialog = null;
				}
				if (type==R.id.scene_text) {
					mCurrentItem = 0;
					setTabSelection();
				}else if (type==R.id.photo_text) {
					mCurrentItem = 1;
					setTabSelection();
				}else if (type==R.id.text_text) {
					// obj is true only for Next from the photo tab; with a comic whose tplclass is
					// 0, that jumps straight to music and skips the text tab.
					if (((Boolean)msg.obj)&&(mComic.tplclass==0)) {
						intentToMusicFragment();
					}else {
						mCurrentItem = 2;
						setTabSelection();
					}
				}else if (type==R.id.music_text) {
					intentToMusicFragment();
				}else if (type==R.id.upload_text) {
					Intent intent = new Intent(MediaMainActivity.this, MediaUploadActivity.class);
					intent.putExtra("videotype", 3);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	};


	@Override
	public void onBackPressed() {
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().stopMusic();
		}
		// Back is offered to the photo fragment first: a full view is restored, its inner item 1
		// is reset to item 0, and only then does the editor exit.
		mPhotoMainFragment = PhotoMainFragment.getIntance();
		if (mPhotoMainFragment == null) {
			exitEdit();
		}else {
			if (mPhotoMainFragment.mIsFull) {
				mPhotoMainFragment.setMaskTransformation();
			}else {
				if (mPhotoMainFragment.mCurrentItem==1) {
					mPhotoMainFragment.putData(0, "");
				}else {
					exitEdit();
				}
			}
		}
	}

	private void exitEdit() {
		mTemplateId = DiyData.getIntance().getIntegerData(this, "templateid", -1);
		// With no template chosen, the activity just closes; otherwise BackDialogHelper shows a
		// dialog instead.
		if (mTemplateId==-1) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else {
			new BackDialogHelper().showBackDialog(MediaMainActivity.this);
		}
	}

	/**
	 * A plain Thread carrying the target id and Next flag. It reads the activity's pending-work
	 * flags, which handler() sets before calling start().
	 */
	private class HandlerThread extends Thread{

		private int id;
		private boolean flag;

		public HandlerThread(int id,boolean flag) {
			this.id = id;
			this.flag = flag;
		}

		@Override
		public void run() {
			if (mAdjustFlag) {
				// Photo adjustment runs only for targets other than scene and photo, as decided in
				// handler().
				PhotoDiyHelper.getIntance().initData(MediaMainActivity.this, mPhotoList);
			}  
			if (mMusicFlag) {
				DiyHelper.getIntance().writeMusic(MusicDao.getInstan(MediaMainActivity.this).getMusicInfo());
			}
			if (mTextFlag) {
				int result = 0;
				File file;
				if (TextFragment.getIntance()!=null) {
					mTextList = TextFragment.getIntance().mTextList;
				}
				// Uses the live text fragment's list when available; an empty or null list skips
				// all .so updates.
				if ((mTextList!=null)&&(mTextList.size()>0)) {
					// Visits files s1.so through sN.so, with N equal to mComic.soCount; for
					// example, a soCount of 3 gives s1, s2 and s3 in the temp folder.
					for (int i = 1; i <= mComic.soCount; i++) {
						file = new File("/mnt/sdcard/9man/mcomics/recorder/temp/"+"s"+i+".so");
						// Each call receives the previous call's return value, so the result
						// carries across all files.
						result = TextEditHelper.getIntance().updateChildText(MediaMainActivity.this, file,mTextList, result);
					}
				}
			}
			// Returns to the main-thread handler with the same id and flag, so both paths finish
			// in one place.
			Message message = Message.obtain();
			message.arg1 = id;
			message.obj = flag;
			handler.sendMessage(message);
			super.run();
		}
	}

	@Override
	public void getTextEditFail() {
		// Dismisses and drops the dialog so the next preview creates a fresh one.
		if (mWaitDialog != null) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	@Override
	public void getTextEditSuccess(Comic comic) {
		// On success, the comic is passed on with mode 2 to the version check thread.
		new CheckLocalVersionThread(this, comic, 2).start();
	}

	public void showBottomView(boolean isshow) {
		mBottomFlag = isshow;
		if (isshow) {
			mPreview_Text.setVisibility(View.VISIBLE);
			// Upload and view2 are shown with mUploadFlag set, Next and view1 without it; for
			// example, after intentToMusicFragment the bar shows Preview and Upload.
			mUpload_Text.setVisibility(mUploadFlag?View.VISIBLE:View.GONE);
			mNext_Text.setVisibility(mUploadFlag?View.GONE:View.VISIBLE);
			mView1.setVisibility(mUploadFlag?View.GONE:View.VISIBLE);
			mView2.setVisibility(mUploadFlag?View.VISIBLE:View.GONE);
		}else {
			// When hidden, only Next stays visible, whatever mUploadFlag holds.
			mPreview_Text.setVisibility(View.GONE);
			mView1.setVisibility(View.GONE);
			mView2.setVisibility(View.GONE);
			mUpload_Text.setVisibility(View.GONE);
			mNext_Text.setVisibility(View.VISIBLE);
		}
	}

}
