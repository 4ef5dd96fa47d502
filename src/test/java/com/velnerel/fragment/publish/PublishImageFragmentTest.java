/*
 * Tests image posts in PublishActivity in three cases: a gallery picture taken through the crop
 * screen, a camera shot, and an edit of an existing image post. The gallery and camera cases
 * follow the same order. They choose the image type, grant storage permission with allow, wait for
 * the picker grid, tap a tile and relay the resulting activity result by hand. Progress is tracked
 * by counting images in the stub store. The camera case writes bytes into the file behind the
 * capture Uri itself.
 */
package com.velnerel.fragment.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;
import com.velnerel.R;
import com.velnerel.activity.PublishActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.fragment.PostFragment;
import com.velnerel.model.Post;
import com.velnerel.rest.RestClient;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.Gallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublishImageFragmentTest {
    @Rule public final Backend backend = new Backend();

    /** Grants the permissions asked for after the earlier request, as the system does when the user allows them */
    static ShadowActivity.PermissionsRequest allow(Activity activity, ShadowActivity.PermissionsRequest earlier) {
        // Compares by identity with the earlier request, so a new request object must appear. Pass
        // null for an activity's first request.
        Backend.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != earlier);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The answer comes back through the system's permission screen, which ends the request
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Every result is zero, which is PackageManager.PERMISSION_GRANTED, because a new int
        // array starts out filled with zeros.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[request.requestedPermissions.length]));
        // Returned so that a later call can wait for the request after this one.
        return request;
    }

    /** A picture in the device's gallery */
    File galleryPicture() throws Exception {
        // The file is filled with the store's avatar bytes so that the gallery holds a real
        // picture, then it is handed to the installed Gallery.
        File png = File.createTempFile("bat", ".png");
        Files.write(png.toPath(), backend.store().images.get(Store.USER_AVATAR).bytes);
        Gallery.install().list(png);
        return png;
    }

    @Test
    public void publishesAPictureFromTheGalleryCroppedInTheCropScreen() throws Exception {
        Store.Channel hub = backend.store().addChannel("Nets", "public", backend.user("alice"));
        backend.signIn("alice");
        File picture = galleryPicture();
        // Counts the stored images so that each upload can be seen: one more after picking and one
        // more after cropping.
        int stored = backend.store().images.size();

        PublishActivity publish = PublishTextFragmentTest.choose(R.id.publish_type_image, R.id.image_picker_grid);
        // Opening the picker asks for storage permission first, and the grid fills only after it
        // is granted.
        allow(publish, null);
        GridView grid = (GridView) publish.findViewById(R.id.image_picker_grid);
        Backend.waitFor(() -> grid.getCount() > 0);
        // The gallery picture is taken from the last grid position; position zero is the camera
        // tile, as the camera test shows.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Backend.waitFor(() -> publish.findViewById(R.id.publish_image_crop) != null
                && publish.findViewById(R.id.publish_image_crop).isShown());

        Backend.waitFor(() -> backend.store().images.size() == stored + 1); // the picked picture
        publish.findViewById(R.id.publish_image_crop).performClick();
        Backend.waitFor(() -> shadowOf(publish).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen is built from the captured intent and driven directly, because
        // Robolectric does not launch started activities.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Backend.waitFor(() -> { // Done does nothing until the crop frame is laid on the picture
            cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return cropper.isFinishing();
        });
        // The cropper's result code and data are handed to the publish activity as its activity
        // result.
        shadowOf(publish).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        ((TextView) publish.findViewById(R.id.publish_caption)).setText("New bat");
        Backend.waitFor(() -> backend.store().images.size() == stored + 2); // the cropped one
        // A half-second wall-clock wait follows the stored upload before publishing.
        long answered = System.currentTimeMillis() + 500;
        Backend.waitFor(() -> System.currentTimeMillis() > answered); // its answer reaches the form
        PublishTextFragmentTest.publish(publish);
        Store.Post post = backend.store().posts.first(p -> p.type.equals("image"));
        assertEquals(hub.id, post.channelId);
        Store.Image image = backend.store().images.get(post.imageIds.get(0));
        assertEquals("New bat", image.caption);
        // The tribe test stores the same avatar bytes 96 wide, so a smaller width shows that the
        // cropped upload is the one posted.
        assertTrue(image.width < 96);
        // After publishing, the new post is opened in PostFragment by its id.
        Intent opened = shadowOf(publish).getNextStartedActivity();
        assertEquals(PostFragment.class.getName(), opened.getStringExtra(Extras.FRAGMENT.name()));
        assertEquals(post.id, opened.getLongExtra(Extras.MODEL_ID.name(), 0));
    }

    @Test
    public void publishesAPictureTakenWithTheCamera() throws Exception {
        backend.store().addChannel("Nets", "public", backend.user("alice"));
        backend.signIn("alice");
        // Declares a camera on the shadow package manager before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Gallery gallery = Gallery.install();

        PublishActivity publish = PublishTextFragmentTest.choose(R.id.publish_type_image, R.id.image_picker_grid);
        ShadowActivity.PermissionsRequest storage = allow(publish, null);
        GridView grid = (GridView) publish.findViewById(R.id.image_picker_grid);
        Backend.waitFor(() -> grid.getCount() > 0);
        grid.performItemClick(null, 0, 0); // the camera tile
        // Tapping the camera tile raises a second permission request, told apart from the storage
        // request by passing that request as earlier.
        allow(publish, storage);
        Intent camera = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        byte[] taken = backend.store().images.get(Store.USER_AVATAR).bytes;
        // the camera app writes into the file behind the Uri it is given
        long file = ContentUris.parseId(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        Files.write(gallery.files.get((int) file).toPath(), taken);
        // The data intent is null, as it is after a capture written to EXTRA_OUTPUT, so the
        // picture has to come from that file.
        shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);

        PublishTextFragmentTest.publish(publish);
        Store.Post post = backend.store().posts.first(p -> p.type.equals("image"));
        // Byte equality shows that the posted picture is exactly the written file, not a crop of
        // it.
        assertArrayEquals(taken, backend.store().images.get(post.imageIds.get(0)).bytes);
    }

    @Test
    public void editingAnImagePostKeepsItsPictureAndSavesTheCaption() {
        Store.User alice = backend.user("alice");
        // The image post is created directly in the store with an empty title. It is then fetched
        // through REST so that the edit intent carries the client model.
        Store.Post stored = backend.store().addPost(backend.store().addChannel("Nets", "public", alice), alice, "image", "");
        backend.signIn("alice");
        Post post = Backend.<Post>call(cb -> RestClient.instance().getPost(stored.id, cb)).value();

        Intent edit = new ModelIntent(RuntimeEnvironment.getApplication(), PublishActivity.class).model(post);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, edit).setup().get();
        Backend.waitFor(() -> publish.findViewById(R.id.publish_caption) != null);
        publish.findViewById(R.id.publish_image_retry).performClick(); // nothing was uploaded here to retry
        ((TextView) publish.findViewById(R.id.publish_caption)).setText("Old bat");
        PublishTextFragmentTest.publish(publish);
        // The caption lands on the post's first stored image, which shows that the edit kept that
        // picture.
        assertEquals("Old bat", backend.store().images.get(stored.imageIds.get(0)).caption);
    }
}
