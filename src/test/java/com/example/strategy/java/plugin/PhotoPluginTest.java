/*
 * Robolectric tests that call the photo-select method on the "flutter.plugin.photo" channel as
 * Dart would, then check the permission request, the image picker intent and the reply. select()
 * makes the call with a result callback that appends every outcome to replies, runs Dart.idle(0),
 * then drains the activity's started-for-result intents to find the picker. answer() hands the
 * picker a result and runs Dart.idle(0) again before the test reads replies. replies is shared
 * across calls, so a test clears it before starting a new phase.
 */
package com.example.strategy.java.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.example.strategy.Dart;
import com.example.strategy.image.CookieUtils;
import com.example.strategy.image.MediaSaverTest;

import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoPluginTest {

    private final Dart dart = new Dart();
    private final Activity activity = dart.main.get();
    /**
     * Outcomes in arrival order: a success as String.valueOf(result), an error as "error <code>
     * <message>", and a missing method as "not implemented".
     */
    private final List<String> replies = new ArrayList<>();

    private Intent select() {
        dart.engine.getDartExecutor().callFromDart("flutter.plugin.photo", "photo_select", null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(String.valueOf(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                // An empty error code leaves two spaces after "error", as the messages asserted in
                // the second test show.
                replies.add("error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                replies.add("not implemented");
            }
        });
        Dart.idle(0);
        Intent picker = null;
        ShadowActivity.IntentForResult started;
        // Every queued started-for-result intent is consumed and only the last ACTION_GET_CONTENT
        // one is kept. When none was started the method returns null, which the first test uses to
        // show that no picker opened without the permission.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (Intent.ACTION_GET_CONTENT.equals(started.intent.getAction())) {
                picker = started.intent;
            }
        }
        return picker;
    }

    private void answer(Intent picker, int resultCode, Intent data) {
        // The result is matched to the picker by its intent, so the request code the plugin used
        // reaches its onActivityResult.
        shadowOf(activity).receiveResult(picker, resultCode, data);
        Dart.idle(0);
    }

    @Test
    public void photoSelectAsksForThePermissionThenRepliesWithThePickedFile() {
        // Without READ_MEDIA_IMAGES no picker starts; the plugin asks for it with request code 15
        // and replies at once with error code -1.
        assertNull(select());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(15, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        assertEquals(List.of("error -1 没有相册权限"), replies);
        replies.clear();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent picker = select();
        assertEquals("image/*", picker.getType());
        assertTrue(replies.isEmpty());
        // A file URI resolves to its path with no content provider involved.
        answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.png")));
        assertEquals(List.of("/sdcard/DCIM/a.png"), replies);
    }

    @Test
    public void pickerWithoutAFileOrWithAnUnresolvablePathRepliesWithAnError() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Three picker answers: OK with no data, a cancel, and a content URI whose authority has
        // no provider.
        answer(select(), Activity.RESULT_OK, null);
        answer(select(), Activity.RESULT_CANCELED, null);
        answer(select(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nothing/1")));

        // Three answers produce only two replies, so one of the no-file answers sends nothing. The
        // list is used as the failure message so a mismatch shows what came back.
        assertEquals(replies.toString(), 2, replies.size());
        assertEquals("error  未选择图片", replies.get(0));
        assertEquals("error  文件路径不正确", replies.get(1));
    }

    @Test
    public void contentUriResolvesThroughTheMediaDataColumn() {
        Robolectric.setupContentProvider(MediaSaverTest.Media.class, "media");
        MediaSaverTest.Media.data = "/storage/emulated/0/DCIM/b.png";
        assertEquals(MediaSaverTest.Media.data,
                CookieUtils.getPathFromUri(Uri.parse("content://media/external/images/media/7")));
    }
}
