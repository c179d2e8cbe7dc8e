/*
 * Checks that SpectacleActivity refuses a paid template when the logged-in user has too few coins.
 * The test selects the first grid cell, presses next, and taps the purchase dialog's cancelbtn
 * view, which here sends the purchase request. It then waits for the low-balance dialog and
 * presses next once more to see the price prompt return.
 */
package com.norrorix.mv.store.a.diy;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.norrorix.mv.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SpectacleActivityTest extends DiyTestBase {

    @Test
    public void paidTemplateIsRefusedWhenCoinsAreShort() throws Exception {
        // 小明有 100 魔币，模板 11 要 200
        loginXiaoming();
        final SpectacleActivity activity = Robolectric.buildActivity(SpectacleActivity.class).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // The test waits until the template list has loaded at least one cell before clicking.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        Thread.sleep(400);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.layout).performClick();
        Thread.sleep(400);
        activity.findViewById(R.id.next_buttonF).performClick();
        // The dialog is read right after the click, which relies on the purchase dialog being
        // shown synchronously.
        Dialog buy = ShadowDialog.getLatestDialog();
        Thread.sleep(400);
        buy.findViewById(R.id.cancelbtn).performClick();
        // 后台回 code 0：弹出余额不足提示（赚取或充值），模板仍未买下
        waitFor(() -> {
            // getLatestDialog changes as new dialogs appear, so the title is read again on every
            // poll.
            TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
            return title != null && "魔币余额不足提示".equals(title.getText().toString());
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // 再点下一步仍要求购买
        Thread.sleep(400);
        activity.findViewById(R.id.next_buttonF).performClick();
        TextView price = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // The new prompt's message ends with the price 200, which shows the template is still
        // unpaid.
        assertTrue(price.getText().toString().endsWith("200"));
    }
}
