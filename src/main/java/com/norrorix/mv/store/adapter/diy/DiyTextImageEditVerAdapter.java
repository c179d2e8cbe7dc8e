/*
 * Shows one row per image with an editable caption, reading captions from the text list the caller
 * passes in and writing edits back into it. The image and text lists are indexed in parallel, and
 * the row count comes from the image list, so the text list needs at least as many entries. Each
 * row keeps its own TextWatcher so a recycled row can drop the watcher of its previous position
 * before new text is set. Tapping an image reports its index through GotoPreviewPhotosFilter,
 * which DiyTextImageEditHorAdapter also uses.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DiyTextImageEditVerAdapter extends RecyclerView.Adapter<DiyTextImageEditVerAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Receives the index of a tapped image.
     */
    private GotoPreviewPhotosFilter mFilter;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * Size hint for the loader, overwritten by each holder's measured picture size.
     */
    private Point mPoint;
    private RecyclerView mRecycler_View;
    private ArrayList<String> mTextList, mImageList;

    /**
     * Callback that gets the index of the tapped image in the image list.
     */
    public interface GotoPreviewPhotosFilter {
        public void gotoPreviewPhotos(int position);
    }

    public DiyTextImageEditVerAdapter(Context context, GotoPreviewPhotosFilter filter, RecyclerView recyclerView, ArrayList<String> imageList, ArrayList<String> textList) {
        mPoint = new Point(0, 0);
        mImageList = new ArrayList<String>();
        mTextList = new ArrayList<String>();

        mContext = context;
        mFilter = filter;
        mRecycler_View = recyclerView;
        mInflater = LayoutInflater.from(mContext);
        mImageList = imageList;
        // Both lists are kept by reference, so caption edits land in the caller's text list.
        mTextList = textList;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_text_image_edit, parent, false));

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String imageName = mImageList.get(position);
        // The full path is the directory string followed directly by the image name.
        loadFMImage(holder.mPicture_Img, DiyInfo.getmImgPath(mContext) + imageName);
        // a recycled row still carries the watcher of its previous position
        if (holder.mTextWatcher != null) {
            holder.mContent_Edit.removeTextChangedListener(holder.mTextWatcher);
        }
        // setText runs while no watcher is attached, so filling the field does not write back into
        // the list.
        holder.mContent_Edit.setText(mTextList.get(position));
        holder.mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Each change replaces the text at this row's index, e.g. typing in row 2 replaces
                // element 2; rows are never moved here, so the bound position stays correct.
                mTextList.set(position, arg0.toString());
            }
        };
        holder.mContent_Edit.addTextChangedListener(holder.mTextWatcher);
        holder.mPicture_Img.setOnClickListener(new MyOnCliskListener(position));
        // Only the row for the last image gets the keyboard's Done action; this call never resets
        // it on other rows.
        if (position == mImageList.size() - 1) {
            holder.mContent_Edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the image list, so an index past the end of the text list throws when
        // its row is bound.
        return mImageList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyImageView mPicture_Img;
        public EditText mContent_Edit;
        /**
         * Watcher attached on the latest bind, kept so the next bind can remove it.
         */
        public TextWatcher mTextWatcher;

        public MyViewHolder(View view) {
            super(view);
            mPicture_Img = (MyImageView) view.findViewById(R.id.picture_img);
            mContent_Edit = (EditText) view.findViewById(R.id.content_edit);
            mPicture_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    // Each holder writes its measured size into the shared mPoint read by later
                    // loads.
                    mPoint.set(width, height);
                }
            });
        }

    }

    private void loadFMImage(MyImageView imageView, String path) {

        // The tag lets the callback find this view by path, so a late result for a path no view is
        // tagged with is dropped.
        imageView.setTag(path);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {

            public void onImageLoader(Bitmap mBitmap, String path) {
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (mBitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(mBitmap);
                }
            }
        });
        // A non-null return is shown at once; otherwise the placeholder stays until the callback
        // delivers the bitmap.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else
            imageView.setImageResource(R.mipmap.ic_image_before_loading);
    }

    private class MyOnCliskListener implements View.OnClickListener {

        private int position;

        public MyOnCliskListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Taps that Util.isFastDoubleClick reports as too quick are dropped, so a double tap
            // opens one preview.
            if (!Util.isFastDoubleClick()) {
                switch (view.getId()) {
                    case R.id.picture_img:
                        mFilter.gotoPreviewPhotos(position);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
