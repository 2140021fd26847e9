/*
 * Saves bitmaps as JPEG images in the shared Pictures location and asks the media scanner to index
 * them. saveBitmap gets its target from createOutputFile. On Android 10 and later that first
 * creates a MediaStore entry and resolves its on-disk path, otherwise falling back to a file in
 * external storage's Pictures folder. The MIME, path-lookup and drawable helpers are public and
 * can be used alone.
 */
package com.example.strategy.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.example.strategy.App;

import java.io.File;
import java.io.FileOutputStream;

public class MediaSaver {

    /**
     * A null or empty name becomes the current time in milliseconds. The MediaStore entry gets the
     * bare name, because the format travels as a MIME type. The fallback appends '.' plus the
     * format, so saveBitmap's "jpg" yields name.jpg.
     */
    private static File createOutputFile(String format, String name) {
        String filename;
        if (TextUtils.isEmpty(name)) {
            filename = String.valueOf(System.currentTimeMillis());
        } else {
            filename = name;
        }
        File file = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+: insert into MediaStore and resolve the file path of the new entry
            Uri uri = insertMediaUri(format, filename);
            String path = getFilePath(uri, App.getInstance().getContext());
            // If the insert fails or the new row has no readable data path, file stays null and
            // the legacy branch below builds the file instead.
            file = path != null ? new File(path) : null;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || file == null) {
            String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            cachePath += File.separator + Environment.DIRECTORY_PICTURES;
            File cacheFile = new File(cachePath);
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }

            if (!TextUtils.isEmpty(format)) {
                filename = filename + "." + format;
            }
            file = new File(cacheFile, filename);
            if (file.exists()) {
                file.delete();
            }
        }
        return file;
    }

    private static Uri insertMediaUri(String format, String name) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        String mimeType = getMimeType(format);
        if (!TextUtils.isEmpty(mimeType)) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // Video MIME types switch both the collection and the folder, so an "mp4" format is
            // filed under Movies rather than Pictures.
            if (mimeType.startsWith("video")) {
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
            }
        }
        ContentResolver resolver = App.getInstance().getContext().getContentResolver();
        return resolver.insert(uri, values);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Uses the drawable's intrinsic size. Drawables without one report -1, and
        // Bitmap.createBitmap throws for non-positive dimensions.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static String getFilePath(Uri uri, Context context) {
        String filePath = null;
        try {
            String uriScheme = uri.getScheme();
            // Only content URIs are queried; other schemes return null. A null cursor, an empty
            // result or a missing data column throws inside the try and becomes null.
            if (uriScheme != null && uriScheme.equals("content")) {
                try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    filePath = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            filePath = null;
        }
        return filePath;
    }

    public static String getMimeType(String format) {
        if (TextUtils.isEmpty(format))
            return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(format.toLowerCase());
    }

    public static void saveBitmap(Bitmap bitmap, int quality, String name) {
        try {
            // Failures while creating or writing the file are caught and printed, so the caller
            // cannot tell whether the save worked.
            File file = createOutputFile("jpg", name);
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                stream.flush();
            }
            scanFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scanFile(File file) {
        // The scan broadcast lets gallery apps see the new file. It is sent through the App
        // instance, not a passed-in context.
        Uri uri = Uri.fromFile(file);
        App.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }
}
