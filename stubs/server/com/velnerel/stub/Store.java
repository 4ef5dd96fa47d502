/*
 * Part of the replacement of the app's backend server for local runs and tests (see StubServer):
 * the one in-memory store, its entities, tokens, clock and permission rules. Every public method
 * locks the store, as each request does, so tests may arrange data while the server runs.
 */
package com.velnerel.stub;

import com.google.gson.JsonObject;
import com.velnerel.stub.StubServer.Fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {
    public static final List<String> ROLES = Arrays.asList("owner", "administrator", "publisher", "moderator", "participant");
    /** Ids of the images every store starts with */
    public static final long USER_AVATAR = 1, CHANNEL_AVATAR = 2, COVER = 3;

    public static class Entity {
        public long id;
        public long createdAt;
    }

    public static class User extends Entity {
        public String username, email, password, fullName = "", description = "";
        public long avatarId = USER_AVATAR;
        public boolean verified;
        public String verifyToken, resetToken;
    }

    public static class Image extends Entity {
        public long userId;
        public String caption = "", imageType;
        public byte[] bytes;
        public int width, height;
    }

    public static class Video extends Entity {
        public String url, caption = "";
    }

    public static class Channel extends Entity {
        public String name, description = "";
        public long avatarId = CHANNEL_AVATAR, coverId = COVER;
        public boolean listed, restricted;
        /** The ad placement of the hub's feed; null shows no ads */
        public String adToken;
    }

    public static class Membership extends Entity {
        public long channelId, userId;
        public String role;
        public boolean subscribed = true;
    }

    public static class Request extends Entity {
        public long channelId, userId;
        public String message = "", state = "pending";
    }

    public static class Invitation extends Entity {
        public long channelId, fromId, toId;
        public String role, state = "pending";
    }

    public static class Category extends Entity {
        public String name;
        public final List<Long> channelIds = new ArrayList<>();
        /** A category of every listed channel */
        public boolean all;
    }

    public static class Post extends Entity {
        public long channelId, userId;
        public String type, state = "published";
        public String title = "", content = "", summary = "", link = "", caption = "";
        public Long imageId;
        public List<Long> imageIds = new ArrayList<>();
        public Video video;
        public boolean open, pinned;
        public Long scheduledTo, publishedAt;
    }

    public static class Tribution extends Entity {
        public long postId, userId, imageId;
        public String state = "pending";
        public Long approvedAt;
    }

    /** A comment, rating or report on an object: "post", "tribution", "comment" or "user" */
    public static class Remark extends Entity {
        public String objectType, content = "", reason;
        public long objectId, userId;
    }

    public static class Ignore extends Entity {
        public long fromId, toId;
    }

    public static class PushClient extends Entity {
        public long userId;
        public String platform, token, apiVersion;
    }

    public static class PushSubscription extends Entity {
        public long clientId, expireAt;
        public String topic;
    }

    public static class PushSetting extends Entity {
        public long userId;
        public String name;
        public boolean enabled;
    }

    /** An access token with its refresh token as the pair, or a refresh token with its access token */
    private record Token(long userId, long expiresAt, String pair) {
    }

    /** Rows of one kind by id, in the order they were added */
    public class Table<T extends Entity> implements Iterable<T> {
        private final Map<Long, T> rows = new LinkedHashMap<>();
        private long next = 1;

        T add(T row) {
            row.id = next++;
            row.createdAt = now();
            rows.put(row.id, row);
            return row;
        }

        public T get(long id) {
            synchronized (Store.this) {
                return rows.get(id);
            }
        }

        /** The row, or a 404 */
        T find(long id) {
            T row = rows.get(id);
            if (row == null) {
                throw Fail.notFound();
            }
            return row;
        }

        void remove(T row) {
            rows.remove(row.id);
        }

        public List<T> where(Predicate<T> test) {
            synchronized (Store.this) {
                List<T> found = new ArrayList<>();
                for (T row : rows.values()) {
                    if (test.test(row)) {
                        found.add(row);
                    }
                }
                return found;
            }
        }

        public T first(Predicate<T> test) {
            List<T> found = where(test);
            return found.isEmpty() ? null : found.get(0);
        }

        public int size() {
            return rows.size();
        }

        @Override
        public Iterator<T> iterator() {
            return where(row -> true).iterator();
        }
    }

    public final Table<User> users = new Table<>();
    public final Table<Image> images = new Table<>();
    public final Table<Video> videos = new Table<>();
    public final Table<Channel> channels = new Table<>();
    public final Table<Membership> memberships = new Table<>();
    public final Table<Request> requests = new Table<>();
    public final Table<Invitation> invitations = new Table<>();
    public final Table<Category> categories = new Table<>();
    public final Table<Post> posts = new Table<>();
    public final Table<Tribution> tributions = new Table<>();
    public final Table<Remark> comments = new Table<>();
    public final Table<Remark> ratings = new Table<>();
    public final Table<Remark> reports = new Table<>();
    public final Table<Ignore> ignores = new Table<>();
    public final Table<PushClient> pushClients = new Table<>();
    public final Table<PushSubscription> pushSubscriptions = new Table<>();
    public final Table<PushSetting> pushSettings = new Table<>();

    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private long tokenLifetime = 36000;
    private long clockOffset;

    Store() {
        addImage(null, "avatar", Images.png(96, 96, 0x8AA4C8));
        addImage(null, "avatar", Images.png(96, 96, 0x5E9E6E));
        addImage(null, "cover", Images.png(320, 180, 0x3F5F8F));
    }

    /* Clock and tokens */

    public synchronized long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the store's clock on: tokens expire and scheduled posts come due */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** The expires_in of access tokens issued from now on, in seconds */
    public synchronized void setTokenLifetime(long seconds) {
        tokenLifetime = seconds;
    }

    /** Makes the user's access tokens unknown, as if they had expired; refresh tokens stay */
    public synchronized void revokeAccessTokens(User user) {
        accessTokens.values().removeIf(token -> token.userId() == user.id);
    }

    /** A fresh access and refresh token for the user: UserAuth's JSON */
    synchronized JsonObject issueTokens(User user) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, new Token(user.id, now() + tokenLifetime * 1000, refresh));
        refreshTokens.put(refresh, new Token(user.id, Long.MAX_VALUE, access));
        return Views.json("access_token", access, "refresh_token", refresh, "expires_in", tokenLifetime,
                "token_type", "Bearer");
    }

    /** Rotates a refresh token: the old pair is revoked; null when the token is unknown */
    synchronized JsonObject refresh(String refresh) {
        Token token = refresh == null ? null : refreshTokens.remove(refresh);
        if (token == null) {
            return null;
        }
        accessTokens.remove(token.pair());
        return issueTokens(users.get(token.userId()));
    }

    /** Forgets every token of the user */
    synchronized void revokeAllTokens(User user) {
        refreshTokens.values().removeIf(token -> token.userId() == user.id);
        revokeAccessTokens(user);
    }

    synchronized User userForToken(String access) {
        Token token = access == null ? null : accessTokens.get(access);
        return token == null || token.expiresAt() <= now() ? null : users.get(token.userId());
    }

    /** Publishes the scheduled posts whose time has come */
    synchronized void publishDuePosts() {
        for (Post post : posts.where(p -> p.state.equals("scheduled") && p.scheduledTo != null && p.scheduledTo <= now())) {
            post.state = "published";
            post.publishedAt = post.scheduledTo;
        }
    }

    /* Arranging data from Java (tests, seed) */

    /** A user with the e-mail address username@example.com */
    public synchronized User addUser(String username, String password) {
        User user = new User();
        user.username = username;
        user.email = username + "@example.com";
        user.password = password;
        return users.add(user);
    }

    /** An image of the given type ("avatar", "cover" or "attachment") holding the bytes */
    public synchronized Image addImage(User owner, String imageType, byte[] bytes) {
        Image image = new Image();
        image.userId = owner == null ? 0 : owner.id;
        image.imageType = imageType;
        image.bytes = bytes;
        int[] size = Images.size(bytes, imageType);
        image.width = size[0];
        image.height = size[1];
        return images.add(image);
    }

    /** A channel of type "public", "closed" or "secret", with its owner as a subscribed member */
    public synchronized Channel addChannel(String name, String type, User owner) {
        Channel channel = new Channel();
        channel.name = name;
        channel.listed = !type.equals("secret");
        channel.restricted = !type.equals("public");
        channels.add(channel);
        setRole(channel, owner, "owner");
        return channel;
    }

    /** Gives the user the role in the channel, making the user a member when needed */
    public synchronized Membership setRole(Channel channel, User user, String role) {
        Membership membership = membership(channel, user);
        if (membership == null) {
            membership = new Membership();
            membership.channelId = channel.id;
            membership.userId = user.id;
            memberships.add(membership);
        }
        membership.role = role;
        return membership;
    }

    public synchronized Category addCategory(String name, Channel... members) {
        Category category = new Category();
        category.name = name;
        for (Channel channel : members) {
            category.channelIds.add(channel.id);
        }
        return categories.add(category);
    }

    /** A category that holds every listed channel, also the ones created later */
    public synchronized Category addAllChannelsCategory(String name) {
        Category category = addCategory(name);
        category.all = true;
        return category;
    }

    /**
     * A published post of the type ("text", "image", "video", "article" or "tribe") with the
     * parts that type needs: a generated image, a video link, an open tribe
     */
    public synchronized Post addPost(Channel channel, User author, String type, String title) {
        Post post = new Post();
        post.channelId = channel.id;
        post.userId = author.id;
        post.type = type;
        post.title = title;
        post.content = type.equals("text") || type.equals("article") ? title : "";
        post.open = type.equals("tribe");
        if (type.equals("image")) {
            post.imageIds.add(addImage(author, "attachment", Images.png(160, 120, 0xC8A040)).id);
        } else if (type.equals("video")) {
            post.video = video("https://youtu.be/dQw4w9WgXcQ", "");
        }
        posts.add(post);
        post.publishedAt = post.createdAt;
        return post;
    }

    /** Makes the post a scheduled one, due at the time given (store clock, milliseconds) */
    public synchronized void schedule(Post post, long at) {
        post.state = "scheduled";
        post.scheduledTo = at;
        post.publishedAt = null;
    }

    public synchronized Tribution addTribution(Post post, User author, String state) {
        Tribution tribution = new Tribution();
        tribution.postId = post.id;
        tribution.userId = author.id;
        tribution.imageId = addImage(author, "attachment", Images.png(120, 160, 0x7050A0)).id;
        tribution.state = state;
        tributions.add(tribution);
        tribution.approvedAt = state.equals("approved") ? tribution.createdAt : null;
        return tribution;
    }

    /** A comment on a "post" or "tribution" */
    public synchronized Remark addComment(String objectType, long objectId, User author, String content) {
        Remark comment = remark(objectType, objectId, author);
        comment.content = content;
        return comments.add(comment);
    }

    public synchronized Remark addRating(String objectType, long objectId, User author) {
        return ratings.add(remark(objectType, objectId, author));
    }

    public synchronized Invitation addInvitation(Channel channel, User from, User to, String role) {
        Invitation invitation = new Invitation();
        invitation.channelId = channel.id;
        invitation.fromId = from.id;
        invitation.toId = to.id;
        invitation.role = role;
        return invitations.add(invitation);
    }

    public synchronized Request addRequest(Channel channel, User user) {
        Request request = new Request();
        request.channelId = channel.id;
        request.userId = user.id;
        return requests.add(request);
    }

    Remark remark(String objectType, long objectId, User author) {
        Remark remark = new Remark();
        remark.objectType = objectType;
        remark.objectId = objectId;
        remark.userId = author.id;
        return remark;
    }

    Video video(String url, String caption) {
        Video video = new Video();
        video.url = url;
        video.caption = caption;
        return videos.add(video);
    }

    /* Look-ups and permissions */

    public synchronized User user(String username) {
        return users.first(u -> u.username.equalsIgnoreCase(username));
    }

    public synchronized Membership membership(Channel channel, User user) {
        return user == null ? null : memberships.first(m -> m.channelId == channel.id && m.userId == user.id);
    }

    Channel channelOf(Post post) {
        return channels.get(post.channelId);
    }

    /** Whether the user holds one of the roles in the channel */
    boolean is(Channel channel, User user, String... roles) {
        Membership membership = membership(channel, user);
        return membership != null && Arrays.asList(roles).contains(membership.role);
    }

    boolean canAccess(Channel channel, User user) {
        return !channel.restricted || membership(channel, user) != null;
    }

    boolean canPublish(Channel channel, User user) {
        return is(channel, user, "owner", "administrator", "publisher");
    }

    /** Edit the channel, manage members, invitations and requests */
    boolean canManage(Channel channel, User user) {
        return is(channel, user, "owner", "administrator");
    }

    boolean canDeleteComment(Channel channel, User user) {
        return is(channel, user, "owner", "administrator", "moderator");
    }

    boolean canEdit(Post post, User user) {
        return post.userId == user.id || canManage(channelOf(post), user);
    }

    /** Delete the post, moderate its tributions */
    boolean canModerate(Post post, User user) {
        return post.userId == user.id || canDeleteComment(channelOf(post), user);
    }

    /** Published posts for those with access; scheduled ones also for those who may publish */
    boolean canSee(Post post, User user) {
        Channel channel = channelOf(post);
        return canAccess(channel, user) && (post.state.equals("published") || canPublish(channel, user));
    }

    boolean canSee(Tribution tribution, User user) {
        Post post = posts.get(tribution.postId);
        return canSee(post, user) && (tribution.state.equals("approved")
                || tribution.userId == user.id || canModerate(post, user));
    }

    boolean ignores(User user, long otherId) {
        return ignores.first(i -> i.fromId == user.id && i.toId == otherId) != null;
    }

    boolean hasRemark(Table<Remark> table, String objectType, long objectId, User user) {
        return table.first(r -> r.objectType.equals(objectType) && r.objectId == objectId && r.userId == user.id) != null;
    }

    long countRemarks(Table<Remark> table, String objectType, long objectId) {
        return table.where(r -> r.objectType.equals(objectType) && r.objectId == objectId).size();
    }
}
