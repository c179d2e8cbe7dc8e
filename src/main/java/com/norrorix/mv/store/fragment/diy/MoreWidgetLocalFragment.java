/*
 * Shows locally stored widgets of one kind in a three-column grid. The kind comes from the "type"
 * argument: types 1 and 2 read a shared JSON index and then a type-specific list file under the
 * package directory, and type 3 scans cartoon folders. onActivityCreated reads the arguments, sets
 * up the grid and calls lazyLoad, which calls getDatas whenever the fragment is prepared and
 * visible. getDatas clears mwWidgetInfos and uses mIsLoadFlags to block a second fill until showUI
 * resets it. Each reader ends in showUI, which creates the adapter once and afterwards only
 * notifies it.
 */
package com.norrorix.mv.store.fragment.diy;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.MoreWidgetLocalAdapter;
import com.norrorix.mv.store.bean.WidgetInfo;
import com.norrorix.mv.store.db.DiyCartoonDao;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.diy.DiyHelper;
import com.norrorix.mv.store.utils.fileutil.FileStorageSD;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.view.BaseFragment;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreWidgetLocalFragment extends BaseFragment{

	private View mView;
	private RecyclerView mRecycler_View;
	private RecyclerViewAdapter mAdapter;
	private GridLayoutManager mManager;
	/**
	 * Taken from the "type" argument; 1, 2 and 3 select a reader in getDatas, and any other value
	 * loads nothing.
	 */
	private int mType;
	/**
	 * Filled in place by every reader and held by the adapter that showUI creates once, so it is
	 * cleared rather than reassigned.
	 */
	private ArrayList<WidgetInfo> mwWidgetInfos = new ArrayList<WidgetInfo>();
	private String mPackage_Dir = "";
	private boolean mIsPrepared = false;
	/**
	 * True while a fill is in progress and reset in showUI; a getDatas call made in between still
	 * clears the list but does not refill it.
	 */
	private boolean mIsLoadFlags = false;
	
	@Override
	protected void lazyLoad()
	{
		if (!mIsVisible || getActivity() == null || getActivity().isFinishing())
		{
			return;
		}
		
		if (!mIsPrepared)
		{
			return;
		}
		
		getDatas();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (mView == null)
		{
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_normal_recyclerview_without_header, null);
		} else 
		{
			ViewGroup parent = (ViewGroup) mView.getParent();
			
			if (parent != null)
			{
				parent.removeView(mView);
			}
		}
		
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		getIntentData();
		
		initUI();
		
		addEventListener();
		
		mIsPrepared = true;
		
		lazyLoad();
	}
	
	private void getIntentData()
	{
		Bundle extras = getArguments();
		
		// Requires arguments to be set; a missing "type" key yields 0, which falls to the default
		// case in getDatas.
		mType = extras.getInt("type");
		mPackage_Dir = PathControlUtil.getmPackage_Dir(getContext());
	}
	
	private void initUI()
	{
		mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
		
		mManager = new GridLayoutManager(getActivity(), 3);
		
		mRecycler_View.setLayoutManager(mManager);
	}
	
	private void addEventListener()
	{
		
	}
	
	private void getDatas()
	{
		if (mwWidgetInfos != null && mwWidgetInfos.size() >0){
			mwWidgetInfos.clear();
		}
		if (!mIsLoadFlags) {
			
			mIsLoadFlags = true;
			switch (mType) {
			case 1:// 贴纸
			case 2: // 文本框
				readLocialData();
				break;
			case 3: // 自定义卡通
				addCartoon();
				break;
			default:
				break;
			}
		}
	}
	// 读本地文件列表数据
		private void readLocialData() {
			String data = FileUtil.getIntance().readFile(
					new File(mPackage_Dir+ "/unit/unitdata.so"));
			// 把json字符串转换成json对象
			try {
				// Each entry in the "datas" array carries offsets, a text size, a type and a
				// relative "mypath" that is prefixed with mPackage_Dir. If parsing fails, the loop
				// stops, but entries already added are kept and the type-specific reader below
				// still runs.
				JSONObject jsonobject = new JSONObject(data);
				JSONArray objArray = jsonobject.getJSONArray("datas");
				for (int i = 0; i < objArray.length(); i++) {
					JSONObject jsb = objArray.getJSONObject(i);
					WidgetInfo cartoonInfo = new WidgetInfo();
					cartoonInfo.mTextoffsetx = jsb.getInt("offsetx");
					cartoonInfo.mTextoffsety = jsb.getInt("offsety");
					cartoonInfo.mTexttextheight = jsb.getInt("textheight");
					cartoonInfo.mTexttextwidth = jsb.getInt("textwidth");
					cartoonInfo.mTexttype = jsb.getInt("type");
					cartoonInfo.mPicturePath = mPackage_Dir
							+ jsb.getString("mypath");
					// Only entries of the requested type are kept: with mType 2, an entry whose
					// type is 1 is skipped.
					if (cartoonInfo.mTexttype == mType) {
						mwWidgetInfos.add(cartoonInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both branches end in showUI, so for types 1 and 2 the grid is refreshed once, after
			// both sources have been read.
			switch (mType) {
			case 1:
				getTieZhiList();
				break;
			case 2: // 文本框
				getTextKuang();
				break;
			default:
				break;
			}
		}
		
		private void getTieZhiList(){
			ArrayList<String> mList = new ArrayList<String>();
			String data = FileStorageSD.readSDcardFile(mPackage_Dir+ "unit/labeldata.so");
			if (data != "") {
				
				try {
			
					JSONObject jsonobject = new JSONObject(data);
					// "datas" here is an array of JSON strings, and each string is parsed again in
					// the loop below.
					JSONArray mArray = jsonobject.getJSONArray("datas");
					for (int i = 0; i < mArray.length(); i++) {
						mList.add(mArray.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Walking backwards appends the entries in reverse file order after the index
				// entries, so strings A, B, C become C, B, A. A string that fails to parse is
				// skipped on its own.
				for (int i = mList.size() - 1; i >= 0; i--) {
					String json = mList.get(i);
					try {
						JSONObject jsb = new JSONObject(json);
						WidgetInfo widgetInfo = new WidgetInfo();
						// mPicturePath holds the full path, while mTextimgpath keeps the relative
						// one.
						widgetInfo.mPicturePath = mPackage_Dir + jsb.getString("mypath");
						widgetInfo.mTextimgpath = jsb.getString("mypath");

						mwWidgetInfos.add(widgetInfo);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			showUI();
		}
		
		private void getTextKuang(){
			ArrayList<String> mList = new ArrayList<String>();
			// Same format and reverse order as getTieZhiList, but read from textlabeldata.so.
			String data = FileStorageSD.readSDcardFile(mPackage_Dir+ "unit/textlabeldata.so");
			if (data != "") {
				try {
				
					JSONObject jsonobject = new JSONObject(data);
					JSONArray mArray = jsonobject.getJSONArray("datas");
					for (int i = 0; i < mArray.length(); i++) {
						mList.add(mArray.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				for (int i = mList.size() - 1; i >= 0; i--) {
					String json = mList.get(i);
					try {
						JSONObject jsb = new JSONObject(json);
						WidgetInfo widgetInfo = new WidgetInfo();
						widgetInfo.mPicturePath = mPackage_Dir + jsb.getString("mypath");
						widgetInfo.mTextimgpath = jsb.getString("mypath");
						mwWidgetInfos.add(widgetInfo);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			showUI();
		}
		
		// 从自定义卡通中读取数据
				public void addCartoon() {
					String path = PathControlUtil.getmCartoonWidgetFile(getContext());
					ArrayList<String> foldername = new ArrayList<String>();
					// Each subfolder name of the cartoon directory is a candidate, and only
					// folders that contain data.so become entries.
					foldername = DiyHelper.getIntance().getlocialDir(path);
					String name;
					String json;
					for (int i = 0; i <= foldername.size(); i++) {
						if (i < foldername.size()) {
							name = foldername.get(i);
							if (FileUtil.getIntance().isLocal(path+ name + "/data.so")) {
								json = FileStorageSD.readSDcardFile(path
										+ name + "/data.so");
								WidgetInfo cartoonPlayInfo =  new WidgetInfo();;
								// When data.so reads as empty, the labels under unit/mlabel are
								// first copied into DiyCartoonDao, and the JSON is then looked up
								// there by folder name.
								if (json == "" || json == null) {
									getJsonFromFile();
									json = DiyCartoonDao.getInstan(getActivity()).getDiyCartoonByName(name);
								}
								try {
									JSONObject obj = new JSONObject(json);
									cartoonPlayInfo = new WidgetInfo();
									cartoonPlayInfo.mCarext = obj.getString("ext");
									cartoonPlayInfo.mCarinterval = obj
											.getString("interval");
									cartoonPlayInfo.mName = obj.getString("name");
									cartoonPlayInfo.mCartotalimages = obj
											.getString("totalimages");
									// For folder "a" with name "img" and ext ".png", the preview
									// path is path + "a/img.png", and mTextimgpath is the folder
									// path + "a/". If parsing fails, only this folder is dropped.
									cartoonPlayInfo.mPicturePath = path
											+ name
											+ "/"
											+ cartoonPlayInfo.mName
											+ cartoonPlayInfo.mCarext;
									cartoonPlayInfo.mTextimgpath = path + name
											+ "/";
									mwWidgetInfos.add(cartoonPlayInfo);

								} catch (JSONException e) {
									System.out
											.println("MoreWidgetLocalFragment.addCartoon()"
													+ e.toString());
								}
							}

						}

					}
					showUI();
				}
				
				private void showUI() {
					// Clearing the flag allows the next getDatas call to fill the list again.
					mIsLoadFlags = false;
					// An empty result hides the grid. Otherwise the adapter, which wraps
					// MoreWidgetLocalAdapter around the shared list, is created on the first call
					// and only notified on later calls.
					if (mwWidgetInfos.size() > 0){
						if (mAdapter != null){
							mRecycler_View.setVisibility(View.VISIBLE);
							mAdapter.notifyDataSetChanged();
						}else {
							mAdapter = new RecyclerViewAdapter(new MoreWidgetLocalAdapter(getContext(), mType, mRecycler_View, mwWidgetInfos));
							mRecycler_View.setVisibility(View.VISIBLE);
							mRecycler_View.setAdapter(mAdapter);
						}
					}else{
						mRecycler_View.setVisibility(View.GONE);
					}
				}

				// 从sd卡中文件读取json数据
				private void getJsonFromFile() {

					ArrayList<String> nameList = new ArrayList<String>();
					// For each name under unit/mlabel, the content of its data.so is stored in
					// DiyCartoonDao under that name.
					nameList = DiyHelper.getIntance().getlocialFileName(
							mPackage_Dir + "unit/mlabel");
					String name;
					String filename;
					String cartoonmessage;
					for (int i = 0; i < nameList.size(); i++) {
						name = nameList.get(i);
						if (name != "") {
							filename = mPackage_Dir + "unit/mlabel/" + name
									+ "/data.so";
							cartoonmessage = FileStorageSD
									.readSDcardFile(filename);
							DiyCartoonDao.getInstan(getActivity()).insertDiyCartoon(name,cartoonmessage);
						}

					}

				}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}
}
