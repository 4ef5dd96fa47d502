/*
 * Drives the whole avatar flow on the user's own profile, from tapping the avatar to the stored
 * upload. The flow runs through a storage permission prompt, an image picker dialog over a stubbed
 * gallery and the crop library's activity. The crop result is handed back to MainActivity, and the
 * test waits until the test backend records the upload. It checks the uploaded bytes against the
 * file the crop wrote.
 */
package com.velnerel.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.soundcloud.android.crop.CropImageActivity;
import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.Gallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AvatarTest {
    /**
     * JUnit makes a new test instance per test, so every test starts from a fresh Backend rule.
     */
    @Rule public final Backend backend = new Backend();

    /** Allows what the app asked for last, as the user does in the system's dialog */
    private static void allow(Activity activity) {
        // Lets queued work run so that the permission request has been issued before it is read.
        Backend.waitFor(() -> true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // An int array starts as all zeros, and zero is PackageManager.PERMISSION_GRANTED, so
        // every requested permission is granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // Runs the work the grant callback queued, such as opening the picker.
        Backend.waitFor(() -> true);
    }

    @Test
    public void myAvatarIsPickedFromTheGalleryCroppedAndUploaded() throws Exception {
        Store.User alice = backend.user("alice");
        backend.signIn("alice");
        // A solid blue 800 by 600 JPEG at quality 90 gives the gallery one real picture to offer
        // and the cropper one to load.
        File picture = File.createTempFile("picture", ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Makes the stubbed gallery list just this file, so the picker grid has one entry.
        Gallery.install().list(picture);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Opens alice's own profile inside this activity, where the avatar can be edited.
        View profile = ProfileFragmentTest.profile(controller, alice.id);

        profile.findViewById(R.id.profile_avatar).performClick();
        allow(main);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.image_picker_grid) != null);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.image_picker_grid);
        // The grid fills asynchronously, so clicking before it has a row would select nothing.
        Backend.waitFor(() -> grid.getCount() > 0);
        grid.performItemClick(null, 0, 0);

        // Robolectric records a started activity instead of running it, so the crop intent is
        // taken from the shadow and checked.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Runs the crop screen by hand with the recorded intent, including its output Uri.
        CropImageActivity cropping = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The done button's id belongs to the crop library, so it is looked up by name at run
        // time.
        View done = cropping.findViewById(cropping.getResources().getIdentifier("btn_done", "id", cropping.getPackageName()));
        Backend.waitFor(() -> { // done takes effect once the picture has loaded
            done.performClick();
            return cropping.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(cropping).getResultCode());
        // Feeds the crop's result back to MainActivity as if the crop activity had returned it.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropping).getResultIntent());

        // The upload is complete once alice's avatar id moves off the store's default value.
        Backend.waitFor(() -> alice.avatarId != Store.USER_AVATAR);
        Store.Image avatar = backend.store().images.get(alice.avatarId);
        assertEquals("avatar", avatar.imageType);
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The stored image must be exactly the bytes the crop wrote at its EXTRA_OUTPUT path.
        assertArrayEquals(Files.readAllBytes(new File(cropped.getPath()).toPath()), avatar.bytes);
    }
}
