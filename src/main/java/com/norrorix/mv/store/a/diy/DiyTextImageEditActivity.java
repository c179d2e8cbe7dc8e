/*
 * Lets the user write one caption for a set of images, edit a text for each image, and choose
 * between a vertical list and a three-column grid. In mode 1 the images come from the selection
 * held in DiyInfo. In the other modes they come from the current scene stored through
 * JsonDataUtil, and mode 3 also appends newly selected images. mImageList and mTextList are kept
 * index-aligned and are handed to the adapters. Confirming either updates the stored scene
 * directly in perateCategory2, or starts RandomGetTemplateThread, whose afterGetTemplate callback
 * saves the scene and moves on to TextEditTwoActivity.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.diy.DiyTextImageEditHorAdapter;
import com.norrorix.mv.store.adapter.diy.DiyTextImageEditVerAdapter;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.utils.okhttp.OkHttpUtils;
import com.norrorix.mv.store.utils.recyclerview.RecyclerViewAdapter;
import com.norrorix.mv.store.utils.thread.diy.RandomGetTemplateThread;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements two callbacks: gotoPreviewPhotos is called from the vertical adapter, and
 * afterGetTemplate receives the template picked by RandomGetTemplateThread.
 */
public class DiyTextImageEditActivity extends Activity implements View.OnClickListener,
		DiyTextImageEditVerAdapter.GotoPreviewPhotosFilter, RandomGetTemplateThread.RandomGetTemplateFilter
{
	/**
	 * Set in getIntentData to the newest instance and returned by getIntance; getData2 also uses
	 * it as the toast context.
	 */
	public static DiyTextImageEditActivity mIntance;
	/**
	 * The current time is appended so each instance gets its own tag, which onDestroy uses to
	 * cancel its OkHttp requests.
	 */
	private final String mTAG = DiyTextImageEditActivity.class.getSimpleName() + System.currentTimeMillis();
	private RelativeLayout mBack_View, mOperate_View;
	private TextView mTitle_Text, mOperate_Text, mAssembly_Btn;
	private WaitDialog mWaitDialog;
	private EditText mContent_Edit;
	private LinearLayout mVer_View;
	private ScrollView mHor_View;
	private RecyclerView mVerrecycler_View, mHorRecycler_View;
	private GridLayoutManager mHorManager;
	private RecyclerViewAdapter mVerAdapter, mHorAdapter;
	/**
	 * Defaults to 1 when the extra is missing; every value other than 1 and 2 is also loaded
	 * through getData2.
	 */
	private int mFromType;// 1新建场景 2编辑场景 3编辑场景并加入新选的图片
	private ArrayList<String> mImageList = new ArrayList<>();// 存图片
	/**
	 * Holds one text per image at the same index; both loaders pad it with empty strings so it is
	 * at least as long as mImageList.
	 */
	private ArrayList<String> mTextList = new ArrayList<>();
	private JSONObject mJsonScence;
	private TemplateInfo mCategoryInfo = new TemplateInfo();
	/**
	 * Kept in step with the edit box by the TextWatcher; showUI writes it back into the box.
	 */
	private String mCombinationText = "";
	/**
	 * 0 shows the vertical list and 1 the grid; in edit modes it starts from the stored scene's
	 * mCombinationType.
	 */
	private int mIsAssembly = 0;

	public static DiyTextImageEditActivity getIntance()
	{
		return mIntance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_image_edit);
		getIntentData();
		initUI();
		addEventListener();
		// Data is loaded only on a fresh start, not when the activity is recreated from a saved
		// state.
		if (savedInstanceState == null)
		{
			if (mFromType == 1)
			{
				getData1();
			} else if (mFromType == 2)
			{
				getData2();
			} else
			{
				getData2();
			}
		}
	}

	private void getIntentData()
	{
		mIntance = this;
		mFromType = getIntent().getIntExtra("fromType", 1);
	}

	private void initUI()
	{
		mTitle_Text = (TextView) findViewById(R.id.title_text);
		mOperate_Text = (TextView) findViewById(R.id.operate_text);
		mOperate_View = (RelativeLayout) findViewById(R.id.operate_view);

		mOperate_View.setVisibility(View.VISIBLE);
		mTitle_Text.setText(R.string.jm_add_description_str);
		mOperate_Text.setText(R.string.jm_sure_str);

		mBack_View = (RelativeLayout) findViewById(R.id.back_view);
		mAssembly_Btn = (TextView) findViewById(R.id.assembly_btn);
		mContent_Edit = (EditText) findViewById(R.id.content_edit);
		mVer_View = (LinearLayout) findViewById(R.id.ver_view);
		mHor_View = (ScrollView) findViewById(R.id.hor_view);
		mVerrecycler_View = (RecyclerView) findViewById(R.id.verrecycler_view);
		mHorRecycler_View = (RecyclerView) findViewById(R.id.horrecycler_view);
	}

	private void addEventListener()
	{
		mBack_View.setOnClickListener(this);
		mAssembly_Btn.setOnClickListener(this);
		mOperate_View.setOnClickListener(this);

		mContent_Edit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mCombinationText = s.toString();
			}
		});
	}

	// 从已选的图片获取数据
	private void getData1()
	{
		new AsyncTask<Void, Void, ArrayList<String>>()
		{
			@Override
			protected void onPreExecute()
			{
				mWaitDialog = new WaitDialog(DiyTextImageEditActivity.this);
				mWaitDialog.setMessage(R.string.jm_please_wait_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params)
			{
				// Reset first, then given one empty text per selected image so indexes match
				// mImageList.
				Util.clearArrayList(mTextList);
				ArrayList<String> imageList = new ArrayList<>();
				for (int i = 0; i < DiyInfo.getmImageList().size(); i++)
				{
					imageList.add(DiyInfo.getmImageList().get(i).mFileName);
					mTextList.add("");
				}
				return imageList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> result)
			{
				Util.closeDialog(mWaitDialog);
				// The selection in DiyInfo is cleared once its file names have been copied.
				DiyInfo.clearImageList();
				if (mImageList != null && mImageList.size() > 0)
					mImageList.clear();
				mImageList = result;
				showUI();
			}
		}.execute();
	}

	// 从当前场景获取数据
	private void getData2()
	{
		new AsyncTask<Void, Void, ArrayList<String>>()
		{
			@Override
			protected void onPreExecute()
			{
				mWaitDialog = new WaitDialog(DiyTextImageEditActivity.this);
				mWaitDialog.setMessage(R.string.jm_please_wait_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			protected ArrayList<String> doInBackground(Void... params)
			{
				boolean mHasSame = false;
				ArrayList<String> imageList = new ArrayList<>();
				// Restores the current scene, whose caption and combination type set the edit box
				// and the layout mode.
				mCategoryInfo = JsonDataUtil.getIntance().jsonRecoverCategoryInfo(DiyTextImageEditActivity.this);
				Util.clearArrayList(mTextList);
				mCombinationText = mCategoryInfo.mCombinationText;
				JsonDataUtil.getIntance().jsonGetAllText(DiyTextImageEditActivity.this, mTextList);
				JsonDataUtil.getIntance().jsonGetAllPhoto(DiyTextImageEditActivity.this, imageList);
				// Example: stored images [a,b] with texts [t1,t2] and selection [b,c] give images
				// [a,b,c] and texts [t1,t2,""]; b was already present, so mHasSame becomes true
				// and the toast is shown.
				if (mFromType == 3 && DiyInfo.getmImageList() != null && DiyInfo.getmImageList().size() >= 1)
				{
					for (int i = 0; i < DiyInfo.getmImageList().size(); i++)
					{
						if (!imageList.contains(DiyInfo.getmImageList().get(i).mFileName))
						{
							imageList.add(DiyInfo.getmImageList().get(i).mFileName);
							mTextList.add("");
						} else
							mHasSame = true;
					}
					if (mHasSame)
						Util.toastMessage(mIntance, R.string.jm_add_photo_success_str);
					DiyInfo.clearImageList();
				}
				// Pads texts to match images, so 4 photos with 2 texts gain two empty strings; a
				// longer text list is left untrimmed.
				int count = imageList.size() - mTextList.size();
				if (count > 0)
				{
					for (int i = 0; i < count; i++)
					{
						mTextList.add("");
					}
				}
				return imageList;
			}

			@Override
			protected void onPostExecute(ArrayList<String> imageList)
			{
				Util.closeDialog(mWaitDialog);
				Util.clearArrayList(mImageList);
				mImageList = imageList;
				mIsAssembly = mCategoryInfo.mCombinationType;
				showUI();
			}
		}.execute();
	}

	/**
	 * Swaps only the image at position and keeps its text; position must lie within mImageList or
	 * set throws IndexOutOfBoundsException.
	 */
	public void replaceImage(int position, String mFileName)
	{
		mImageList.set(position, mFileName);
		showUI();
	}

	private void showUI()
	{
		// setText fires the TextWatcher, which stores the same value back into mCombinationText.
		mContent_Edit.setText(mCombinationText);
		if (mIsAssembly == 1)
		{
			mAssembly_Btn.setText(R.string.jm_cancel_assembly_str);
			showHorRecycler();
		} else
		{
			mAssembly_Btn.setText(R.string.jm_add_assembly_str);
			showVerRecycler();
		}
	}

	// 竖向列表
	private void showVerRecycler()
	{
		mHor_View.setVisibility(View.GONE);
		mVer_View.setVisibility(View.VISIBLE);
		// The adapter is built once, with both lists, and later redraws reuse it through
		// notifyDataSetChanged.
		if (mVerAdapter != null)
			mVerAdapter.notifyDataSetChanged();
		else
		{
			mVerrecycler_View.setLayoutManager(new LinearLayoutManager(this));
			mVerAdapter = new RecyclerViewAdapter(new DiyTextImageEditVerAdapter(this, this, mVerrecycler_View, mImageList, mTextList));
			mVerrecycler_View.setAdapter(mVerAdapter);
		}

	}

	// 三列网格
	private void showHorRecycler()
	{
		mVer_View.setVisibility(View.GONE);
		mHor_View.setVisibility(View.VISIBLE);
		if (mHorAdapter != null)
			mHorAdapter.notifyDataSetChanged();
		else
		{
			// Three columns; the grid adapter is given only the image list.
			mHorManager = new GridLayoutManager(this, 3);
			mHorRecycler_View.setLayoutManager(mHorManager);
			mHorAdapter = new RecyclerViewAdapter(new DiyTextImageEditHorAdapter(this, this, mHorRecycler_View, mImageList));
			mHorRecycler_View.setAdapter(mHorAdapter);
		}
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
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Util.hideSoftInputView(this);
		OkHttpUtils.getInstance().cancelTag(mTAG);
	}

	@Override
	public void onClick(View v)
	{
		// A click that Util.isFastDoubleClick reports as a rapid repeat is ignored.
		if (!Util.isFastDoubleClick())
		{
			switch (v.getId())
			{
				case R.id.back_view:
					onBackPressed();
					break;

				case R.id.assembly_btn:
					// Flips between 0 and 1, hides the keyboard and redraws in the other layout.
					mIsAssembly = mIsAssembly == 0 ? 1 : 0;
					Util.hideSoftInputView2(this);
					showUI();
					break;

				case R.id.operate_view:
					// In mode 2 with an unchanged layout mode, the scene is updated in place;
					// otherwise a template is chosen on RandomGetTemplateThread and its result
					// comes back through afterGetTemplate. Modes 1 and 3 always take the thread
					// path.
					if (mFromType == 2)
					{
						if (mIsAssembly != mCategoryInfo.mCombinationType)
							new RandomGetTemplateThread(this, this, mImageList, mTextList, 2, mImageList.size(), mIsAssembly).start();
						else
							perateCategory2();
					} else
						new RandomGetTemplateThread(this, this, mImageList, mTextList, 2, mImageList.size(), mIsAssembly).start();
					break;

			}
		}
	}

	private void perateCategory2()
	{
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				mWaitDialog = new WaitDialog(DiyTextImageEditActivity.this);
				mWaitDialog.setMessage(R.string.jm_please_wait_str);
				mWaitDialog.setCancelable(false);
			}

			@Override
			protected Void doInBackground(Void... params)
			{
				// Rebuilds the template's image and text lists from the screen's lists, turning
				// null texts into empty strings; this reads mTextList at every image index, which
				// the padding in the loaders allows.
				Util.clearArrayList(mCategoryInfo.mImageInfos);
				Util.clearArrayList(mCategoryInfo.mTextList);
				for (int i = 0; i < mImageList.size(); i++)
				{
					mCategoryInfo.mImageInfos.add(mImageList.get(i));
					mCategoryInfo.mTextList.add(mTextList.get(i) == null ? "" : mTextList.get(i));
				}

				mCategoryInfo.mCombinationText = mCombinationText;
				mCategoryInfo.mCombinationType = mIsAssembly;

				// The rebuilt template is turned into a scene JSON object and saved as an update
				// of the current scene.
				mJsonScence = JsonDataUtil.getIntance().jsonCreateSenceObject(mCategoryInfo);
				JsonDataUtil.getIntance().jsonUpdateSence(DiyTextImageEditActivity.this, mJsonScence);
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				Util.closeDialog(mWaitDialog);
				// If TextEditTwoActivity is alive it is refreshed with code 2 before this screen
				// closes.
				if (TextEditTwoActivity.getIntance() != null)
					TextEditTwoActivity.getIntance().refreshCoC(2, mCategoryInfo);
				Util.closeActivity(DiyTextImageEditActivity.this);
			}
		}.execute();
	}

	@Override
	public void onBackPressed()
	{
		Util.closeActivity(this);
	}

	@Override
	public void gotoPreviewPhotos(int position)
	{
		// Passes the whole image list and the tapped index to the preview screen.
		Intent intent = new Intent(this, DiyPreViewPhotosActivity.class);
		intent.putExtra("imageList", mImageList);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public void afterGetTemplate(TemplateInfo categoryInfo)
	{
		// The picked template takes this screen's caption and layout mode before it is turned into
		// JSON.
		categoryInfo.mCombinationText = mCombinationText;
		categoryInfo.mCombinationType = mIsAssembly;
		mJsonScence = JsonDataUtil.getIntance().jsonCreateSenceObject(categoryInfo);
		// Mode 1 adds a new scene, calls Util.writeSoToLocal and opens TextEditTwoActivity with
		// fromType 1. The other modes update the current scene and refresh TextEditTwoActivity
		// with code 3. This screen finishes in every case.
		if (mFromType == 1)
		{
			JsonDataUtil.getIntance().jsonAddSence(this, mJsonScence);
			Util.writeSoToLocal(this);
			Intent intent = new Intent(this, TextEditTwoActivity.class);
			intent.putExtra("template", categoryInfo);
			intent.putExtra("fromType", 1);
			startActivity(intent);
			Util.openActivity(this);
		} else
		{
			JsonDataUtil.getIntance().jsonUpdateSence(this, mJsonScence);
			if (TextEditTwoActivity.getIntance() != null)
				TextEditTwoActivity.getIntance().refreshCoC(3, categoryInfo);
		}
		finish();
	}
}
