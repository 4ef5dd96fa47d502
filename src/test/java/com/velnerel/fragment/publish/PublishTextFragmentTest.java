/*
 * Tests text posts in PublishActivity and holds the choose and publish helpers that the other
 * publish tests call. choose builds the activity, taps a type, and advances the main looper until
 * that type's form view appears. publish waits until the menu action is enabled and a hub is
 * selected, taps it, and waits for the activity to finish. The tests cover the hub spinner, the
 * opened post with its share prompt, and a scheduled post. That post opens nothing and is later
 * published at once from the edit form after a confirm dialog.
 */
package com.velnerel.fragment.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnerel.R;
import com.velnerel.activity.PublishActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.etc.ViewHelper;
import com.velnerel.fragment.PostFragment;
import com.velnerel.model.Membership;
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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublishTextFragmentTest {
    @Rule public final Backend backend = new Backend();

    /** Waits for the publish menu item to be enabled and a hub to be chosen, then taps it */
    static void publish(Activity activity) {
        // The item can be null until the options menu is built. The spinner check makes sure a hub
        // is chosen before the tap.
        Backend.waitFor(() -> {
            MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.action_publish);
            return item != null && item.isEnabled() && ((Spinner) activity.findViewById(R.id.publish_channel)).getSelectedItem() != null;
        });
        shadowOf(activity).clickMenuItem(R.id.action_publish);
        // Callers read the stub store right after this returns, once the activity is finishing.
        Backend.waitFor(activity::isFinishing);
    }

    /** Taps a type in the selector and waits for its form (the selector's animation runs first) */
    static PublishActivity choose(int type, int formView) {
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class).setup().get();
        publish.findViewById(type).performClick();
        Backend.waitFor(() -> {
            // Each pass moves the main looper's clock 100 ms forward so that the selector's
            // animation can end; idling alone would not advance time.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return publish.findViewById(formView) != null;
        });
        return publish;
    }

    @Test
    public void publishesATextPostInAHubWhereIMayThenOpensItWithTheSharePrompt() {
        Store.User alice = backend.user("alice");
        Store.Channel nets = backend.store().addChannel("Nets", "public", alice);
        // In the second hub the user is only a participant; another user owns it.
        backend.store().setRole(backend.store().addChannel("Pads", "public", backend.user("bob")), alice, "participant");
        backend.signIn("alice");

        PublishActivity publish = choose(R.id.publish_type_text, R.id.publish_content);
        Spinner hubs = (Spinner) publish.findViewById(R.id.publish_channel);
        // A count of exactly one shows that the hub where the user is only a participant is left
        // out.
        Backend.waitFor(() -> hubs.getCount() == 1);
        assertEquals("Nets", ((Membership) hubs.getSelectedItem()).channel.name);
        // With the title and content empty, publishing is disabled.
        assertFalse(shadowOf(publish).getOptionsMenu().findItem(R.id.action_publish).isEnabled());
        ((TextView) publish.findViewById(R.id.publish_title)).setText("Toss");
        ((TextView) publish.findViewById(R.id.publish_content)).setText("We bat first");
        publish(publish);

        Store.Post post = backend.store().posts.first(p -> p.title.equals("Toss"));
        assertEquals("text", post.type);
        assertEquals("We bat first", post.content);
        assertEquals(nets.id, post.channelId);
        assertEquals("published", post.state);
        Intent opened = shadowOf(publish).getNextStartedActivity();
        assertEquals(PostFragment.class.getName(), opened.getStringExtra(Extras.FRAGMENT.name()));
        assertEquals(post.id, opened.getLongExtra(Extras.MODEL_ID.name(), 0));
        // The SHARE extra asks the opened post to show the share prompt.
        assertTrue(opened.getBooleanExtra(Extras.SHARE.name(), false));
    }

    @Test
    public void aScheduledPostOpensNothingAndIsPublishedNowFromTheEditForm() {
        backend.store().addChannel("Nets", "public", backend.user("alice"));
        backend.signIn("alice");

        PublishActivity publish = choose(R.id.publish_type_text, R.id.publish_content);
        ((TextView) publish.findViewById(R.id.publish_content)).setText("Nets at six");
        Backend.waitFor(() -> ((Spinner) publish.findViewById(R.id.publish_channel)).getCount() == 1);
        // Tapping schedule makes the post be stored as scheduled for a later time instead of
        // published.
        publish.findViewById(R.id.publish_schedule).performClick();
        publish(publish);
        Store.Post stored = backend.store().posts.first(p -> p.content.equals("Nets at six"));
        assertEquals("scheduled", stored.state);
        // scheduledTo is compared with the store's clock, not the device's.
        assertTrue(stored.scheduledTo > backend.store().now());
        // A scheduled post starts no activity, so nothing is queued.
        assertNull(shadowOf(publish).getNextStartedActivity());

        // The post is reloaded through REST so that the edit intent carries the client model.
        Post post = Backend.<Post>call(cb -> RestClient.instance().getPost(stored.id, cb)).value();
        Intent edit = new ModelIntent(RuntimeEnvironment.getApplication(), PublishActivity.class).model(post);
        PublishActivity editor = Robolectric.buildActivity(PublishActivity.class, edit).setup().get();
        Backend.waitFor(() -> editor.findViewById(R.id.publish_content) != null);
        TextView content = (TextView) editor.findViewById(R.id.publish_content);
        assertEquals("Nets at six", content.getText().toString());
        content.setText("Nets now");
        // After the schedule is cancelled, the publish action shows a confirm dialog found by its
        // CONFIRM_DIALOG tag. Its positive button sends the edit.
        editor.findViewById(R.id.publish_cancel_schedule).performClick();
        // The action is clicked directly instead of through publish, because this flow stops at
        // the dialog before the activity finishes.
        shadowOf(editor).clickMenuItem(R.id.action_publish);
        Backend.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag(ViewHelper.Tag.CONFIRM_DIALOG.name()) != null);
        DialogFragment confirm = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(ViewHelper.Tag.CONFIRM_DIALOG.name());
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Backend.waitFor(editor::isFinishing);
        // The store changes the post object in place, so the new state and content are read from
        // stored.
        assertEquals("published", stored.state);
        assertEquals("Nets now", stored.content);
    }
}
