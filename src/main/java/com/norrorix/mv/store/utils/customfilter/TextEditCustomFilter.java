/*
 * Callback with two empty default success overloads, one taking ComicInfo and one taking Comic,
 * plus one required failure method.
 */
package com.norrorix.mv.store.utils.customfilter;

import com.norrorix.mv.store.bean.Comic;
import com.norrorix.mv.store.bean.ComicInfo;

/**
 * 设置漫画标题和简介
 * 快速制作回传ComicInfo，旧的文字编辑线程回传Comic，实现者只需实现自己用到的那一个
 */
public interface TextEditCustomFilter {
    public default void getTextEditSuccess(ComicInfo comicInfo) {
    }

    public default void getTextEditSuccess(Comic comic) {
    }

    public void getTextEditFail();

}
