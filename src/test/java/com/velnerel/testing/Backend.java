package com.velnerel.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velnerel.Settings;
import com.velnerel.model.User;
import com.velnerel.model.UserAuth;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.stub.Store;
import com.velnerel.stub.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * For Robolectric tests: runs the replacement backend (stubs/server) on a free loopback port for
 * each test and points the app's endpoint setting at it.
 *
 * <pre>
 * &#64;Rule public final Backend backend = new Backend();
 * User me = backend.signIn("alice");                    // as the app's sign-in does
 * Store.Channel hub = backend.store().addChannel("Hub", "public", backend.user("bob"));
 * Backend.Result&lt;Post&gt; post = Backend.call(cb -&gt; RestClient.instance().getPost(id, cb));
 * Backend.waitFor(() -&gt; view.getText().length() &gt; 0);
 * </pre>
 */
public class Backend extends ExternalResource {
    public static final String PASSWORD = "password";
    private static final long TIMEOUT_MILLIS = 10_000;

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        // Settings keeps the Application of the test that first used it; each test has its own
        Field instance = Settings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Robolectric connects a bound service with a null binder, which Facebook's events logger
        // can't take; as on a device without Play services, the advertising id service is missing
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        server = StubServer.start(0);
        Settings.instance().setEndpoint(server.url());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public StubServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    /** The server's user of that name, made with PASSWORD when there is none */
    public Store.User user(String username) {
        Store.User user = store().user(username);
        return user != null ? user : store().addUser(username, PASSWORD);
    }

    /**
     * Signs the user in (made first when needed) as SignInFragment does: a password grant, then
     * the user with that token, both kept in Settings
     */
    public User signIn(String username) {
        user(username);
        Result<UserAuth> auth = call(cb -> RestClient.instance().postSignIn(username, PASSWORD, "test", cb));
        Result<User> user = call(cb -> RestClient.instance().getSelf("Bearer " + auth.value().access_token, cb));
        Settings.instance().setUser(user.value(), auth.value());
        return user.value();
    }

    /** Makes an asynchronous call of the app's REST service and waits for its callback */
    public static <T> Result<T> call(Consumer<RestCallback<T>> request) {
        Result<T> result = new Result<>();
        request.accept(result);
        waitFor(() -> result.done);
        return result;
    }

    /** Runs the main looper's tasks until the condition holds; fails after 10 seconds */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for a condition");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** The outcome of a call: its value, or its error and the HTTP status (0 without a response) */
    public static class Result<T> extends RestCallback<T> {
        private volatile boolean done;
        private T value;
        private RetrofitError error;
        private int status;

        @Override
        public void onSuccess(T result, Response response) {
            value = result;
            status = response.getStatus();
            done = true;
        }

        @Override
        public void onFailure(RetrofitError failure) {
            error = failure;
            done = true;
        }

        /** The value; fails the test when the call failed */
        public T value() {
            if (error != null) {
                throw new AssertionError("Call failed: " + status() + " " + error.getMessage(), error);
            }
            return value;
        }

        public RetrofitError error() {
            return error;
        }

        public int status() {
            return error == null ? status : getStatusCode(error);
        }
    }
}
