/*
 * Lets the user pick background music from an online page and a local page in a two-page
 * ViewPager, with an underline under the tab titles that follows the swipe. The three page-change
 * callbacks share mCurrentIndex, mBeginPosition, mEndPosition and mIsEnd to move that underline,
 * and onPageSelected commits the new index. Tapping the bottom bar reloads the chosen MusicInfo
 * from MusicDao. It may ask for song details, then writes the music on a worker thread. Each
 * completed bottom-bar path ends by posting to handler, which dismisses any wait dialog and either
 * closes this screen (when started with "from" 10000) or opens TemplateActivity.
 */
package com.norrorix.mv.store.a.diy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MusicAdapter;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.fragment.diy.LocalMusicFragment;
import com.norrorix.mv.store.fragment.diy.OnlineMusicFragment;
import com.norrorix.mv.store.myui.NormalDialogTo;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.myui.diy.MusicEditDialog;
import com.norrorix.mv.store.utils.CommonHelper;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择背景音乐（在线/本地）
 */
public class MagicMusicActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private RelativeLayout mBack_View;
	private RelativeLayout mLocal_View;
	private TextView mSecond_Text;
	private TextView mFirst_Text;
	private ViewPager mViewPager;

	private View mUnderline_View;
	/**
	 * Width in pixels of one tab: screen width divided by mTABSIZE, so 1080 px gives 540.
	 */
	private int mItemWidth;
	private int mScreenWidth;
	/**
	 * Selected page, 0 for online and 1 for local; it also indexes the tab texts in
	 * onPageSelected.
	 */
	private int mCurrentIndex;

	/**
	 * Underline x offsets in pixels: where the latest translation started and ended, so each new
	 * animation starts where the previous one stopped.
	 */
	private int mBeginPosition;
	private int mEndPosition;

	private TranslateAnimation mAnimation;

	private LinearLayout mBottom_View;

	/**
	 * Read from the "from" extra; the value 10000 makes handler close this screen instead of
	 * opening TemplateActivity.
	 */
	private int mType;// 从哪里启动这个Activity

	private ArrayList<Fragment> mViewList = new ArrayList<Fragment>();

	private OnlineMusicFragment mOnlineFragment;
	private LocalMusicFragment mLocalFragment;

	/**
	 * Replaced from MusicDao on each bottom-bar tap and read by the worker thread in
	 * showWriteDialog.
	 */
	private MusicInfo mMusicInfo = new MusicInfo();

	private final int mTABSIZE = 2;// tab数量
	private WaitDialog mWaitDialog;
	/**
	 * Set once the pager starts settling so that onPageScrolled stops tracking the finger; reset
	 * when a new drag begins.
	 */
	private boolean mIsEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categorydetail);

		getIntentData();
		initUI();
		addEventListener();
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
		// Stops any preview playback while the screen is not in the foreground.
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().stopMusic();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().onDestory();
		}
	}

	/**
	 * 获取传过来的数据
	 */
	private void getIntentData() {
		mType = getIntent().getIntExtra("from", 0);
	}

	private void initUI() {
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mItemWidth = mScreenWidth / mTABSIZE;

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		TextView mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(getResources().getString(R.string.jm_bmusic_choose_str));

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mFirst_Text = (TextView) findViewById(R.id.first_text);
		mFirst_Text.setText(R.string.jm_online_music_str);
		mFirst_Text.setTextColor(getResources().getColor(R.color.headbg));

		mSecond_Text = (TextView) findViewById(R.id.second_text);
		mSecond_Text.setText(R.string.jm_local_music_str);

		mUnderline_View = findViewById(R.id.underline_view);
		mBottom_View = (LinearLayout) findViewById(R.id.bottom_view);
		mBottom_View.setVisibility(View.VISIBLE);

		setUnderlinePosition(0);

		mLocal_View = (RelativeLayout) findViewById(R.id.local_view);
		mLocal_View.setVisibility(View.VISIBLE);

		// Must run before the adapter is set, because MyAdapter serves pages straight from
		// mViewList.
		addFragment();

		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}

	private void addEventListener() {
		mViewPager.setOnPageChangeListener(this);
		mFirst_Text.setOnClickListener(this);
		mSecond_Text.setOnClickListener(this);
		mBack_View.setOnClickListener(this);
		mLocal_View.setOnClickListener(this);
		mBottom_View.setOnClickListener(this);
	}

	/**
	 * 设置下划线位置
	 */
	private void setUnderlinePosition(int position) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mUnderline_View.getLayoutParams();
		lp.width = Util.sp2px(this, 60);
		// Centres the underline under the first tab: with a 540 px tab and a 180 px line the left
		// margin is (540 - 180) / 2 = 180.
		lp.leftMargin = (mItemWidth - lp.width) / 2;
		mUnderline_View.setLayoutParams(lp);
	}

	private void addFragment() {
		// After recreation the fragment manager may already hold restored fragments, which are
		// reused by position; if the list is null, too short or holds another type at that slot,
		// the exception is caught and a fresh fragment is built.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

		try {
			mOnlineFragment = (OnlineMusicFragment) fragmentList.get(0);
		} catch (Exception e) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			mOnlineFragment = new OnlineMusicFragment();
			mOnlineFragment.setArguments(bundle);
		}

		try {
			mLocalFragment = (LocalMusicFragment) fragmentList.get(1);
		} catch (Exception e) {
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			mLocalFragment = new LocalMusicFragment();
			mLocalFragment.setArguments(bundle);
		}

		// Insertion order fixes the page indices: 0 online, 1 local, matching the tab texts.
		mViewList.add(mOnlineFragment);
		mViewList.add(mLocalFragment);
	}

	/**
	 * When the finger lifts (settling), tracking is frozen and the start offset is reset to the
	 * current tab's edge. If the pager is settling back onto the same page, the underline snaps
	 * from where the drag left it back under that tab in 1 ms.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING)// 手势滑动，开始滚动！
		{
			mIsEnd = false;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING)// 界面切换
		{
			mIsEnd = true;
			mBeginPosition = mCurrentIndex * mItemWidth;
			if (mViewPager.getCurrentItem() == mCurrentIndex)// 当前条目被选中
			{
				mUnderline_View.clearAnimation();
				mAnimation = new TranslateAnimation(mEndPosition, mCurrentIndex * mItemWidth, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mUnderline_View.startAnimation(mAnimation);

				mEndPosition = mCurrentIndex * mItemWidth;
			}
		}
	}

	/**
	 * While dragging, the underline follows the offset. With 540 px tabs, on page 0 at offset 0.4
	 * it sits at 540*0 + 216 = 216. On page 1 moving back with position 0 and offset 0.7 it sits
	 * at 540 - (int)(540*0.3) = 378.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (!mIsEnd) {
			// 当前所处在的第一个界面Index = position
			if (mCurrentIndex == position)// 前往至position+1
			{
				mEndPosition = mItemWidth * mCurrentIndex + (int) (mItemWidth * positionOffset);
			}
			// 当前所处的第二个界面Index= position+1
			if (mCurrentIndex == (position + 1))// 返回至position
			{
				mEndPosition = mItemWidth * mCurrentIndex - (int) (mItemWidth * (1 - positionOffset));
			}

			// A zero-length animation with fillAfter moves the underline at once and keeps it
			// there.
			mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
			mAnimation.setFillAfter(true);
			mAnimation.setDuration(0);
			mUnderline_View.startAnimation(mAnimation);
			mBeginPosition = mEndPosition;
		}
	}

	/**
	 * Stops preview playback and recolours the tabs. The old tab is found through mCurrentIndex,
	 * so that lookup must happen before the index is overwritten. Then the underline moves to the
	 * new tab's offset, e.g. position 1 gives 540 with 540 px tabs.
	 */
	@Override
	public void onPageSelected(int position) {
		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().stopMusic();
		}

		TextView[] mTextViews = new TextView[] { mFirst_Text, mSecond_Text };

		mTextViews[mCurrentIndex].setTextColor(getResources().getColor(R.color.black));
		mTextViews[position].setTextColor(getResources().getColor(R.color.headbg));

		mAnimation = new TranslateAnimation(mEndPosition, mItemWidth * position, 0, 0);
		mBeginPosition = mItemWidth * position;
		mCurrentIndex = position;
		mAnimation.setFillAfter(true);
		mAnimation.setDuration(0);
		mUnderline_View.startAnimation(mAnimation);
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped; any accepted tap stops preview playback first.
		if (Util.isFastDoubleClick()) {
			return;
		}

		if (MusicAdapter.getIntance() != null) {
			MusicAdapter.getIntance().stopMusic();
		}

		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;

		case R.id.first_text:
		case R.id.second_text:
			// Switching the page here leads to onPageSelected, which updates the tab colours and
			// the underline.
			int index = v.getId() == R.id.first_text ? 0 : 1;
			mViewPager.setCurrentItem(index);
			break;

		case R.id.local_view: {
			String info = "1：如果本地歌曲在列表中没有出现，请找到你要的本地歌曲并拷贝到sd卡的9man/mcomics/musicfiles目录下后,再回退到前一步'照片选择',点击'下一步'你要选择的歌曲就会在本地歌曲列表中列出来。\n2：请正确填写歌曲名和歌手名,歌曲名和歌手名要分开填写,相册播放的时候歌词就可能会自动出来。\n3：网络歌曲中可以点击'搜索'按钮,搜索你要的歌手的歌曲。\n4：如果还有不清楚的问题,请加群12345678咨询。";
			// Builds a tips dialog whose only button dismisses it.
			final NormalDialogTo dialog = new NormalDialogTo(this);
			dialog.setTitle(R.string.jm_prompt_tips_str);
			dialog.setMessage(info);
			dialog.setNegativeButton(R.string.jm_sure_str, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}

		case R.id.bottom_view:
			// Reloads the saved selection from MusicDao, replacing mMusicInfo.
			mMusicInfo = MusicDao.getInstan(MagicMusicActivity.this).getMusicInfo();
			if (mMusicInfo.ishasmusic == 0)// 没有使用音乐，先保存和退出
			{
				FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
				handler.sendEmptyMessage(1);
				return;
			}

			// A non-empty bmpath means a track is chosen. Online tracks (islocaloronline 1) go
			// straight to writing. Local ones first need a song name and singer entered.
			if (mMusicInfo.bmpath.length() > 0) {
				if (mMusicInfo.islocaloronline == 1) {
					showWriteDialog();
				} else {
					final MusicEditDialog dialog = new MusicEditDialog(this, mMusicInfo);
					dialog.setTitle(R.string.jm_enter_bmusic_str);
					dialog.setPostButton(R.string.jm_sure_str, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonHelper.getIntance().hideSoftInputView(MagicMusicActivity.this);
							mMusicInfo.songname = dialog.getSongName();
							mMusicInfo.ycname = dialog.getYcName();
							mMusicInfo.fcname = dialog.getFcName();

							// Checks run in order and the first failure shows a toast and leaves
							// the dialog open. The song name must be 1–30 chars, ycname 1–20, and
							// fcname at most 20 (it may be empty). On success the edits are saved
							// before writing, so the worker thread sees them.
							if (mMusicInfo.songname.length() == 0) {
								Util.toastDialogMessage(MagicMusicActivity.this,
										R.string.jm_enter_songname_str);
							} else if (mMusicInfo.songname.length() > 30) {
								Util.toastDialogMessage(MagicMusicActivity.this,
										R.string.jm_songname_error_str);
							} else if (mMusicInfo.ycname.length() == 0) {
								Util.toastDialogMessage(MagicMusicActivity.this,
										R.string.jm_enter_ycname_str);
							} else if (mMusicInfo.ycname.length() > 20) {
								Util.toastDialogMessage(MagicMusicActivity.this,
										R.string.jm_ycname_error_str);
							} else if (mMusicInfo.fcname.length() > 20) {
								Util.toastDialogMessage(MagicMusicActivity.this,
										R.string.jm_fcname_error_str);
							} else {
								MusicDao.getInstan(MagicMusicActivity.this).updateMusicInfo(
										mMusicInfo);
								dialog.dismiss();
								showWriteDialog();
							}
						}
					});
					dialog.setNaveButton(R.string.jm_cancel_str, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}

			} else {
				// No track path: skip writing and go straight on.
				handler.sendEmptyMessage(1);
			}

			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Created on the main thread, so worker-thread posts land here on the UI thread. The message
	 * content is not inspected.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
			if (mType == 10000) {
				onBackPressed();
			} else {
				startActivity(new Intent(MagicMusicActivity.this, TemplateActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		};
	};

	/**
	 * Serves the fragments held in mViewList by page index.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return mViewList.get(index);
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

	}

	/**
	 * 显示写入对话框
	 */
	private void showWriteDialog() {
		// Not cancelable, so it can only be dismissed by handler once the worker thread has
		// finished.
		mWaitDialog = new WaitDialog(MagicMusicActivity.this);
		mWaitDialog.setMessage(R.string.jm_handle_music_dialog_str);
		mWaitDialog.setCancelable(false);
		new Thread() {
			public void run() {
				// 本地歌曲先复制为上传读取的临时音乐文件
				if (mMusicInfo.islocaloronline == 0) {
					FileHelper.getIntance().copyFile(mMusicInfo.bmpath, mMusicInfo.secondpath);
				}
				DiyHelper.getIntance().writeMusic(mMusicInfo);
				handler.sendEmptyMessage(1);
			};
		}.start();
	}
}
