/*
 * Fetches text-template categories from a server, shows them as a horizontal list above a
 * ViewPager with one DiyTemplateFragment per category, and on confirm downloads the chosen
 * category's JSON file into the draft chapter directory before handing it to the text editor. The
 * preference key "Category" holds the selected filename: it is reset to "-1" (none) on create and
 * destroy, seeded from the intent's template, and checked by the confirm button. The category list
 * is filled by the network callback, and pages plus list adapter are built only once the request
 * ends. mIsSame carries the download outcome from the background thread to onPostExecute.
 */
package com.norrorix.mv.store.a.diy;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.TextTemplateAdapter;
import com.norrorix.mv.store.adapter.diy.TextTemplateCategroyAdapter;
import com.norrorix.mv.store.adapter.viewpager.FragmentAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.fragment.diy.DiyTemplateFragment;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.SharedPreferenceUtil;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.okhttp.callback.StringCallback;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字模板
 */
public class DiyTemplateActivity extends FragmentActivity implements View.OnClickListener,TextTemplateCategroyAdapter.AddFragmentListener,TextTemplateAdapter.CategoryChooseCustomFilter,ViewPager.OnPageChangeListener
{
	//******************************************** UI界面 *****************************************
	private TextView mTitle_Text,mOperate_Text;
	private RelativeLayout mBack_View,mOperate_View;
	
	//******************************************** 变量 *****************************************
	private final String mTAG = DiyTemplateActivity.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * mIsSame codes are 2 (nothing downloaded), 1 (downloaded) and 0 (failed); getIntentData
	 * starts it at 2.
	 */
	private int mLoginUid,mIsSame;
	/**
	 * mCategoryInfo_Before is the template passed in and is not reassigned later; mCategoryInfo
	 * starts from the same extra and is replaced by chooseCategory, so their filenames can be
	 * compared.
	 */
	private TemplateInfo mCategoryInfo,mCategoryInfo_Before;
	/**
	 * Static handle to the live activity, set in getIntentData; nothing in this class resets it to
	 * null.
	 */
	public static DiyTemplateActivity mIntance;
	//********************************************** 分类表情 **************************************************
	private RecyclerViewAdapter mAdapter;
	private RecyclerView mRecycler_View;
	private LinearLayoutManager mManager;
	private ViewPager mView_Pager;
	/**
	 * Filled in addFragments with one fragment per entry of mCategroyList, so page index and list
	 * index match.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private ArrayList<Map<String, Object>> mCategroyList = new ArrayList<Map<String, Object>>();
	/**
	 * Passed to the category adapter only when that adapter is first created, then set false.
	 */
	private boolean mIsFirstShow = true;
	/**
	 * Index of the page last selected; reset to 0 whenever pages are built.
	 */
	public int mAdapterId = 0;
	//********************************************** 等待框 **************************************************
	private WaitDialog mWaitDialog;

	/**
	 * Returns null until the first onCreate has run getIntentData.
	 */
	public static DiyTemplateActivity getIntance()
	{
		return mIntance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 页面布局
		setContentView(R.layout.activity_diy_template);

		//SharedPreferences,代表未选择分类
		SharedPreferenceUtil.getIntance().insertStringData(this, "Category", "-1");

		//初始化页面
		getIntentData();
		// getIntentData runs after the "-1" reset above, so a passed-in template's filename
		// overwrites it; initUI must run before addEventListener, which uses the views it finds.
		initUI();
		addEventListener();
		// The request is repeated on recreation too, so mCategroyList and the pages are rebuilt.
		getDatas();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Nothing of this screen is stored in the bundle.
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	//******************************************** 页面初始化 *****************************************
	/**获取 Intent 数据**/
	private void getIntentData()
	{
		DiyInfo.addmActivity(this);
		// Set before any request starts, so other screens can reach this activity during loading.
		mIntance = this;
		//用户id
		mLoginUid = Util.getLoginUserId(this);
		mCategoryInfo_Before = (TemplateInfo) getIntent().getSerializableExtra("template");
		mCategoryInfo = (TemplateInfo) getIntent().getSerializableExtra("template");
		//将分类保存
		if (mCategoryInfo_Before != null)
		{
			// Seeding the key with the current filename lets the confirm button work without
			// picking a category again.
			SharedPreferenceUtil.getIntance().insertStringData(this, "Category", mCategoryInfo_Before.mFilename);
		}
		// Default outcome is "nothing to download"; downloadCategory overwrites it.
		mIsSame = 2;
	}

	/**网络请求文字模板分类**/
	private void getDatas()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("loginuserid", String.valueOf(mLoginUid));
		map.put("platform", "Android_MV - 1.0");
		map.put("version", "1");
		// mTAG includes the creation time, so each instance's requests carry a distinct tag.
		OkHttpUtils.post().url("http://server.example:8080/travel/json/querytexttemplatedicts").params(map).tag(mTAG).build().execute(new StringCallback()
		{
			//请求前
			@Override
			public void onBefore(Request request)
			{

			}

			//请求后
			@Override
			public void onAfter()
			{
				// Pages are built here, not in onResponse, so they are created once the request
				// finishes; with an empty mCategroyList the pager gets an adapter with no pages.
				addFragments();
			}

			//请求失败
			@Override
			public void onError(Call call, Exception e)
			{

			}

			//请求成功
			@Override
			public void onResponse(String result)
			{
				if (DiyTemplateActivity.this != null)
				{
					JSONObject object;
					try
					{
						object = new JSONObject(result);
						JSONArray jsonArray = object.getJSONArray("data");
						// Appends one map per entry of "data" to mCategroyList; addFragments later
						// reads each map's "templatedictid".
						JsonDataUtil.getIntance().jsonGetAllTextCategory(DiyTemplateActivity.this, jsonArray, mCategroyList);
					} catch (JSONException e)
					{
						Log.i("ZYK",e.toString());
					}
				}
			}
		});
	}

	private void initUI()
	{
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);
		mOperate_View.setVisibility(View.VISIBLE);
		mTitle_Text.setText(R.string.jm_user_textcategory_str);
		mOperate_Text.setText(R.string.jm_sure_str);
		
		// 返回
		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		
		//分类列表
		mRecycler_View = (RecyclerView) findViewById(R.id.recycler_view);
		mManager = new LinearLayoutManager(this);
		mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecycler_View.setLayoutManager(mManager);
		//模板页面
		mView_Pager = (ViewPager) findViewById(R.id.view_pager);
	}
	
	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		//确定
		mOperate_View.setOnClickListener(this);
		//添加ViewPager 滑动事件
		mView_Pager.addOnPageChangeListener(this);
	}
	
	private void addFragments()
	{
		for (int i = 0; i < mCategroyList.size(); i++)
		{
			DiyTemplateFragment sFragment = new DiyTemplateFragment();
			Bundle bundle = new Bundle();
			// The value is cast to Integer and unboxed, so a missing key throws
			// NullPointerException and a non-Integer value throws ClassCastException.
			bundle.putInt("categoryId", (Integer) mCategroyList.get(i).get("templatedictid"));
			sFragment.setArguments(bundle);
			mFragments.add(sFragment);
		}
		mView_Pager.setAdapter(new FragmentAdapter(mFragments, getSupportFragmentManager()));
		// Resets mAdapterId to match page 0, which is selected next.
		mAdapterId = 0;
		mView_Pager.setCurrentItem(0);
		//更新页面
		showUI();
	}

	//******************************************** 更新页面 *****************************************
	/**更新分类列表**/
	private void showUI()
	{
		// The adapter wraps mCategroyList itself, so after the first call a notify is enough to
		// show new entries.
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		} else
		{
			TextTemplateCategroyAdapter sAdapter = new TextTemplateCategroyAdapter(this, this, mCategroyList, mIsFirstShow);
			mAdapter = new RecyclerViewAdapter(sAdapter);
			mRecycler_View.setAdapter(mAdapter);
			mIsFirstShow = false;
		}
	}

	//******************************************** 响应事件 *****************************************
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			//返回
			case R.id.back_view:
				onBackPressed();
				break;
			//确定
			case R.id.operate_view:
				// Selection is judged by the preference, not mCategoryInfo: any stored value other
				// than "-1" counts as chosen.
				if(isSelectedCategory())
				{
					//下载所选分类
					downloadCategory();
				}else
				{
					Util.toastMessage(this, R.string.jm_choose_category_str);
				}
				break;
		}
	}

	/**判断并下载所选分类**/
	private void downloadCategory()
	{
		// Download and file I/O run on the AsyncTask's background thread; only the dialog work
		// runs in onPreExecute and onPostExecute.
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				//等待框
				mWaitDialog = new WaitDialog(DiyTemplateActivity.this);
				mWaitDialog.setMessage(R.string.jm_download_category_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				// Without a passed-in template every confirm downloads; with one, a download
				// happens only when the chosen filename differs from it.
				if (mCategoryInfo_Before == null)
				{
					// 下载分类
					mIsSame = 1;
					// mFilePathSo is used as the download URL.
					String urlDownload = mCategoryInfo.mFilePathSo;
					// The chapter string is appended to the draft directory path as is, with no
					// separator added.
					String dirName = PathControlUtil.getmDraft_Dir(DiyTemplateActivity.this) + DiyInfo.getmChapter(DiyTemplateActivity.this);
					File f = new File(dirName);
					if (!f.exists())
					{
						// mkdir creates only the last directory level, so the draft directory must
						// already exist.
						f.mkdir();
					}
					String newFileName = dirName + File.separator + mCategoryInfo.mFilename;
					File file = new File(newFileName);
					// Canonical-path check keeps the write inside f; a filename such as
					// "../x.json" resolves outside dirName and ends the task here.
					if (!isInsideDir(f, file))
					{
						Log.i("DiyTemplateActivity  downloadCategory", "invalid file name: " + mCategoryInfo.mFilename);
						return null;
					}
					if (file.exists())
					{
						// Any earlier copy is removed so the new download replaces it.
						file.delete();
					}
					try
					{
						URL url = new URL(urlDownload);
						URLConnection con = url.openConnection();
						InputStream is = con.getInputStream();
						// Copies in 1024-byte chunks; read returns -1 at end of stream, and only
						// len bytes are written so a short last chunk is not padded.
						byte[] bs = new byte[1024];
						int len;
						OutputStream os = new FileOutputStream(newFileName);
						while ((len = is.read(bs)) != -1)
						{
							os.write(bs, 0, len);
						}
						os.close();
						is.close();
						//读取json文件,解析分类数据
						String jsonText = FileUtil.getIntance().readFile(file).trim();
						JSONObject jsonObject = new JSONObject(jsonText);
						JSONArray jsonArray = jsonObject.getJSONArray("datas");
						JsonDataUtil.getIntance().jsonCategoryNum(DiyTemplateActivity.this, jsonArray, mCategoryInfo, null);
					} catch (Exception e)
					{
						Log.i("DiyTemplateActivity  downloadCategory",e.toString());
						// Any failure in download, file reading or parsing sets 0, so
						// onPostExecute neither closes the page nor hands back the category.
						mIsSame = 0;
					}
				} else
				{
					// Same filename as the passed-in template means nothing new is fetched and the
					// page just closes.
					if (mCategoryInfo_Before.mFilename.equals(mCategoryInfo.mFilename))
					{
						mIsSame = 2;
					} else
					{
						// 下载分类
						mIsSame = 1;
						// Same download and parse steps as the branch without a passed-in
						// template.
						String urlDownload = mCategoryInfo.mFilePathSo;
						String dirName = PathControlUtil.getmDraft_Dir(DiyTemplateActivity.this) + DiyInfo.getmChapter(DiyTemplateActivity.this);
						File f = new File(dirName);
						if (!f.exists())
						{
							f.mkdir();
						}
						String newFileName = dirName + File.separator + mCategoryInfo.mFilename;
						File file = new File(newFileName);
						if (!isInsideDir(f, file))
						{
							Log.i("DiyTemplateActivity  downloadCategory", "invalid file name: " + mCategoryInfo.mFilename);
							return null;
						}
						if (file.exists())
						{
							file.delete();
						}
						try
						{
							URL url = new URL(urlDownload);
							URLConnection con = url.openConnection();
							InputStream is = con.getInputStream();
							byte[] bs = new byte[1024];
							int len;
							OutputStream os = new FileOutputStream(newFileName);
							while ((len = is.read(bs)) != -1)
							{
								os.write(bs, 0, len);
							}
							os.close();
							is.close();
							//读取json文件,解析分类数据
							String jsonText = FileUtil.getIntance().readFile(file).trim();
							JSONObject jsonObject = new JSONObject(jsonText);
							JSONArray jsonArray = jsonObject.getJSONArray("datas");
							JsonDataUtil.getIntance().jsonCategoryNum(DiyTemplateActivity.this, jsonArray, mCategoryInfo, null);
						} catch (Exception e)
						{
							Log.i("DiyTemplateActivity  downloadCategory",e.toString());
							mIsSame = 0;
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				//关闭等待框
				Util.closeDialog(mWaitDialog);
				// 2 means nothing new was fetched. 1 hands mCategoryInfo back to the text editor
				// before closing. 0 means the download failed and the page stays open.
				if (mIsSame == 2)
				{
					//关闭当前页面
					Util.closeActivity(DiyTemplateActivity.this);
				} else if (mIsSame == 1)
				{
					//返回DIY界面
					startActivity();
				}
			}
		}.execute();
	}

	/**刷新 DIY界面并关闭当前页面**/
	private void startActivity()
	{
		// The editor is refreshed only if its instance exists; this page closes either way.
		if (TextEditOneActivity.getIntance() != null)
		{
			TextEditOneActivity.getIntance().refreshCoC(mCategoryInfo,1);
		}
		Util.closeActivity(this);
	}

	//判断文件是否位于指定目录内
	private static boolean isInsideDir(File dir, File file)
	{
		try
		{
			// Canonical paths resolve ".", ".." and symlinks; with dir /d/ch and file /d/ch/../x
			// the target becomes /d/x, which fails the prefix test.
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops a sibling such as /d/chX from matching base /d/ch.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e)
		{
			// A path that cannot be resolved counts as outside the directory.
			return false;
		}
	}

	//判断是否选中了分类
	private boolean isSelectedCategory()
	{
		// The default "-1" also covers a key that was never written.
		return !SharedPreferenceUtil.getIntance().getStringData(this, "Category", "-1").equals("-1");
	}
	//******************************************** 切换分类页面 *****************************************
	@Override
	public void addFragmentToStack(int index, int size)
	{
		// Jumps the pager to the category tapped in the list.
		mView_Pager.setCurrentItem(index);
	}
	//******************************************** 回调函数 *****************************************
	@Override
	protected void onDestroy()
	{
		// Clears the selection so the next opening of this screen starts with none chosen.
		SharedPreferenceUtil.getIntance().insertStringData(this, "Category", "-1");
		super.onDestroy();
	}

	@Override public void chooseCategory(TemplateInfo info)
	{
		// Only mCategoryInfo changes; mCategoryInfo_Before keeps the passed-in template for the
		// comparison in downloadCategory.
		mCategoryInfo = info;
	}

	//******************************************* 系统回调函数 *************************************************
	@Override
	public void onBackPressed()
	{
		// Back closes through Util.closeActivity rather than the default back handling.
		Util.closeActivity(this);
	}

	//******************************************* 滑动监听 *************************************************
	/**
	 * 滑动中
	 **/
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}

	/**
	 * 页面选中后记录位置并刷新分类列表
	 **/
	@Override
	public void onPageSelected(int position)
	{
		// Stores the swiped-to index and notifies the list so it rebinds with the new mAdapterId.
		mAdapterId = position;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 滑动状态改变 ,即滑动开始和滑动完毕都会进入该回调
	 **/
	@Override
	public void onPageScrollStateChanged(int state)
	{ }
}
