package com.ct.dxggj.qcplay.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.PowerManager;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Test
    public void startsTheGame() {
        System.clearProperty("nativeSetJniClassName");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Game game = Robolectric.buildActivity(Game.class).setup().get();

        assertEquals("com/ct/dxggj/qcplay/qh360/Game", System.getProperty("nativeSetJniClassName"));
        File dir = new File(Environment.getExternalStorageDirectory(), "com.ct.dxggj.qcplay.qh360");
        assertTrue(dir.isDirectory());
        assertEquals(dir + "/", Game.GetGamePathInSdcard());
        assertEquals(1, Game.getSdcardType());
        assertEquals("init", ShadowLog.getLogsForTag("Matrix").get(0).msg);
        assertSame(Game.framelayout, shadowOf(game).getContentView());
    }

    @Test
    public void holdsTheWakeLockWhileResumed() {
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        System.clearProperty("nativePauseMusic");
        controller.pause();
        assertFalse(lock.isHeld());
        assertEquals("paused", System.getProperty("nativePauseMusic"));
        assertEquals("onPause", ShadowLog.getLogsForTag("TalkingDataGA").get(1).msg);

        controller.stop().destroy();
        assertEquals("destroy", ShadowLog.getLogsForTag("Matrix").get(1).msg);
    }
}
