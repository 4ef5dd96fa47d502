/*
 * Subscription to a push topic string with an expiry time; the Topic enum builds those strings
 * from an object id.
 */
package com.velnerel.model.gcm;

import com.velnerel.model.basic.ID;

import java.util.Date;

public class PushSubscription extends ID {

    public enum Topic {

        postComments, tributionComments, channelMemberships, channelInvitations, channelRequests,
        channelPostFeed, postTributions, postTributionFeed;

        /**
         * Inserts the id in decimal through %s, so postComments.with(42) gives "post_42_comments"
         * and channelPostFeed.with(7) gives "channel_7_post_feed". The default branch throws
         * RuntimeException, and none of the eight current constants reaches it, since each has its
         * own case.
         */
        public String with(long objectId) {
            switch (this) {
                case postComments: return String.format("post_%s_comments", objectId);
                case tributionComments: return String.format("tribution_%s_comments", objectId);
                case channelMemberships: return String.format("channel_%s_memberships", objectId);
                case channelInvitations: return String.format("channel_%s_invitations", objectId);
                case channelRequests: return String.format("channel_%s_requests", objectId);
                case channelPostFeed: return String.format("channel_%s_post_feed", objectId);
                case postTributions: return String.format("post_%s_tributions", objectId);
                case postTributionFeed: return String.format("post_%s_tribution_feed", objectId);
                default: throw new RuntimeException("No such topic");
            }
        }
    }

    public String topic;
    public Date expire_at;
}
