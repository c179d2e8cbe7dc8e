/*
 * Shows one row per ChildSoInfo scene with a cover image, an editable text field and a scene
 * label, and writes edits back into the shared mTextList. Only the row last touched may write,
 * because the touch listener records its position in mCurrentPosition on ACTION_DOWN and
 * afterTextChanged checks it. Each loaded cover is also saved once to the model directory on a
 * background thread. The item is then marked isload = 1, so later binds skip the save.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.diy.ChildSoInfo;
import com.norrorix.mv.store.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.DiyData;
import com.norrorix.mv.store.utils.fileutil.PhotoFileCopyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class TextEditingAdapter extends RecyclerView.Adapter<TextEditingAdapter.MyViewHolder>
{
	private ArrayList<ChildSoInfo> mTextList = new ArrayList<ChildSoInfo>();
	private Context mContext;
	private DisplayImageOptions mOptions;
	/**
	 * Stays -1 until a row is touched; while it is -1, afterTextChanged ignores every change.
	 */
	private int mCurrentPosition = -1;

	public TextEditingAdapter(Context mContext, ArrayList<ChildSoInfo> mTextList)
	{
		this.mContext = mContext;
		this.mTextList = mTextList;
		this.mOptions = ImageLoadUtil.getIntance().initImgOptinos(R.drawable.normal_circleimage, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
		// Creates the base model directory up front, so later saves have a parent directory to
		// write under.
		File mFile = new File("/mnt/sdcard/9man/mcomics/model/");
		if (!mFile.exists())
		{
			mFile.mkdirs();
		}
	}

	@Override
	public int getItemCount()
	{
		return mTextList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.layout_textediting_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position)
	{
		ChildSoInfo info = mTextList.get(position);
		// The listener keeps the position so that, once the image arrives, it can find the item
		// and mark it as saved.
		ImageLoader.getInstance().displayImage(info.fullbgface, holder.imageView, mOptions, new SimpleImageLoadingListenerImpl(position));
		// 复用的视图先移除旧的监听，避免把文字写回旧的位置
		if (holder.textWatcher != null)
		{
			holder.editText.removeTextChangedListener(holder.textWatcher);
		}
		// The text is set after the old watcher is removed and before the new one is added, so
		// filling a reused row is never taken as a user edit.
		holder.editText.setText(info.childtext.toString());
		// Puts the cursor at the trimmed length; for text "ab " that is 2, not the full length of
		// 3.
		holder.editText.setSelection(info.childtext.toString().trim().length());
		holder.editText.setOnTouchListener(new addOnTouchListenerImpl(position));
		holder.textWatcher = new addTextChangedListenerImpl(position);
		holder.editText.addTextChangedListener(holder.textWatcher);
		holder.childTextView.setText("场景 " + info.childname);
	}

	public class MyViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView imageView;
		public EditText editText;
		public TextView childTextView;
		public TextWatcher textWatcher;

		public MyViewHolder(View itemView)
		{
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.circleImageView);
			editText = (EditText) itemView.findViewById(R.id.editText);
			// Rows start without focus and unselected, so no field is active until the user
			// touches one.
			editText.clearFocus();
			editText.setSelected(false);
			childTextView = (TextView) itemView.findViewById(R.id.childTextView);
		}
	}

	private class SimpleImageLoadingListenerImpl extends SimpleImageLoadingListener
	{
		private int position;

		public SimpleImageLoadingListenerImpl(int position)
		{
			this.position = position;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap)
		{
			super.onLoadingComplete(imageUri, view, bitmap);
			// The bitmap is written to a file on a separate thread so the file write does not run
			// on the thread that called this listener.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// The list may have shrunk since the load began, so the position is checked
					// before it is used.
					if (mTextList != null && position < mTextList.size() && mContext != null)
					{
						final ChildSoInfo info = mTextList.get(position);
						// An isload value of 0 means the cover has not been handled yet, so only
						// the first completed load of each item saves it.
						if (bitmap != null && info.isload == 0)
						{
							String filepath = info.bgface;
							File mFile = new File("/mnt/sdcard/9man/mcomics/model/" + filepath);
							if (!mFile.exists())
							{
								// For example, bgface "a/b/c.png" gives name "c.png" and suffix
								// "a/b/", and the file is saved under the model directory in
								// "a/b/".
								String[] arr = filepath.split("/");
								if (arr != null && arr.length > 0)
								{
									String name = arr[arr.length - 1];
									String suffix = filepath.replace(name, "");
									try
									{
										// Any exception is swallowed and isload is still set to 1
										// afterwards, so a failed save is not tried again.
										PhotoFileCopyUtils.getIntance().savePicInLocal(bitmap, "/mnt/sdcard/9man/mcomics/model/" + suffix, name, 2);
									}
									catch (Exception e)
									{
									}
								}
							}
							// The item is marked even when the file already existed, so later
							// loads do not check the disk again.
							info.isload = 1;
							mTextList.set(position, info);
						}
					}
				}
			}).start();
		}
	}

	private class addOnTouchListenerImpl implements View.OnTouchListener
	{
		private int position;

		public addOnTouchListenerImpl(int position)
		{
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only ACTION_DOWN records the row; returning false lets the EditText still take focus
			// and place the cursor.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				mCurrentPosition = position;
				DiyData.getIntance().insertBooleanData(mContext, "istextedit", true);
			}
			return false;
		}
	}

	private class addTextChangedListenerImpl implements TextWatcher
	{
		private int position;

		public addTextChangedListenerImpl(int position)
		{
			this.position = position;
		}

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
			// Writes only when this watcher's row is the last one touched and the text really
			// differs from childtext.
			if (mCurrentPosition != -1)
			{
				if (mCurrentPosition == position)
				{
					ChildSoInfo info = mTextList.get(mCurrentPosition);
					if (!info.childtext.equals(s.toString()))
					{
						mTextList.get(mCurrentPosition).childtext = s.toString();
					}
				}
			}
		}
	}
}
