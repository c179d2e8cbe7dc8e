/*
 * Starts DisplayThread on a bare activity twice: once for a chapter with mHvFlag 0 and once for
 * one with mHvFlag 1. After each start it reads the launched intent through the Robolectric shadow
 * and expects the landscape player for 0 and the portrait player for 1. The portrait intent must
 * carry the chapter as the serializable extra "chapterInfo". That same intent is then used to set
 * up the portrait player, which must not finish itself.
 */
package com.norrorix.mv.store.utils.thread.display;

import android.app.Activity;
import android.content.Intent;

import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.display.Cocos2dxDisplayActivity;
import com.norrorix.mv.store.display.Cocos2dxDisplayPortraitActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 预览：横屏作品进横屏播放器，竖屏作品进竖屏播放器，播放器在引擎替身上起得来 */
@RunWith(RobolectricTestRunner.class)
public class DisplayThreadTest {

    @Test
    public void previewOpensThePlayerForTheWorksOrientation() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChapterInfo landscape = new ChapterInfo();
        landscape.mHvFlag = 0;
        new DisplayThread(host, landscape).start();
        // getNextStartedActivity removes the intent it returns, so the second read sees only the
        // portrait launch and not the landscape one again.
        Intent first = shadowOf(host).getNextStartedActivity();
        assertEquals(Cocos2dxDisplayActivity.class.getName(), first.getComponent().getClassName());

        ChapterInfo portrait = new ChapterInfo();
        portrait.mHvFlag = 1;
        new DisplayThread(host, portrait).start();
        Intent second = shadowOf(host).getNextStartedActivity();
        assertEquals(Cocos2dxDisplayPortraitActivity.class.getName(), second.getComponent().getClassName());
        // The extra comes back with the same flag, 1, so the player receives the chapter it was
        // started for.
        assertEquals(1, ((ChapterInfo) second.getSerializableExtra("chapterInfo")).mHvFlag);

        // The player is built from the real started intent, so it sees the extras exactly as
        // DisplayThread sent them.
        Activity player = Robolectric.buildActivity(Cocos2dxDisplayPortraitActivity.class, second).setup().get();
        assertFalse(player.isFinishing());
    }
}
