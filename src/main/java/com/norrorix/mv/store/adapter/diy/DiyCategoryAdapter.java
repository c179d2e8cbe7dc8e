/*
 * Drives an ExpandableListView whose group headers are the strings in mParentList and whose
 * children are the GroupPhotoInfo lists mapped to those strings in mMaps. Each child row shows a
 * name and a cover loaded through NativeImageLoader, either from a local path or online depending
 * on mFromType. The load size comes from the shared mPoint, which holds the most recent
 * measurement reported by any cover view. Loads answer through a callback that looks the image
 * view up by its path tag. Tapping a child starts DiyImageShowActivity with that item's ids.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.DiyImageShowActivity;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

public class DiyCategoryAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ExpandableListView mExList_View;
    /**
     * Every string in mParentList must be a key in this map. getChildrenCount, getChild and
     * getChildView call get() on it and use the result directly, so a missing key throws a
     * NullPointerException.
     */
    private HashMap<String, ArrayList<GroupPhotoInfo>> mMaps = new HashMap<>();
    private String[] mParentList;
    private LayoutInflater mInflater;
    private DisplayImageOptions mOptions;
    /**
     * Holds the last size reported by a cover view's measure listener. It is shared across all
     * rows and passed to each load as the target size, and it stays 0x0 until the first cover is
     * measured.
     */
    private Point mPoint = new Point(0, 0);

    public DiyCategoryAdapter(Context context, ExpandableListView expandableListView, HashMap<String, ArrayList<GroupPhotoInfo>> maps, String[] parent) {
        this.mContext = context;
        this.mExList_View = expandableListView;
        this.mMaps = maps;
        this.mParentList = parent;
        mInflater = LayoutInflater.from(mContext);
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true,
                ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getGroupCount() {
        return mParentList.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mMaps.get(mParentList[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParentList[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mMaps.get(mParentList[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false: the same id can point
        // to different data once the lists change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        HeadViewHolder vh;
        // A header is inflated, and its holder stored as the tag, only when no convertView is
        // given. Otherwise the stored holder is reused and only the text is rebound.
        if (convertView == null) {
            vh = new HeadViewHolder();
            convertView = mInflater.inflate(R.layout.item_image_category_head, parent, false);
            vh.mArraw_Img = (ImageView) convertView.findViewById(R.id.arrow_img);
            vh.mPName_Text = (TextView) convertView.findViewById(R.id.pname_text);
            convertView.setTag(vh);
        } else {
            vh = (HeadViewHolder) convertView.getTag();
        }
        vh.mPName_Text.setText(mParentList[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final GroupPhotoInfo info = mMaps.get(mParentList[groupPosition]).get(childPosition);
        ChildViewHolder vh;
        if (convertView == null) {
            vh = new ChildViewHolder();
            convertView = mInflater.inflate(R.layout.item_image_category, parent, false);

            vh.mItem_View = (RelativeLayout) convertView.findViewById(R.id.item_view);
            vh.mCover_Img = (MyImageView) convertView.findViewById(R.id.cover_img);
            vh.mFolderCount_Text = (TextView) convertView.findViewById(R.id.foldercount_text);
            vh.mFolderName_Text = (TextView) convertView.findViewById(R.id.foldername_text);
            // The listener is set once, when the row is inflated. Each measurement of any cover
            // overwrites the shared mPoint, so later loads in every row use the size that was
            // measured most recently.
            vh.mCover_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
            convertView.setTag(vh);
        } else {
            vh = (ChildViewHolder) convertView.getTag();
        }
        vh.mFolderName_Text.setText(info.mName);

        // A cover is loaded from local storage when mFromType is 0. For other values, it is loaded
        // online.
        if (info.mFromType == 0) {
            loadImagesLocal(vh, info.mFilePath);
        } else {
            loadImagesHttp(vh, info.mFilePath);
        }

        vh.mItem_View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DiyImageShowActivity.class);
                // The extra named mFromType carries the group index, not info.mFromType. For
                // example, a child under the second header sends 1.
                intent.putExtra("mFromType", groupPosition);
                intent.putExtra("mDirPath", info.mDirPath);
                intent.putExtra("mGroupId", info.mGroupId);
                intent.putExtra("mType", info.mGroupTypeId);
                mContext.startActivity(intent);
                Util.openActivity(mContext);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps are handled only by the item view's own click
        // listener set in getChildView.
        return false;
    }

    // 加载本地背景图片
    private void loadImagesLocal(ChildViewHolder vh, String imagePath) {
        // Tagging the cover with its path lets the callback find this view through
        // findViewWithTag. If the row has since been rebound to another path, the lookup returns
        // null and the bitmap is not applied.
        vh.mCover_Img.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imagePath, mPoint, mOptions,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView photo_Img = (ImageView) mExList_View.findViewWithTag(path);
                        if (bitmap != null && photo_Img != null) {
                            photo_Img.setImageBitmap(bitmap);
                        }
                    }
                });
        // A non-null return is drawn at once. A null return shows the loading placeholder and
        // leaves the bitmap to the callback.
        if (bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            vh.mCover_Img.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    // 加载网络背景图片
    private void loadImagesHttp(ChildViewHolder vh, String imagePath) {
        // Uses the same tag-and-callback scheme as loadImagesLocal, but the request goes through
        // loadOnLineImage.
        vh.mCover_Img.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(imagePath, mPoint, mOptions,
                new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        ImageView photo_Img = (ImageView) mExList_View.findViewWithTag(path);
                        if (bitmap != null && photo_Img != null) {
                            photo_Img.setImageBitmap(bitmap);
                        }
                    }
                });
        if (bitmap != null) {
            vh.mCover_Img.setImageBitmap(bitmap);
        } else {
            // Shows the same placeholder as the local path, fetched here through
            // ContextCompat.getDrawable.
            vh.mCover_Img.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.ic_image_before_loading));
        }
    }

    static class ChildViewHolder {
        public RelativeLayout mItem_View;
        public MyImageView mCover_Img;
        public TextView mFolderCount_Text;
        public TextView mFolderName_Text;
    }

    static class HeadViewHolder {
        public ImageView mArraw_Img;
        public TextView mPName_Text;
    }
}
