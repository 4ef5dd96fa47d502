/*
 * Handles incoming push messages. The JSON in the "event" extra is parsed into a GCMMessage. Based
 * on the message's entity kind, the service reads the entity's state, publishes it with the action
 * on a NanoEventBus topic, and picks the notification text. A post or tribution update is reported
 * as publish or unpublish when the published or approved state flips between the previous and
 * current state. Every parsed message then posts a notification that opens MainActivity, even when
 * no entity case matched.
 */
package com.velnerel.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.model.Comment;
import com.velnerel.model.Invitation;
import com.velnerel.model.Membership;
import com.velnerel.model.Post;
import com.velnerel.model.Rating;
import com.velnerel.model.Tribution;
import com.velnerel.model.User;
import com.velnerel.model.basic.ID;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.RestClient;

import java.util.Random;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle extras) {
        Log.d("Fieldhouse", from);
        GCMMessage message = getMessage(extras);
        // A message that fails to parse comes back null and is dropped, with no event and no
        // notification.
        if (message != null) {
            onMessageReceived(message);
        }
    }

    private GCMMessage getMessage(Bundle extras) {
        String event = extras.getString("event");

        GCMMessage message = null;
        try {
            // Catching every exception turns malformed JSON or unknown values into a logged null
            // instead of a crash in the service.
            message = RestClient.gson().fromJson(event, GCMMessage.class);
        } catch (Exception e) {
            Log.e("Fieldhouse", "GCM parsing error", e);
        }
        return message;
    }

    private void onMessageReceived(GCMMessage message) {
        Log.d("Fieldhouse", String.format("Push Received: %s %s %s", message.action, message.entity, message.state));

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity to the front and closes activities stacked
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every notification shares this intent, so it stays usable after one of them is tapped
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // An entity with no case below, or one this version does not know (parsed as null), still
        // produces a notification, carrying only the title.
        if (message.entity != null) switch (message.entity) {
            case post: {
                Post post = message.state(Post.class);
                Post prePost = message.previousState(Post.class);

                // An update that changes the published state is reported as publish/unpublish
                if (message.action == GCMMessage.Action.update && prePost != null) {
                    // For example, a previous state of anything but published and a current state
                    // of published becomes publish. If both states are on the same side, the
                    // action stays update.
                    if (post.state == Post.State.published && prePost.state != Post.State.published) {
                        message.action = GCMMessage.Action.publish;
                    } else if (post.state != Post.State.published && prePost.state == Post.State.published) {
                        message.action = GCMMessage.Action.unpublish;
                    }
                }

                notificationBuilder.setContentText(getString(R.string.push_new_post_in_your_feed_setting_description));
                // Subscribers receive the rewritten action, not the raw update.
                NanoEventBus.push(Topic.GCM_POST, message.action, post);
                break;
            }
            case user: {
                User user = message.state(User.class);
                NanoEventBus.push(Topic.GCM_PROFILE, message.action, user);
                notificationBuilder.setContentText(getString(R.string.push_you_changed_name));
                break;
            }
            case comment: {
                Comment comment = message.state(Comment.class);
                // The commented object's type string must name an ID.ObjectType constant. Types
                // other than post and tribution push no event and leave the text unset.
                switch (ID.ObjectType.valueOf(comment.object.type)) {
                    case post:
                        NanoEventBus.push(Topic.GCM_POST_COMMENT, message.action, comment);
                        notificationBuilder.setContentText(getString(R.string.push_new_comment_on_commented_post_setting_description));
                        break;
                    case tribution:
                        NanoEventBus.push(Topic.GCM_TRIBUTION_COMMENT, message.action, comment);
                        notificationBuilder.setContentText(getString(R.string.push_new_comment_on_your_tribution_setting_description));
                        break;
                }
                break;
            }
            case rating: {
                Rating rating = message.state(Rating.class);
                // Routes the rating the same way as comments, by the type of the rated object.
                switch (ID.ObjectType.valueOf(rating.object.type)) {
                    case post:
                        NanoEventBus.push(Topic.GCM_POST_RATING, message.action, rating);
                        notificationBuilder.setContentText(getString(R.string.push_new_rating_on_your_post_setting_description));
                        break;
                    case tribution:
                        NanoEventBus.push(Topic.GCM_TRIBUTION_RATING, message.action, rating);
                        notificationBuilder.setContentText(getString(R.string.push_new_rating_on_your_tribution_setting_description));
                        break;
                }
                break;
            }
            case tribution: {
                Tribution tribution = message.state(Tribution.class);
                Tribution preTribution = message.previousState(Tribution.class);

                // An update that changes the approved state is reported as publish/unpublish
                if (message.action == GCMMessage.Action.update && preTribution != null) {
                    // For example, a tribution moving from any other state to approved is reported
                    // as publish, and one leaving approved as unpublish.
                    if (tribution.state == Tribution.State.approved && preTribution.state != Tribution.State.approved) {
                        message.action = GCMMessage.Action.publish;
                    } else if (tribution.state != Tribution.State.approved && preTribution.state == Tribution.State.approved) {
                        message.action = GCMMessage.Action.unpublish;
                    }
                }

                notificationBuilder.setContentText(getString(R.string.push_new_tribution_you_can_manage_setting_description));
                NanoEventBus.push(Topic.GCM_TRIBUTION, message.action, tribution);
                break;
            }
            case membership: {
                Membership membership = message.state(Membership.class);
                NanoEventBus.push(Topic.GCM_MEMBERSHIP, message.action, membership);
                notificationBuilder.setContentText(getString(R.string.push_new_member_in_your_channel_setting_description));
                break;
            }
            case invitation: {
                Invitation invitation = message.state(Invitation.class);
                NanoEventBus.push(Topic.GCM_INVITATION, message.action, invitation);
                notificationBuilder.setContentText(getString(R.string.push_new_invitation_setting_description));
                break;
            }
            case request: {
                // Requests read no state and push no event; they only set the notification text.
                notificationBuilder.setContentText(getString(R.string.push_new_request_you_can_manage_setting_description));
                break;
            }
        }

        NotificationManager notificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification manager replaces a notification that has the same id, so a random id
        // usually keeps each push visible as a separate notification.
        notificationManager.notify(new Random().nextInt() /* ID of notification */, notificationBuilder.build());

    }

}
