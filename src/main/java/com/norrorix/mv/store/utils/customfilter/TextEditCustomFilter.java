package com.norrorix.mv.store.utils.customfilter;

import com.norrorix.mv.store.bean.ComicInfo;

/**
 * 设置漫画标题和简介
 */
public interface TextEditCustomFilter {
    public void getTextEditSuccess(ComicInfo comicInfo);

    /**
     * The failure callback carries no data, so callers learn only that editing failed.
     */
    public void getTextEditFail();

}
