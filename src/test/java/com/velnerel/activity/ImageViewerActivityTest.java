/*
 * Drives the image viewer through saving and sharing a picture served by the test backend, with
 * the Gallery from Gallery.install recording each stored entry and file. The test waits for the
 * image to load, answers the save dialog and the storage permission request, then checks the
 * stored entry and file. It then shares and compares the width of the shared stream with the width
 * of the saved file.
 */
package com.velnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.velnerel.R;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.Gallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ImageViewerActivityTest {
    @Rule public final Backend backend = new Backend();

    /** Allows what the viewer asked for last, as the user does in the system's dialog */
    private static void allow(ImageViewerActivity viewer) {
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        // Granting on the application before the callback runs means later permission checks pass
        // too, not only the result the viewer is handed.
        shadowOf(viewer.getApplication()).grantPermissions(request.requestedPermissions);
        viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void savesAndSharesTheShownPictureThroughTheGalleryOnceStorageIsAllowed() throws Exception {
        Gallery gallery = Gallery.install();
        Uri picture = Uri.parse(backend.server().url() + "/media/" + Store.COVER);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent(Intent.ACTION_VIEW, picture)).setup().get();
        // Each check advances the main looper by 100ms so posted work runs, until the image view
        // has a drawable.
        Backend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ImageView) viewer.findViewById(R.id.image)).getDrawable() != null;
        });

        shadowOf(viewer).clickMenuItem(R.id.action_save);
        // Saving asks first in a dialog; its positive button leads to the permission request
        // awaited next.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> shadowOf(viewer).getLastRequestedPermission() != null);
        allow(viewer);

        // Exactly one entry, named after Store.COVER, and a file whose width decodes above 0 show
        // that the picture itself was written.
        assertEquals(1, gallery.stored.size());
        assertEquals(String.valueOf(Store.COVER), gallery.stored.get(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size, which is enough to compare the saved picture
        // with the shared one.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(gallery.files.get(0).getPath(), size);
        assertTrue(size.outWidth > 0);

        // Sharing hands over the picture itself, stored in the gallery, not its web address
        shadowOf(viewer.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        // Clearing the started activities drops anything queued before the grant, so the next one
        // read is the chooser.
        shadowOf(viewer).clearNextStartedActivities();
        allow(viewer);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // The chooser carries the share intent in EXTRA_INTENT. Its EXTRA_STREAM must be a content
        // URI whose picture decodes to the saved file's width.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        BitmapFactory.Options shared = new BitmapFactory.Options();
        shared.inJustDecodeBounds = true;
        try (InputStream bytes = viewer.getContentResolver().openInputStream(stream)) {
            BitmapFactory.decodeStream(bytes, null, shared);
        }
        assertEquals(size.outWidth, shared.outWidth);
    }
}
