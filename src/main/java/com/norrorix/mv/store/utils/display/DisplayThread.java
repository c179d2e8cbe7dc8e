/*
 * Saves a comic's display settings on a worker thread, then opens the matching display screen. The
 * constructor hooks the optional wait dialog for cancellation. run() writes the type, orientation
 * and chapter values to DiyData and messages mHandler, which dismisses the dialog and starts an
 * activity. onCancel only sets flag, so a cancel stops the screen change but not the settings
 * already written.
 */
package com.norrorix.mv.store.utils.display;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.db.diy.MusicDao;
import com.norrorix.mv.store.display.DisplayActivity;
import com.norrorix.mv.store.display.DisplayPSActivity;
import com.norrorix.mv.store.display.PortraitActivity;
import com.norrorix.mv.store.myui.WaitDialog;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.FileHelper;

import java.io.File;

public class DisplayThread extends Thread implements DialogInterface.OnCancelListener{

	private Context mContext;
	private Comic comic;
	private int type;
	private boolean flag = false;
	private WaitDialog waitDialog;

	public DisplayThread(Context mContext, Comic comic, int type,
			WaitDialog waitDialog) {
		this.mContext = mContext;
		this.comic = comic;
		this.type = type;
		this.waitDialog = waitDialog;
		if (waitDialog != null) {
			this.waitDialog.setCancelable(true);
			this.waitDialog.setOnCancelListener(this);				
		}
		// For type 4, the lyric name is the song file name up to its first dot plus .lrc, e.g.
		// song.mp3 gives song.lrc. Any existing file of that name is deleted here.
		if (type == 4) {
			String sonfilename = comic.songfilename;
			if (sonfilename.length() > 0) {
				String[] songfilenames = sonfilename.split("\\.");
				DiyData.getIntance().insertStringData(mContext, "lrcName", songfilenames[0] + ".lrc");					
				File file = new File("/mnt/sdcard/9man/mcomics/musicfiles/"+songfilenames[0]+".lrc");
				if (file.exists()) {
					file.delete();
				}
			}
		}		
	}

	@Override
	public void run() {
		DiyData.getIntance().insertIntegerData(mContext, "flag", type);
		DiyData.getIntance().insertIntegerData(mContext, "hvflag",comic.hvflag);
		DiyData.getIntance().insertIntegerData(mContext, "chapterid",comic.chapterid);
		DiyData.getIntance().insertIntegerData(mContext, "recorder_state",0);
		DiyData.getIntance().insertBooleanData(mContext, "isfrompicedit",type==3);
		// Type 2 copies the song names from the stored MusicInfo into comic before it is passed
		// on; when no music was recorded, the temporary sound file is removed as well.
		if (type == 2) {
			MusicInfo musicInfo = MusicDao.getInstan(mContext).getMusicInfo();
			if (musicInfo.ishasmusic == 0) {
				FileHelper.getIntance().deleteTemp("/mnt/sdcard/9man/mcomics/recorder/temp/modifysoundarray.so");
			}
			comic.songname = musicInfo.songname;
			comic.ycname = musicInfo.ycname;
			comic.fcname = musicInfo.fcname;
		}
		mHandler.sendEmptyMessage(1);
		super.run();
	}

	/**
	 * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
	 * that constructed this object, not on the worker thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (waitDialog != null) {
				waitDialog.dismiss();
				waitDialog = null;
			}

			// flag is cleared after one skipped launch, so it only swallows the message that
			// follows a cancel.
			if (flag || mContext == null) {
				flag = false;
			} else {
				displayComicByPath();
			}
		};
	};

	/**
	 * Type 3 passes the photo fields and opens DisplayPSActivity. Other types pass the whole comic
	 * and open PortraitActivity when hvflag is 1 or type is 4, otherwise DisplayActivity. mContext
	 * must be an Activity for the transition call.
	 */
	private void displayComicByPath() {
		Intent intent = new Intent();
		if (type != 3) {
			intent.putExtra("comic", comic);
			if (comic.hvflag == 1) {
				intent.setClass(mContext, PortraitActivity.class);
			} else {
				if (type == 4) {
					intent.setClass(mContext, PortraitActivity.class);
				}else{
					intent.setClass(mContext, DisplayActivity.class);
				}
			}
		} else {
			intent.putExtra("yphotopath", comic.photopath);
			intent.putExtra("photopath", comic.secondpath);
			intent.putExtra("filename", comic.filename);
			intent.putExtra("message", comic.message);
			intent.setClass(mContext, DisplayPSActivity.class);
		}
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		flag = true;
	}	
}
