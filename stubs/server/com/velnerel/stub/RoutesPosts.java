/*
 * Part of the replacement of the app's backend server for local runs and tests (see StubServer):
 * feeds, posts of the five types with scheduling and pinning, comments, likes (ratings),
 * reports, tributions with their moderation, and image upload and serving.
 */
package com.velnerel.stub;

import com.velnerel.stub.StubServer.Bytes;
import com.velnerel.stub.StubServer.Call;
import com.velnerel.stub.StubServer.Fail;
import com.velnerel.stub.StubServer.Reply;
import com.velnerel.stub.Store.Channel;
import com.velnerel.stub.Store.Image;
import com.velnerel.stub.Store.Post;
import com.velnerel.stub.Store.Remark;
import com.velnerel.stub.Store.Tribution;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RoutesPosts {
    private static final List<String> TYPES = Arrays.asList("text", "image", "video", "article", "tribe");
    /** The video links that the app can show */
    private static final List<Pattern> VIDEOS = Arrays.asList(
            Pattern.compile("https://www.youtube.com/watch\\?v=([0-9A-Za-z_-]{11})"),
            Pattern.compile("https://youtu.be/([0-9A-Za-z_-]{11})"),
            Pattern.compile("https?://vimeo.com/([0-9]+)"),
            Pattern.compile("https://vine.co/v/(\\w+)"),
            Pattern.compile("^(.*\\.mp4)$"));
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(\\.\\d{1,9})?(Z|[+-]\\d\\d:?\\d\\d)?");
    private static final Comparator<Post> NEWEST = Comparator.comparing((Post p) -> p.publishedAt).thenComparing(p -> p.id).reversed();

    private RoutesPosts() {
    }

    static void register(StubServer server) {
        server.route("GET", "/self/post-feed/", call -> {
            Store store = call.store;
            List<Post> found = store.posts.where(p -> p.state.equals("published") && store.memberships.first(m ->
                    m.channelId == p.channelId && m.userId == call.me.id && m.subscribed) != null);
            found.sort(NEWEST);
            return call.page(found, call.views::post);
        });
        server.route("GET", "/channels/{id}/post-feed/", call -> {
            Channel channel = RoutesHubs.channel(call);
            if (!call.store.canAccess(channel, call.me)) {
                throw Fail.forbidden();
            }
            List<Post> found = call.store.posts.where(p -> p.channelId == channel.id && p.state.equals("published"));
            found.sort(Comparator.comparing((Post p) -> !p.pinned).thenComparing(NEWEST));
            return call.page(found, call.views::post);
        });
        server.route("GET", "/channels/{id}/posts/", call -> {
            Channel channel = publishable(call);
            String state = call.query.get("state");
            List<Post> found = call.store.posts.where(p -> p.channelId == channel.id && (state == null || p.state.equals(state)));
            found.sort(Comparator.comparing(p -> p.scheduledTo != null ? p.scheduledTo : p.publishedAt));
            return call.page(found, call.views::post);
        });
        server.route("POST", "/channels/{id}/posts/", RoutesPosts::postPost);
        server.route("GET", "/posts/{id}/", call -> call.views.post(call.store.posts.get(visiblePost(call))));
        server.route("PATCH", "/posts/{id}/", RoutesPosts::patchPost);
        server.route("DELETE", "/posts/{id}/", call -> {
            Post post = call.store.posts.get(visiblePost(call));
            if (!call.store.canModerate(post, call.me)) {
                throw Fail.forbidden();
            }
            call.store.tributions.where(t -> t.postId == post.id).forEach(t -> removeTribution(call.store, t));
            removeRemarks(call.store, "post", post.id);
            call.store.posts.remove(post);
            return null;
        });
        server.route("POST", "/posts/{id}/reports/", call -> RoutesAccount.report(call, "post", visiblePost(call)));
        server.route("GET", "/comments/{id}/", call -> call.views.comment(visibleComment(call)));
        server.route("POST", "/comments/{id}/reports/", call -> RoutesAccount.report(call, "comment", visibleComment(call).id));
        remarks(server, "post", RoutesPosts::visiblePost);

        server.route("GET", "/posts/{id}/tributions/", call -> {
            Post post = call.store.posts.get(visiblePost(call));
            long user = Call.parseLong(call.query.get("user"));
            return tributions(call, call.store.tributions.where(t -> t.postId == post.id
                    && (user < 0 || t.userId == user) && call.store.canSee(t, call.me)));
        });
        server.route("GET", "/posts/{id}/tribution-feed/", call -> {
            Post post = call.store.posts.get(visiblePost(call));
            return tributions(call, call.store.tributions.where(t -> t.postId == post.id && t.state.equals("approved")));
        });
        server.route("POST", "/posts/{id}/tributions/", RoutesPosts::postTribution);
        server.route("GET", "/tributions/{id}/", call -> call.views.tribution(call.store.tributions.get(visibleTribution(call))));
        server.route("PATCH", "/tributions/{id}/", call -> {
            Tribution tribution = call.store.tributions.get(visibleTribution(call));
            if (!call.store.canModerate(call.store.posts.get(tribution.postId), call.me)) {
                throw Fail.forbidden();
            }
            String state = call.field("state");
            if (!Arrays.asList("approved", "pending", "rejected").contains(state)) {
                throw Fail.invalid("state", "Not a valid state.");
            }
            tribution.state = state;
            tribution.approvedAt = state.equals("approved") ? call.store.now() : null;
            return call.views.tribution(tribution);
        });
        server.route("DELETE", "/tributions/{id}/", call -> {
            Tribution tribution = call.store.tributions.get(visibleTribution(call));
            if (tribution.userId != call.me.id && !call.store.canModerate(call.store.posts.get(tribution.postId), call.me)) {
                throw Fail.forbidden();
            }
            removeTribution(call.store, tribution);
            return null;
        });
        remarks(server, "tribution", RoutesPosts::visibleTribution);

        server.route("POST", "/images/", RoutesPosts::postImage);
        server.anonymous("GET", "/media/{id}", call -> new Bytes(call.store.images.find(call.id(1)).bytes));
    }

    /** Comments (newest first) and likes (oldest first) on a post or tribution that the user can see */
    private static void remarks(StubServer server, String type, ToLongFunction<Call> visible) {
        String path = "/" + type + "s/{id}/";
        server.route("GET", path + "comments/", call -> {
            long id = visible.applyAsLong(call);
            List<Remark> found = call.store.comments.where(c -> c.objectType.equals(type) && c.objectId == id);
            found.sort(Comparator.comparing((Remark c) -> c.createdAt).thenComparing(c -> c.id).reversed());
            return call.page(found, call.views::comment);
        });
        server.route("POST", path + "comments/", call -> {
            long id = visible.applyAsLong(call);
            if (type.equals("tribution") && !call.store.tributions.get(id).state.equals("approved")) {
                throw Fail.invalid("non_field_errors", "Only approved tributions take comments.");
            }
            return Reply.created(call.views.comment(call.store.addComment(type, id, call.me, call.required("content"))));
        });
        server.route("GET", path + "ratings/", call -> {
            long id = visible.applyAsLong(call);
            return call.page(call.store.ratings.where(r -> r.objectType.equals(type) && r.objectId == id), call.views::rating);
        });
        server.route("PUT", path + "ratings/", call -> {
            long id = visible.applyAsLong(call);
            Remark rating = call.store.ratings.first(r -> r.objectType.equals(type) && r.objectId == id && r.userId == call.me.id);
            return rating != null ? call.views.rating(rating)
                    : Reply.created(call.views.rating(call.store.addRating(type, id, call.me)));
        });
        server.route("DELETE", path + "ratings/", call -> {
            long id = visible.applyAsLong(call);
            Remark rating = call.store.ratings.first(r -> r.objectType.equals(type) && r.objectId == id && r.userId == call.me.id);
            if (rating == null) {
                throw Fail.notFound();
            }
            call.store.ratings.remove(rating);
            return null;
        });
    }

    /** The id of the post of the path, which the user must be able to see */
    private static long visiblePost(Call call) {
        Post post = call.store.posts.find(call.id(1));
        if (!call.store.canSee(post, call.me)) {
            throw Fail.notFound();
        }
        return post.id;
    }

    private static long visibleTribution(Call call) {
        Tribution tribution = call.store.tributions.find(call.id(1));
        if (!call.store.canSee(tribution, call.me)) {
            throw Fail.notFound();
        }
        return tribution.id;
    }

    private static Remark visibleComment(Call call) {
        Remark comment = call.store.comments.find(call.id(1));
        if (!call.store.canSee(call.views.postOf(comment), call.me)) {
            throw Fail.notFound();
        }
        return comment;
    }

    private static Channel publishable(Call call) {
        Channel channel = RoutesHubs.channel(call);
        if (!call.store.canPublish(channel, call.me)) {
            throw Fail.of(403, "detail", "You cannot publish in this hub.");
        }
        return channel;
    }

    /** Comments, likes and reports on the object, and the reports on those comments */
    private static void removeRemarks(Store store, String type, long id) {
        for (Remark comment : store.comments.where(c -> c.objectType.equals(type) && c.objectId == id)) {
            store.reports.where(r -> r.objectType.equals("comment") && r.objectId == comment.id).forEach(store.reports::remove);
            store.comments.remove(comment);
        }
        store.ratings.where(r -> r.objectType.equals(type) && r.objectId == id).forEach(store.ratings::remove);
        store.reports.where(r -> r.objectType.equals(type) && r.objectId == id).forEach(store.reports::remove);
    }

    private static void removeTribution(Store store, Tribution tribution) {
        removeRemarks(store, "tribution", tribution.id);
        store.tributions.remove(tribution);
    }

    private static Object tributions(Call call, List<Tribution> found) {
        boolean byApproval = "approved_at".equals(call.query.get("ordering"));
        found.sort(Comparator.comparing((Tribution t) -> byApproval && t.approvedAt != null ? t.approvedAt : Long.MAX_VALUE)
                .thenComparing(t -> t.createdAt).thenComparing(t -> t.id));
        return call.page(found, call.views::tribution);
    }

    private static Object postPost(Call call) {
        Channel channel = publishable(call);
        String type = call.field("post_type");
        if (!TYPES.contains(type)) {
            throw Fail.invalid("post_type", "Not a valid post type.");
        }
        Post post = new Post();
        post.channelId = channel.id;
        post.userId = call.me.id;
        post.type = type;
        apply(call, post);
        if (type.equals("image") && post.imageIds.isEmpty()) {
            throw Fail.invalid("image_ids", "This field is required.");
        } else if (type.equals("video") && post.video == null) {
            throw Fail.invalid("external_url", "This field is required.");
        }
        Long at = scheduledTo(call);
        call.store.posts.add(post);
        if (at != null && at > call.store.now()) {
            call.store.schedule(post, at);
        } else {
            post.publishedAt = call.store.now();
        }
        return Reply.created(call.views.post(post));
    }

    /**
     * Changes a post: its content, schedule and open state for those who may edit it, its pin for
     * owners and administrators
     */
    private static Object patchPost(Call call) {
        Store store = call.store;
        Post post = store.posts.get(visiblePost(call));
        boolean pinOnly = call.form.keySet().equals(Set.of("is_pinned"));
        if (!(pinOnly || store.canEdit(post, call.me))) {
            throw Fail.forbidden();
        }
        if (call.field("is_pinned") != null) {
            if (!store.canManage(store.channelOf(post), call.me)) {
                throw Fail.forbidden();
            }
            post.pinned = call.flag("is_pinned");
        }
        apply(call, post);
        Long at = scheduledTo(call);
        if ("published".equals(call.field("state")) && post.state.equals("scheduled")) {
            post.state = "published";
            post.publishedAt = store.now();
            post.scheduledTo = null;
        } else if (at != null && post.state.equals("scheduled")) {
            post.scheduledTo = at;
            store.publishDuePosts();
        }
        return call.views.post(post);
    }

    /** Sets the fields sent, the way the post's type keeps them; "" for an article's image or video drops it */
    private static void apply(Call call, Post post) {
        Store store = call.store;
        String title = call.field("title"), content = call.field("content"), summary = call.field("summary");
        String link = call.field("link"), caption = call.field("caption");
        String imageIds = call.field("image_ids"), imageId = call.field("image_id"), url = call.field("external_url");
        post.title = title != null ? title : post.title;
        post.content = content != null ? content : post.content;
        post.summary = summary != null ? summary : post.summary;
        post.link = link != null ? link : post.link;
        post.caption = caption != null ? caption : post.caption;
        if (call.field("is_open") != null) {
            post.open = call.flag("is_open");
        }
        if (imageIds != null && !imageIds.isBlank()) {
            post.imageIds = new ArrayList<>();
            for (String id : imageIds.split(",")) {
                if (store.images.get(Call.parseLong(id)) == null) {
                    throw Fail.invalid("image_ids", "No such image.");
                }
                post.imageIds.add(Call.parseLong(id));
            }
        }
        if (imageId != null) {
            post.imageId = imageId.isBlank() ? null : RoutesAccount.existingImage(call, "image_id");
        }
        if (url != null) {
            if (!url.isBlank() && VIDEOS.stream().noneMatch(p -> p.matcher(url).find())) {
                throw Fail.invalid("external_url", "Enter a YouTube, Vimeo, Vine or MP4 link.");
            }
            post.video = url.isBlank() || post.imageId != null ? null : store.video(url, "");
        }
        if (caption != null) {
            Long captioned = post.type.equals("image") && !post.imageIds.isEmpty() ? post.imageIds.get(0) : post.imageId;
            if (captioned != null) {
                store.images.get(captioned).caption = caption;
            } else if (post.video != null) {
                post.video.caption = caption;
            }
        }
    }

    /** scheduled_to as the app sends it (UTC, no zone) or with a zone; null when not sent */
    private static Long scheduledTo(Call call) {
        String text = call.field("scheduled_to");
        if (text == null || text.isBlank()) {
            return null;
        }
        StringBuilder ascii = new StringBuilder();
        text.trim().chars().forEach(c -> ascii.append(Character.isDigit(c) ? (char) ('0' + Character.digit(c, 10)) : (char) c));
        Matcher matcher = DATE.matcher(ascii);
        if (!matcher.matches()) {
            throw Fail.invalid("scheduled_to", "Not a valid date.");
        }
        ZoneOffset zone = matcher.group(3) == null ? ZoneOffset.UTC : ZoneOffset.of(matcher.group(3));
        long millis = matcher.group(2) == null ? 0 : Math.round(Double.parseDouble("0" + matcher.group(2)) * 1000);
        return LocalDateTime.parse(matcher.group(1)).toInstant(zone).toEpochMilli() + millis;
    }

    private static Object postTribution(Call call) {
        Store store = call.store;
        Post post = store.posts.get(visiblePost(call));
        if (!post.type.equals("tribe") || !post.open) {
            throw Fail.invalid("non_field_errors", "Post is closed.");
        }
        Tribution tribution = new Tribution();
        tribution.postId = post.id;
        tribution.userId = call.me.id;
        tribution.imageId = RoutesAccount.existingImage(call, "image_id");
        store.images.get(tribution.imageId).caption = call.field("caption") == null ? "" : call.field("caption");
        store.tributions.add(tribution);
        if (store.canModerate(post, call.me)) {
            tribution.state = "approved";
            tribution.approvedAt = tribution.createdAt;
        }
        return Reply.created(call.views.tribution(tribution));
    }

    private static Object postImage(Call call) {
        byte[] file = call.parts.get("file");
        if (file == null || Images.mimeType(file) == null) {
            throw Fail.invalid("file", "Upload a valid image.");
        }
        byte[] type = call.parts.get("image_type");
        String imageType = type == null ? "attachment" : new String(type, java.nio.charset.StandardCharsets.UTF_8).replace("\"", "").trim();
        Image image = call.store.addImage(call.me, imageType, file);
        return Reply.created(call.views.image(image.id));
    }
}
