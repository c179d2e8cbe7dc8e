/*
 * Shows a list of users, each row an avatar and a name, backed by the UserInfo list given to the
 * constructor. Avatars load through NativeImageLoader at the size in the shared mPoint, which each
 * row's MyImageView overwrites when it is measured. Bitmaps that arrive later are routed to
 * whichever view in mRecycler_View currently carries the image path as its tag.
 */
package com.norrorix.mv.store.adapter.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.UserInfo;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MateListAdapter extends RecyclerView.Adapter<MateListAdapter.MyViewHolder>{

    private Context mContext;
    private RecyclerView mRecycler_View;
    private LayoutInflater mInflater;

    private ArrayList<UserInfo> mUserInfos = new ArrayList<>();

    /**
     * Shared by all rows. It starts at (0,0) and holds the width and height of whichever
     * MyImageView was measured last, so loads started before any measure pass send (0,0).
     */
    private Point mPoint = new Point();
    private DisplayImageOptions mCoverOptions;

    public MateListAdapter(Context mContext,RecyclerView mRecycler_View,ArrayList<UserInfo> mUserInfos) {
        this.mContext = mContext;
        this.mRecycler_View = mRecycler_View;
        this.mUserInfos = mUserInfos;
        mInflater = LayoutInflater.from(mContext);

        mCoverOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading,false,false,true, ImageScaleType.IN_SAMPLE_INT,0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_mate_list, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        UserInfo info = mUserInfos.get(position);

        loadImages(holder,info.mAvatarImage);

        holder.mName_Text.setText(info.mName);
        // A fixed label, the same for every row.
        holder.mFrom_Text.setText("来自于");
    }

    @Override
    public int getItemCount() {
        return mUserInfos.size();
    }

    private void loadImages(final MyViewHolder vh, String img_path){
        // The tag is what the callback looks up later, so it must be set before the load call.
        vh.mUser_Img.setTag(img_path);

        Bitmap bitmap = NativeImageLoader.getInstance().loadOnLineImage(img_path, mPoint, mCoverOptions, new NativeImageLoader.NativeImageCallBack() {
            @Override
            public void onImageLoader(Bitmap bitmap, String tag) {
                // The lookup searches the whole RecyclerView and returns the first view with that
                // tag. If the row scrolled away or was rebound, it returns null and the bitmap is
                // dropped; if two rows share a path, only the first found gets it.
                ImageView mShow_Img = (ImageView) mRecycler_View.findViewWithTag(tag);
                if(bitmap != null && mShow_Img != null){
                    mShow_Img.setImageBitmap(bitmap);
                }
            }
        });
        // An immediate bitmap is shown at once; otherwise the placeholder shows until the callback
        // finds the tagged view.
        if (bitmap != null) {
            vh.mUser_Img.setImageBitmap(bitmap);
        }else{
            vh.mUser_Img.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.ic_image_before_loading));
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyImageView mUser_Img;
        public TextView mName_Text,mFrom_Text;

        public MyViewHolder(View itemView) {
            super(itemView);
            mUser_Img = (MyImageView) itemView.findViewById(R.id.user_img);
            mName_Text = (TextView)itemView.findViewById(R.id.name_text);
            mFrom_Text = (TextView)itemView.findViewById(R.id.from_text);
            // Every holder registers a listener on its own image but writes to the one
            // adapter-wide point.
            mUser_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width,height);
                }
            });
        }
    }
}
