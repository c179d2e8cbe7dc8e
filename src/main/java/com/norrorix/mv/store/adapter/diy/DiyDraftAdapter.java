/*
 * Lists saved draft chapters from a ChapterInfo list in a RecyclerView, with a swipe-to-reveal
 * delete button driven by ItemSlideHelper through the Callback methods at the end. Tapping a row's
 * continue area restores the draft from its JSON files in a background task, then opens either
 * GroupMainActivity or DiyUploadImageActivity. Tapping delete removes the chapter's database
 * record, its files and its list entry. The list passed in is shared with the caller and is
 * modified in place when a row is removed.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyUploadImageActivity;
import com.norrorix.mv.store.a.diy.GroupMainActivity;
import com.norrorix.mv.store.adapter.helper.ItemSlideHelper;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.db.ChapterDao;
import com.norrorix.mv.store.dialog.WaitDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.file.FileUtil;
import com.norrorix.mv.store.utils.json.JsonDataUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyDraftAdapter
	extends RecyclerView.Adapter<DiyDraftAdapter.MyViewHolder> 
	implements ItemSlideHelper.Callback{

	private Context mContext;
	private ArrayList<ChapterInfo> mChapterList = new ArrayList<ChapterInfo>();
	private RecyclerView mRecyclerView;
	private LayoutInflater mInflater;
	
	/**
	 * Created on the first continueMake that reaches the background task and reused by later
	 * calls.
	 */
	private WaitDialog mWaitDialog;

	public DiyDraftAdapter(Context context, RecyclerView recycler_View, ArrayList<ChapterInfo> chapterList) {
		mContext = context;
		mRecyclerView = recycler_View;
		mChapterList = chapterList;
		mInflater = LayoutInflater.from(mContext);
		
		// Registers the slide helper as a touch listener; as its Callback, this adapter tells it
		// which row lies under a touch and how far that row may slide.
		mRecyclerView.addOnItemTouchListener(new ItemSlideHelper(mContext, DiyDraftAdapter.this));
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout mContinue_View;
		public LinearLayout mGroup_View;
		public ImageView mCover_Img;
		public ImageView mChapter_Type;
		public ImageView mMore_Img;
		
		public TextView mTitle_Text;
		public TextView mGroupName_Text;
		public TextView mTime_Text;

		private TextView mDelete_Text;

		public MyViewHolder(View itemView) {
			super(itemView);

			mContinue_View = (LinearLayout)itemView.findViewById(R.id.continue_view);
			mGroup_View = (LinearLayout)itemView.findViewById(R.id.group_view);
			mCover_Img = (ImageView)itemView.findViewById(R.id.cover_img);
			mChapter_Type = (ImageView)itemView.findViewById(R.id.chapter_type);
			mMore_Img = (ImageView)itemView.findViewById(R.id.more_img);
			mTitle_Text = (TextView)itemView.findViewById(R.id.title_text);
			mGroupName_Text = (TextView)itemView.findViewById(R.id.groupname_text);
			mTime_Text = (TextView)itemView.findViewById(R.id.time_text);

			mDelete_Text = (TextView)itemView.findViewById(R.id.delete_text);
		}
	}

	@Override
	public DiyDraftAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(mInflater.inflate(R.layout.item_draft_list, parent, false));
	}

	@Override
	public void onBindViewHolder(DiyDraftAdapter.MyViewHolder holder,
								 int position) {
		final ChapterInfo chapterInfo = mChapterList.get(position);
		
		// 标题
		String Title = chapterInfo.mTitle;
		// A null, empty or whitespace-only title falls back to the placeholder string.
		if(Title != null && !Title.trim().equals("")){
			holder.mTitle_Text.setText(Title);
		}else{
			holder.mTitle_Text.setText(R.string.jm_no_name_str);
		}

		// 根据ID判断是否加入了群漫
		if(chapterInfo.mGroupId != 0){
			holder.mGroup_View.setVisibility(View.VISIBLE);
			holder.mGroupName_Text.setText("<"+chapterInfo.mGroupName+">");
		}else{
			// INVISIBLE, unlike GONE, keeps the group view's space in the row.
			holder.mGroup_View.setVisibility(View.INVISIBLE);
		}

		// 上传时间
		holder.mTime_Text.setText(chapterInfo.mUploadTime);
		// 漫画类型
		holder.mChapter_Type.setBackgroundResource(chapterInfo.mChapterType == 0 ? R.mipmap.ic_chapter_high : R.mipmap.ic_chapter_quickly);
		// Both click targets share one listener class, and onClick picks the action from the
		// clicked view's id. The position captured here is the one current at bind time.
		holder.mContinue_View.setOnClickListener(new MyOnClickListener(position, chapterInfo));
		holder.mDelete_Text.setOnClickListener(new MyOnClickListener(position, chapterInfo));
	}

	private class MyOnClickListener implements View.OnClickListener{
		private int position;
		private ChapterInfo chapterInfo;
		public MyOnClickListener(int position, ChapterInfo chapterInfo) {
			this.position = position;
			this.chapterInfo = chapterInfo;
		}

		@Override
		public void onClick(View v) {
			// Clicks are acted on only when Util.isFastDoubleClick returns false.
			if(Util.isFastDoubleClick() == false){
				switch (v.getId()) {
					case R.id.continue_view:
						continueMake(position, chapterInfo);
						break;
					case R.id.delete_text:
						ChapterDao.getInstan(mContext).deleteChapterByChapterId(chapterInfo.mChapterId);
						FileUtil.getIntance().deleteFile(chapterInfo.mChapterPath);
						mChapterList.remove(position);
						// notifyDataSetChanged rebinds every row, which also gives each remaining
						// row a listener holding its new position.
						notifyDataSetChanged();
						break;
				}
			}
		}
	}
	
	private void continueMake(final int position, final ChapterInfo chapterInfo){
		// The draft is restored from the file at mS0Path. If that file no longer exists, its
		// database record and list row are removed instead of opening an editor.
		final File file = new File(chapterInfo.mS0Path);
		if (file.exists() == false) {
			Util.toastMessage(mContext, R.string.jm_error_prepare_str);
			ChapterDao.getInstan(mContext).deleteChapterByChapterId(chapterInfo.mChapterId);
			mChapterList.remove(position);
			notifyDataSetChanged();
		} else {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					if (mWaitDialog == null) {
						mWaitDialog = new WaitDialog(mContext);
						mWaitDialog.setMessage(R.string.jm_isreally_prepare_str);
						mWaitDialog.setCancelable(false);
					}
				}

				@Override
				protected Void doInBackground(Void... params) {
					// When a file exists at mS1Path, its contents replace the mS0Path file and it
					// is then deleted, so the read below uses the S1 contents whenever they were
					// present.
					File file = new File(chapterInfo.mS1Path);
					if(file.exists() == true){
						(new File(chapterInfo.mS0Path)).delete();
						FileUtil.getIntance().writeFile(new File(chapterInfo.mS0Path), FileUtil.getIntance().readFile(file));
						file.delete();
					}
					String so = FileUtil.getIntance().readFile(chapterInfo.mS0Path);
					try {
						JSONObject jsonObject = new JSONObject(so);
						// createAllMessage receives the parsed JSON, the constant 1, the logged-in
						// user id and the chapter id. Afterwards the file at DiyInfo's So path is
						// copied to its S1 path, and the chapter type is set from the JSON's
						// hvflag integer. A JSONException only prints its stack trace, and
						// onPostExecute still runs.
						DiyInfo.createAllMessage(mContext, jsonObject, 1, Util.getLoginUserId(mContext), chapterInfo.mChapterId);

						String SoJson = FileUtil.getIntance().readFile(DiyInfo.getSoPath(mContext));
						FileUtil.getIntance().writeFile(DiyInfo.getS1Path(mContext), SoJson);
						DiyInfo.setmChapterType(mContext, jsonObject.getInt("hvflag"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void Void) {
					Util.closeDialog(mWaitDialog);
					// The branch reads the list item's mChapterType, not the hvflag value just
					// stored. A value of 0 opens GroupMainActivity; any other value fills
					// DiyInfo's image list from JSON and opens DiyUploadImageActivity with that
					// list and mFromType 2.
					if (chapterInfo.mChapterType == 0) {
						mContext.startActivity(new Intent(mContext, GroupMainActivity.class));
					} else {
						JsonDataUtil.getIntance().jsonGetAllImageInfos(mContext, DiyInfo.getmImageList());
						Intent intent = new Intent(mContext, DiyUploadImageActivity.class);
						intent.putExtra("mImageList", DiyInfo.getmImageList());
						intent.putExtra("mFromType", 2);
						mContext.startActivity(intent);
					}
				}
			}.execute();
		}
	}
	@Override
	public int getItemCount() {
		return mChapterList.size();
	}
	
	@Override
	public int getHorizontalRange(RecyclerView.ViewHolder holder) {
		if (holder.itemView instanceof LinearLayout) {
			ViewGroup viewGroup = (ViewGroup) holder.itemView;
			if (viewGroup.getChildCount() == 2) {
				return viewGroup.getChildAt(1).getLayoutParams().width; // 删除按钮设置的宽度
			}
		}
		return 0;
	}

	@Override
	public RecyclerView.ViewHolder getChildViewHolder(View childView) {
		return mRecyclerView.getChildViewHolder(childView);
	}

	@Override
	public View findTargetView(float x, float y) {
		return mRecyclerView.findChildViewUnder(x, y);
	}
}
