/*
 * Helper for a photo picker. getImages and getImagesNew turn a MediaStore image cursor into one
 * entry per folder, and getCursor queries JPEG and PNG rows whose path contains a folder. The
 * getImagesByDirPath methods filter that cursor down to the images directly inside the folder,
 * sorted newest first by ImageComparator. clipPhoto loads a single file through Universal Image
 * Loader and caps its longer side. The shared instance holds the load size and display options
 * built once in the constructor, and every cursor these methods use is closed by them before they
 * return.
 */
package com.norrorix.mv.store.utils.diy;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.provider.MediaStore;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.utils.Util;
import com.norrorix.mv.store.utils.cache.ImageLoadUtil;
import com.norrorix.mv.store.utils.date.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 图片获取工具类
 */

public class ImageUtil {

    /**
     * Created on the first call to getIntance and reused after that.
     */
    public static ImageUtil mIntance;

    // 图片的压缩尺寸
    private float mWIDTH = 1000;
    /**
     * mWIDTH caps the longer side in clipPhoto, while mREQUIRED_SIZE is the square target size
     * handed to the image loader, so decoding can subsample before the cap is applied.
     */
    private int mREQUIRED_SIZE = 920;
    private ImageSize mImageSize;
    private DisplayImageOptions mOptions;

    public static ImageUtil getIntance(){
        if(mIntance==null){
            mIntance = new ImageUtil();
        }
        return mIntance;
    }

    public ImageUtil(){
        mImageSize = new ImageSize(mREQUIRED_SIZE,mREQUIRED_SIZE);
        // IN_SAMPLE_INT lets the loader decode with an integer subsample factor toward the 920x920
        // target, which keeps large photos from being decoded at full size.
        mOptions = ImageLoadUtil.getIntance().initImgOptinos(false,false,true, ImageScaleType.IN_SAMPLE_INT,0);
    }

    /**
     * Returns null when the loader cannot decode the file; otherwise returns a bitmap whose longer
     * side is at most mWIDTH, with the aspect ratio kept.
     */
    public Bitmap clipPhoto(String imagepath){
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(imagepath),mImageSize, mOptions);
        if(bitmap!=null){
            float pheight = bitmap.getHeight()*1.0f;
            float pwidth = bitmap.getWidth()*1.0f;
            float newSizeWidth = 0;
            float newSizeHeight = 0;
            // Only images with a side larger than the cap are shrunk; smaller ones get scale 1 and
            // come back at their decoded size.
            if(pwidth>mWIDTH || pheight>mWIDTH) {
                if (pwidth > pheight) {
                    // 按照宽度算比例
                    newSizeWidth = mWIDTH;
                    // Example: a 2000x1500 decode gives width 1000 and height 1000*1500/2000 =
                    // 750, so both scale factors are 0.5. A square image takes the else branch
                    // with the same result.
                    newSizeHeight =  newSizeWidth * pheight/pwidth;
                } else {
                    newSizeHeight = this.mWIDTH;
                    newSizeWidth = newSizeHeight * pwidth/pheight;
                }
            }else{
                newSizeWidth = pwidth;
                newSizeHeight = pheight;
            }
            // 计算比例
            float scaleWidth = newSizeWidth/pwidth;
            float scaleHeight = newSizeHeight/pheight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // The matrix is applied to the full source area, so the output size is the source size
            // times the scale factors.
            bitmap = Bitmap.createBitmap(bitmap,0,0,(int) pwidth ,(int) pheight, matrix,true);
        }
        return bitmap;
    }

    /**
     * 通过Cursor获取图片
     * @param cursor
     */
    public ArrayList<ImageInfo> getImages(Context mContext, Cursor cursor) {
        // Walks the cursor from its last row to its first and keeps the first file met in each
        // folder as that folder's entry, together with its image count. The result always starts
        // with a take-photo entry, followed by folders whose path holds DCIM, then the remaining
        // folders in the order they were met.
        HashMap<String, String> mDirs = new HashMap<String, String>();
        ArrayList<ImageInfo> mImages = new ArrayList<ImageInfo>();
        // 第一位是拍照目录
        ImageInfo cameraImageInfo = new ImageInfo();
        cameraImageInfo.mFolderName = mContext.getString( R.string.jm_take_photo_str);
        cameraImageInfo.mFileCounts = 0;
        // The take-photo entry carries a constant path value and a count of zero rather than
        // scanned data.
        cameraImageInfo.mFilePath = "2131493069";
        mImages.add(cameraImageInfo);
        if (cursor != null) {
            // This is the insert position for DCIM folders; starting at 1 keeps them after the
            // take-photo entry at index 0.
            int i = 1;
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                // Each branch moves the cursor back exactly one row. A continue in a do-while
                // jumps to the isBeforeFirst test, so the loop ends once row 0 has been handled.
                do {
                    try {
                        String mFilePath = cursor.getString(cursor
                                .getColumnIndex(MediaStore.MediaColumns.DATA));
                        File mImageFile = new File(mFilePath);
                        if (mImageFile == null
                                || mImageFile.length() == 0
                                || !mImageFile.exists()) {
                            cursor.moveToPrevious();
                            continue;
                        }
                        File parentFile = mImageFile.getParentFile();
                        if (parentFile == null) {
                            cursor.moveToPrevious();
                            continue;
                        }
                        if(!Util.isImage(mImageFile.getName())){
                            cursor.moveToPrevious();
                            continue;
                        }
                        String dirPath = parentFile.getAbsolutePath();
                        if (mDirs.containsKey(dirPath)) {
                            cursor.moveToPrevious();
                            continue;
                        }
                        // The folder is marked as seen before its count is checked, so an empty
                        // folder is also skipped for every later row.
                        mDirs.put(dirPath, dirPath);
                        try {
                            ImageInfo mImage = new ImageInfo();
                            mImage.mDirPath = dirPath;
                            mImage.mFilePath = mFilePath;
                            mImage.mFolderName = parentFile.getName();
                            // list() returns null for a folder it cannot read; the resulting
                            // exception is caught below and the row is skipped.
                            mImage.mFileCounts = parentFile.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    return Util.isImage(filename);
                                }
                            }).length;
                            if(mImage.mFileCounts==0){
                                cursor.moveToPrevious();
                                continue;
                            }
                            // DCIM目录排在前面
                            if(mFilePath.contains("DCIM") || mFilePath.contains("dcim")){
                                // Example: the first DCIM folder goes to index 1 and the next to
                                // 2, which keeps their order while pushing other folders back.
                                mImages.add(i, mImage);
                                i++;
                            }else{
                                mImages.add(mImage);
                            }
                            cursor.moveToPrevious();
                        } catch (Exception e) {
                            cursor.moveToPrevious();
                        }
                    } catch (Exception e) {
                        // Any other failure while reading this row also just skips it.
                        cursor.moveToPrevious();
                    }
                } while ((!cursor.isBeforeFirst()));
            }
            // The caller's cursor is closed here, even when it was empty.
            cursor.close();
            mDirs.clear();
        }
        return mImages;
    }

    /**
     * 通过Cursor获取图片
     * @param cursor
     */
    public ArrayList<GroupPhotoInfo> getImagesNew(Context mContext, Cursor cursor) {
        // Groups images by folder the same way as getImages, but without a take-photo entry, so
        // DCIM folders are inserted from index 0. Only the step that builds the entry is guarded;
        // an exception from reading the row or checking the file propagates to the caller.
        HashMap<String, String> mDirs = new HashMap<String, String>();
        ArrayList<GroupPhotoInfo> mImages = new ArrayList<GroupPhotoInfo>();
        if (cursor != null) {
            int i = 0;
            if (cursor.getCount() > 0) {
                cursor.moveToLast();
                do {
                    String mFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    File mImageFile = new File(mFilePath);
                    if (mImageFile != null && mImageFile.length() != 0 && mImageFile.exists()) {
                        File parentFile = mImageFile.getParentFile();
                        if(parentFile != null) {
                            if(Util.isImage(mImageFile.getName())) {
                                String dirPath = parentFile.getAbsolutePath();
                                if (!mDirs.containsKey(dirPath)) {
                                    mDirs.put(dirPath, dirPath);
                                    try {
                                        GroupPhotoInfo mImage = new GroupPhotoInfo();
                                        mImage.mDirPath = dirPath;
                                        mImage.mFilePath = mFilePath;
                                        mImage.mName = parentFile.getName();
                                        mImage.mFileCounts = parentFile.list(new FilenameFilter() {
                                            @Override
                                            public boolean accept(File dir, String filename) {
                                                return Util.isImage(filename);
                                            }
                                        }).length;
                                        if (mImage.mFileCounts == 0) {
                                            cursor.moveToPrevious();
                                            continue;
                                        }
                                        // DCIM目录排在前面
                                        if (mFilePath.contains("DCIM") || mFilePath.contains("dcim")) {
                                            mImages.add(i, mImage);
                                            i++;
                                        } else {
                                            mImages.add(mImage);
                                        }
                                        cursor.moveToPrevious();
                                        continue;
                                    } catch (Exception e) {
                                        cursor.moveToPrevious();
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                    // Every row that fails a check reaches this line; rows that built an entry
                    // have already moved the cursor and continued.
                    cursor.moveToPrevious();
                }while ((!cursor.isBeforeFirst()));
            }
            cursor.close();
            mDirs.clear();
        }
        return mImages;
    }

    /**
     * 根据文件夹路径找出路径下所有图片
     * @param dirPath
     * @return
     */
    public ArrayList<ImageInfo> getImagesByDirPath(Context context,  String dirPath, String imagePath) {
        ArrayList<ImageInfo> mOtherImages = new ArrayList<>();
        // The LIKE query matches any path that contains dirPath, including subfolders, and the
        // exact folder test below narrows the result.
        Cursor mOtherCursor = getCursor(context, dirPath);
        if (mOtherCursor != null) {
            if (mOtherCursor.getCount() > 0) {
                mOtherCursor.moveToFirst();
                while (!mOtherCursor.isAfterLast()) {
                    ImageInfo mImage = new ImageInfo();
                    mImage.mFilePath = mOtherCursor.getString(mOtherCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    File mImageFile = new File(mImage.mFilePath);
                    // Skips missing or empty files, and also the image given as imagePath, which
                    // is left out of the list.
                    if (mImageFile != null && mImageFile.length() != 0
                            && mImageFile.exists()
                            && !mImage.mFilePath.equals(imagePath)) {
                        String mFileName = mImageFile.getName();
                        // Removing the file name leaves the folder with its trailing separator:
                        // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/", so dirPath must end with a
                        // separator to match.
                        String folder = mImage.mFilePath.replace(mFileName, "");
                        // Images in subfolders of dirPath fail this equality and are left out.
                        if (Util.isImage(mFileName) && dirPath.equals(folder)) {
                            // 图片
                            long mLastModified =   mImageFile.lastModified();
                            // mAddTime holds the formatted modification time, while mLastModified
                            // keeps the raw value for sorting.
                            mImage.mAddTime = DateUtil.chageToDate(mLastModified);
                            mImage.mLastModified = mLastModified;
                            mOtherImages.add(mImage);
                            mOtherCursor.moveToNext();
                        } else {
                            mOtherCursor.moveToNext();
                        }
                    } else {
                        mOtherCursor.moveToNext();
                    }
                }
            }
            mOtherCursor.close();
            if(mOtherImages.size()>0) {
                // The list is re-sorted by file modification time, newest first, which can differ
                // from the DATE_ADDED order of the query.
                Collections.sort(mOtherImages, new ImageComparator());
            }
        }
        return mOtherImages;
    }

    /**
     * 根据文件夹路径找出路径下所有图片
     * @param dirPath
     * @return
     */
    public ArrayList<ImageInfo> getImagesByDirPath2(Context context,  String dirPath) {
        // Applies the same filtering as getImagesByDirPath but excludes no image. It fills
        // mPhotoTime instead of mAddTime and marks each entry with mFromType 0.
        ArrayList<ImageInfo> mOtherImages = new ArrayList<>();
        Cursor mOtherCursor = getCursor(context, dirPath);
        if (mOtherCursor != null) {
            if (mOtherCursor.getCount() > 0) {
                mOtherCursor.moveToFirst();
                while (!mOtherCursor.isAfterLast()) {
                    ImageInfo mImage = new ImageInfo();
                    mImage.mFilePath = mOtherCursor.getString(mOtherCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    File mImageFile = new File(mImage.mFilePath);
                    if (mImageFile != null && mImageFile.length() != 0
                            && mImageFile.exists() ) {
                        String mFileName = mImageFile.getName();
                        String folder = mImage.mFilePath.replace(mFileName, "");
                        if (Util.isImage(mFileName) && dirPath.equals(folder)) {
                            // 图片
                            long mLastModified =   mImageFile.lastModified();
                            mImage.mPhotoTime = DateUtil.chageToDate(mLastModified);
                            mImage.mLastModified = mLastModified;
                            mImage.mFromType=0;
                            mOtherImages.add(mImage);
                            mOtherCursor.moveToNext();
                        } else {
                            mOtherCursor.moveToNext();
                        }
                    } else {
                        mOtherCursor.moveToNext();
                    }
                }
            }
            mOtherCursor.close();
            if(mOtherImages.size()>0) {
                Collections.sort(mOtherImages, new ImageComparator());
            }
        }
        return mOtherImages;
    }

    /**
     * Returns rows with MIME type image/jpeg or image/png whose DATA path contains dirPath, oldest
     * added first, or null if the query throws. The caller owns the cursor and must close it.
     */
    public Cursor getCursor(Context context, String dirPath) {
        Cursor mOtherCursor = null;
        try {
            mOtherCursor = context
                    .getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            null,
                            "(" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                                    + MediaStore.Images.Media.MIME_TYPE + "=?) and "
                                    + MediaStore.Images.ImageColumns.DATA + " like ?",
                            new String[] { "image/jpeg", "image/png",
                                    "%" + dirPath + "%" },
                            MediaStore.Images.Media.DATE_ADDED);
        } catch (Exception e) {
        }
        return mOtherCursor;
    }
}
