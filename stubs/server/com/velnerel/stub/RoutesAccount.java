/*
 * Part of the replacement of the app's backend server for local runs and tests (see StubServer):
 * sign-in with OAuth-style tokens and their refresh, a plain stand-in for social sign-in,
 * sign-up, password reset, e-mail verification, users, ignores, reports and push clients, subscriptions and settings.
 * E-mail is not sent: the links it would carry are printed.
 */
package com.velnerel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velnerel.stub.StubServer.Call;
import com.velnerel.stub.StubServer.Fail;
import com.velnerel.stub.StubServer.Reply;
import com.velnerel.stub.Store.Ignore;
import com.velnerel.stub.Store.PushClient;
import com.velnerel.stub.Store.PushSetting;
import com.velnerel.stub.Store.PushSubscription;
import com.velnerel.stub.Store.Remark;
import com.velnerel.stub.Store.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

final class RoutesAccount {
    /** The push settings in the app's order, with the ones on by default */
    private static final List<String> SETTINGS = Arrays.asList("new_comment_on_your_post", "new_comment_on_commented_post",
            "new_comment_on_your_tribution", "new_comment_on_commented_tribution", "new_request_you_can_manage",
            "new_member_in_your_channel", "new_invitation", "invitation_you_sent_is_resolved",
            "your_request_to_join_is_resolved", "new_post_in_your_feed", "new_rating_on_your_post",
            "new_rating_on_your_tribution", "new_tribution_you_can_manage", "your_tribution_is_moderated");
    private static final List<String> SETTINGS_ON = Arrays.asList("new_request_you_can_manage", "new_invitation",
            "invitation_you_sent_is_resolved", "your_request_to_join_is_resolved", "new_tribution_you_can_manage",
            "your_tribution_is_moderated");
    private static final List<String> REASONS = Arrays.asList("spam", "sexual_content", "repulsive_content",
            "abusive_content", "harmful_content", "right_infringement", "child_abuse");
    private static final String TOPIC =
            "(post|tribution|channel)_\\d+_(comments|memberships|invitations|requests|post_feed|tributions|tribution_feed)";

    private RoutesAccount() {
    }

    static void register(StubServer server) {
        server.anonymous("POST", "/oauth/token/", RoutesAccount::token);
        server.anonymous("POST", "/oauth/convert-token/", RoutesAccount::convertToken);
        server.anonymous("POST", "/users/", RoutesAccount::signUp);
        server.anonymous("POST", "/password-reset/request/", RoutesAccount::requestReset);
        server.anonymous("POST", "/password-reset/confirm/", RoutesAccount::confirmReset);
        server.anonymous("POST", "/email-verification/confirm/", RoutesAccount::verifyEmail);
        server.route("GET", "/self/", call -> call.views.user(call.me.id));
        server.route("GET", "/users/{id}/", call -> call.views.user(call.store.users.find(call.id(1)).id));
        server.route("PATCH", "/users/{id}/", RoutesAccount::patchUser);
        server.route("POST", "/users/{id}/change-password/", RoutesAccount::changePassword);
        server.route("PUT", "/users/{id}/ignores/", RoutesAccount::ignore);
        server.route("DELETE", "/users/{id}/ignores/", call -> {
            call.store.ignores.where(i -> i.fromId == call.me.id && i.toId == call.id(1)).forEach(call.store.ignores::remove);
            return null;
        });
        server.route("POST", "/users/{id}/reports/", call -> report(call, "user", call.store.users.find(call.id(1)).id));
        server.route("POST", "/users/{id}/push-clients/", RoutesAccount::postPushClient);
        server.route("DELETE", "/push-clients/{id}/", call -> {
            PushClient client = myPushClient(call);
            call.store.pushSubscriptions.where(s -> s.clientId == client.id).forEach(call.store.pushSubscriptions::remove);
            call.store.pushClients.remove(client);
            return null;
        });
        server.route("POST", "/push-clients/{id}/push-subscriptions/", RoutesAccount::subscribe);
        server.route("DELETE", "/push-subscriptions/{id}/", call -> {
            PushSubscription subscription = call.store.pushSubscriptions.find(call.id(1));
            PushClient client = call.store.pushClients.get(subscription.clientId);
            if (client == null || client.userId != call.me.id) {
                throw Fail.notFound();
            }
            call.store.pushSubscriptions.remove(subscription);
            return null;
        });
        server.route("GET", "/users/{id}/push-settings/", call -> call.page(pushSettings(call), call.views::pushSetting));
        server.route("POST", "/users/{id}/push-settings/", RoutesAccount::postPushSetting);
    }

    /** An error as SignInError reads it; 400, so that the client does not take it for an expired token */
    private static Fail signInError(String description) {
        return new Fail(400, Views.json("error", "invalid_grant", "error_description", description));
    }

    private static Object token(Call call) {
        String grant = call.param("grant_type");
        if ("password".equals(grant)) {
            String name = String.valueOf(call.field("username")).trim();
            User user = call.store.users.first(u -> u.username.equalsIgnoreCase(name) || u.email.equalsIgnoreCase(name));
            if (user == null || !user.password.equals(call.field("password"))) {
                throw signInError("Invalid credentials given.");
            }
            return call.store.issueTokens(user);
        } else if ("refresh_token".equals(grant)) {
            JsonObject auth = call.store.refresh(call.field("refresh_token"));
            if (auth == null) {
                throw signInError("Invalid refresh token.");
            }
            return auth;
        }
        throw new Fail(400, Views.json("error", "unsupported_grant_type", "error_description", "Unsupported grant type."));
    }

    /**
     * A plain stand-in for the social sign-in service, which can't be reached: the token is taken
     * as it comes and signs in the user tied to it, made on its first use
     */
    private static Object convertToken(Call call) {
        String username = call.required("backend") + "_" + Integer.toHexString(call.required("token").hashCode());
        User user = call.store.user(username);
        return call.store.issueTokens(user != null ? user : call.store.addUser(username, UUID.randomUUID().toString()));
    }

    private static void error(JsonObject errors, String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        errors.add(field, messages);
    }

    private static Object signUp(Call call) {
        String username = call.field("username"), email = call.field("email"), password = call.field("password");
        Store store = call.store;
        JsonObject errors = new JsonObject();
        if (username == null || !username.matches("[\\w.@+-]{1,30}")) {
            error(errors, "username", "Enter a valid username: up to 30 letters, digits and @.+-_");
        } else if (store.user(username) != null) {
            error(errors, "username", "A user with that username already exists.");
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error(errors, "email", "Enter a valid email address.");
        } else if (store.users.first(u -> u.email.equalsIgnoreCase(email)) != null) {
            error(errors, "email", "A user with that email address already exists.");
        }
        if (password == null || password.length() < 6) {
            error(errors, "password", "Ensure this field has at least 6 characters.");
        }
        if (errors.size() > 0) {
            throw new Fail(400, errors);
        }
        User user = store.addUser(username, password);
        user.email = email;
        user.verifyToken = UUID.randomUUID().toString();
        System.out.println("E-mail verification link: " + call.base + "/verify-email/" + user.id + "/" + user.verifyToken + "/");
        return Reply.created(call.views.user(user.id));
    }

    private static User userOfLink(Call call) {
        return call.store.users.get(Call.parseLong(call.field("user_id")));
    }

    private static Object requestReset(Call call) {
        String name = String.valueOf(call.field("username")).trim();
        User user = call.store.users.first(u -> u.username.equalsIgnoreCase(name) || u.email.equalsIgnoreCase(name));
        if (user == null) {
            throw Fail.invalid("identification", "No account has that username or e-mail address.");
        }
        user.resetToken = UUID.randomUUID().toString();
        System.out.println("Password reset link: " + call.base + "/reset-password/" + user.id + "/" + user.resetToken + "/");
        return Views.json("detail", "An e-mail with a link to set a new password has been sent.");
    }

    private static Object confirmReset(Call call) {
        User user = userOfLink(call);
        if (user == null || user.resetToken == null || !user.resetToken.equals(call.field("token"))) {
            throw Fail.invalid("non_field_errors", "This link is invalid or has expired.");
        }
        String password = call.field("password");
        if (password == null || password.length() < 6) {
            throw Fail.invalid("non_field_errors", "The password needs at least 6 characters.");
        }
        user.password = password;
        user.resetToken = null;
        call.store.revokeAllTokens(user);
        return Views.json("detail", "The new password has been set.");
    }

    private static Object verifyEmail(Call call) {
        User user = userOfLink(call);
        if (user == null || user.verifyToken == null || !user.verifyToken.equals(call.field("token"))) {
            throw Fail.invalid("non_field_errors", "This link is invalid or has expired.");
        }
        user.verified = true;
        user.verifyToken = null;
        return null;
    }

    /** The user of the path, who must be the signed-in user */
    private static User me(Call call) {
        User user = call.store.users.find(call.id(1));
        if (user != call.me) {
            throw Fail.forbidden();
        }
        return user;
    }

    private static Object patchUser(Call call) {
        User user = me(call);
        if (call.field("full_name") != null) {
            user.fullName = call.field("full_name");
        }
        if (call.field("description") != null) {
            user.description = call.field("description");
        }
        if (call.field("avatar_id") != null) {
            user.avatarId = existingImage(call, "avatar_id");
        }
        return call.views.user(user.id);
    }

    /** The id of an image that exists, from the field */
    static long existingImage(Call call, String field) {
        long id = Call.parseLong(call.field(field));
        if (call.store.images.get(id) == null) {
            throw Fail.invalid(field, "No such image.");
        }
        return id;
    }

    private static Object changePassword(Call call) {
        User user = me(call);
        if (!user.password.equals(call.field("old_password"))) {
            throw Fail.invalid("old_password", "Wrong password.");
        }
        String password = call.field("new_password");
        if (password == null || password.length() < 6) {
            throw Fail.invalid("new_password", "Ensure this field has at least 6 characters.");
        }
        user.password = password;
        return null;
    }

    private static Object ignore(Call call) {
        User other = call.store.users.find(call.id(1));
        if (other == call.me) {
            throw Fail.invalid("non_field_errors", "You cannot ignore yourself.");
        }
        Ignore ignore = call.store.ignores.first(i -> i.fromId == call.me.id && i.toId == other.id);
        if (ignore == null) {
            ignore = new Ignore();
            ignore.fromId = call.me.id;
            ignore.toId = other.id;
            call.store.ignores.add(ignore);
        }
        return call.views.ignore(ignore);
    }

    /** Reports the object; the reason comes as the app's text ("sexual content") or its name */
    static Object report(Call call, String objectType, long objectId) {
        String reason = String.valueOf(call.field("reason")).trim().replace(' ', '_');
        if (!REASONS.contains(reason)) {
            throw Fail.invalid("reason", "Not a valid reason.");
        }
        Remark report = call.store.remark(objectType, objectId, call.me);
        report.reason = reason;
        report.content = call.field("message") == null ? "" : call.field("message");
        return Reply.created(call.views.report(call.store.reports.add(report)));
    }

    private static Object postPushClient(Call call) {
        User user = me(call);
        String token = call.required("push_provider_token");
        PushClient client = call.store.pushClients.first(c -> c.token.equals(token));
        if (client == null) {
            client = call.store.pushClients.add(new PushClient());
            client.token = token;
        }
        client.userId = user.id;
        client.platform = call.field("platform");
        client.apiVersion = call.field("api_version");
        return Reply.created(call.views.pushClient(client));
    }

    private static PushClient myPushClient(Call call) {
        PushClient client = call.store.pushClients.find(call.id(1));
        if (client.userId != call.me.id) {
            throw Fail.notFound();
        }
        return client;
    }

    /** Subscribes for an hour; nothing is ever pushed here */
    private static Object subscribe(Call call) {
        PushClient client = myPushClient(call);
        String topic = String.valueOf(call.field("topic"));
        if (!topic.matches(TOPIC)) {
            throw Fail.invalid("topic", "Not a valid topic.");
        }
        PushSubscription subscription = call.store.pushSubscriptions.first(s -> s.clientId == client.id && s.topic.equals(topic));
        if (subscription == null) {
            subscription = call.store.pushSubscriptions.add(new PushSubscription());
            subscription.clientId = client.id;
            subscription.topic = topic;
        }
        subscription.expireAt = call.store.now() + 3600_000;
        return Reply.created(call.views.pushSubscription(subscription));
    }

    /** All settings of the user, made with their defaults on first use */
    private static List<PushSetting> pushSettings(Call call) {
        User user = me(call);
        List<PushSetting> settings = new ArrayList<>();
        for (String name : SETTINGS) {
            PushSetting setting = call.store.pushSettings.first(s -> s.userId == user.id && s.name.equals(name));
            if (setting == null) {
                setting = call.store.pushSettings.add(new PushSetting());
                setting.userId = user.id;
                setting.name = name;
                setting.enabled = SETTINGS_ON.contains(name);
            }
            settings.add(setting);
        }
        return settings;
    }

    private static Object postPushSetting(Call call) {
        String name = call.field("name");
        if (!SETTINGS.contains(name)) {
            throw Fail.invalid("name", "Not a valid setting.");
        }
        PushSetting setting = pushSettings(call).get(SETTINGS.indexOf(name));
        setting.enabled = call.flag("is_enabled");
        return call.views.pushSetting(setting);
    }
}
