/*
 * Tests tribe posts in PublishActivity: creating one from a picked image and a title, and editing
 * one's title. Creation skips the picker screen by passing a file Uri straight to
 * PublishSelectorFragment.onImageArrived with the tribe type, which opens the tribe form. Editing
 * loads the post through REST into a ModelIntent. This class sets no screen qualifiers. It also
 * clicks the publish action itself instead of using PublishTextFragmentTest.publish, so it never
 * waits for a hub to be selected.
 */
package com.velnerel.fragment.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.PublishActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.fragment.PostFragment;
import com.velnerel.model.Post;
import com.velnerel.rest.RestClient;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PublishTribeFragmentTest {
    @Rule public final Backend backend = new Backend();

    @Test
    public void publishesAnOpenTribeWithItsTitleAndPickedImageThenOpensIt() throws Exception {
        Store.Channel hub = backend.store().addChannel("Nets", "public", backend.user("alice"));
        backend.signIn("alice");
        // The avatar bytes turn the temporary file into a real picture for the upload.
        File png = File.createTempFile("bat", ".png");
        Files.write(png.toPath(), backend.store().images.get(Store.USER_AVATAR).bytes);

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        // Lets the selector fragment attach before it is looked up in the content container.
        Backend.waitFor(() -> true);
        // What the image picker hands to the selector once the user has picked the picture
        ((PublishSelectorFragment) publish.getSupportFragmentManager().findFragmentById(R.id.content))
                .onImageArrived(Uri.fromFile(png), R.id.publish_type_tribe);
        Backend.waitFor(() -> publish.findViewById(R.id.publish_title) != null);
        ((TextView) publish.findViewById(R.id.publish_title)).setText("Show us your bat");
        // Waits only for the enabled action. The item is null until the menu is built.
        Backend.waitFor(() -> {
            MenuItem item = shadowOf(publish).getOptionsMenu().findItem(R.id.action_publish);
            return item != null && item.isEnabled();
        });
        shadowOf(publish).clickMenuItem(R.id.action_publish);

        Backend.waitFor(publish::isFinishing);
        Store.Post post = backend.store().posts.first(p -> p.title.equals("Show us your bat"));
        assertEquals("tribe", post.type);
        assertEquals(hub.id, post.channelId);
        // A tribe created through this form is stored as open.
        assertTrue(post.open);
        // The stored picture is 96 wide, uncropped; the image test expects a cropped upload of the
        // same bytes to be narrower.
        assertEquals(96, backend.store().images.get(post.imageId).width);
        Intent opened = shadowOf(publish).getNextStartedActivity();
        // Publishing a tribe opens the new post in PostFragment inside MainActivity.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(PostFragment.class.getName(), opened.getStringExtra(Extras.FRAGMENT.name()));
        assertEquals(post.id, opened.getLongExtra(Extras.MODEL_ID.name(), 0));
    }

    @Test
    public void editingATribeSendsItsNewTitleAndKeepsItsImage() {
        Store.User alice = backend.user("alice");
        Store.Post tribe = backend.store().addPost(backend.store().addChannel("Nets", "public", alice), alice, "tribe", "Bats");
        // The tribe gets the store's COVER image so that the check below can show the edit left it
        // in place.
        tribe.imageId = Store.COVER;
        backend.signIn("alice");
        Post post = Backend.<Post>call(cb -> RestClient.instance().getPost(tribe.id, cb)).value();

        Intent edit = new ModelIntent(RuntimeEnvironment.getApplication(), PublishActivity.class).model(post);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, edit).setup().get();
        Backend.waitFor(() -> publish.findViewById(R.id.publish_title) != null);
        TextView title = (TextView) publish.findViewById(R.id.publish_title);
        assertEquals("Bats", title.getText().toString());
        title.setText("Balls");
        // The action is clicked as soon as the form shows the post's loaded title, with no wait
        // for it to be enabled.
        shadowOf(publish).clickMenuItem(R.id.action_publish);

        Backend.waitFor(publish::isFinishing);
        assertEquals("Balls", tribe.title);
        // The image id is unchanged, so changing the title left the tribe's picture as it was.
        assertEquals(Store.COVER, (long) tribe.imageId);
    }
}
