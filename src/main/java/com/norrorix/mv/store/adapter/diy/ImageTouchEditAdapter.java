/*
 * Drives an editable grid of image file names, relative to DiyInfo's image folder, in a
 * RecyclerView. Each cell can be deleted, tapped to fly a snapshot toward the cell after the last
 * image, or held and moved to start a drag through the given ItemTouchHelper. The helper reports
 * drops back through onItemMove. Every delete and reorder first updates the stored JSON through
 * JsonDataUtil, with mFromType and the same indices, and then changes mImageList, so the two
 * orders stay the same.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.helper.OnItemMoveListener;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.view.imageview.MyImageView_full;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ImageTouchEditAdapter extends RecyclerView.Adapter<ImageTouchEditAdapter.MyViewHolder> implements OnItemMoveListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mImageList = new ArrayList<>();
    /**
     * One size shared by every cell, overwritten by each image's measure callback and used as the
     * decode target for all loads.
     */
    private Point mPoint = new Point(0,0);
    private RecyclerView mRecycler_View;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * The default 1 is always replaced by the constructor. The value is passed to every
     * JsonDataUtil call to choose which stored data is edited.
     */
    private int mFromType = 1;
    private DisplayImageOptions mOptions;

    private static final long ANIM_TIME = 360;//动画时间
    /**
     * One timestamp shared by all cells; only one cell is expected to be touched at a time.
     */
    private long startTime;//按下时间
    private static final long SPACE_TIME = 100;//按下后移动超过此时间才开始拖动

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout mItem_View;
        public TextView mChange_Tv;
        public ImageView mDelete_Img;
        public MyImageView_full mImages_Img;
        public View mDivision_View;
        public MyViewHolder(View itemView) {
            super(itemView);
            mItem_View = (LinearLayout) itemView.findViewById(R.id.item_view);
            mChange_Tv = (TextView) itemView.findViewById(R.id.change_tv);
            mDelete_Img = (ImageView) itemView.findViewById(R.id.delete_img);
            mImages_Img = (MyImageView_full) itemView.findViewById(R.id.images_img);
            mDivision_View = itemView.findViewById(R.id.division_view);
            mImages_Img.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }
    }

    public ImageTouchEditAdapter(Context mContext,ItemTouchHelper mItemTouchHelper,int mFromType, ArrayList<String> mImageList,RecyclerView mRecycler_View) {
        this.mContext = mContext;
        this.mItemTouchHelper = mItemTouchHelper;
        this.mFromType = mFromType;
        this.mImageList = mImageList;
        mInflater = LayoutInflater.from(mContext);
        this.mRecycler_View = mRecycler_View;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false,false,true, ImageScaleType.IN_SAMPLE_INT,0);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_textbgedit, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The list holds names only, so the full path is made here by putting the DiyInfo image
        // folder in front of each name.
        loadFMImage(holder.mImages_Img,DiyInfo.getmImgPath(mContext)+mImageList.get(position));
        holder.mDelete_Img.setVisibility(View.VISIBLE);
        holder.mDelete_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one image must stay, so deleting the last one only shows a toast.
                if (mImageList.size()==1){
                    Util.toastMessage(mContext,R.string.jm_save_oneimage_str);
                }else {
                    // The live adapter position is read at click time because drags may have moved
                    // this holder since it was bound; NO_POSITION means it is being removed or is
                    // not yet laid out.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The JSON entry is removed before the list entry, using the same index, so
                    // both keep the same order.
                    JsonDataUtil.getIntance().jsonDeletePhoto(mContext, currentPosition, mFromType);
                    mImageList.remove(currentPosition);
                    // The item click handler captures the bind-time position, so a full rebind is
                    // needed to give every cell its new index after a removal.
                    notifyDataSetChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index size() is one past the last image. The animation runs only if the layout
                // manager has a view at that index attached to the RecyclerView, because
                // indexOfChild returns -1 otherwise.
                View targetView = mRecycler_View.getLayoutManager().findViewByPosition(mImageList.size());
                final View currentView = mRecycler_View.getLayoutManager().findViewByPosition(position);
                if (mRecycler_View.indexOfChild(targetView) >= 0) {
                    int targetX;
                    int targetY;
                    RecyclerView.LayoutManager manager = mRecycler_View.getLayoutManager();
                    // The cast requires a GridLayoutManager on this RecyclerView.
                    int spanCount = ((GridLayoutManager) manager).getSpanCount();
                    if (mImageList.size() % spanCount == 0) {
                        View preTargetView = mRecycler_View.getLayoutManager().findViewByPosition(mImageList.size());
                        targetX = preTargetView.getLeft();
                        targetY = preTargetView.getTop();
                    } else {
                        targetX = targetView.getLeft();
                        targetY = targetView.getTop();
                    }
                    startAnimation(mRecycler_View, currentView, targetX, targetY);
                }
            }
        });
        holder.mItem_View.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press turns into a drag only after it has lasted longer than SPACE_TIME. For
                // example, a press at 1000 ms with a move at 1050 ms gives 50, so nothing happens,
                // while a move at 1150 ms gives 150 and starts the drag. Returning true takes
                // every event, so item_view handles no clicks of its own.
                switch (MotionEventCompat.getActionMasked(event)) {
                    case MotionEvent.ACTION_DOWN:
                        startTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        startTime = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (System.currentTimeMillis() - startTime > SPACE_TIME) {
                            mItemTouchHelper.startDrag(holder);
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 添加动画到指定的位置，通过传递targetX,targetY
     *
     * @param recyclerView
     * @param currentView
     * @param targetX
     * @param targetY
     */
    private void startAnimation(RecyclerView recyclerView, final View currentView, float targetX, float targetY) {
        // The snapshot goes into the RecyclerView's parent, so it can be drawn above the cells
        // while the real view stays in place.
        final ViewGroup viewGroup = (ViewGroup) recyclerView.getParent();
        final ImageView mirrorView = addMirrorView(viewGroup, recyclerView, currentView);
        // The animation moves by the difference from the current position to the target. A cell at
        // (0, 0) with target (200, 300) moves 200 right and 300 down.
        Animation animation = getTranslateAnimator(targetX - currentView.getLeft(), targetY - currentView.getTop());
        // The real cell stays hidden during the flight, so only the snapshot is seen moving.
        // onAnimationEnd shows the cell again and removes the snapshot.
        currentView.setVisibility(View.INVISIBLE);
        mirrorView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewGroup.removeView(mirrorView);
                if (currentView.getVisibility() == View.INVISIBLE) {
                    currentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 创建执行动画的克隆itemView
     *
     * @param viewGroup    父容器
     * @param parent       RecyclerView
     * @param view         itemView
     * @return 克隆itemView
     */
    private ImageView addMirrorView(ViewGroup viewGroup, RecyclerView parent, View view) {
        // Clearing and then enabling the cache makes getDrawingCache draw the view fresh.
        // createBitmap copies it, so the copy stays valid after the cache is turned off again.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        ImageView mirrorView = new ImageView(parent.getContext());
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        mirrorView.setImageBitmap(bitmap);
        view.setDrawingCacheEnabled(false);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int[] parenLocations = new int[2];
        parent.getLocationOnScreen(parenLocations);
        // FrameLayout.LayoutParams are used, so the RecyclerView's parent must accept them.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        // The left margin is the view's screen x and the top margin is its screen y less the
        // RecyclerView's. A view at screen (40, 500) inside a RecyclerView at screen y 300 gives
        // margins (40, 200).
        params.setMargins(locations[0], locations[1] - parenLocations[1], 0, 0);
        viewGroup.addView(mirrorView, params);
        return mirrorView;
    }

    /**
     * 获取位移动画
     *
     * @param toX x轴的位移
     * @param toY y轴位移
     * @return 动画
     */
    private TranslateAnimation getTranslateAnimator(float toX, float toY) {
        // The move starts at the view's own spot and ends at the given absolute pixel offsets.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, toX,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, toY
        );
        translateAnimation.setDuration(ANIM_TIME);
        // fillAfter keeps the snapshot at the target until the end listener removes it.
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    /**
     * 加载本地图片，未加载完成时显示占位图
     *
     * @param imageView
     * @param url
     */
    private void loadFMImage(ImageView imageView,String url) {
        // The URL tag lets the async callback find this view; a view that has since been rebound
        // to another URL is not found, so the late bitmap is skipped.
        imageView.setTag(url);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(url,mPoint,mOptions, new NativeImageLoader.NativeImageCallBack() {//设置图片加载监听
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                ImageView imageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (bitmap != null && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        //交换数据源里的数据
        if (mImageList.size()>1) {
            String mImageUrl = mImageList.get(fromPosition);
            mImageList.remove(fromPosition);
            // Remove and then insert moves one item and shifts the items between: moving 0 to 2 in
            // [a, b, c] gives [b, c, a]. The JSON sort gets the same indices so it can apply the
            // same move.
            mImageList.add(toPosition, mImageUrl);//以上完成数据源交换
            JsonDataUtil.getIntance().jsonSortPhoto(mContext, fromPosition, toPosition, mFromType);
            notifyItemMoved(fromPosition, toPosition);//完成交换
        }
    }
}
