/*
 * Tests how ApkDownloadManager finds a downloaded APK for an ad source. It lists the files under
 * that source's directory, subfolders included, newest first. It returns the newest file only when
 * that file is not in the known list set through setKsApkFiles. For one source, a missing external
 * directory falls back to the internal one. The directory fields are static and each test sets
 * them itself, and setUp resets the Dart harness before taking the singleton.
 */
package com.example.strategy.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.strategy.Dart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApkDownloadManager manager;

    @Before
    public void setUp() {
        Dart.reset();
        manager = ApkDownloadManager.getInstance();
    }

    @Test
    public void findDownloadFileTakesTheNewestFileOnlyWhenItIsUnknown() throws IOException {
        File oldest = file("ks/a.apk", 1_000_000_000L);
        File newest = file("ks/sub/b.apk", 3_000_000_000L);
        File middle = file("ks/c.apk", 2_000_000_000L);
        ApkDownloadManager.ksDownloadDir = oldest.getParent();
        // The order comes from modification time and takes in subfolders: sub/b.apk (3e9 ms) comes
        // before c.apk (2e9) and a.apk (1e9).
        assertEquals(Arrays.asList(newest, middle, oldest), manager.listSortedFiles(ApkDownloadManager.ksDownloadDir, "5"));
        assertEquals(newest, manager.findDownloadFile("5"));
        manager.setKsApkFiles(Arrays.asList(oldest, middle));
        // The known list holds only older files, so the newest is still returned.
        assertEquals(newest, manager.findDownloadFile("5"));
        manager.setKsApkFiles(Collections.singletonList(newest));
        // Once the newest file is known the answer is null; the older middle file is not offered
        // in its place.
        assertNull(manager.findDownloadFile("5"));
    }

    @Test
    public void aMissingExternalDirFallsBackToTheInternalDir() throws IOException {
        File apk = file("internal/a.apk", 1_000_000_000L);
        // The external path names a folder that is never created, so source "3" must resolve
        // through gdtInternalApkDir.
        ApkDownloadManager.gdtExternalApkDir = new File(folder.getRoot(), "missing").getPath();
        ApkDownloadManager.gdtInternalApkDir = apk.getParent();
        assertEquals(apk, manager.findDownloadFile("3"));
    }

    @Test
    public void convertAdSourceMapsNetworkFirmIds() {
        // Network firm ids map to source keys: 15 gives "1", 28 gives "5", 8 gives "3", and 7
        // comes back as "7".
        assertEquals("1", manager.convertAdSource(15));
        assertEquals("5", manager.convertAdSource(28));
        assertEquals("3", manager.convertAdSource(8));
        assertEquals("7", manager.convertAdSource(7));
    }

    private File file(String path, long lastModified) throws IOException {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Timestamps are set after creation so ordering rests on these values and not on the order
        // the files were made.
        file.setLastModified(lastModified);
        return file;
    }
}
