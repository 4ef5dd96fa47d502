/*
 * Tribution record tied to a post, with its author, image, moderation State and timestamps.
 * Counters sit in Statistics and per-viewer flags in CurrentUser.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

import java.io.Serializable;
import java.util.Date;

public class Tribution extends ID {

    public User user;
    public Image image;
    public Post post;
    public State state;
    public Date approved_at;
    public Date created_at;
    public Statistics statistics;
    public CurrentUser current_user;

    public enum State {

        /**
         * weight is 0 for approved and 1 for both pending and rejected, so weight alone separates
         * approved from the rest but not pending from rejected.
         */
        approved(0),
        pending(1),
        rejected(1);

        public int weight;

        State(int weight) { this.weight = weight; }
    }

    public enum Type {
        image,
        video
    }

    public static class Statistics implements Serializable {

        public long rating_count;
        public long comment_count;
    }

    public static class CurrentUser implements Serializable {

        public boolean has_rated;
        public boolean has_reported;
        public boolean has_ignored;
        public boolean can_edit;
        public boolean can_delete;
        public boolean can_moderate;
        public boolean can_report;
    }
}
