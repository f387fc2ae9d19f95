/*
 * Checks the Game activity's startup, lifecycle and static helpers under Robolectric, with each
 * test building a fresh Game through setup(). Calls into native code are read back through System
 * properties named after the native methods, so tests clear a property before the step that should
 * set it. SDK and analytics effects are checked through their log tags, and intents through the
 * shadow's started-activity queue.
 */
package com.ct.dxggj.qcplay.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ct.dxggj.qcplay.qihoo.qh360.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    @Test
    public void startsTheGame() {
        System.clearProperty("nativeSetJniClassName");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Game game = Robolectric.buildActivity(Game.class).setup().get();

        // The class name arrives in slash-separated form, not with dots.
        assertEquals("com/ct/dxggj/qcplay/qh360/Game", System.getProperty("nativeSetJniClassName"));
        File dir = new File(Environment.getExternalStorageDirectory(), "com.ct.dxggj.qcplay.qh360");
        assertTrue(dir.isDirectory());
        // The returned path is the folder made on the card plus a trailing slash.
        assertEquals(dir + "/", Game.GetGamePathInSdcard());
        assertEquals(1, Game.getSdcardType());
        // Startup must call Matrix.init, whose first log entry under this tag is "init".
        assertEquals("init", ShadowLog.getLogsForTag("Matrix").get(0).msg);
        assertSame(Game.framelayout, shadowOf(game).getContentView());
    }

    @Test
    public void holdsTheWakeLockWhileResumed() {
        ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
        // Resuming in setup() acquires the lock, and pausing must release it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        System.clearProperty("nativePauseMusic");
        controller.pause();
        assertFalse(lock.isHeld());
        assertEquals("paused", System.getProperty("nativePauseMusic"));
        // Index 1 because setup()'s resume logged onResume first.
        assertEquals("onPause", ShadowLog.getLogsForTag("TalkingDataGA").get(1).msg);

        controller.stop().destroy();
        // Index 1 follows the init entry written during setup.
        assertEquals("destroy", ShadowLog.getLogsForTag("Matrix").get(1).msg);
    }

    @Test
    public void tellsTheDeviceAndVersionFacts() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("00:11:22:33:44:55");

        assertEquals("861234567890123", Game.getIMEI());
        assertEquals("1.6.3", Game.getAppVersion());
        assertEquals("00:11:22:33:44:55", Game.getMacAddress());
        assertEquals(67075, Game.getKidsAppVersion());
        assertEquals(65796, Game.getKidsResVersion());
        assertEquals("qh360", Game.GetPartnerPlatform());

        // With no MAC available the value falls back to a number no smaller than the clock before
        // the call, so it parses as a long.
        shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
        long before = System.currentTimeMillis();
        assertTrue(Long.parseLong(Game.getMacAddress()) >= before);
    }

    @Test
    public void opensPagesSharesAndInstalls() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        Game.UpdateVersionbyWeb("http://example.com/update");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://example.com/update"), page.getData());

        // A market link starts nothing and leaves the game running, while a plain https package
        // link opens a view and finishes the activity.
        Game.download("market://details");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertFalse(game.isFinishing());
        Game.download("https://example.com/game.apk");
        assertEquals(Uri.parse("https://example.com/game.apk"), shadowOf(game).getNextStartedActivity().getData());
        assertTrue(game.isFinishing());

        // Sharing starts ACTION_SEND directly, with the text as EXTRA_TEXT.
        Game.shareToSns("come and play");
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("come and play", share.getStringExtra(Intent.EXTRA_TEXT));

        // Install takes a file path and builds a file URI with the package-archive type.
        Game.setupAPK("/sdcard/pet2.apk");
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File("/sdcard/pet2.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void showsAPageFullScreen() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        // The full-screen variant starts WebActivity rather than adding a view to the game's
        // layout; building that activity from the same intent proves the address travels in it.
        Game.OpenWebViewFullScreen("http://example.com/notice");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = (WebView) shadowOf(page).getContentView();
        assertEquals("http://example.com/notice", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void opensAndClosesAWebViewOverTheGame() {
        Robolectric.buildActivity(Game.class).setup();
        // Closing with no view open must not fail, so tests can call it first.
        Game.closeWebView();
        // x and y become the left and top margins, width and height the layout size.
        Game.openWebView("http://example.com/event", 10, 20, 300, 200);
        assertEquals(1, Game.framelayout.getChildCount());
        WebView webView = (WebView) Game.framelayout.getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("http://example.com/event", shadowOf(webView).getLastLoadedUrl());

        Game.closeWebView();
        // Closing removes the view from the layout instead of only hiding it.
        assertEquals(0, Game.framelayout.getChildCount());
    }

    @Test
    public void buysThroughAlipay() {
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        // The price 6 is logged as "6.00"; the client walks the listener from the order fetch to a
        // failure, so three toasts appear with the error one last.
        Game.buy("gems", "60 gems", 6f, "order7", 0, "http://pay.example/notify");

        assertEquals("pay gems 6.00 order7", ShadowLog.getLogsForTag("AlipayClient").get(0).msg);
        assertTrue(ShadowToast.showedToast(game.getString(R.string.paywaiting)));
        assertTrue(ShadowToast.showedToast(game.getString(R.string.startpay)));
        assertEquals(game.getString(R.string.payerrobymsg), ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void exitKillsTheProcess() {
        Robolectric.buildActivity(Game.class).setup();
        Game.exitGame();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
