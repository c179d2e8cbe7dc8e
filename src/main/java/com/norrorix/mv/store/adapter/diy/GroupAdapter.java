/*
 * Shows the scenes of the current group as RecyclerView rows and lets the user select, move, edit
 * or delete them. The scene list is a JSONArray that JsonDataUtil returns for DiyInfo's group
 * index. onBindViewHolder reads each entry's type, background type and image list to choose which
 * badges, preview and background to show. The selected scene index is kept in DiyInfo, not in the
 * adapter: selecting, moving and deleting write it there and then call notifyDataSetChanged, so
 * every row is rebound against the new index. Local images load through loadFMImage, and remote
 * backgrounds through Universal Image Loader.
 */
package com.norrorix.mv.store.adapter.diy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.a.diy.ImageEditActivity;
import com.norrorix.mv.store.a.diy.TextEditOneActivity;
import com.norrorix.mv.store.a.diy.TextEditTwoActivity;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.TemplateInfo;
import com.norrorix.mv.store.dialog.NormalDialog;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.cache.NativeImageLoader;
import com.norrorix.mv.store.utils.json.JsonDataUtil;
import com.norrorix.mv.store.view.imageview.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.MyViewHolder>
{
    private Context mContext;
    /**
     * One JSONObject per scene, in display order; changePlace swaps entries in place, and
     * deleteSence replaces the whole array with a fresh read.
     */
    private JSONArray mJsonSenceArray = new JSONArray();

    /**
     * Target decode size for local images, shared by all rows; it is (0, 0) until a preview view
     * reports its measured size.
     */
    private Point mPoint = new Point(0, 0);
    /**
     * Scratch values written early in each bind and read later in the same bind; they are fields,
     * so their value outlives the bind.
     */
    private String mBgPath = "";
    private String mFirstImgPath = "";

    private RecyclerView mRecycler_View;
    private DisplayImageOptions mUserOptions, mOptions;

    public GroupAdapter(Context context, RecyclerView recycler_view)
    {
        mContext = context;
        mRecycler_View = recycler_view;
        mJsonSenceArray = JsonDataUtil.getIntance().jsonGetSenceArray(DiyInfo.getmGroupIndex(mContext));

        // Options for remote backgrounds, which show the loading placeholder.
        mUserOptions = ImageLoadUtil.getIntance().initImgOptinos(R.mipmap.ic_image_before_loading, true, true, false, ImageScaleType.IN_SAMPLE_INT, 0);
        // Options passed to NativeImageLoader for local files.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false, false, true, ImageScaleType.IN_SAMPLE_INT, 0);
    }

    @Override
    public int getItemCount()
    {
        return mJsonSenceArray.length();
    }

    @Override
    public GroupAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_main, viewGroup, false));
    }

    /**
     * Parsing happens first so that mType, mBgtype and mImageNum on the holder are set before the
     * switch that chooses visibility. A JSONException is printed and binding goes on with whatever
     * values the holder and the path fields already hold.
     */
    @Override
    public void onBindViewHolder(GroupAdapter.MyViewHolder vh, final int position)
    {

        try
        {
            JSONObject jsSenceObject = mJsonSenceArray.getJSONObject(position);
            vh.mType = jsSenceObject.getInt("type");

            vh.mBgtype = jsSenceObject.getInt("bgtype");

            // Background types 0 and 1 are remote: the URL is prefix plus name. Any other type is
            // a file name, later resolved under DiyInfo's image directory.
            if (vh.mBgtype == 0 || vh.mBgtype == 1)
            {
                mBgPath = jsSenceObject.getString("bgprefix") + jsSenceObject.getString("bg");
            }
            else
            {
                mBgPath = jsSenceObject.getString("bg");
            }

            vh.mImageNum = jsSenceObject.getJSONArray("imgdatas").length();

            // The first entry of imgdatas gives the preview image. Type 2 reads it only when the
            // list is not empty, because an empty type 2 scene is shown as text only.
            if (vh.mType == 1 || (vh.mType == 2 && vh.mImageNum > 0))
            {
                mFirstImgPath = jsSenceObject.getJSONArray("imgdatas").getJSONObject(0).getString("img");
            }

            int imageNum = vh.mImageNum;

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Labels are 1-based, so position 0 ends in 1.
        vh.mSencename_Text.setText("场景" + (position + 1));

        switch (vh.mType)
        {
            // Type 1 is an image scene: it shows the image badge with the count and the preview,
            // and hides the text badge.
            case 1:
            {
                vh.mAdd_Text.setVisibility(View.GONE);
                vh.mIsText_Img.setVisibility(View.GONE);
                vh.mIsImage_Img.setVisibility(View.VISIBLE);
                vh.mBetween_Image_View.setVisibility(View.VISIBLE);
                vh.mBetween_Text_View.setVisibility(View.GONE);

                setImagecount(vh.mIsImage_Img, vh.mImageNum);
                loadFMImage(vh.mFmImage_View, DiyInfo.getmImgPath(mContext) + mFirstImgPath);

                break;
            }

            // Type 2 with images shows both badges, the add label and the preview. With no images
            // it falls back to the text-only panel with the all-text template string.
            case 2:
            {
                if (vh.mImageNum > 0)
                {
                    vh.mAdd_Text.setVisibility(View.VISIBLE);
                    vh.mIsText_Img.setVisibility(View.VISIBLE);
                    vh.mIsImage_Img.setVisibility(View.VISIBLE);
                    vh.mBetween_Image_View.setVisibility(View.VISIBLE);
                    vh.mBetween_Text_View.setVisibility(View.GONE);
                    setImagecount(vh.mIsImage_Img, vh.mImageNum);
                    loadFMImage(vh.mFmImage_View, DiyInfo.getmImgPath(mContext) + mFirstImgPath);
                }
                else
                {
                    vh.mAdd_Text.setVisibility(View.GONE);
                    vh.mIsText_Img.setVisibility(View.VISIBLE);
                    vh.mIsImage_Img.setVisibility(View.GONE);
                    vh.mBetween_Image_View.setVisibility(View.GONE);
                    vh.mBetween_Text_View.setVisibility(View.VISIBLE);
                    vh.mBetween_Text.setText(R.string.jm_alltext_template_str);
                }
                break;
            }

            // Type 3 is shown as a text-only panel with the title template string.
            case 3:
            {
                vh.mAdd_Text.setVisibility(View.GONE);
                vh.mIsText_Img.setVisibility(View.VISIBLE);
                vh.mIsImage_Img.setVisibility(View.GONE);
                vh.mBetween_Image_View.setVisibility(View.GONE);
                vh.mBetween_Text_View.setVisibility(View.VISIBLE);
                vh.mBetween_Text.setText(R.string.jm_title_template_str);
                break;
            }

            default:
                break;
        }

        // Remote backgrounds that fail Util.isAvailableImgUrl show the placeholder drawable,
        // through the drawable scheme, instead of a request. Local backgrounds reuse loadFMImage
        // and the shared mPoint size.
        if (vh.mBgtype == 1 || vh.mBgtype == 0)
        {
            if (!Util.isAvailableImgUrl(mBgPath))
            {
                ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.mipmap.ic_image_before_loading)), vh.mBgImage_View, mUserOptions);
            }
            else
            {
                ImageLoader.getInstance().displayImage(mBgPath, vh.mBgImage_View, mUserOptions);
            }
        }
        else
        {
            String bgImagePath = DiyInfo.getmImgPath(mContext) + mBgPath;
            loadFMImage(vh.mBgImage_View, bgImagePath);
        }

        // Only the row whose position equals DiyInfo's scene index shows the editor bar with the
        // move, edit and delete actions.
        if (position == DiyInfo.getmSceneIndex(mContext))
        {
            vh.mExitor_View.setVisibility(View.VISIBLE);
        }
        else
        {
            vh.mExitor_View.setVisibility(View.GONE);

        }

        // Each listener holds the position, type and image count from this bind. This is correct
        // only until the next rebind, and every change here ends in notifyDataSetChanged.
        vh.mShow_View.setOnClickListener(new OnClickListenerImpl(position, vh.mType, vh.mImageNum));

        vh.mUp_Tv.setOnClickListener(new OnClickListenerImpl(position, vh.mType, vh.mImageNum));

        vh.mDown_Tv.setOnClickListener(new OnClickListenerImpl(position, vh.mType, vh.mImageNum));

        vh.mEdit_Tv.setOnClickListener(new OnClickListenerImpl(position, vh.mType, vh.mImageNum));

        vh.mDelete_Tv.setOnClickListener(new OnClickListenerImpl(position, vh.mType, vh.mImageNum));

    }

    /**
     * Routes a row's clicks by view id. It carries the values captured at bind time, so it needs
     * no lookup into the holder.
     */
    public class OnClickListenerImpl implements View.OnClickListener
    {
        private int position;
        private int type;
        private int imageCount;

        public OnClickListenerImpl(final int position, final int type, final int imageCount)
        {
            this.position = position;
            this.type = type;
            this.imageCount = imageCount;
        }

        public void onClick(View v)
        {
            // Clicks that Util.isFastDoubleClick reports as too quick are dropped entirely.
            if (!Util.isFastDoubleClick())
            {
                switch (v.getId())
                {
                    case R.id.show_view:
                        // The rows are rebound only when the selection actually changes, so a tap
                        // on the selected row does nothing.
                        if (DiyInfo.getmSceneIndex(mContext) != position)
                        {
                            DiyInfo.setmSceneIndex(mContext, position);
                            notifyDataSetChanged();
                        }
                        break;
                    case R.id.up_tv:
                        changePlace(position, 1);
                        break;

                    case R.id.down_tv:
                        changePlace(position, 2);
                        break;

                    case R.id.edit_tv:
                        goToEditor(type, imageCount);
                        break;

                    case R.id.delete_tv:
                        // The last remaining scene cannot be deleted; the user gets a toast
                        // instead of the confirm dialog.
                        if (mJsonSenceArray.length() == 1)
                        {
                            Util.toastMessage(mContext, R.string.jm_save_onesence_str);
                        }
                        else
                        {
                            isDeleteGroup(position);
                        }
                        break;

                    default:
                        break;
                }
            }

        }

    }

    /**
     * Caches the row's views. mType, mBgtype and mImageNum carry the parsed values of the scene
     * the holder is bound to.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mSencename_Text;
        public RelativeLayout mShow_View;
        public MyImageView mFmImage_View;
        public MyImageView mBgImage_View;
        public RelativeLayout mBetween_Image_View;
        public TextView mBetween_Text;
        public RelativeLayout mBetween_Text_View;
        public LinearLayout mExitor_View;
        public TextView mUp_Tv;
        public TextView mDown_Tv;
        public TextView mEdit_Tv;
        public TextView mDelete_Tv;
        public TextView mAdd_Text;
        public ImageView mIsText_Img;
        public ImageView mIsImage_Img;
        public ImageView mIsMore_Img;

        public int mType = 1;
        public int mBgtype = 0;
        public int mImageNum = 0;

        public MyViewHolder(View view)
        {
            super(view);
            mSencename_Text = (TextView) view.findViewById(R.id.sencename_text);
            mShow_View = (RelativeLayout) view.findViewById(R.id.show_view);
            mBetween_Image_View = (RelativeLayout) view.findViewById(R.id.between_image_view);
            mBetween_Text_View = (RelativeLayout) view.findViewById(R.id.between_text_view);
            mBetween_Text = (TextView) view.findViewById(R.id.between_text);
            mFmImage_View = (MyImageView) view.findViewById(R.id.fmimage_img);

            mBgImage_View = (MyImageView) view.findViewById(R.id.bgimage_img);
            mExitor_View = (LinearLayout) view.findViewById(R.id.exitor_view);
            mUp_Tv = (TextView) view.findViewById(R.id.up_tv);
            mDown_Tv = (TextView) view.findViewById(R.id.down_tv);

            mEdit_Tv = (TextView) view.findViewById(R.id.edit_tv);
            mDelete_Tv = (TextView) view.findViewById(R.id.delete_tv);
            mAdd_Text = (TextView) view.findViewById(R.id.add_text);

            mIsText_Img = (ImageView) view.findViewById(R.id.istext_img);
            mIsImage_Img = (ImageView) view.findViewById(R.id.isimage_img);
            mIsMore_Img = (ImageView) view.findViewById(R.id.ismore_img);

            // Every holder writes the same adapter-wide mPoint, so the most recent preview
            // measurement sets the decode size for all later loads.
            mFmImage_View.setOnMeasureListener(new MyImageView.OnMeasureListener()
            {

                public void onMeasureSize(int width, int height)
                {
                    mPoint.set(width, height);
                }
            });

        }

    }

    /**
     * The view is tagged with its path before the load. If the bitmap is not ready yet, the
     * callback looks the view up by that tag in the RecyclerView. A view that was recycled and
     * retagged to another path is not found, so a stale image does not land in the wrong row. A
     * null return shows the placeholder until the callback fires.
     */
    private void loadFMImage(final MyImageView imageView, final String Path)
    {
        imageView.setTag(Path);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(Path, mPoint, mOptions, new NativeImageLoader.NativeImageCallBack()
        {
            public void onImageLoader(Bitmap bitmap, String path)
            {
                ImageView mImageView = (ImageView) mRecycler_View.findViewWithTag(path);
                if (bitmap != null && mImageView != null)
                {
                    mImageView.setImageBitmap(bitmap);
                }
            }
        });

        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap);
        }
        else
        {
            imageView.setImageResource(R.mipmap.ic_image_before_loading);
        }
    }

    /**
     * Counts 1 to 10 each map to their own badge. Any other count leaves the drawable the view
     * already had.
     */
    public void setImagecount(ImageView isimage, int imageCount)
    {
        switch (imageCount)
        {
            case 1:
                isimage.setImageResource(R.mipmap.ic_scence_count_01);
                break;

            case 2:
                isimage.setImageResource(R.mipmap.ic_scence_count_02);
                break;

            case 3:
                isimage.setImageResource(R.mipmap.ic_scence_count_03);
                break;

            case 4:
                isimage.setImageResource(R.mipmap.ic_scence_count_04);
                break;

            case 5:
                isimage.setImageResource(R.mipmap.ic_scence_count_05);
                break;

            case 6:
                isimage.setImageResource(R.mipmap.ic_scence_count_06);
                break;

            case 7:
                isimage.setImageResource(R.mipmap.ic_scence_count_07);
                break;

            case 8:
                isimage.setImageResource(R.mipmap.ic_scence_count_08);
                break;

            case 9:
                isimage.setImageResource(R.mipmap.ic_scence_count_09);
                break;

            case 10:
                isimage.setImageResource(R.mipmap.ic_scence_count_010);
                break;

            default:
                break;
        }
    }

    /**
     * Type 1 moves up and type 2 moves down. At either end it shows a toast and returns false
     * without touching data. Otherwise it swaps two entries in the array and makes the moved scene
     * the selected one. For example, position 3 moving up gives mPosition 2: entries 3 and 2 trade
     * places, and the scene index becomes 2, so the editor bar follows the scene. The result is
     * true even if the swap threw.
     */
    private boolean changePlace(int position, int type)
    {
        boolean isChange = false;
        int mPosition = 1;
        switch (type)
        {

            case 1:
                if (position == 0)
                {
                    Toast.makeText(mContext, "已经是第一个了", Toast.LENGTH_SHORT).show();
                    return isChange;
                }
                else
                {
                    mPosition = position - 1;
                    DiyInfo.setmSceneIndex(mContext, position - 1);
                }
                break;

            case 2:
                if (position == mJsonSenceArray.length() - 1)
                {
                    Toast.makeText(mContext, "已经是最后一个了", Toast.LENGTH_SHORT).show();
                    return isChange;
                }
                else
                {
                    mPosition = position + 1;
                    DiyInfo.setmSceneIndex(mContext, position + 1);
                }
                break;

            default:
                break;
        }

        try
        {
            // The entry at position is saved first because the next put overwrites that slot.
            JSONObject jsonSence = (JSONObject) mJsonSenceArray.get(position);
            mJsonSenceArray.put(position, mJsonSenceArray.get(mPosition));
            mJsonSenceArray.put(mPosition, jsonSence);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        notifyDataSetChanged();
        isChange = true;
        return isChange;
    }

    /**
     * Reads the template info from JsonDataUtil. When mCanEdit is false it only shows a toast.
     * Otherwise it stores a scene object built from that template in DiyInfo before starting the
     * editor, then picks the activity by type. Type 1 opens the image editor. Type 2 with images
     * opens the second text editor. Type 2 without images, and type 3, open the first text editor
     * with the template's text list. Both text editors get fromtype 2.
     */
    public void goToEditor(final int type, final int imageCount)
    {
        TemplateInfo categoryInfo = JsonDataUtil.getIntance().jsonRecoverCategoryInfo(mContext);

        if (categoryInfo.mCanEdit)
        {
            DiyInfo.setmSenceJson(JsonDataUtil.getIntance().jsonCreateSenceObject(categoryInfo));

            Intent intent = new Intent();

            switch (type)
            {
                case 1:
                    intent.setClass(mContext, ImageEditActivity.class);
                    intent.putExtra("template", categoryInfo);
                    break;

                case 2:
                    if (imageCount > 0)
                    {
                        intent.setClass(mContext, TextEditTwoActivity.class);
                        intent.putExtra("fromtype", 2);
                        intent.putExtra("template", categoryInfo);
                    }
                    else
                    {
                        intent.setClass(mContext, TextEditOneActivity.class);
                        intent.putExtra("fromtype", 2);
                        intent.putStringArrayListExtra("textlist", categoryInfo.mTextList);
                        intent.putExtra("template", categoryInfo);
                    }
                    break;

                case 3:
                    intent.setClass(mContext, TextEditOneActivity.class);
                    intent.putExtra("fromtype", 2);
                    intent.putStringArrayListExtra("textlist", categoryInfo.mTextList);
                    intent.putExtra("template", categoryInfo);
                    break;

                default:
                    break;
            }
            mContext.startActivity(intent);

        }
        else
        {
            Util.toastMessage(mContext, R.string.jm_can_not_edit_str);
        }
    }

    /**
     * Builds a confirm dialog. Only the positive button goes on to deleteSence, and both buttons
     * close it first.
     */
    private void isDeleteGroup(final int position)
    {
        final NormalDialog dialog = new NormalDialog(mContext);
        dialog.setMessage(R.string.jm_is_delete_sence_str);
        dialog.setPositiveButton(R.string.jm_sure_str, new View.OnClickListener()
        {

            public void onClick(View v)
            {
                dialog.closeDialog();
                deleteSence(position);
            }
        });
        dialog.setNegativeButton(R.string.jm_cancel_str, new View.OnClickListener()
        {

            public void onClick(View v)
            {
                dialog.closeDialog();
            }
        });
    }

    /**
     * Deletes the scene from the chapter JSON, then reloads the array from DiyInfo's group index
     * so the list matches the stored data. The selection resets to the first scene because the old
     * index may no longer exist.
     */
    public void deleteSence(int position)
    {
        JsonDataUtil.getIntance().jsonDeleteScene(mContext, position, DiyInfo.getmChapterJson());
        mJsonSenceArray = JsonDataUtil.getIntance().jsonGetSenceArray(DiyInfo.getmGroupIndex(mContext));
        DiyInfo.setmSceneIndex(mContext, 0);
        notifyDataSetChanged();

    }

}
