/*
 * Publishes an article through PublishActivity with the choose and publish helpers from
 * PublishTextFragmentTest. The test picks the article type and fills in the content. It then opens
 * the summary, link and video sections with their tool buttons and fills each one. The publish
 * action must stay disabled until a title is typed. Afterwards the post in the stub store is
 * checked field by field.
 */
package com.velnerel.fragment.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.PublishActivity;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublishArticleFragmentTest {
    @Rule public final Backend backend = new Backend();

    /**
     * Sets text on the TextView with the given id without waiting, so callers tap or wait before
     * relying on the change.
     */
    private static void type(PublishActivity publish, int id, String text) {
        ((TextView) publish.findViewById(id)).setText(text);
    }

    /** Taps a tool; the tools take one tap at a time, so the looper runs after each */
    private static void tap(PublishActivity publish, int id) {
        publish.findViewById(id).performClick();
        Backend.waitFor(() -> true);
    }

    @Test
    public void publishesAnArticleWithSummaryLinkAndVideoOnceTitleAndContentAreThere() {
        // The channel is created with the user as owner, and the post is expected to land in it.
        Store.Channel hub = backend.store().addChannel("Nets", "public", backend.user("alice"));
        backend.signIn("alice");

        PublishActivity publish = PublishTextFragmentTest.choose(R.id.publish_type_article, R.id.publish_content);
        type(publish, R.id.publish_content, "How to bowl a yorker");
        // A section's fields exist only after its tool is tapped, so each set of typing follows
        // its tap.
        tap(publish, R.id.publish_tools_summary);
        type(publish, R.id.publish_summary, "Aim at the toes");
        tap(publish, R.id.publish_tools_link);
        type(publish, R.id.publish_link, "https://example.org/yorker");
        tap(publish, R.id.publish_tools_video);
        type(publish, R.id.publish_video_url, "https://vimeo.com/76979871");
        type(publish, R.id.publish_caption, "Slow motion");
        // Lets the form react to the filled fields before checking that publishing is still
        // disabled while the title is empty.
        Backend.waitFor(() -> true);
        assertFalse(shadowOf(publish).getOptionsMenu().findItem(R.id.action_publish).isEnabled());
        type(publish, R.id.publish_title, "Yorkers");
        PublishTextFragmentTest.publish(publish);

        Store.Post post = backend.store().posts.first(p -> p.type.equals("article"));
        assertEquals(hub.id, post.channelId);
        assertEquals("Yorkers", post.title);
        assertEquals("Aim at the toes", post.summary);
        assertEquals("https://example.org/yorker", post.link);
        assertEquals("How to bowl a yorker", post.content);
        assertEquals("https://vimeo.com/76979871", post.video.url);
        assertEquals("Slow motion", post.video.caption);
        // No picture was added, so the post has no image id.
        assertNull(post.imageId);
    }
}
