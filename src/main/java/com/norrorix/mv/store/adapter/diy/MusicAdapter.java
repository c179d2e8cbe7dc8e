/*
 * Binds MusicInfo rows to a RecyclerView so each track can be previewed and then chosen as
 * background music. Tapping a row's control view swaps it for a running animation and plays the
 * track. With no ControlMediaPlayerFilter the adapter plays it on its own MediaPlayer; otherwise
 * the track goes to the host's controller. The previewing row is recorded in static DiyInfo state,
 * and catchMusicBefore uses it to restore the previous row's views by tag before a new preview
 * starts. Choosing a row opens a confirmation dialog that writes the track either to the music
 * table or to the JSON data. The latest constructed adapter sits in a static field until its
 * onDestory clears it.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.BackGroundMusicActivity;
import com.norrorix.mv.store.a.diy.DiyUploadFastActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.db.UserDao;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.customfilter.ChooseOnlineMusicfilter;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.view.LocalMusicDialogHelper;

import java.io.File;
import java.util.ArrayList;

/** 
* @ClassName: MusicAdapter 
* @Description: 音乐适配器
*/
public class MusicAdapter extends
		RecyclerView.Adapter<MusicAdapter.MyViewHolder> {
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 获取到RecyclerView布局引用，主要用于找到某项的引用
	 */
	private RecyclerView mRecycler_View;
	/**
	 * 音乐信息列表
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	/**
	 * 布局填充器
	 */
	private LayoutInflater mInflater;
	/**
	 * 音乐来源（默认0）以及类型（默认2）
	 */
	private int LocalOrOnline = 0, mType = 2;

	/**
	 * 控制器
	 */
	private ControlMediaPlayerFilter mControl;

	/**
	 * 过滤器
	 */
	private static ChooseOnlineMusicfilter mFilter;

	/**
	 * Filled only when a row is chosen while the source is 1, from the logged-in user's record.
	 * Its total time and deadline decide whether the choice may go on.
	 */
	private UserInfo muserinfo;

	/**
	 * 最近创建的适配器，旧的音乐界面通过它停止试听
	 */
	private static MusicAdapter mIntance;

	/**
	 * 宿主界面不控制播放器时，由适配器自己试听
	 */
	private MediaPlayer mPlayer;

	/**
	 * Returns the adapter from the latest constructor call. It is null before any adapter is built
	 * and after that adapter's onDestory.
	 */
	public static MusicAdapter getIntance() {
		return mIntance;
	}

	/**
	 * 设置过滤器
	 * @param filter
	 */
	public void setFilter(ChooseOnlineMusicfilter filter) {
		// mFilter is static, so this replaces the filter for every MusicAdapter. It is only handed
		// to the dialog shown when the user's time check fails.
		this.mFilter = filter;
	}

	/**
	 * 构造器
	 * @param context 上下文
	 * @param recycler_View RecyclerView视图
	 * @param control 控制播放器的接口
	 * @param mMusicList 音乐列表
	 * @param type 类型
	 */
	public MusicAdapter(Context context, RecyclerView recycler_View,
			ControlMediaPlayerFilter control, ArrayList<MusicInfo> mMusicList,
			int type) {
		this.mContext = context;
		this.mRecycler_View = recycler_View;
		this.mControl = control;
		// The caller's list is kept by reference, so getItemCount and binding read whatever the
		// caller later puts in it.
		this.mMusicList = mMusicList;
		this.mInflater = LayoutInflater.from(mContext);
		this.mType = type;
		// Each new adapter overwrites the static instance, even while an older adapter is still on
		// screen.
		mIntance = this;
	}

	@Override
	public int getItemCount() {
		return mMusicList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
		return new MyViewHolder(mInflater.inflate(
				R.layout.item_background_music, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder vh, int position) {
		final MusicInfo musicInfo = mMusicList.get(position);
		// The tags are the song name plus a fixed suffix, which lets catchMusicBefore find the
		// previous row with findViewWithTag. Songs with equal names share tags, so the first
		// matching view is the one found.
		vh.mAnimation_View.setTag(musicInfo.mSongName + "mAnimation_Img");
		vh.mControl_View.setTag(musicInfo.mSongName + "mControl_Img");
		vh.mSongName_Text.setText(musicInfo.mSongName);
		vh.mSingerName_Text.setText(musicInfo.mSingerName);
		// Every bind resets the row to idle because a recycled holder may come from a row that was
		// animating. A previewing row scrolled back into view therefore shows as idle.
		vh.mAnimation_View.setVisibility(View.GONE);
		vh.mControl_View.setVisibility(View.VISIBLE);
		// All three views get their own listener holding this holder, item and bind-time position,
		// and onClick tells them apart by view id.
		vh.mControl_View.setOnClickListener(new MyOnClickListener(vh,
				mMusicList.get(position), position));
		vh.mAnimation_View.setOnClickListener(new MyOnClickListener(vh,
				mMusicList.get(position), position));
		vh.mChooseItem_View.setOnClickListener(new MyOnClickListener(vh,
				mMusicList.get(position), position));
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		/**
		 * 选择音乐视图
		 */
		public LinearLayout mChooseItem_View;
		/**
		 * 歌曲名
		 */
		public TextView mSongName_Text;
		/**
		 * 动画图片
		 */
		public ImageView mAnimation_Img;
		/**
		 * 歌手名
		 */
		public TextView mSingerName_Text;
		/**
		 * 点击播放视图
		 */
		public RelativeLayout mControl_View;
		/**
		 * 动画播放
		 */
		public RelativeLayout mAnimation_View;
		/**
		 * 动画对象，Drawable对象
		 */
		public AnimationDrawable mAnimationDrawable;

		public MyViewHolder(View itemView) {
			super(itemView);
			mChooseItem_View = (LinearLayout) itemView
					.findViewById(R.id.chooseitem_view);
			mSongName_Text = (TextView) itemView.findViewById(R.id.songname_text);
			mSingerName_Text = (TextView) itemView
					.findViewById(R.id.singername_text);
			mAnimation_Img = (ImageView) itemView
					.findViewById(R.id.animation_img);
			mControl_View = (RelativeLayout) itemView
					.findViewById(R.id.control_view);
			mAnimation_View = (RelativeLayout) itemView
					.findViewById(R.id.animation_view);
			// The animation ImageView's drawable must be an AnimationDrawable, or this cast throws
			// when the holder is created.
			mAnimationDrawable = (AnimationDrawable) mAnimation_Img
					.getDrawable();
		}
	}

	/**
	 * 监听器
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * 复用的ViewHolder
		 */
		private MyViewHolder holder;
		/**
		 * 选择音乐的位置
		 */
		private int musicPosition;
		/**
		 * 音乐对象
		 */
		private MusicInfo musicInfo;

		/**
		 * 构造方法
		 * @param holder
		 * @param musicInfo
		 * @param musicPosition
		 */
		public MyOnClickListener(MyViewHolder holder, MusicInfo musicInfo,
				int musicPosition) {
			this.holder = holder;
			this.musicPosition = musicPosition;
			this.musicInfo = musicInfo;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The mControl null check comes first, so adapters without a controller never read
			// BackGroundMusicActivity's instance. With a controller, a tap is ignored while
			// mMusicIsOn is true and mMusicIsOk is false.
			case R.id.control_view:
				// 控制播放器的播放
				if (mControl == null || !BackGroundMusicActivity.getIntance().mMusicIsOn
						|| BackGroundMusicActivity.getIntance().mMusicIsOk) {
					holder.mControl_View.setVisibility(View.GONE);
					holder.mAnimation_View.setVisibility(View.VISIBLE);
					holder.mAnimationDrawable.start();
					// This runs before the animation is registered in DiyInfo, so the previous
					// song name is still the one recorded and that row can be reset.
					catchMusicBefore();
					// 设置静态AnimationDrawable对象，方便动画删除
					DiyInfo.setmAnimationDrawable(musicInfo.mSongName,
							holder.mAnimationDrawable, MusicAdapter.this);
					// Without a controller the adapter plays the track itself. Otherwise the
					// controller receives mType, the item and the bind-time position.
					if (mControl == null) {
						playMusic(musicInfo);
					} else {
						mControl.controlPlayer(mType, musicInfo, musicPosition);
					}
				}
				break;
			// Without a controller, tapping the animation stops the preview. With one, the same
			// gate as the control view applies, the animation is cleared and the controller is
			// called again for the same item.
			case R.id.animation_view:
				// 控制播放器的播放
				if (mControl == null) {
					stopMusic();
				} else if (!BackGroundMusicActivity.getIntance().mMusicIsOn
						|| BackGroundMusicActivity.getIntance().mMusicIsOk) {
					catchMusicBefore();
					DiyInfo.deletemAnimationDrawable();
					mControl.controlPlayer(mType, musicInfo, musicPosition);
				}
				break;
			case R.id.chooseitem_view:
				// 添加背景音乐，来源为1时先检查用户的剩余时长与到期时间
				if (LocalOrOnline == 1) {
					// LocalOrOnline stays 0 unless setLocalOrOnline changes it, so this check runs
					// only for adapters set to source 1.
					muserinfo = UserDao.getInstan(mContext).getUserByUserId(
							Util.getLoginUserId(mContext));
					String deadTime = DateUtil.isDeadTime(mContext,
							muserinfo.mDeadLine);
					// A total time of zero or less, or an empty deadline string, shows the dialog
					// and returns without offering the choice.
					if (muserinfo.mTotalTime <= 0 || deadTime.length() == 0) {
						LocalMusicDialogHelper dialogHelper = new LocalMusicDialogHelper();
						dialogHelper.showBackDialog(mContext, mFilter);
						return;
					}
				}
				// Nothing is written here; the choice is applied only from the dialog's positive
				// button.
				chooseItem(musicInfo);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 是否捕获正在操作的音乐，如果有，则复原，恢复成正常状态
	 */
	private void catchMusicBefore() {
		// 如果已经有点击过播放音乐的，则复原图片和其他操作
		if (!(DiyInfo.getmMusicName_Before().equals(""))
				&& DiyInfo.getmMusicType() == mType) {
			// 找到上次点击的view，把相关东西换掉
			RelativeLayout mmActionMusic_View = (RelativeLayout) mRecycler_View
					.findViewWithTag(DiyInfo.getmMusicName_Before()
							+ "mControl_Img");
			// Either view may be null when the previous row has scrolled off; its recycled holder
			// is already reset by onBindViewHolder. When the recorded type differs from mType,
			// nothing is reset and the type is overwritten instead.
			RelativeLayout mmActionAnimation_View = (RelativeLayout) mRecycler_View
					.findViewWithTag(DiyInfo.getmMusicName_Before()
							+ "mAnimation_Img");
			// 复原
			if (mmActionMusic_View != null) {
				mmActionMusic_View.setVisibility(View.VISIBLE);
			}
			// 隐藏之前的动画视图
			if (mmActionAnimation_View != null) {
				mmActionAnimation_View.setVisibility(View.GONE);
			}
		} else {
			// 如果没有，则记录当前类型
			DiyInfo.setmMusicType(mType);
		}
	}

	/**
	 * 确认选择音乐，并写入到当前JSON数据中
	 * @param musicInfo 音乐信息
	 */
	public void chooseItem(final MusicInfo musicInfo) {
		// The negative button only closes the dialog; all writes happen in the positive button's
		// handler.
		final NormalDialog dialog = new NormalDialog(mContext);
		dialog.setMessage(R.string.jm_choose_music_str);
		dialog.setPositiveButton(R.string.jm_sure_str,
				new View.OnClickListener() {
					@SuppressWarnings("static-access")
					@Override
					public void onClick(View v) {
						dialog.closeDialog();
						// 旧的制作界面（不控制播放器，如MagicMusicActivity）从音乐表读取所选音乐
						if (mControl == null) {
							com.norrorix.mv.store.bean.diy.MusicInfo music = new com.norrorix.mv.store.bean.diy.MusicInfo();
							music.songname = musicInfo.mSongName;
							music.ycname = musicInfo.mSingerName;
							// Type 1 stores path plus file name, the same source playMusic uses;
							// other types store mFilePath alone.
							music.bmpath = mType == 1 ? musicInfo.mFilePath + musicInfo.mFileName : musicInfo.mFilePath;
							// 上传读取secondpath：在线歌曲为音乐目录下的文件，本地歌曲为处理音乐时复制出的临时文件
							music.secondpath = mType == 1 ? "/mnt/sdcard/9man/mcomics/musicfiles/" + musicInfo.mFileName : "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/0.mp3";
							// The flag is 1 only for type 1, otherwise 0.
							music.islocaloronline = mType == 1 ? 1 : 0;
							music.ishasmusic = 1;
							MusicDao.getInstan(mContext).insertMusic(music);
							// Returning here skips the JSON write, the DiyUploadFastActivity
							// update and closing the music list.
							return;
						}
						if (mType == 1) {
							// 直接使用音乐的文件名写入
							JsonDataUtil.getIntance().jsonUpdateMusic(
									mContext, musicInfo.mSingerName,
									musicInfo.mSongName, musicInfo.mFileName);
						} else {
							// 把音乐复制到音乐目录，再写入json数据中
							String mMusicName = FileUtil
									.getIntance()
									.saveMusicToLocal(
											new File(musicInfo.mFilePath),
											PathControlUtil
													.getmMusic_Dir(mContext),
											"");
							// The name returned by saveMusicToLocal is written, so the JSON holds
							// the copy's name rather than the source file's.
							JsonDataUtil.getIntance().jsonUpdateMusic(
									mContext, musicInfo.mSingerName,
									musicInfo.mSongName, mMusicName);
						}
						// 更新背景音乐信息显示
						if (DiyUploadFastActivity.getIntance() != null) {
							// Both activity instances are null-checked because either screen may
							// not be open.
							DiyUploadFastActivity.getIntance().setMusicMsg(
									musicInfo);
						}
						// 关闭当前音乐列表
						if (BackGroundMusicActivity.getIntance() != null) {
							BackGroundMusicActivity.getIntance().finish();
						}
						// Runs after the JSON write for both types.
						Util.writeSoToLocal(mContext);
					}
				});
		dialog.setNegativeButton(R.string.jm_cancel_str,
				new View.OnClickListener() {
					@SuppressWarnings("static-access")
					@Override
					public void onClick(View v) {
						dialog.closeDialog();
					}
				});
	}

	/**
	 * 适配器自己试听：类型1为前缀加文件名，其他类型为文件路径
	 */
	private void playMusic(MusicInfo musicInfo) {
		// Any earlier player is released first, so each adapter previews at most one track.
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		try {
			// The data source is built the same way as bmpath in chooseItem.
			mPlayer.setDataSource(mType == 1 ? musicInfo.mFilePath + musicInfo.mFileName : musicInfo.mFilePath);
			// When playback ends, stopMusic releases the player and clears the animation.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopMusic();
				}
			});
			// prepare is synchronous and blocks the calling thread until the file is ready.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			// A failure in setDataSource, prepare or start releases the player, resets the row and
			// shows a toast.
			stopMusic();
			Util.toastMessage(mContext, R.string.jm_music_exception_str);
		}
	}

	/**
	 * 停止试听，播放中的一项恢复原状
	 */
	public void stopMusic() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// The animation is cleared only when DiyInfo.mAdapter is this adapter, which passed itself
		// to setmAnimationDrawable when the preview began. A stop on an older adapter therefore
		// leaves another adapter's row alone.
		if (DiyInfo.mAdapter == this) {
			DiyInfo.deletemAnimationDrawable();
		}
	}

	/**
	 * 界面销毁时释放播放器
	 */
	public void onDestory() {
		stopMusic();
		// The static instance is cleared only if it is still this adapter, so a newer adapter
		// stays reachable.
		if (mIntance == this) {
			mIntance = null;
		}
	}

	/**
	 * 设置音乐来源，默认是0
	 * @param LocalorOnline
	 */
	public void setLocalOrOnline(int LocalorOnline) {
		// Only the chooseitem branch reads this value; 1 turns on the user time check.
		this.LocalOrOnline = LocalorOnline;
	}

	/**
	 * Hosts implement this to drive playback themselves. They get the adapter's type, the item and
	 * the position captured at bind time.
	 */
	public interface ControlMediaPlayerFilter {
		/**
		 *  @param type 类型
	     *  @param musicinfo 音乐信息
	     *  @param musicPosition 当前view的位置信息
		 */
		void controlPlayer(int type, MusicInfo musicinfo, int musicPosition);
	}
}
