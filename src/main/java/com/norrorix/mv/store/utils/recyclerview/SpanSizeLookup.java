/*
 * Tells a GridLayoutManager how many columns each position spans, so header and footer rows
 * stretch across the row.
 */
package com.norrorix.mv.store.utils.recyclerview;

import android.support.v7.widget.GridLayoutManager;

/**
 * Describe:RecycleView网状布局时设置头部和脚部元素可占列数监听器
 *
 */
public class SpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private RecyclerViewAdapter adapter;
    private int mSpanSize = 1;

    public SpanSizeLookup(RecyclerViewAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeaderOrFooter =
                adapter.isHeader(position) || adapter.isFooter(position);
        // Example: with spanSize 3, a header or footer takes 3 columns and every other item takes
        // 1.
        return isHeaderOrFooter ? mSpanSize : 1;
    }
}
