/*
 * Builds one VelneRelService for the stored endpoint and builds a new one whenever that endpoint
 * changes. A call passes through Bearer, which adds the stored token, then BodyOkClient, which
 * gives body-less writes an empty body, then OwnHeaders on the cloned OkHttp client, which strips
 * or narrows Authorization; a 401 goes to TokenRefresh. The shared Gson reads and writes Dates
 * through DateAdapter. The lazily built statics are guarded by the class lock, which TokenRefresh
 * also takes.
 */
package com.velnerel.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.squareup.okhttp.Authenticator;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.velnerel.Settings;
import com.velnerel.model.UserAuth;

import java.io.IOException;
import java.net.Proxy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/**
 * The app's backend: a VelneRelService that carries the signed-in user's token, refreshes it once
 * when the server refuses it, and signs the user out when that fails.
 */
public class RestClient {
    private static final String CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String AUTHORIZATION = "Authorization";

    private static OkHttpClient httpClient;
    private static Gson gson;
    private static VelneRelService service;
    private static String endpoint;

    public static synchronized VelneRelService instance() {
        String current = Settings.instance().getEndpoint();
        // Callers that kept a service built for the old endpoint keep using it; only instance()
        // hands out the new one.
        if (service == null || !current.equals(endpoint)) {
            // The clone keeps the interceptor and authenticator off the plain client that
            // httpClient() returns.
            OkHttpClient client = httpClient().clone();
            client.interceptors().add(new OwnHeaders());
            client.setAuthenticator(new TokenRefresh());
            endpoint = current;
            service = new RestAdapter.Builder()
                    .setEndpoint(endpoint)
                    .setClient(new BodyOkClient(client))
                    .setConverter(new GsonConverter(gson()))
                    .setRequestInterceptor(new Bearer())
                    .build()
                    .create(VelneRelService.class);
        }
        return service;
    }

    /**
     * Built once; the service's converter and any other caller share the same instance.
     */
    public static synchronized Gson gson() {
        if (gson == null) {
            gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).create();
        }
        return gson;
    }

    /**
     * A plain client, also for other hosts: it sends no token
     */
    public static synchronized OkHttpClient httpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    /**
     * TokenRefresh compares this exact string with a request's header to tell whether the stored
     * token has changed since the request was sent.
     */
    private static String bearer(UserAuth auth) {
        return "Bearer " + auth.access_token;
    }

    /**
     * Adds the stored token when the call is made, so a later sign-out does not change it
     */
    private static class Bearer implements RequestInterceptor {
        @Override
        public void intercept(RequestFacade request) {
            // Read on every request, so calls made after a refresh carry the new token; with no
            // stored auth the call goes out without Authorization.
            UserAuth auth = Settings.instance().getUserAuth();
            if (auth != null) {
                request.addHeader(AUTHORIZATION, bearer(auth));
            }
        }
    }

    /**
     * Calls tagged "Authorization" get the token themselves and go without the stored one; a
     * token that the call brings comes before the stored one and is the only one sent.
     */
    private static class OwnHeaders implements Interceptor {
        @Override
        public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
            com.squareup.okhttp.Request request = chain.request();
            // header(name, value) replaces every value of a name with one, and removeHeader drops
            // them all: headers [own, stored] leave only own, and a tagged call goes with none.
            List<String> bearers = request.headers(AUTHORIZATION);
            if (request.header("Tag") != null) {
                request = request.newBuilder().removeHeader(AUTHORIZATION).build();
            } else if (bearers.size() > 1) {
                request = request.newBuilder().header(AUTHORIZATION, bearers.get(0)).build();
            }
            return chain.proceed(request);
        }
    }

    /**
     * On a refused token: once a fresh token, then the same request again
     */
    private static class TokenRefresh implements Authenticator {
        @Override
        public com.squareup.okhttp.Request authenticate(Proxy proxy, com.squareup.okhttp.Response response) {
            com.squareup.okhttp.Request request = response.request();
            // Tagged calls are never retried, and a non-null priorResponse means this 401 already
            // answers a retry, so each call gets at most one refresh; returning null hands the 401
            // to the caller.
            if (request.header("Tag") != null || response.priorResponse() != null) {
                return null;
            }
            // The lock is the one instance(), gson() and httpClient() use, so refreshes run one at
            // a time and concurrent 401s wait their turn.
            synchronized (RestClient.class) {
                Settings settings = Settings.instance();
                UserAuth auth = settings.getUserAuth();
                if (auth == null) {
                    return null;
                }
                // Example: a call was sent with token A while another thread stored token B; the
                // headers differ, so the call is retried with B and no second refresh is made.
                if (!bearer(auth).equals(request.header(AUTHORIZATION))) {
                    // Another call has refreshed the token meanwhile
                    return request.newBuilder().header(AUTHORIZATION, bearer(auth)).build();
                }
                try {
                    // A blocking call made while the lock is held; the new token is stored before
                    // the retry, so Bearer adds it to later calls as well.
                    UserAuth fresh = instance().postRefreshToken(auth.refresh_token, CLIENT_ID);
                    settings.setUserAuth(fresh);
                    return request.newBuilder().header(AUTHORIZATION, bearer(fresh)).build();
                } catch (RetrofitError error) {
                    // Any RetrofitError, whether a network failure or a refused refresh token,
                    // signs the user out and lets the 401 reach the caller.
                    settings.logout();
                    return null;
                }
            }
        }

        @Override
        public com.squareup.okhttp.Request authenticateProxy(Proxy proxy, com.squareup.okhttp.Response response) {
            // Proxy authentication is never answered.
            return null;
        }
    }

    /**
     * OkHttp wants a body on every POST, PUT and PATCH; the calls without one send an empty body
     */
    private static class BodyOkClient extends OkClient {
        BodyOkClient(OkHttpClient client) {
            super(client);
        }

        @Override
        public Response execute(Request request) throws IOException {
            String method = request.getMethod();
            // A PUT without a body goes out with a zero-byte application/octet-stream body; GET
            // and DELETE pass through unchanged. Method, URL and headers are kept.
            if (request.getBody() == null
                    && (method.equals("POST") || method.equals("PUT") || method.equals("PATCH"))) {
                request = new Request(method, request.getUrl(), request.getHeaders(),
                        new TypedByteArray("application/octet-stream", new byte[0]));
            }
            return super.execute(request);
        }
    }

    /**
     * Dates go out as UTC with milliseconds; ISO 8601 with a Z or an offset comes in
     */
    private static class DateAdapter extends TypeAdapter<Date> {
        /**
         * Group 1 is the date and time to the second, group 2 an optional fraction with its dot,
         * group 3 an optional zone: Z, or a sign with hours and minutes, with or without a colon.
         */
        private static final Pattern ISO = Pattern.compile(
                "(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d)(\\.\\d+)?(Z|[+-]\\d\\d:?\\d\\d)?");

        private static SimpleDateFormat format(String pattern, String zone) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone(zone));
            return format;
        }

        @Override
        public void write(JsonWriter out, Date date) throws IOException {
            if (date == null) {
                out.nullValue();
            } else {
                // A new formatter on every call, because SimpleDateFormat is not thread-safe and
                // the shared Gson can be used from several threads.
                out.value(format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "UTC").format(date));
            }
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            String text = in.nextString();
            Matcher matcher = ISO.matcher(text);
            if (!matcher.matches()) {
                // Text that does not match, such as a date without a time part, fails the whole
                // Gson read with this IOException.
                throw new IOException("Not an ISO 8601 date: " + text);
            }
            // No zone and Z both mean UTC; an offset becomes a GMT id: +02:00 gives GMT+02:00 and
            // +0200 gives GMT+0200, and TimeZone accepts both forms.
            String zone = matcher.group(3) == null || matcher.group(3).equals("Z")
                    ? "UTC" : "GMT" + matcher.group(3);
            String fraction = matcher.group(2) == null ? "" : matcher.group(2).substring(1);
            // The fraction is rounded to milliseconds: .5 gives 500, .123456 gives 123, and .9999
            // gives 1000, which carries into the next second.
            long millis = fraction.isEmpty() ? 0 : Math.round(Double.parseDouble("0." + fraction) * 1000);
            try {
                // The seconds part is parsed in the matched zone and the milliseconds are added
                // afterwards, since the parse pattern has no fraction.
                return new Date(format("yyyy-MM-dd'T'HH:mm:ss", zone).parse(matcher.group(1)).getTime() + millis);
            } catch (ParseException e) {
                throw new IOException(e);
            }
        }
    }
}
