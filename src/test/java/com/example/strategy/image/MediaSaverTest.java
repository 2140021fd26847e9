/*
 * Tests saving an image to the gallery through the "native.tools.plugin" channel. The PNG bytes go
 * in with a quality and a name. The plugin inserts a media store entry, writes JPEG data to the
 * path that entry reports, and sends a media-scanner broadcast for that file. The nested Media
 * provider is registered under the "media" authority. It records the inserted values and answers
 * queries with the static data path, so each test chooses where the entry points.
 */
package com.example.strategy.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.example.strategy.Dart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaSaverTest {

    private final Dart dart = new Dart();
    private final File pictures = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);

    private File save() throws Exception {
        // Uses the app's launcher icon as the PNG input; the call must answer with no error text.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"));
        assertEquals("", dart.call("native.tools.plugin", "saveImageToGallery",
                Dart.map("imageBytes", png, "quality", 90, "name", "shot")));
        // The saved file is found through the first media-scanner broadcast, not the plugin's
        // reply, so a missing scan fails the test.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst()
                .orElseThrow(() -> new AssertionError("no media scan"));
        File file = new File(scan.getData().getPath());
        assertTrue(file + " exists", file.length() > 0);
        return file;
    }

    @Test
    public void savesWhereTheNewMediaEntrySaysAndScansItOrRefusesNoBytes() throws Exception {
        pictures.mkdirs();
        // Points the new entry at media-1.jpg in Pictures, so the file must land there and not
        // under the requested name.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.data = new File(pictures, "media-1.jpg").getPath();
        File saved = save();
        assertEquals(new File(Media.data), saved);
        // The first two bytes FF D8 are the JPEG start marker, which shows the PNG input was
        // encoded again as JPEG.
        byte[] jpegStart = {(byte) 0xFF, (byte) 0xD8};
        assertArrayEquals(jpegStart, Arrays.copyOf(Files.readAllBytes(saved.toPath()), 2));
        assertEquals("shot", Media.inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // The inserted values carry the requested display name and the relative path "Pictures".
        assertEquals("Pictures", Media.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        // Without imageBytes the call does not throw; it answers a fixed error string that begins
        // "error -1".
        assertEquals("error -1 图片为空",
                dart.call("native.tools.plugin", "saveImageToGallery", Dart.map("quality", 90, "name", "shot")));
    }

    @Test
    public void mediaEntryWithoutAPathFallsBackToThePicturesFolder() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        // A null data makes the provider's query return null, so the plugin writes to
        // Pictures/<name>.jpg instead.
        Media.data = null;
        assertEquals(new File(pictures, "shot.jpg"), save());
    }

    /**
     * The media store: its entries' DATA path is {@link #data}, none when null.
     */
    public static class Media extends ContentProvider {
        /**
         * Static, so a test can set it before the plugin queries the provider instance that
         * Robolectric creates.
         */
        public static String data;
        /**
         * Holds the values from the most recent insert, for the assertions on name and relative
         * path.
         */
        static ContentValues inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted = values;
            // Appending "1" gives the new entry a URI the plugin can then query for its path.
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A null cursor is how this provider reports an entry that has no path.
            if (data == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{data});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
