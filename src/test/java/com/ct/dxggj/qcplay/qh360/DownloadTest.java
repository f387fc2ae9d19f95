/*
 * Drives Game.downloadPackage against a local HTTP server that serves either the bytes of
 * target/resources.ap_ or a test-chosen array. Each test checks the dialog text, the files left in
 * a temporary folder, the position saved under "DllastPos", and the install intent and process
 * kill that end a download. The server records the Range header and the request count, and it can
 * stall partway until release is counted down. stop() both tears down and waits for Game.Download
 * threads, so tests call it before asserting on files.
 */
package com.ct.dxggj.qcplay.qh360;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ct.dxggj.qcplay.qihoo.qh360.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private final byte[] apk;
    private byte[] served;
    /**
     * -1 sends the body in one go; a positive value sends that many bytes, then waits on release
     * for up to 10 seconds.
     */
    private int holdAt = -1;
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Set on the server thread and read by the test; null means the last request had no Range
     * header.
     */
    private volatile String range;
    private volatile int requests;
    private HttpServer server;
    private String url;
    private String dir;
    private Game game;

    public DownloadTest() throws Exception {
        apk = Files.readAllBytes(new File("target/resources.ap_").toPath());
        served = apk;
    }

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            range = exchange.getRequestHeaders().getFirst("Range");
            // For "bytes=1000-", substring(6, length - 1) drops the six-character "bytes=" prefix
            // and the trailing dash, giving 1000; only this open-ended form is parsed.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
            // A range request gets 206 with just the remaining length, a plain one 200 with the
            // whole length.
            exchange.sendResponseHeaders(range == null ? 200 : 206, served.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (holdAt > 0) {
                    out.write(served, 0, holdAt);
                    out.flush();
                    release.await(10, TimeUnit.SECONDS);
                    from = holdAt;
                }
                out.write(served, from, served.length - from);
            } catch (Exception e) {
                // the game stopped reading
            }
        });
        server.start();
        // Port 0 let the system pick a free port; the tests expect the files to be named pet2.tmp
        // and pet2.apk in dir.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pet2.apk";
        dir = Files.createTempDirectory("update").toString() + "/";
        game = Robolectric.buildActivity(Game.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        // Counting down first frees a stalled response, so downloads that are still reading can
        // finish before the joins.
        release.countDown();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof Game.Download) {
                thread.join(10000);
            }
        }
        server.stop(0);
    }

    private TextView text() {
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.tv_download);
    }

    private void waitForText(String expected) throws InterruptedException {
        // Polls up to 100 times at 100 ms, about 10 seconds, then asserts so a mismatch reports
        // the last text.
        for (int i = 0; i < 100 && !expected.equals(text().getText().toString()); i++) {
            Thread.sleep(100);
        }
        assertEquals(expected, text().getText().toString());
    }

    private void waitForInstall() throws Exception {
        stop();
        waitForText(game.getString(R.string.download_res_complete));
        assertArrayEquals(apk, Files.readAllBytes(new File(dir + "pet2.apk").toPath()));
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(dir + "pet2.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void downloadsChecksAndInstallsTheUpdate() throws Exception {
        Game.downloadPackage(url, dir, "1.6.4");
        text();
        assertEquals(game.getString(R.string.download_res_ing), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        waitForInstall();
        ProgressBar progress = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.pb_download);
        assertEquals(100, progress.getProgress());
        // A fresh download asks for the whole file without a Range header.
        assertNull(range);
    }

    @Test
    public void resumesFromTheSavedPosition() throws Exception {
        // 1000 bytes already in pet2.tmp plus a saved position of 1000 must make the request
        // "bytes=1000-".
        Files.write(new File(dir + "pet2.tmp").toPath(), Arrays.copyOf(apk, 1000));
        Tools.setIntegerForKey("DllastPos", 1000);
        Game.downloadPackage(url, dir, "1.6.4");

        waitForInstall();
        assertEquals("bytes=1000-", range);
    }

    @Test
    public void installsADownloadedUpdateOfThatVersionAtOnce() throws Exception {
        Files.write(new File(dir + "pet2.apk").toPath(), apk);
        Game.downloadPackage(url, dir, "1.6.3");

        waitForInstall();
        // With pet2.apk already present and version "1.6.3" passed, the install starts without any
        // request to the server.
        assertEquals(0, requests);
    }

    @Test
    public void showsAnErrorForAFileThatIsNotOurs() throws Exception {
        // 5000 zero bytes must be refused: an error text and no pet2.apk.
        served = new byte[5000];
        Game.downloadPackage(url, dir, "1.6.4");
        waitForText(game.getString(R.string.download_res_error));
        stop();
        assertFalse(new File(dir + "pet2.apk").exists());

        // An empty URL shows the error at once, with no wait beyond the queued main-thread work.
        Game.downloadPackage("", dir, "1.6.4");
        assertEquals(game.getString(R.string.download_res_error), text().getText().toString());
    }

    @Test
    public void cancelKeepsThePositionReached() throws Exception {
        served = new byte[64 * 1024];
        holdAt = 8192;
        Game.downloadPackage(url, dir, "1.6.4");
        // 8192 of 65536 bytes reached is shown as 8 and 64, the byte counts divided by 1024.
        waitForText(game.getString(R.string.download_res_position, 8, 64));

        // Cancelling during the stall must keep the 8192 bytes in pet2.tmp and the saved position,
        // then kill the process.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        stop();
        assertEquals(8192, Tools.getIntegerForKey("DllastPos", 0));
        assertEquals(8192, new File(dir + "pet2.tmp").length());
        assertFalse(new File(dir + "pet2.apk").exists());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
