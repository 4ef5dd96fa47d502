/*
 * Membership record linking a user, a channel and a role. The Name enum lists the roles, and its
 * canBeManaged method reads the channel's viewer flags to decide whether a role can be managed.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

import java.util.Date;

public class Membership extends ID {

    public User user;
    public Channel channel;
    public Name role;
    public boolean is_subscribed;
    public Date created_at;

    public enum Permission {
        can_publish_post
    }

    public enum Name {
        owner, administrator, publisher, moderator, participant;

        /**
         * owner and administrator need can_manage_administration, and every other role needs
         * can_manage_membership; channel and its current_user must be non-null, or this throws
         * NullPointerException.
         */
        public boolean canBeManaged(Channel channel) {
            switch (this) {
                case owner:
                case administrator:
                    return channel.current_user.can_manage_administration;
                default:
                    return channel.current_user.can_manage_membership;
            }
        }
    }
}
