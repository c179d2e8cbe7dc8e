/*
 * Tells a GridLayoutManager how many columns each MyPhotoListAdapter position spans, so its header
 * and footer rows stretch across the row.
 */
package com.norrorix.mv.store.utils.recyclerview;

import android.support.v7.widget.GridLayoutManager;

import com.norrorix.mv.store.adapter.diy.MyPhotoListAdapter;

public class SpanSizeLookup2 extends GridLayoutManager.SpanSizeLookup {

    private MyPhotoListAdapter adapter;
    private int mSpanSize = 1;
    public SpanSizeLookup2(MyPhotoListAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        boolean isHeaderOrFooter =
                adapter.isHeader(position) || adapter.isFooter(position);
        // Example: with spanSize 4, a header or footer takes 4 columns and every photo takes 1.
        return isHeaderOrFooter ? mSpanSize : 1;
    }
}
