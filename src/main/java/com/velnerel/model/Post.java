/*
 * Post record carrying its body in several forms: title, content with a format flag, preview,
 * images, video and link. It also holds its channel, author, counters in Statistics and per-viewer
 * permission flags in CurrentUser. Publication is tracked by State together with the scheduled_to
 * and published_at dates, which getDate merges into one.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Post extends ID {

    public State state;
    public Type post_type;
    public String title;
    public String content;
    public ContentFormat content_format;
    public String content_preview;
    public Image image;
    public List<Image> images;
    public Video video;
    public String caption;
    public String link;
    public String url;
    public String summary;
    public Channel channel;
    public User user;
    public Statistics statistics;
    public boolean is_open;
    public boolean is_pinned;
    public Date scheduled_to;
    public Date published_at;
    public CurrentUser current_user;

    public enum State { draft, scheduled, published }

    public enum Type {
        image,
        video,
        text,
        tribe,
        article
    }

    public enum ContentFormat { plain, html }

    /**
     * Prefers published_at and falls back to scheduled_to only when it is null, so a post with
     * neither date set returns null.
     */
    public Date getDate() {
        return published_at == null ? scheduled_to : published_at;
    }

    /**
     * The counts are long, unlike the int counters in Channel.Statistics.
     */
    public static class Statistics implements Serializable {

        public long rating_count;
        public long comment_count;
        public long tribution_count;
    }

    public static class CurrentUser implements Serializable {

        public boolean has_rated;
        public boolean has_reported;
        public boolean can_edit;
        public boolean can_delete;
        public boolean can_moderate;
        public boolean can_pin;
        public boolean can_publish;
        public boolean can_report;
    }
}
