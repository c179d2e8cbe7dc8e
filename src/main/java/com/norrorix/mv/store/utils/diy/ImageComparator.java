/*
 * Orders ImageInfo items newest first by mLastModified, for sorting folder image lists.
 */
package com.norrorix.mv.store.utils.diy;

import com.norrorix.mv.store.bean.ImageInfo;

import java.util.Comparator;

/**
 * 图片的比较工具类
 */

public class ImageComparator implements Comparator<ImageInfo>{

    @Override
    public int compare(ImageInfo image1, ImageInfo image2) {
        // The arguments are swapped, so a value of 200 sorts before 100.
        return Long.valueOf(image2.mLastModified).compareTo( image1.mLastModified) ;
    }
}
