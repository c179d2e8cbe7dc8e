/*
 * Swipes a row of the desk mate list to reveal its delete button and taps it. The test then checks
 * that the remark label tied to that row shows the whole text beside the row. No login is done,
 * and the list is read straight after setup, so its rows must exist without a network reply. The
 * fixed qualifiers give real sizes for the drag and the position checks.
 */
package com.norrorix.mv.store.a.user;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.mv.store.R;
import com.norrorix.mv.store.Touch;
import com.norrorix.mv.store.UserJobEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 同桌页：左滑一行点删除，写下的备注整条显示在这一行旁边 */
@RunWith(RobolectricTestRunner.class)
public class UserGroupDeskMateActivityTest extends UserJobEnv {

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void remarkShowsBesideItsRow() throws Exception {
        UserGroupDeskMateActivity activity = Robolectric.buildActivity(UserGroupDeskMateActivity.class).setup().get();
        // Row index 3 pairs with child 3 of `remark_view` below; the two lists must keep the same
        // order.
        View row = ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(3);
        Touch.drag(row, -600); // 左滑露出删除
        Touch.tap(row.findViewById(R.id.delete_view));
        TextView label = (TextView) ((ViewGroup) activity.findViewById(R.id.remark_view)).getChildAt(3).findViewById(R.id.remark_text);
        assertEquals("haha", label.getText().toString());
        int[] r = new int[2], l = new int[2];
        row.getLocationInWindow(r);
        label.getLocationInWindow(l);
        // The label's top and bottom, in window coordinates, must lie within the row's vertical
        // span.
        assertTrue(l[1] >= r[1] && l[1] + label.getHeight() <= r[1] + row.getHeight());
        Rect seen = new Rect();
        // A global visible rect the same size as the label means no part of it is clipped.
        assertTrue(label.getGlobalVisibleRect(seen) && seen.height() == label.getHeight() && seen.width() == label.getWidth());
        // One line whose drawn width fits the label means the text is shown whole, not wrapped or
        // cut.
        assertTrue(label.getLineCount() == 1 && label.getLayout().getLineWidth(0) <= label.getWidth());
    }
}
