package com.norrorix.mv.store.a.diy;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.bean.DiyInfo;
import com.norrorix.mv.store.bean.GroupPhotoInfo;
import com.norrorix.mv.store.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** 云相册：个人和社团的相册分类 */
@RunWith(RobolectricTestRunner.class)
public class DiyMyPhotoActivityTest extends DiyTestBase {

    /** 相册分类列表加载完后各行的名称 */
    private List<String> names(Activity activity) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView name = (TextView) row.itemView.findViewById(R.id.name_text);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void cloudAlbumsListTheServersAlbumTypes() throws Exception {
        Util.setLoginUserId(mContext, 1);
        assertEquals("[家人, 旅行]", names(Robolectric.buildActivity(DiyMyPhotoActivity.class).setup().get()).toString());
        Intent group = new Intent().putExtra("mGroupId", 1);
        assertEquals("[毕业照]", names(Robolectric.buildActivity(DiyGroupPhotoActivity.class, group).setup().get())
                .toString());

        // 社团作品选图：本地、空间、群相册三组
        DiyInfo.setmChapterFrom(mContext, 1);
        DiyImageCategoryActivity category = Robolectric.buildActivity(DiyImageCategoryActivity.class, group).setup().get();
        final ExpandableListView groups = (ExpandableListView) category.findViewById(R.id.exlist_view);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        assertEquals("家人", ((GroupPhotoInfo) adapter.getChild(1, 0)).mName);
        assertEquals("旅行", ((GroupPhotoInfo) adapter.getChild(1, 1)).mName);
        assertEquals("毕业照", ((GroupPhotoInfo) adapter.getChild(2, 0)).mName);
    }
}
