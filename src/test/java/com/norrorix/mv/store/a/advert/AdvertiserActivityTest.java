/*
 * Checks the delivery mode popup of AdvertiserActivity. The automatic and stop modes write their
 * fixed words into both the daily limit field and the delivery count. In manual mode, a typed
 * limit is echoed into the count.
 */
package com.norrorix.mv.store.a.advert;

import android.widget.EditText;
import android.widget.TextView;

import com.norrorix.mv.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdvertiserActivityTest {

    /** 点“投放方式”，在弹出的菜单里选一项 */
    private static void choose(AdvertiserActivity act, int id) throws Exception {
        Thread.sleep(340); // 防连点
        act.findViewById(R.id.formlayout).performClick();
        Thread.sleep(340);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
                .performClick();
    }

    @Test
    public void deliveryModesShowTheirWordsAndATypedLimitShowsItsCount() throws Exception {
        AdvertiserActivity act = Robolectric.buildActivity(AdvertiserActivity.class).setup().get();
        EditText limit = (EditText) act.findViewById(R.id.daliylimitEditText);
        TextView count = (TextView) act.findViewById(R.id.deliveryCountTextView);
        choose(act, R.id.automaticTextView);
        assertEquals("不限", limit.getText().toString());
        assertEquals("不限", count.getText().toString());
        choose(act, R.id.stopTextView);
        assertEquals("停止投放", limit.getText().toString());
        assertEquals("停止投放", count.getText().toString());
        choose(act, R.id.manualTextView);
        limit.setText("50");
        // The typed 50 comes back as 50.0, so the count is shown as a floating-point value and
        // updates from the text change alone.
        assertEquals("50.0", count.getText().toString());
    }
}
