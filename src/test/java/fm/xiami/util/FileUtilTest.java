/*
 * Exercises the file helpers on emulated external storage. It fetches a lyric from the local API
 * server, saves it into the lyric folder and reads it back as text, then moves a file out of the
 * audio folder with upgradeAudioDir. It ends by deleting the cache folder and showing that folder
 * lookups throw once storage is unmounted.
 */
package fm.xiami.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import fm.xiami.exception.ExteralStorageException;

import localserver.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void fetchesSavesCopiesAndMovesFilesOnlyOnMountedStorage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The folder getters throw unless storage is mounted, as the end of this test shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = LocalApiServer.start() + "/lyric/3002.lrc";
        // The local name is derived from the URL, and the .lrc extension is added here.
        File lrc = new File(FileUtil.getLrcDir(app), FileUtil.getFileNameFromUrl(url) + ".lrc");
        try (InputStream in = FileUtil.getContent(url)) {
            assertTrue(FileUtil.saveFile(lrc, in));
        }
        String text = FileUtil.getFlatFileText(lrc);
        assertTrue(text.startsWith("[00:00.50]远山不说话\n"));

        File old = new File(FileUtil.getAudioDir(app), "3002.wav");
        // The lyric's bytes are copied under an audio name, so the move can be checked by its
        // content.
        FileUtil.copyFile(lrc, old);
        FileUtil.upgradeAudioDir(app);
        assertFalse(old.exists());
        // The moved file keeps both its name and its content.
        assertEquals(text, FileUtil.getFlatFileText(new File(FileUtil.getHiddenAudioDir(app), "3002.wav")));

        assertTrue(FileUtil.deleteDirectory(FileUtil.getCacheDir(app).getPath()));
        // Once storage is REMOVED, any folder lookup throws ExteralStorageException with the
        // message checked below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        try {
            FileUtil.getImageDir(app);
            fail();
        } catch (ExteralStorageException e) {
            assertEquals("external storage is not mounted", e.getMessage());
        }
    }
}
