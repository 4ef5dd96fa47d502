/*
 * Channel record built on Name, so it carries id, type and name, plus a description, avatar and
 * cover images, counters in Statistics and two listing flags. The nested CurrentUser holds the
 * viewer's permission and status flags along with ad settings. Statistics and CurrentUser are
 * Serializable, as is the ID base.
 */
package com.velnerel.model;

import com.velnerel.model.basic.Name;

import java.io.Serializable;

public class Channel extends Name {

    public String description;
    public Image avatar;
    public Image cover;
    public Statistics statistics;
    public CurrentUser current_user;
    public boolean is_restricted;
    public boolean is_listed;



    public static class CurrentUser implements Serializable {

        public boolean can_delete_comment;
        public boolean can_publish_post;
        public boolean can_edit;
        public boolean can_access;
        public boolean has_membership;
        public boolean can_read_membership;
        public boolean can_manage_membership;
        public boolean can_manage_administration;
        public boolean has_requested_access;
        public boolean has_subscribed;

        public boolean ad_enabled;
        public String ad_token;
        public int ad_offset;
        public int ad_interval;
        public float ad_width;
        public float ad_height;

        /**
         * True when any one of can_publish_post, can_edit or can_delete_comment is set; the
         * membership and access flags play no part.
         */
        public boolean isContributor() {
            return can_publish_post || can_edit || can_delete_comment;
        }
    }

    public static class Statistics implements Serializable {

        public int subscriber_count;
        public int member_count;
        public int feed_count;
    }

    public enum IsListed { True, False }
}
