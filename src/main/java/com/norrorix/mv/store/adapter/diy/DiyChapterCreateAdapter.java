/*
 * Lists the groups held in a JSON array, one row per object, each labelled with a localized prefix
 * and a 1-based number. For a group whose gtype is 1, JsonDataUtil resolves the first background
 * path against the stored image directory. That background is loaded through NativeImageLoader and
 * darkened with a translucent black filter; other groups pass an empty path. Tapping a row writes
 * the group index, and a scene index of 0, into DiyInfo before opening GroupMainActivity. The
 * chosen group therefore travels through DiyInfo rather than through Intent extras.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.GroupMainActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyChapterCreateAdapter extends RecyclerView.Adapter<DiyChapterCreateAdapter.MyViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private JSONArray mGroupList = new JSONArray();
    /**
     * This is the target size for image loads. Every background view's measure listener overwrites
     * it, and it stays 0x0 until one of those views has been measured.
     */
    private Point mPoint = new Point(0, 0);
    private DisplayImageOptions mOptions;
    private String mImagePath = "";
    private RecyclerView mRecycler_View;
    /**
     * mGroupType and mFirstBg are scratch fields rewritten on every bind, so they only hold the
     * values of the row bound most recently.
     */
    private int mGroupType;
    private String mFirstBg = "";

    public DiyChapterCreateAdapter(Context context, JSONArray groupList, RecyclerView recyclerView) {
        this.mContext = context;
        this.mGroupList = groupList;
        mInflater = LayoutInflater.from(mContext);
        this.mRecycler_View = recyclerView;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true,
                ImageScaleType.IN_SAMPLE_INT, 0);
        // The path is read once here, so the base path that each row's background is resolved
        // against stays fixed for the adapter's lifetime.
        mImagePath = DiyInfo.getmImgPath(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder = new MyViewHolder(mInflater.inflate(R.layout.item_chapter_create, parent, false));
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder vh, final int position) {
        // Group numbers are 1-based: position 0 shows the jm_group_str text followed by 1.
        vh.mGroupName_Text.setText(mContext.getResources().getString(R.string
                .jm_group_str) + (position + 1));

        JSONObject jsonObject = new JSONObject();
        // If the object is missing or has no int gtype, a JSONException skips both the image load
        // and the color filter. The recycled view then keeps whatever it last showed, and the
        // click listener below is still attached.
        try {
            jsonObject = mGroupList.getJSONObject(position);

            mGroupType = jsonObject.getInt("gtype");
            if (mGroupType == 1) {
                mFirstBg = JsonDataUtil.getIntance().jsonGetFirstBgOfGroup(mContext, jsonObject, mImagePath);
            } else {
                mFirstBg = "";
            }
            loadFMImage(vh.mGroupBg_Img, mFirstBg);
            // #77000000 is black at alpha 0x77 (119 of 255), laid over the loaded background.
            vh.mGroupBg_Img.setColorFilter(Color.parseColor("#77000000"));
        } catch (JSONException e) {
        }

        vh.mItem_View.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DiyInfo.setmSceneIndex(mContext, 0);//刚进去每个group 都默认为0
                // The position captured at bind time is stored as the group index.
                DiyInfo.setmGroupIndex(mContext, position);
                mContext.startActivity(new Intent(mContext, GroupMainActivity.class));
                Util.openActivity(mContext);
            }
        });
    }

    private void loadFMImage(MyImageView myImageView, String imagePath) {
        // The tag must be set before the load starts so that the callback's findViewWithTag can
        // match this view by its path.
        myImageView.setTag(imagePath);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(imagePath, mPoint, mOptions,
                new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // 通过Tag找到我们需要的ImageView，如果该ImageView所在的item已被移出管理屏幕的区域，直接返回
                        ImageView photo_Img = (ImageView) mRecycler_View.findViewWithTag(path);
                        if (bitmap != null && photo_Img != null) {
                            photo_Img.setImageBitmap(bitmap);
                        }
                    }
                });
        // A non-null return is drawn immediately. Otherwise the placeholder is shown and the
        // callback sets the bitmap if the tagged view is still found.
        if (bitmap != null) {
            myImageView.setImageBitmap(bitmap);
        } else {
            myImageView.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    @Override
    public int getItemCount() {
        return mGroupList.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mItem_View;
        public MyImageView mGroupBg_Img;
        public TextView mGroupName_Text;
        public ImageView mGroupVideo_Img;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (RelativeLayout) itemView.findViewById(R.id.item_view);
            mGroupBg_Img = (MyImageView) itemView.findViewById(R.id.groupbg_img);
            mGroupName_Text = (TextView) itemView.findViewById(R.id.groupname_text);
            mGroupBg_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {

                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }
}
