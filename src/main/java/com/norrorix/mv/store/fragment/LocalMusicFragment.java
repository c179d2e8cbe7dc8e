/*
 * Lists local mp3 and wma music. A worker thread queries the MediaStore audio table and
 * recursively scans one fixed music folder. The result is posted through mHandler, which hides the
 * loading animation and binds a MusicAdapter. Loading is started once by lazyLoad after the
 * fragment is prepared and visible. The list, the loaded flag and the scroll position are saved,
 * so a recreated fragment can rebuild the list without scanning again.
 */
package com.norrorix.mv.store.fragment;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MusicAdapter;
import com.norrorix.mv.store.bean.diy.Mp3Info;
import com.norrorix.mv.store.bean.diy.MusicInfo;
import com.norrorix.mv.store.view.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * 本地音乐
 */
public class LocalMusicFragment extends BaseFragment implements AbsListView.OnScrollListener
{
	private boolean mIsPrepared;
	/**
	 * Set only by mHandler when results arrive; after a restore it decides whether saved data are
	 * reused or a new scan runs.
	 */
	private boolean mIsLoad; //是否加载过
	
	/**
	 * mScrollPos is the first visible row and mScrollTop is that row's pixel offset; both are
	 * passed to setSelectionFromTop on restore.
	 */
	private int mScrollPos;
	private int mScrollTop;
	
	private AnimationDrawable mAnimationDrawable;
	
	private View mView;
	
	private ListView mListView;
	private RelativeLayout mLoad_View;
	
	private MusicAdapter mAdapter;
	/**
	 * Starts empty and is replaced, not appended to, when the scan result arrives.
	 */
	private ArrayList<MusicInfo> mMusicList = new ArrayList<MusicInfo>();
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The list goes into the Bundle as a Serializable, so MusicInfo must be serializable for
		// the save to work.
		super.onSaveInstanceState(outState);
		//保存数据  例如  当前列表， 当前的listview的位置
		outState.putSerializable("mMusicList", mMusicList);
		outState.putBoolean("mIsPrepared" , mIsPrepared);
		outState.putInt("mScrollPos", mScrollPos);
		outState.putInt("mScrollTop", mScrollTop);
		outState.putBoolean("mIsLoad", mIsLoad);
	}

	@Override
	protected void lazyLoad() {
		//第一次加载
		if (mIsPrepared&&isVisible&&getActivity()!=null&&!getActivity().isFinishing()) {
			
			//加载过了，直接显示  否则则重新获取一次 数据
			if (mMusicList.size()==0) {
				// An empty list triggers a scan; a scan that found no songs leaves the list empty,
				// so the next lazyLoad scans again.
				getData();
			}else
			{
				if (mAdapter!=null) {
					// The adapter already holds the list, so a refresh is enough.
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if (getActivity()==null||getActivity().isFinishing()) 
		{
			return null;
		}
		if (mView==null) {
			
			initUI();

			if (savedInstanceState==null) 
			{
				mIsPrepared=true;
				lazyLoad();
			}else
			{
				mIsLoad=savedInstanceState.getBoolean("mIsLoad");
			
				// Data are restored only if a scan had finished before the save; otherwise there
				// is nothing to restore and loading starts over.
				if (mIsLoad) 
				{
					mMusicList=(ArrayList<MusicInfo>) savedInstanceState.getSerializable("mMusicList");
					mIsPrepared=savedInstanceState.getBoolean("mIsPrepared");
					
					mScrollPos=savedInstanceState.getInt("mScrollPos");
					mScrollTop=savedInstanceState.getInt("mScrollTop");
					
					showUI();
					// The scroll position is applied after showUI sets the adapter, so the rows
					// exist.
					mListView.setSelectionFromTop(mScrollPos, mScrollTop);
				}else
				{
					//第一次加载
					mIsPrepared=true;
					lazyLoad();
				}

			}
		}else
		{
			//最后这个mView  已经是UI了
			ViewGroup parent=(ViewGroup) mView.getParent();
			if (parent!=null) 
			{
				parent.removeView(mView);
			}
		}
		
		return mView;
	}
	
	private void initUI()
	{
		mView=getActivity().getLayoutInflater().inflate(R.layout.layout_localmusic_fragment, null);
		mListView=(ListView)mView.findViewById(R.id.listView);
		mListView.setDividerHeight(0);
		mListView.setOnScrollListener(this);
		mLoad_View=(RelativeLayout)mView.findViewById(R.id.load_view);
		// The loadImage drawable must be an AnimationDrawable or this cast throws
		// ClassCastException.
		mAnimationDrawable=(AnimationDrawable) ((ImageView)mView.findViewById(R.id.loadImage)).getDrawable();
	}
	
	
	/*
	 * 获取数据
	 */
	private void getData()
	{
		mLoad_View.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
		
		// The content query and the file walk run on a worker thread; the result comes back
		// through mHandler.
		new MyThread().start();
	}
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler=new Handler()
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// If the activity is gone when the scan finishes, the result is dropped and
				// mIsLoad stays false.
				if (getActivity()!=null&&!getActivity().isFinishing()) 
				{
					mIsLoad=true;
					mLoad_View.setVisibility(View.GONE);
					mAnimationDrawable.stop();
					// msg.obj is the ArrayList built by getMusicList in MyThread.
					mMusicList=(ArrayList<MusicInfo>) msg.obj;
					showUI();
				}
				break;
			}
		};
	};

	//获取媒体库中的音乐，排除自带音乐文件夹，再扫描该文件夹
	private List<MusicInfo> getMusicList()
	{
		ArrayList<MusicInfo> list = new ArrayList<MusicInfo>();
		try {
			// A null projection returns every column, and rows are sorted by file path.
			Cursor cursor = getActivity().getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.AudioColumns.DATA);
			// A null cursor or an empty result skips straight to the folder scan below.
			if (cursor == null)
			{
				
			}else if (!cursor.moveToFirst())
			{
				
			}else {
				// getColumnIndexOrThrow throws if a column is missing; the outer catch then
				// returns the list as built so far.
				int displayNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
				int AuthorNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
				int TitleNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE);
				
				do {
					
					String fullPathString = cursor.getString(displayNameColumn);
					 // The path is lowercased only for the suffix test, so SONG.MP3 matches, while
					 // the stored path keeps its original case.
					 String lastname = fullPathString.toLowerCase();
					File file = new File(fullPathString);
					// continue inside do-while still evaluates moveToNext, so missing files are
					// simply skipped.
					if (!file.exists())
					{
						continue;
					}
					
					// Files in the app's musicfiles folder are skipped here because simpleScanning
					// adds them below, which avoids duplicates.
					if (fullPathString.contains("9man/mcomics/musicfiles/")){
						continue;
					}
					
					// Only the suffix is tested, with no dot required before it.
					if(lastname.endsWith("mp3") || lastname.endsWith("wma"))
					{
						String ycname = cursor.getString(AuthorNameColumn);
						String songname = cursor.getString(TitleNameColumn);
						MusicInfo elem = new MusicInfo();
						elem.bmpath = fullPathString;
						if (null == ycname)
						{
							ycname = "";
						}
						elem.ycname = ycname;
						if (null == songname)
						{
							songname = "";
						}
						elem.songname = songname;
						// Every entry gets the same fixed secondpath.
						elem.secondpath = "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/0.mp3";
						list.add(elem);
					}
					
				} while (cursor.moveToNext());
				cursor.close();
			}
			File Works = new File("/mnt/sdcard/9man/mcomics/musicfiles/");
			if (Works.exists()) {
				simpleScanning(Works, list);
			}
		} catch (Exception ex) {

		}
		// Any exception ends the scan and returns whatever entries were collected before it.
		return list;
	}
	
	/**
	 * This overload appends straight into mMusicList rather than into a new list.
	 */
	public void simpleScanning(File file)
	{
		simpleScanning(file, mMusicList);
	}

	private void simpleScanning(File file, List<MusicInfo> list)
	{
		
		String[] filenames;
		// The name must contain exactly one dot: song.mp3 gives label song and extension mp3,
		// while a.b.mp3 or a name with no dot fails to match and is skipped.
		Pattern mPattern = Pattern.compile("([^\\.]*)\\.([^\\.]*)");
		Matcher matcher;
		// File.list returns null when the path is not a readable directory.
		filenames = file.list();
		if (filenames == null){
			return;
		}
		for (String fname : filenames)
		{
			File child = new File(file, fname);
			// Subfolders are scanned recursively into the same list.
			if (child.isDirectory())
			{	simpleScanning(child, list);}
			else
			{
				matcher = mPattern.matcher(fname);
				if (matcher.matches())
				{
					String fileLabel = matcher.group(1);
					String fileExtension = matcher.group(2).toLowerCase();
					if (fileExtension.endsWith("mp3")||fileExtension.endsWith("wma"))
					{
						String path = child.getAbsolutePath();
						Mp3Info mp3Info = Mp3Info.getMp3Info(file+"/"+fname);
						
						MusicInfo infos = new MusicInfo();
						infos.bmpath = path;
						infos.ycname = mp3Info.getArtistName();
						// When the tag title is empty, the file label is used instead; for
						// example, track.mp3 with no title becomes songname track.
						if (mp3Info.getTitle().toString().length()!=0){
							infos.songname = mp3Info.getTitle();
						}else {
							infos.songname = fileLabel;
						}
						infos.secondpath = "/mnt/sdcard/9man/mcomics/recorder/temp/musics1/0.mp3";
						list.add(infos);
					}
				}
			}
		}
	}
	
	private class MyThread extends Thread{
		public void run() {
			Message message=Message.obtain();
			message.what=1;
			message.obj=getMusicList();
			// The list is built on the worker thread and handed to mHandler's thread in msg.obj.
			mHandler.sendMessage(message);
			super.run();
		};
	}
	
	private void showUI()
	{
		// The type value comes from the fragment's arguments.
		mAdapter = new MusicAdapter(getActivity(), mMusicList, 0,getArguments().getInt("type"));
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {

			 // getChildAt(0) is the first visible row; its top is negative when that row is partly
			 // scrolled off.
			 if (mMusicList.size()!=0) {
				View v=mListView.getChildAt(0);
				mScrollTop=(v==null)?0:v.getTop();
			}
			
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				//记录滚动位置
				mScrollPos=mListView.getFirstVisiblePosition();
				break;
			}	
	}
}
