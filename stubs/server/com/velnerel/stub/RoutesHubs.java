/*
 * Part of the replacement of the app's backend server for local runs and tests (see StubServer):
 * hubs (channels) and categories, memberships with their roles, requests to join and
 * invitations.
 */
package com.velnerel.stub;

import com.velnerel.stub.StubServer.Call;
import com.velnerel.stub.StubServer.Fail;
import com.velnerel.stub.StubServer.Reply;
import com.velnerel.stub.Store.Category;
import com.velnerel.stub.Store.Channel;
import com.velnerel.stub.Store.Entity;
import com.velnerel.stub.Store.Invitation;
import com.velnerel.stub.Store.Membership;
import com.velnerel.stub.Store.Request;
import com.velnerel.stub.Store.User;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

final class RoutesHubs {
    private static final List<String> ADMINISTRATION = Arrays.asList("owner", "administrator");

    private RoutesHubs() {
    }

    static void register(StubServer server) {
        server.route("GET", "/channels/", RoutesHubs::listChannels);
        server.route("POST", "/channels/", RoutesHubs::postChannel);
        server.route("GET", "/channels/{id}/", call -> call.views.channel(channel(call).id));
        server.route("PATCH", "/channels/{id}/", RoutesHubs::patchChannel);
        server.route("GET", "/self/categories/", call -> call.page(call.store.categories.where(c -> true), call.views::category));

        server.route("GET", "/channels/{id}/memberships/", RoutesHubs::listMembers);
        server.route("PUT", "/channels/{id}/memberships/", RoutesHubs::putMembership);
        server.route("PATCH", "/channels/{id}/memberships/", call -> {
            Membership membership = mine(call, channel(call));
            if (call.field("is_subscribed") != null) {
                membership.subscribed = call.flag("is_subscribed");
            }
            return call.views.membership(membership);
        });
        server.route("DELETE", "/channels/{id}/memberships/", call -> remove(call, mine(call, channel(call))));
        server.route("GET", "/memberships/{id}/", call -> {
            Membership membership = call.store.memberships.find(call.id(1));
            if (membership.userId != call.me.id && !call.store.canAccess(call.store.channels.get(membership.channelId), call.me)) {
                throw Fail.notFound();
            }
            return call.views.membership(membership);
        });
        server.route("DELETE", "/memberships/{id}/", call -> {
            Membership membership = call.store.memberships.find(call.id(1));
            if (membership.userId != call.me.id) {
                checkManage(call, call.store.channels.get(membership.channelId), membership.role, membership.role);
            }
            return remove(call, membership);
        });
        server.route("GET", "/self/memberships/", call -> memberships(call, call.me));
        server.route("GET", "/users/{id}/memberships/", call -> memberships(call, call.store.users.find(call.id(1))));

        server.route("GET", "/channels/{id}/requests/", call -> {
            Channel channel = managed(call);
            return list(call, call.store.requests.where(r -> r.channelId == channel.id), r -> r.state, call.views::request);
        });
        server.route("POST", "/channels/{id}/requests/", RoutesHubs::postRequest);
        server.route("DELETE", "/channels/{id}/requests/", call -> {
            Channel channel = channel(call);
            Request request = call.store.requests.first(r -> r.channelId == channel.id && r.userId == call.me.id
                    && r.state.equals("pending"));
            if (request == null) {
                throw Fail.notFound();
            }
            call.store.requests.remove(request);
            return null;
        });
        server.route("PATCH", "/requests/{id}/", RoutesHubs::patchRequest);
        server.route("GET", "/self/requests/", call ->
                list(call, call.store.requests.where(r -> r.userId == call.me.id), r -> r.state, call.views::request));

        server.route("GET", "/channels/{id}/invitations/", call -> {
            Channel channel = managed(call);
            return list(call, call.store.invitations.where(i -> i.channelId == channel.id), i -> i.state, call.views::invitation);
        });
        server.route("POST", "/channels/{id}/invitations/", RoutesHubs::postInvitation);
        server.route("PATCH", "/invitations/{id}/", RoutesHubs::patchInvitation);
        server.route("GET", "/self/invitations/", call ->
                list(call, call.store.invitations.where(i -> i.toId == call.me.id), i -> i.state, call.views::invitation));
        server.route("GET", "/channels/{id}/invitable-users/", RoutesHubs::invitableUsers);
    }

    static Channel channel(Call call) {
        return call.store.channels.find(call.id(1));
    }

    /** The channel of the path, which the signed-in user must manage */
    private static Channel managed(Call call) {
        Channel channel = channel(call);
        if (!call.store.canManage(channel, call.me)) {
            throw Fail.forbidden();
        }
        return channel;
    }

    private static Membership mine(Call call, Channel channel) {
        Membership membership = call.store.membership(channel, call.me);
        if (membership == null) {
            throw Fail.notFound();
        }
        return membership;
    }

    private static String validRole(Call call) {
        String role = call.field("role");
        if (!Store.ROLES.contains(role)) {
            throw Fail.invalid("role", "Not a valid role.");
        }
        return role;
    }

    /** Whether the signed-in user may change a member's role from one to the other */
    private static void checkManage(Call call, Channel channel, String from, String to) {
        if (!call.store.canManage(channel, call.me)
                || (ADMINISTRATION.contains(from) || ADMINISTRATION.contains(to)) && !call.store.is(channel, call.me, "owner")) {
            throw Fail.forbidden();
        }
    }

    private static boolean lastOwner(Call call, Membership membership) {
        return membership.role.equals("owner")
                && call.store.memberships.where(m -> m.channelId == membership.channelId && m.role.equals("owner")).size() == 1;
    }

    /** Ends a membership, with the member's pending requests and invitations; never the last owner's */
    private static Object remove(Call call, Membership membership) {
        if (lastOwner(call, membership)) {
            throw Fail.of(403, "detail", "You are the last owner of this hub.");
        }
        Store store = call.store;
        store.memberships.remove(membership);
        store.requests.where(r -> r.channelId == membership.channelId && r.userId == membership.userId
                && r.state.equals("pending")).forEach(store.requests::remove);
        store.invitations.where(i -> i.channelId == membership.channelId && i.toId == membership.userId
                && i.state.equals("pending")).forEach(store.invitations::remove);
        return null;
    }

    /** A page of the rows, only those in the state the query names when it names one, oldest first */
    private static <T extends Entity> Object list(Call call, List<T> rows, Function<T, String> state,
                                                  Function<T, com.google.gson.JsonElement> view) {
        String wanted = call.query.get("state");
        rows.removeIf(row -> wanted != null && !wanted.equals(state.apply(row)));
        return call.page(rows, view);
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** Listed channels, or when searching also those I belong to or am invited to; by name */
    private static Object listChannels(Call call) {
        Store store = call.store;
        String search = call.query.get("search"), name = call.query.get("categories");
        boolean listedOnly = "True".equalsIgnoreCase(call.query.get("is_listed"));
        List<Channel> found;
        if (name != null) {
            Category category = store.categories.first(c -> c.name.equalsIgnoreCase(name) || String.valueOf(c.id).equals(name));
            found = category == null ? new java.util.ArrayList<>() : call.views.channels(category);
        } else {
            found = store.channels.where(c -> c.listed || !listedOnly && (store.membership(c, call.me) != null
                    || store.invitations.first(i -> i.channelId == c.id && i.toId == call.me.id && i.state.equals("pending")) != null));
        }
        if (search != null) {
            found.removeIf(c -> !contains(c.name, search) && !contains(c.description, search));
        }
        found.sort(Comparator.comparing(c -> c.name.toLowerCase(Locale.ROOT)));
        return call.page(found, c -> call.views.channel(c.id));
    }

    /** A new hub, owned by its maker, with the default avatar and cover */
    private static Object postChannel(Call call) {
        Channel channel = call.store.addChannel(call.required("name"), "public", call.me);
        channel.description = call.field("description") == null ? "" : call.field("description");
        channel.listed = call.flag("is_listed");
        channel.restricted = call.flag("is_restricted");
        return Reply.created(call.views.channel(channel.id));
    }

    private static Object patchChannel(Call call) {
        Channel channel = managed(call);
        if (call.field("avatar_id") != null) {
            channel.avatarId = RoutesAccount.existingImage(call, "avatar_id");
        }
        if (call.field("cover_id") != null) {
            channel.coverId = RoutesAccount.existingImage(call, "cover_id");
        }
        if (call.field("description") != null) {
            channel.description = call.field("description");
        }
        return call.views.channel(channel.id);
    }

    private static Object listMembers(Call call) {
        Channel channel = channel(call);
        if (!call.store.canAccess(channel, call.me)) {
            throw Fail.forbidden();
        }
        String prefix = call.query.getOrDefault("user__username__istartswith", "").toLowerCase(Locale.ROOT);
        String roles = call.query.get("role__in");
        List<Membership> found = call.store.memberships.where(m -> m.channelId == channel.id
                && call.store.users.get(m.userId).username.toLowerCase(Locale.ROOT).startsWith(prefix)
                && (roles == null || Arrays.asList(roles.split(",")).contains(m.role)));
        found.sort(Comparator.comparing(m -> call.store.users.get(m.userId).username.toLowerCase(Locale.ROOT)));
        return call.page(found, call.views::membership);
    }

    /**
     * Joining (myself as participant: open hubs, or any hub I am invited to), or setting a member's
     * role, which needs the right to manage members, and to manage administration for the owner
     * and administrator roles
     */
    private static Object putMembership(Call call) {
        Store store = call.store;
        Channel channel = channel(call);
        String role = validRole(call);
        User user = call.field("user_id") == null ? call.me : store.users.find(Call.parseLong(call.field("user_id")));
        Membership membership = store.membership(channel, user);
        if (user == call.me && membership != null && membership.role.equals(role)) {
            return call.views.membership(membership);
        } else if (user == call.me && membership == null) {
            Invitation invitation = store.invitations.first(i -> i.channelId == channel.id && i.toId == user.id
                    && i.state.equals("pending"));
            if (invitation != null) {
                invitation.state = "accepted";
                role = invitation.role;
            } else if (channel.restricted || !role.equals("participant")) {
                throw Fail.forbidden();
            }
        } else {
            checkManage(call, channel, membership == null ? null : membership.role, role);
            if (membership != null && !role.equals("owner") && lastOwner(call, membership)) {
                throw Fail.of(403, "detail", "You are the last owner of this hub.");
            }
        }
        Membership set = store.setRole(channel, user, role);
        return membership == null ? Reply.created(call.views.membership(set)) : call.views.membership(set);
    }

    private static Object memberships(Call call, User user) {
        Store store = call.store;
        boolean publishing = "can_publish_post".equals(call.query.get("permission"));
        List<Membership> found = store.memberships.where(m -> m.userId == user.id
                && (!publishing || Arrays.asList("owner", "administrator", "publisher").contains(m.role))
                && (user == call.me || store.channels.get(m.channelId).listed
                || store.membership(store.channels.get(m.channelId), call.me) != null));
        found.sort(Comparator.comparing(m -> store.channels.get(m.channelId).name.toLowerCase(Locale.ROOT)));
        return call.page(found, call.views::membership);
    }

    private static Object postRequest(Call call) {
        Store store = call.store;
        Channel channel = channel(call);
        if (!channel.restricted || store.membership(channel, call.me) != null || store.requests.first(r ->
                r.channelId == channel.id && r.userId == call.me.id && r.state.equals("pending")) != null) {
            throw Fail.invalid("non_field_errors", "You cannot ask to join this hub.");
        }
        Request request = store.addRequest(channel, call.me);
        request.message = call.field("message") == null ? "" : call.field("message");
        return Reply.created(call.views.request(request));
    }

    /** Approving or denying a pending request; approval makes the user a participant */
    private static Object patchRequest(Call call) {
        Store store = call.store;
        Request request = store.requests.find(call.id(1));
        Channel channel = store.channels.get(request.channelId);
        if (!store.canManage(channel, call.me)) {
            throw Fail.forbidden();
        }
        String state = call.field("state");
        if (!request.state.equals("pending") || !Arrays.asList("approved", "denied").contains(state)) {
            throw Fail.invalid("state", "Only a pending request can be approved or denied.");
        }
        request.state = state;
        User user = store.users.get(request.userId);
        if (state.equals("approved") && store.membership(channel, user) == null) {
            store.setRole(channel, user, "participant");
        }
        return call.views.request(request);
    }

    private static Object postInvitation(Call call) {
        Store store = call.store;
        Channel channel = channel(call);
        String role = validRole(call);
        checkManage(call, channel, null, role);
        User user = store.users.get(Call.parseLong(call.field("to_user_id")));
        if (user == null || store.membership(channel, user) != null || store.invitations.first(i ->
                i.channelId == channel.id && i.toId == user.id && i.state.equals("pending")) != null) {
            throw Fail.invalid("to_user_id", "This user cannot be invited.");
        }
        return Reply.created(call.views.invitation(store.addInvitation(channel, call.me, user, role)));
    }

    /** Accepting or rejecting (the invited user) or cancelling (its sender or a manager) a pending invitation */
    private static Object patchInvitation(Call call) {
        Store store = call.store;
        Invitation invitation = store.invitations.find(call.id(1));
        Channel channel = store.channels.get(invitation.channelId);
        String state = String.valueOf(call.field("state"));
        boolean allowed = state.equals("cancelled")
                ? invitation.fromId == call.me.id || store.canManage(channel, call.me)
                : Arrays.asList("accepted", "rejected").contains(state) && invitation.toId == call.me.id;
        if (!allowed) {
            throw Fail.forbidden();
        }
        if (!invitation.state.equals("pending")) {
            throw Fail.invalid("state", "This invitation is no longer pending.");
        }
        invitation.state = state;
        if (state.equals("accepted")) {
            store.setRole(channel, call.me, invitation.role);
        }
        return call.views.invitation(invitation);
    }

    private static Object invitableUsers(Call call) {
        Store store = call.store;
        Channel channel = managed(call);
        String search = call.query.getOrDefault("search", "");
        List<User> found = store.users.where(u -> u != call.me && store.membership(channel, u) == null
                && (contains(u.username, search) || contains(u.fullName, search))
                && store.invitations.first(i -> i.channelId == channel.id && i.toId == u.id && i.state.equals("pending")) == null);
        found.sort(Comparator.comparing(u -> u.username.toLowerCase(Locale.ROOT)));
        return call.page(found, u -> call.views.user(u.id));
    }
}
