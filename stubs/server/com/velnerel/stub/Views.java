/*
 * Part of the replacement of the app's backend server for local runs and tests (see StubServer):
 * the JSON of each entity as the app's models read it, with the current_user flags and
 * statistics as the signed-in user sees them, and media URLs built from the request's Host.
 */
package com.velnerel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velnerel.stub.Store.Category;
import com.velnerel.stub.Store.Channel;
import com.velnerel.stub.Store.Ignore;
import com.velnerel.stub.Store.Image;
import com.velnerel.stub.Store.Invitation;
import com.velnerel.stub.Store.Membership;
import com.velnerel.stub.Store.Post;
import com.velnerel.stub.Store.PushClient;
import com.velnerel.stub.Store.PushSetting;
import com.velnerel.stub.Store.PushSubscription;
import com.velnerel.stub.Store.Remark;
import com.velnerel.stub.Store.Request;
import com.velnerel.stub.Store.Tribution;
import com.velnerel.stub.Store.User;
import com.velnerel.stub.Store.Video;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

final class Views {
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final int CATEGORY_CHANNELS = 10;

    private final Store store;
    private final User me;
    private final String base;

    Views(Store store, User me, String base) {
        this.store = store;
        this.me = me;
        this.base = base;
    }

    static String date(Long millis) {
        return millis == null ? null : DATE.format(Instant.ofEpochMilli(millis));
    }

    /** A JSON object of name and value pairs */
    static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value == null ? JsonNull.INSTANCE
                    : value instanceof JsonElement element ? element
                    : value instanceof Boolean flag ? new JsonPrimitive(flag)
                    : value instanceof Number number ? new JsonPrimitive(number)
                    : new JsonPrimitive(value.toString()));
        }
        return object;
    }

    /** An object of the model type with its id and the other pairs */
    private static JsonObject typed(String type, long id, Object... pairs) {
        JsonObject object = json(pairs);
        object.addProperty("type", type);
        object.addProperty("id", id);
        return object;
    }

    private boolean isMe(long userId) {
        return me != null && me.id == userId;
    }

    JsonObject image(Long id) {
        Image image = id == null ? null : store.images.get(id);
        return image == null ? null : typed("image", image.id, "caption", image.caption, "user", null,
                "external_url", base + "/media/" + image.id, "width", image.width, "height", image.height);
    }

    JsonObject video(Video video) {
        return video == null ? null : typed("video", video.id, "caption", video.caption, "user", null,
                "external_url", video.url);
    }

    JsonObject user(long id) {
        User user = store.users.get(id);
        boolean ignored = me != null && store.ignores(me, id);
        return typed("user", id, "username", user.username, "full_name", user.fullName,
                "description", user.description, "url", base + "/users/" + id + "/",
                "is_publisher", store.memberships.first(m -> m.userId == id
                        && Arrays.asList("owner", "administrator", "publisher").contains(m.role)) != null,
                "is_verified", user.verified, "avatar", image(user.avatarId),
                "current_user", json("has_reported", me != null && store.hasRemark(store.reports, "user", id, me),
                        "has_ignored", ignored, "can_ignore", me != null && !isMe(id) && !ignored,
                        "can_report", me != null && !isMe(id)));
    }

    JsonObject channel(long id) {
        Channel channel = store.channels.get(id);
        Membership membership = store.membership(channel, me);
        return typed("channel", id, "name", channel.name, "description", channel.description,
                "avatar", image(channel.avatarId), "cover", image(channel.coverId),
                "is_restricted", channel.restricted, "is_listed", channel.listed,
                "statistics", json(
                        "subscriber_count", store.memberships.where(m -> m.channelId == id && m.subscribed).size(),
                        "member_count", store.memberships.where(m -> m.channelId == id).size(),
                        "feed_count", store.posts.where(p -> p.channelId == id && p.state.equals("published")).size()),
                "current_user", json(
                        "can_delete_comment", store.canDeleteComment(channel, me),
                        "can_publish_post", store.canPublish(channel, me),
                        "can_edit", store.canManage(channel, me),
                        "can_access", store.canAccess(channel, me),
                        "has_membership", membership != null,
                        "can_read_membership", store.is(channel, me, "owner", "administrator", "publisher", "moderator"),
                        "can_manage_membership", store.canManage(channel, me),
                        "can_manage_administration", store.is(channel, me, "owner"),
                        "has_requested_access", store.requests.first(r -> r.channelId == id
                                && isMe(r.userId) && r.state.equals("pending")) != null,
                        "has_subscribed", membership != null && membership.subscribed,
                        "ad_enabled", channel.adToken != null, "ad_token", channel.adToken, "ad_offset", 5, "ad_interval", 5,
                        "ad_width", 0, "ad_height", 0));
    }

    /** The channels of a category, listed ones only, sorted by name; the first few of them in the JSON */
    List<Channel> channels(Category category) {
        List<Channel> found = store.channels.where(c -> c.listed && (category.all || category.channelIds.contains(c.id)));
        found.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
        return found;
    }

    JsonObject category(Category category) {
        List<Channel> channels = channels(category);
        JsonArray results = new JsonArray();
        channels.stream().limit(CATEGORY_CHANNELS).forEach(c -> results.add(channel(c.id)));
        return typed("category", category.id, "name", category.name, "channels", json(
                "count", channels.size(),
                "next", channels.size() > CATEGORY_CHANNELS
                        ? base + "/channels/?categories=" + category.id + "&page_size=" + CATEGORY_CHANNELS + "&page=2" : null,
                "previous", null, "results", results));
    }

    JsonObject membership(Membership membership) {
        return typed("membership", membership.id, "user", user(membership.userId),
                "channel", channel(membership.channelId), "role", membership.role,
                "is_subscribed", membership.subscribed, "created_at", date(membership.createdAt));
    }

    JsonObject request(Request request) {
        return typed("request", request.id, "user", user(request.userId), "channel", channel(request.channelId),
                "message", request.message, "state", request.state, "created_at", date(request.createdAt));
    }

    JsonObject invitation(Invitation invitation) {
        return typed("invitation", invitation.id, "channel", channel(invitation.channelId),
                "to_user", user(invitation.toId), "from_user", user(invitation.fromId), "role", invitation.role,
                "state", invitation.state, "created_at", date(invitation.createdAt));
    }

    JsonObject post(Post post) {
        JsonArray images = new JsonArray();
        post.imageIds.forEach(id -> images.add(image(id)));
        String preview = post.content.length() > 200 ? post.content.substring(0, 200) + "…" : post.content;
        return typed("post", post.id, "state", post.state, "post_type", post.type, "title", post.title,
                "content", post.content, "content_format", "plain", "content_preview", preview,
                "image", image(post.imageId), "images", images, "video", video(post.video),
                "caption", post.caption, "link", post.link, "url", base + "/posts/" + post.id + "/",
                "summary", post.summary, "channel", channel(post.channelId), "user", user(post.userId),
                "statistics", json(
                        "rating_count", store.countRemarks(store.ratings, "post", post.id),
                        "comment_count", store.countRemarks(store.comments, "post", post.id),
                        "tribution_count", store.tributions.where(t -> t.postId == post.id
                                && t.state.equals("approved")).size()),
                "is_open", post.open, "is_pinned", post.pinned,
                "scheduled_to", date(post.scheduledTo), "published_at", date(post.publishedAt),
                "current_user", json(
                        "has_rated", store.hasRemark(store.ratings, "post", post.id, me),
                        "has_reported", store.hasRemark(store.reports, "post", post.id, me),
                        "can_edit", store.canEdit(post, me),
                        "can_delete", store.canModerate(post, me),
                        "can_moderate", store.canModerate(post, me),
                        "can_pin", store.canManage(store.channelOf(post), me),
                        "can_publish", store.canPublish(store.channelOf(post), me),
                        "can_report", !isMe(post.userId)));
    }

    JsonObject tribution(Tribution tribution) {
        Post post = store.posts.get(tribution.postId);
        boolean mine = isMe(tribution.userId);
        return typed("tribution", tribution.id, "user", user(tribution.userId), "image", image(tribution.imageId),
                "post", post(post), "state", tribution.state, "approved_at", date(tribution.approvedAt),
                "created_at", date(tribution.createdAt),
                "statistics", json(
                        "rating_count", store.countRemarks(store.ratings, "tribution", tribution.id),
                        "comment_count", store.countRemarks(store.comments, "tribution", tribution.id)),
                "current_user", json(
                        "has_rated", store.hasRemark(store.ratings, "tribution", tribution.id, me),
                        "has_reported", store.hasRemark(store.reports, "tribution", tribution.id, me),
                        "has_ignored", store.ignores(me, tribution.userId),
                        "can_edit", mine,
                        "can_delete", mine || store.canModerate(post, me),
                        "can_moderate", store.canModerate(post, me),
                        "can_report", !mine));
    }

    /** The post that a comment is on, directly or through its tribution */
    Post postOf(Remark remark) {
        return store.posts.get(remark.objectType.equals("post") ? remark.objectId
                : store.tributions.get(remark.objectId).postId);
    }

    JsonObject comment(Remark comment) {
        boolean mine = isMe(comment.userId);
        return typed("comment", comment.id, "object", json("type", comment.objectType, "id", comment.objectId),
                "content", comment.content, "user", user(comment.userId), "updated_at", date(comment.createdAt),
                "current_user", json("can_edit", mine, "can_report", !mine,
                        "can_delete", mine || store.canDeleteComment(store.channelOf(postOf(comment)), me),
                        "has_reported", store.hasRemark(store.reports, "comment", comment.id, me),
                        "has_ignored", store.ignores(me, comment.userId)));
    }

    JsonObject rating(Remark rating) {
        return typed("rating", rating.id, "user", user(rating.userId),
                "object", json("type", rating.objectType, "id", rating.objectId));
    }

    JsonObject report(Remark report) {
        return typed("report", report.id, "user", user(report.userId),
                "object", json("type", report.objectType, "id", report.objectId),
                "reason", report.reason, "message", report.content);
    }

    JsonObject ignore(Ignore ignore) {
        return typed("ignore", ignore.id, "from_user", user(ignore.fromId), "to_user", user(ignore.toId));
    }

    JsonObject pushClient(PushClient client) {
        return typed("push_client", client.id, "platform", client.platform,
                "push_provider_token", client.token, "api_version", client.apiVersion);
    }

    JsonObject pushSubscription(PushSubscription subscription) {
        return typed("push_subscription", subscription.id, "topic", subscription.topic,
                "expire_at", date(subscription.expireAt));
    }

    JsonObject pushSetting(PushSetting setting) {
        return typed("push_setting", setting.id, "name", setting.name, "is_enabled", setting.enabled);
    }
}
