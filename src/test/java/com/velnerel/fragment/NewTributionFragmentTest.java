/*
 * Drives the flow of adding a tribution to a tribe post under Robolectric. The new-tribution
 * button asks for the storage permission, and an image picker dialog then lists gallery pictures.
 * A pick starts the compose screen. There, the crop screen swaps the upload for a smaller picture,
 * and publishing stores a pending tribution. The Backend rule supplies the stub Store that the
 * tests seed and then check, and the second test covers a permission answer that comes back empty.
 * Each step waits on Backend.waitFor before asserting, because loads and uploads complete later
 * than the click that starts them.
 */
package com.velnerel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;
import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.FeedScreens;
import com.velnerel.testing.Gallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The qualifiers fix a phone-sized screen of 360 by 640 dp, so every run measures layouts the same
 * way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NewTributionFragmentTest {
    /**
     * Backend supplies the stub Store and the users that each test seeds.
     */
    @Rule public final Backend backend = new Backend();
    /**
     * TemporaryFolder holds the photo file and removes it after each test.
     */
    @Rule public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void picksCropsCaptionsAndPublishesAPhotoToAnOpenTribe() throws Exception {
        Store.User alice = backend.user("alice");
        Store.Channel nets = backend.store().addChannel("Nets", "public", backend.user("bob"));
        // Alice is made a participant of bob's public channel before the tribe post is added to
        // that channel.
        backend.store().setRole(nets, alice, "participant");
        Store.Post tribe = backend.store().addPost(nets, backend.user("bob"), "tribe", "Best catch");
        File photo = folder.newFile("catch.png");
        // An 80 by 60 RGB PNG is written so that the crop check can later require a width under 80
        // and a height under 60.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", photo);
        MainActivity main = TribePostFragmentTest.openTribe(backend, "alice", tribe);
        // The gallery is set to list this photo, so the picker has an item to show.
        Gallery.install().list(photo);

        // The picker asks for the storage permission, then shows the gallery
        main.findViewById(R.id.tribe_post_new_tribution).performClick();
        // The permission request follows the click asynchronously, so the test waits until the
        // shadow activity has recorded it.
        Backend.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The shadow only records the request, so the grant is applied to the application and the
        // result callback is delivered here by hand.
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The picker dialog is found by the tag it was shown under; its grid fills in later, hence
        // the wait.
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("IMAGE_PICKER_DIALOG");
        GridView grid = (GridView) picker.getView().findViewById(R.id.image_picker_grid);
        Backend.waitFor(() -> grid.getAdapter().getCount() > 0);
        // The photo is expected as the last item in the grid, addressed by its file URI.
        int at = grid.getAdapter().getCount() - 1;
        assertEquals(Uri.fromFile(photo), grid.getAdapter().getItem(at));
        // The grid is laid out at 1080 by 2000 pixels so that its child views exist; before
        // layout, getChildAt has no child to return.
        grid.layout(0, 0, 1080, 2000);
        // The position and the id passed to the item click are both the index of the last item.
        grid.performItemClick(grid.getChildAt(at), at, at);

        // FeedScreens.started returns the intent started from the pager's screen; that intent must
        // name NewTributionFragment and carry the tribe id.
        Intent next = FeedScreens.started(main.findViewById(R.id.tribe_post_pager));
        assertEquals(NewTributionFragment.class.getName(), next.getStringExtra(Extras.FRAGMENT.name()));
        assertEquals(tribe.id, next.getLongExtra(Extras.MODEL_ID.name(), 0));
        // The compose screen is built from that intent, just as a launch would build it.
        MainActivity compose = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The wait needs the upload stored, the options menu created and publish enabled; the menu
        // stays null until the activity has built it.
        Backend.waitFor(() -> backend.store().images.size() == 4 && shadowOf(compose).getOptionsMenu() != null
                && shadowOf(compose).getOptionsMenu().findItem(R.id.action_publish).isEnabled());

        // Cropping goes through the crop screen and uploads the cropped picture instead
        compose.findViewById(R.id.new_tribution_crop).performClick();
        // The crop button starts the crop screen for a result, so the test waits for that request
        // to appear.
        Backend.waitFor(() -> shadowOf(compose).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Backend.waitFor(() -> { // done takes effect once the picture has loaded
            cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            return cropper.isFinishing();
        });
        // The cropper's result code and result intent are handed back to the compose screen, as
        // they would arrive on return from a started activity.
        shadowOf(compose).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // A fifth image means the cropped picture was uploaded as a new image, and publish is
        // enabled again only after that.
        Backend.waitFor(() -> backend.store().images.size() == 5
                && shadowOf(compose).getOptionsMenu().findItem(R.id.action_publish).isEnabled());
        // get takes an id, as tributions.get(pending.id) elsewhere shows; with five images stored,
        // the cropped one has id 5.
        Store.Image cropped = backend.store().images.get(5);
        // Any crop smaller than the 80 by 60 source in both width and height passes.
        assertTrue(cropped.width < 80 && cropped.height < 60);

        ((TextView) compose.findViewById(R.id.new_tribution_caption)).setText("My first");
        shadowOf(compose).clickMenuItem(R.id.action_publish);
        Backend.waitFor(() -> backend.store().tributions.size() == 1);
        Store.Tribution sent = backend.store().tributions.get(1);
        assertEquals(alice.id, sent.userId);
        assertEquals(tribe.id, sent.postId);
        // The tribution points to the cropped image, not to the first upload.
        assertEquals(cropped.id, sent.imageId);
        // The caption is stored on the image rather than on the tribution.
        assertEquals("My first", cropped.caption);
        // A newly published tribution starts in the pending state.
        assertEquals("pending", sent.state);
        // After publishing, the compose screen switches its content to HomeFragment.
        Backend.waitFor(() -> compose.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
    }

    @Test
    public void thePickerTakesAnInterruptedPermissionRequestAsRefused() {
        Store.Channel nets = backend.store().addChannel("Nets", "public", backend.user("bob"));
        backend.store().setRole(nets, backend.user("alice"), "participant");
        MainActivity main = TribePostFragmentTest.openTribe(backend, "alice", backend.store().addPost(nets, backend.user("bob"), "tribe", "Best catch"));
        main.findViewById(R.id.tribe_post_new_tribution).performClick();
        Backend.waitFor(() -> shadowOf(main).getLastRequestedPermission() != null);
        // An interrupted request comes back with no results
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        // The toast must show the cant_get_data string, which is the picker's response to a
        // refused permission.
        assertEquals(main.getString(R.string.cant_get_data), ShadowToast.getTextOfLatestToast());
    }
}
