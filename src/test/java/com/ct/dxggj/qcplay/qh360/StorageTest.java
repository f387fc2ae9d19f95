/*
 * Checks how Game measures and chooses external storage, using ShadowStatFs to set the free space
 * of each path and ShadowEnvironment to mount or remove the card. Each test first mounts the card
 * and clears the failure flag and the setFailTag property. Game keeps both as static or
 * process-wide state that can outlive a test.
 */
package com.ct.dxggj.qcplay.qh360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * With ShadowStatFs's 4096-byte blocks, 256 blocks are 1 MiB, so 2000 * MB registers 2000 MiB.
     */
    private static final int MB = 256; // blocks of ShadowStatFs.BLOCK_SIZE

    private File card;

    @Before
    public void mountCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        card = Environment.getExternalStorageDirectory();
        card.mkdirs();
        Game.s_isFail = false;
        System.clearProperty("setFailTag");
    }

    @Test
    public void tellsTheFreeSpaceOfTheCard() {
        // Arguments are total, free and available blocks; the reported size is the available 2000
        // MiB as text.
        ShadowStatFs.registerStats(card, 4000 * MB, 2000 * MB, 2000 * MB);
        Robolectric.buildActivity(Game.class).setup();

        assertEquals("2000", Game.getDefaultSDcardFreeSize());
    }

    @Test
    public void picksTheVolumeWithMostSpaceWhenTheCardIsNearlyFull() {
        File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "extSdCard");
        other.mkdirs();
        ShadowStatFs.registerStats(card, 4000 * MB, 100 * MB, 100 * MB);
        // The card has 100 MiB left and the extra volume 1000 MiB; the game must pick the extra
        // one, remember it under "sdcard_path" and report its space.
        ShadowStatFs.registerStats(other, 4000 * MB, 1000 * MB, 1000 * MB);
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("ext", other, "card", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());

        Game game = Robolectric.buildActivity(Game.class).setup().get();

        assertEquals(other.toString(), Game.sdcardPath);
        assertEquals(other.toString(), game.getSharedPreferences("com.ct.dxggj.qcplay.qh360", Context.MODE_PRIVATE).getString("sdcard_path", null));
        assertEquals("1000", Game.getDefaultSDcardFreeSize());
    }

    @Test
    public void checkFailReasonTellsTheGameWhatIsMissing() {
        ShadowStatFs.registerStats(card, 4000 * MB, 100 * MB, 100 * MB);
        Robolectric.buildActivity(Game.class).setup();

        // Needing exactly the 100 MiB free passes, while 111 MiB fails and sets NOSPACE.
        Game.s_needSpace = 100L * 1024 * 1024;
        Game.CheckFailReason();
        assertFalse(Game.s_isFail);
        assertNull(System.getProperty("setFailTag"));

        Game.s_needSpace = 111L * 1024 * 1024;
        Game.CheckFailReason();
        assertTrue(Game.s_isFail);
        assertEquals("" + Game.NOSPACE, System.getProperty("setFailTag"));

        // With the card removed the reason becomes NOSDCARD, whatever space was asked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Game.CheckFailReason();
        assertEquals("" + Game.NOSDCARD, System.getProperty("setFailTag"));
    }

    @Test
    public void makesTheResourceFolderOnTheCard() {
        Robolectric.buildActivity(Game.class).setup();

        String dir = Game.createGameResDir("qh360");
        // The folder is built under the card as com.corntree.hl.uc/<name>/, trailing slash
        // included, and is created.
        assertEquals(card + "/com.corntree.hl.uc/qh360/", dir);
        assertTrue(new File(dir).isDirectory());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Without a mounted card the result is an empty string.
        assertEquals("", Game.createGameResDir("qh360"));
    }
}
