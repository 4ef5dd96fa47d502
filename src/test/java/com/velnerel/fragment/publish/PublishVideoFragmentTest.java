/*
 * Robolectric tests of the video branch of the publish screen. In each test, a signed-in user has
 * one public channel and picks the video type through PublishTextFragmentTest.choose. The URL
 * field is then either filled from the clipboard or typed into. The first test checks the stored
 * post and the post screen that opens after publishing. The second checks that the publish action
 * stays disabled for a link the app does not accept.
 */
package com.velnerel.fragment.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.PublishActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.PostFragment;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublishVideoFragmentTest {
    private static final String LINK = "https://youtu.be/dQw4w9WgXcQ";

    @Rule public final Backend backend = new Backend();

    @Test
    public void publishesTheCopiedVideoLinkWithItsCaption() {
        Store.Channel hub = backend.store().addChannel("Nets", "public", backend.user("alice"));
        backend.signIn("alice");
        // The clip must be in place before choose opens the screen, because the assertion below
        // expects the URL field to be filled from it without any typing.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", LINK));

        PublishActivity publish = PublishTextFragmentTest.choose(R.id.publish_type_video, R.id.publish_video_url);
        TextView url = (TextView) publish.findViewById(R.id.publish_video_url);
        assertEquals(LINK, url.getText().toString());
        ((TextView) publish.findViewById(R.id.publish_caption)).setText("Best catch");
        PublishTextFragmentTest.publish(publish);

        // The post is found by its type, so the check does not depend on other posts the store may
        // hold. hub.id ties it to the channel made at the start of the test.
        Store.Post post = backend.store().posts.first(p -> p.type.equals("video"));
        assertEquals(hub.id, post.channelId);
        assertEquals(LINK, post.video.url);
        assertEquals("Best catch", post.video.caption);
        Intent opened = shadowOf(publish).getNextStartedActivity();
        assertEquals(PostFragment.class.getName(), opened.getStringExtra(Extras.FRAGMENT.name()));
    }

    @Test
    public void anUnknownLinkCannotBePublished() {
        backend.store().addChannel("Nets", "public", backend.user("alice"));
        backend.signIn("alice");
        PublishActivity publish = PublishTextFragmentTest.choose(R.id.publish_type_video, R.id.publish_video_url);
        ((TextView) publish.findViewById(R.id.publish_video_url)).setText("https://example.org/cat");
        // Backend.waitFor is given a condition that is already true, so whatever one call of it
        // does has happened before the menu item is checked.
        Backend.waitFor(() -> true);
        assertFalse(shadowOf(publish).getOptionsMenu().findItem(R.id.action_publish).isEnabled());
    }
}
