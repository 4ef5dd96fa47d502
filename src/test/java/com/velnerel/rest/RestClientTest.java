/*
 * Robolectric tests of RestClient against the Backend rule's server. Calls use the stored access
 * token unless given an Authorization value of their own. A refused token is refreshed and the
 * call repeated, while a failed refresh signs the user out. A PUT without a body still reaches the
 * server. Backend.call turns each callback-style call into a Result, which is read for its value
 * or its status.
 */
package com.velnerel.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.velnerel.Settings;
import com.velnerel.model.Rating;
import com.velnerel.model.User;
import com.velnerel.model.UserAuth;
import com.velnerel.stub.Store;
import com.velnerel.testing.Backend;
import com.velnerel.testing.Backend.Result;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void callsCarryTheStoredTokenUnlessTheyBringTheirOwn() {
        User alice = backend.signIn("alice");
        backend.user("bob");
        Result<User> self = Backend.call(cb -> RestClient.instance().getSelf(cb));
        assertEquals(alice.id, self.value().id);

        Result<UserAuth> bob = Backend.call(cb -> RestClient.instance().postSignIn("bob", Backend.PASSWORD, "id", cb));
        // A Bearer value for bob, passed while alice is the stored user, shows that an explicit
        // token wins over the stored one.
        Result<User> other = Backend.call(cb -> RestClient.instance().getSelf("Bearer " + bob.value().access_token, cb));
        assertEquals("bob", other.value().username);
    }

    @Test
    public void refusedTokenIsRefreshedOnceAndTheCallRepeated() {
        backend.signIn("alice");
        UserAuth before = Settings.instance().getUserAuth();
        // Revoking on the server leaves the stored access token refused while its refresh token
        // still works, which is the case the client must recover from.
        backend.store().revokeAccessTokens(backend.user("alice"));

        Result<User> self = Backend.call(cb -> RestClient.instance().getSelf(cb));
        assertEquals("alice", self.value().username);
        UserAuth after = Settings.instance().getUserAuth();
        assertNotEquals(before.access_token, after.access_token);
        // the refresh token was rotated: the old one is spent
        assertThrows(RetrofitError.class, () -> RestClient.instance().postRefreshToken(before.refresh_token, "id"));
    }

    @Test
    public void failedRefreshSignsTheUserOut() {
        backend.signIn("alice");
        // tokens that the server does not know, as after its restart
        UserAuth stale = Settings.instance().getUserAuth();
        stale.access_token = "stale";
        stale.refresh_token = "stale";
        Settings.instance().setUserAuth(stale);

        Result<User> self = Backend.call(cb -> RestClient.instance().getSelf(cb));
        // The caller gets 401 because the refresh with the stale token fails too, and the stored
        // user and tokens are then cleared.
        assertEquals(401, self.status());
        assertNull(Settings.instance().getUser());
        assertNull(Settings.instance().getUserAuth());
    }

    @Test
    public void bodilessPutIsSent() {
        User alice = backend.signIn("alice");
        Store store = backend.store();
        Store.Post post = store.addPost(store.addChannel("Hub", "public", backend.user("alice")),
                backend.user("alice"), "text", "Hello");

        Result<Rating> rating = Backend.call(cb -> RestClient.instance().putRating(post.id, cb));
        assertEquals("post", rating.value().object.type);
        // The store is queried directly to confirm that exactly one rating by alice on the post
        // was written.
        assertEquals(1, store.ratings.where(r -> r.objectId == post.id && r.userId == alice.id).size());
    }
}
