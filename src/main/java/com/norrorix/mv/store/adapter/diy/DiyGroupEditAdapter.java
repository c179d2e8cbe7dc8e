/*
 * Shows each group as a grid cell labelled by its 1-based position, with a background taken from
 * the group's first image when its gtype is 1, and lets the user reorder cells by dragging and
 * delete them after confirming. The adapter works directly on the caller's list of group JSON
 * objects, so onItemMove and deleteGroup change that list in place. A press that moves after more
 * than SPACE_TIME milliseconds hands the holder to the ItemTouchHelper, which calls onItemMove to
 * reorder the list. Tapping a cell slides a bitmap copy of it toward the cell at position
 * mGroupList.size(), using a temporary mirror view added to the RecyclerView's parent. Images come
 * from NativeImageLoader, and the ImageView tag is used to match late results to their rows.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.adapter.helper.OnDragVHListener;
import com.norrorix.mv.store.adapter.helper.OnItemMoveListener;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DiyGroupEditAdapter extends RecyclerView.Adapter<DiyGroupEditAdapter.MyViewHolder> implements OnItemMoveListener {

    /**
     * Duration in milliseconds of the tap animation that slides the mirror copy to its target.
     */
    private static final long ANIM_TIME = 360;
    /**
     * Scratch value written on each bind, so it only holds the gtype of the last bound row.
     */
    private int mGroupType;
    /**
     * How long in milliseconds a finger must be down before a move starts a drag, so a quick tap
     * with a small move is not taken as a drag.
     */
    private static final long SPACE_TIME = 100;
    private Context mContext;
    private ArrayList<JSONObject> mGroupList;
    private ItemTouchHelper mItemTouchHelper;
    private LayoutInflater mInflater;
    /**
     * Time of the last ACTION_DOWN, shared by all rows; it is reset to 0 on up or cancel.
     */
    private long startTime;
    private DisplayImageOptions mOptions;
    /**
     * Size hint passed to the image loader; every holder's background view overwrites it with its
     * measured size, so it holds the last measurement from any row, and 0 by 0 before the first.
     */
    private Point mPoint;
    private RecyclerView mRecycler_View;
    /**
     * mFirstBg, like mGroupType, is scratch state that is overwritten on each bind.
     */
    private String mImagePath, mFirstBg;

    public DiyGroupEditAdapter(Context context, ItemTouchHelper itemTouchHelper, ArrayList<JSONObject> imageList, RecyclerView recyclerView) {
        mPoint = new Point(0, 0);
        mImagePath = "";
        mGroupList = new ArrayList<JSONObject>();
        mFirstBg = "";
        mContext = context;
        mItemTouchHelper = itemTouchHelper;
        // The caller's list is kept by reference, so removals and moves made here are seen by the
        // caller, and the empty list created above is discarded.
        mGroupList = imageList;
        mInflater = LayoutInflater.from(mContext);
        mRecycler_View = recyclerView;
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
        // Base image directory passed to jsonGetFirstBgOfGroup when a row's background is looked
        // up.
        mImagePath = DiyInfo.getmImgPath(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(mInflater.inflate(R.layout.item_chapter_create, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The label is the resource string followed by position plus one, so row 0 ends in 1; it
        // only changes when the row is rebound.
        holder.mGroupName_Text.setText(mContext.getResources().getString(R.string.jm_group_str) + (position + 1));
        holder.mDelete_Img.setVisibility(View.VISIBLE);
        JSONObject jsonGroup;
        // A JSONException, such as a missing gtype, is swallowed, and the row's background is then
        // not reloaded on this bind.
        try {
            jsonGroup = mGroupList.get(position);
            mGroupType = jsonGroup.getInt("gtype");
            // Only gtype 1 gets a background from its first image; any other value passes an empty
            // path to loadFMImage.
            if (mGroupType == 1) {
                mFirstBg = JsonDataUtil.getIntance().jsonGetFirstBgOfGroup(mContext, jsonGroup, mImagePath);
            } else {
                mFirstBg = "";
            }
            loadFMImage(holder.mGroupBg_Img, mFirstBg);
        } catch (JSONException e) {
        }

        // The delete listener is rebuilt on every bind but reads the holder's live position when
        // clicked.
        holder.mDelete_Img.setOnClickListener(new MyOnClickListener(holder, position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = holder.getAdapterPosition();
                // The target is the cell at position mGroupList.size(), one past the last group;
                // when no such view is laid out, indexOfChild gets null and returns -1, so the tap
                // does nothing.
                View targetView = mRecycler_View.getLayoutManager().findViewByPosition(mGroupList.size());
                View currentView = mRecycler_View.getLayoutManager().findViewByPosition(currentPosition);
                int index = mRecycler_View.indexOfChild(targetView);
                if (index >= 0) {
                    RecyclerView.LayoutManager mLayoutManager = mRecycler_View.getLayoutManager();
                    // The cast requires the RecyclerView to use a GridLayoutManager; the span
                    // count is only used for the test below.
                    GridLayoutManager mGridLayoutManager = (GridLayoutManager) mLayoutManager;
                    int columnCount = mGridLayoutManager.getSpanCount();
                    int left;
                    int top;
                    // When the groups fill whole rows, e.g. 6 groups in 3 columns, the same
                    // position is looked up again, so in both branches left and top come from the
                    // view at position mGroupList.size().
                    if (mGroupList.size() % columnCount == 0) {
                        View secondTargetView = mRecycler_View.getLayoutManager().findViewByPosition(mGroupList.size());
                        left = secondTargetView.getLeft();
                        top = secondTargetView.getTop();
                    } else {
                        left = targetView.getLeft();
                        top = targetView.getTop();
                    }
                    startAnimation(mRecycler_View, currentView, left, top);
                }
            }
        });

        holder.mItem_View.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                // The masked action ignores the pointer index, so secondary fingers give the same
                // actions as the first.
                switch (MotionEventCompat.getActionMasked(ev)) {
                    case MotionEvent.ACTION_DOWN:
                        startTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // With a down at time t, a move at t+150 starts a drag and one at t+80
                        // does not; the test runs on every move, so the drag starts on the first
                        // move past 100 ms.
                        if (System.currentTimeMillis() - startTime > SPACE_TIME) {
                            mItemTouchHelper.startDrag(holder);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startTime = 0;
                        break;
                }
                // Returning true consumes every event, including the down, so this view keeps
                // receiving the move and up events of the gesture.
                return true;
            }
        });
    }

    /**
     * Hides the tapped cell and slides a bitmap copy of it by the difference between the target
     * and the cell's own position.
     */
    private void startAnimation(RecyclerView mRecyclerView, View view, float left, float top) {

        // The mirror is added to the RecyclerView's parent, so it draws above the list instead of
        // being laid out as a list item.
        final ViewGroup viewGroup = (ViewGroup) mRecyclerView.getParent();
        final ImageView mirrorView = addMirrorView(viewGroup, mRecyclerView, view);
        // Offsets are target minus current position, e.g. a cell at left 0, top 300 moving to left
        // 480, top 600 is shifted by 480 and 300.
        Animation animation = getTranslateAnimator(left - view.getLeft(), top - view.getTop());
        // The real cell is hidden while its copy moves, so only one of them is visible.
        view.setVisibility(View.INVISIBLE);
        mirrorView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the mirror ends the fillAfter hold; the real cell is shown again only
                // if it is still invisible.
                viewGroup.removeView(mirrorView);
                if (view.getVisibility() == View.INVISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Copies the view's current drawing into a new ImageView placed over the view's spot inside
     * the parent.
     */
    private ImageView addMirrorView(ViewGroup parent, RecyclerView mRecyclerView, View view) {

        // Destroying the old cache before enabling it makes getDrawingCache render the view's
        // present content rather than an earlier one.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        ImageView mirrorView = new ImageView(mRecyclerView.getContext());
        // createBitmap copies the cache, so the mirror keeps its image after the cache is turned
        // off below.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        mirrorView.setImageBitmap(bitmap);
        view.setDrawingCacheEnabled(false);
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        int[] parenLocations = new int[2];
        mRecyclerView.getLocationOnScreen(parenLocations);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        // The left margin is the view's screen x; the top margin is its screen y minus the
        // RecyclerView's, e.g. a view at y 900 in a list at y 300 gets a top margin of 600.
        params.setMargins(locations[0], locations[1] - parenLocations[1], 0, 0);
        parent.addView(mirrorView, params);
        return mirrorView;
    }

    private TranslateAnimation getTranslateAnimator(float targetX, float targetY) {

        // Starts at zero offset and ends at the given absolute offsets in pixels.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, targetX, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, targetY);
        translateAnimation.setDuration(ANIM_TIME);
        // fillAfter keeps the copy at its end point until onAnimationEnd removes it.
        translateAnimation.setFillAfter(true);
        return translateAnimation;
    }

    /**
     * Asks for confirmation; only the positive button removes the group at the given position from
     * the shared list.
     */
    private void deleteGroup(final int position) {

        final NormalDialog dialog = new NormalDialog(mContext);
        dialog.setMessage(R.string.jm_is_delete_group_str);
        dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.closeDialog();
                mGroupList.remove(position);
                // A full refresh is used because each label is its position plus one, so every row
                // after the removed one must be renumbered.
                notifyDataSetChanged();
            }
        });
        dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.closeDialog();
            }
        });
    }

    /**
     * Shows the bitmap for path, or a placeholder until NativeImageLoader delivers it through the
     * callback.
     */
    private void loadFMImage(ImageView imageView, String path) {

        // The tag records the path this view should show; the callback finds the view by that tag,
        // so a late result for a path no view is tagged with is dropped.
        imageView.setTag(path);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack() {

            @Override
            public void onImageLoader(Bitmap mBitmap, String path) {
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (mBitmap != null && mImageView != null) {
                    mImageView.setImageBitmap(mBitmap);
                }
            }
        });
        // A non-null return is an immediate result and is shown now; otherwise the placeholder
        // stays until the callback sets the loaded bitmap.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else
            imageView.setImageResource(R.mipmap.ic_image_before_loading);
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        // With a single group nothing moves; otherwise the item is removed and reinserted, e.g.
        // moving 0 to 2 in [A, B, C] gives [B, C, A].
        if (mGroupList.size() > 1) {
            JSONObject jsonObject = mGroupList.get(fromPosition);
            mGroupList.remove(fromPosition);
            mGroupList.add(toPosition, jsonObject);
            // notifyItemMoved does not rebind, so labels keep their old numbers until the next
            // full refresh.
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements OnDragVHListener {

        public RelativeLayout mItem_View;
        public ImageView mDelete_Img, mGroupVideo_Img;
        public TextView mGroupName_Text;
        public MyImageView mGroupBg_Img;

        public MyViewHolder(View view) {
            super(view);
            mItem_View = (RelativeLayout) view.findViewById(R.id.item_view);
            mGroupName_Text = (TextView) view.findViewById(R.id.groupname_text);
            mGroupBg_Img = (MyImageView) view.findViewById(R.id.groupbg_img);
            mDelete_Img = (ImageView) view.findViewById(R.id.delete_img);
            // Each holder reports its measured background size into the shared mPoint used for
            // later loads.
            mGroupBg_Img.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasureSize(int width, int height) {
                    mPoint.set(width, height);
                }
            });
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemFinish() {
        }
    }

    public class MyOnClickListener implements View.OnClickListener {

        public MyViewHolder mHolder;
        public int position;

        public MyOnClickListener(MyViewHolder holder, int position) {
            mHolder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.delete_img:
                    // The last remaining group cannot be deleted; a toast is shown instead.
                    if (mGroupList.size() == 1) {
                        Util.toastMessage(mContext, R.string.jm_save_onegroup_str);
                    } else {
                        // items moved by dragging are not rebound, so ask the holder for its current position
                        int currentPosition = mHolder.getAdapterPosition();
                        // NO_POSITION is returned while the holder is being removed or a full
                        // refresh is pending, and the tap is then ignored.
                        if (currentPosition != RecyclerView.NO_POSITION) {
                            deleteGroup(currentPosition);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
