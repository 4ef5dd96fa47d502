/*
 * Tests that drive the stub server through RestClient to check its hub rules. A sign-up with a
 * taken name is refused with a field error. Public hubs are joined directly, while closed hubs
 * need an approved request. An accepted invitation grants its role, and roles limit whose role a
 * member may change. The last owner may not leave. hub creates each hub with olga as owner, and
 * signIn switches which user the following calls act as, so the order of sign-ins in each test
 * matters.
 */
package com.velnerel.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnerel.model.Channel;
import com.velnerel.model.Invitation;
import com.velnerel.model.MemberRequest;
import com.velnerel.model.Membership;
import com.velnerel.model.RestList;
import com.velnerel.model.User;
import com.velnerel.model.errors.SignUpError;
import com.velnerel.rest.RestClient;
import com.velnerel.testing.Backend;
import com.velnerel.testing.Backend.Result;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server's rules for accounts, hubs, roles, requests and invitations, through the app's REST client */
@RunWith(RobolectricTestRunner.class)
public class HubRulesTest {
    @Rule
    public final Backend backend = new Backend();

    private Store.Channel hub(String name, String type) {
        return backend.store().addChannel(name, type, backend.user("olga"));
    }

    /**
     * Creates or changes userId's membership as whichever user is signed in at the time. The
     * Result holds either the membership or the HTTP error status.
     */
    private static Result<Membership> setRole(Store.Channel hub, long userId, Membership.Name role) {
        return Backend.call(cb -> RestClient.instance().putMembership(hub.id, userId, role, cb));
    }

    @Test
    public void takenNameIsRefusedAsTheSignUpFormReadsIt() {
        backend.user("mia");
        // The name differs from the existing user only in case, so the refusal shows that names
        // are compared without regard to case.
        Result<User> signUp = Backend.call(cb -> RestClient.instance().postSignUp("Mia", "new@example.com", "secret1", cb));
        assertEquals(400, signUp.status());
        // The error body is parsed as SignUpError, the shape the sign-up form reads, and exactly
        // one message is expected on the username field.
        assertEquals(1, ((SignUpError) signUp.error().getBodyAs(SignUpError.class)).username.size());
    }

    @Test
    public void openHubIsJoinedAndClosedHubIsAskedFor() {
        Store.Channel open = hub("Open", "public");
        Store.Channel closed = hub("Closed", "closed");
        User mia = backend.signIn("mia");

        Result<Membership> joined = setRole(open, mia.id, Membership.Name.participant);
        assertEquals(201, joined.status());
        assertEquals("Open", joined.value().channel.name);
        // Setting one's own role in a closed hub is refused, so joining it goes through a member
        // request instead.
        assertEquals(403, setRole(closed, mia.id, Membership.Name.participant).status());

        Result<MemberRequest> asked = Backend.call(cb -> RestClient.instance().postMemberRequest(closed.id, null, cb));
        assertEquals(MemberRequest.State.pending, asked.value().state);
        Result<Channel> seen = Backend.call(cb -> RestClient.instance().getChannel(closed.id, cb));
        // The channel reports the pending request to the user who asked, while still denying
        // access until the request is approved.
        assertTrue(seen.value().current_user.has_requested_access);
        assertFalse(seen.value().current_user.can_access);

        // The test switches to olga, the owner, to approve, and approval alone is expected to make
        // mia a participant.
        backend.signIn("olga");
        Result<MemberRequest> approved = Backend.call(cb ->
                RestClient.instance().patchMemberRequest(asked.value().id, MemberRequest.State.approved, cb));
        assertEquals(MemberRequest.State.approved, approved.value().state);
        assertEquals("participant", backend.store().membership(closed, backend.user("mia")).role);
    }

    @Test
    public void acceptedInvitationMakesAMemberWithItsRole() {
        Store.Channel secret = hub("Secret", "secret");
        Store.User mia = backend.user("mia");
        backend.signIn("olga");
        // An upper-case prefix still finds mia, so the lookup ignores case. After the invitation,
        // a lower-case search finds nobody, so users already invited are left out.
        Result<RestList<User>> invitable = Backend.call(cb -> RestClient.instance().listChannelInvitableUsers(secret.id, "MI", 1, cb));
        assertEquals("mia", invitable.value().first().username);
        Result<Invitation> sent = Backend.call(cb ->
                RestClient.instance().postInvitation(secret.id, mia.id, Membership.Name.publisher, cb));
        assertEquals(201, sent.status());
        invitable = Backend.call(cb -> RestClient.instance().listChannelInvitableUsers(secret.id, "mi", 1, cb));
        assertEquals(0, invitable.value().count);

        backend.signIn("mia");
        Result<RestList<Invitation>> mine = Backend.call(cb -> RestClient.instance().listInvitationsOwn(Invitation.State.pending, 1, cb));
        assertEquals("Secret", mine.value().first().channel.name);
        Result<Invitation> accepted = Backend.call(cb ->
                RestClient.instance().patchInvitation(sent.value().id, Invitation.State.accepted, cb));
        assertEquals(Invitation.State.accepted, accepted.value().state);
        Result<Channel> seen = Backend.call(cb -> RestClient.instance().getChannel(secret.id, cb));
        // The right to publish comes from the publisher role the invitation carried.
        assertTrue(seen.value().current_user.can_publish_post);
    }

    @Test
    public void rolesDecideWhoMayManageWhom() {
        Store store = backend.store();
        Store.Channel hub = hub("Hub", "closed");
        store.setRole(hub, backend.user("ada"), "administrator");
        store.setRole(hub, backend.user("pat"), "publisher");
        long pia = store.setRole(hub, backend.user("pia"), "participant").userId;

        backend.signIn("pat");
        // A publisher may not make a participant a moderator. An administrator may make one a
        // moderator but not an owner. The owner may make one an administrator.
        assertEquals(403, setRole(hub, pia, Membership.Name.moderator).status());
        backend.signIn("ada");
        assertEquals(Membership.Name.moderator, setRole(hub, pia, Membership.Name.moderator).value().role);
        assertEquals(403, setRole(hub, pia, Membership.Name.owner).status());
        backend.signIn("olga");
        assertEquals(Membership.Name.administrator, setRole(hub, pia, Membership.Name.administrator).value().role);
    }

    @Test
    public void lastOwnerCannotLeave() {
        Store.Channel hub = hub("Hub", "public");
        backend.signIn("olga");
        // olga is the hub's only owner at this point, so leaving is refused with 403.
        Result<Void> refused = Backend.call(cb -> RestClient.instance().deleteChannelMembership(hub.id, cb));
        assertEquals(403, refused.status());

        // Once a second owner exists, the same call succeeds with 204 and olga's membership is
        // gone.
        backend.store().setRole(hub, backend.user("ada"), "owner");
        Result<Void> left = Backend.call(cb -> RestClient.instance().deleteChannelMembership(hub.id, cb));
        assertEquals(204, left.status());
        assertNull(backend.store().membership(hub, backend.user("olga")));
    }
}
