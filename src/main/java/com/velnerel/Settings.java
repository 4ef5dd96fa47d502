package com.velnerel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.login.LoginManager;
import com.velnerel.fragment.settings.SettingsFragment;
import com.velnerel.model.PlayStoreAttribution;
import com.velnerel.model.User;
import com.velnerel.model.UserAuth;
import com.velnerel.model.gcm.PushClient;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

/**
 * The signed-in user, the tokens, the push client and other state kept across starts
 */
public class Settings {
    private static final String ENDPOINT = "endpoint";
    private static final String USER = "user";
    private static final String AUTH = "auth";
    private static final String PUSH_CLIENT = "push_client";
    private static final String ATTRIBUTION = "attribution";
    private static final String ONBOARDED = "onboarded";

    /** The backend the app talks to, unless the endpoint setting names another one */
    private static final String DEFAULT_ENDPOINT = "http://localhost:8080";

    private static Settings instance;

    private final Context context;
    private final SharedPreferences preferences;

    private Settings(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized Settings instance() {
        if (instance == null) {
            instance = new Settings(CricketApplication.getContext());
        }
        return instance;
    }

    public String getEndpoint() {
        return preferences.getString(ENDPOINT, DEFAULT_ENDPOINT);
    }

    public void setEndpoint(String endpoint) {
        preferences.edit().putString(ENDPOINT, endpoint).commit();
    }

    public User getUser() {
        return get(USER, User.class);
    }

    public long getUserId() {
        User user = getUser();
        return user != null ? user.id : 0;
    }

    public String getUsername() {
        User user = getUser();
        return user != null ? user.username : null;
    }

    public void setUser(User user) {
        put(USER, user);
    }

    public void setUser(User user, UserAuth auth) {
        setUser(user);
        setUserAuth(auth);
    }

    public UserAuth getUserAuth() {
        return get(AUTH, UserAuth.class);
    }

    public void setUserAuth(UserAuth auth) {
        put(AUTH, auth);
    }

    public void logout() {
        PushClient client = getPushClient();
        if (client != null) {
            RestClient.instance().deletePushClient(client.id, RestCallback.<Void>skip());
        }
        preferences.edit().remove(USER).remove(AUTH).remove(PUSH_CLIENT).commit();
        LoginManager.getInstance().logOut();
    }

    public boolean enabled(SettingsFragment.Key key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key.name(), false);
    }

    public PushClient getPushClient() {
        return get(PUSH_CLIENT, PushClient.class);
    }

    public void setPushClient(PushClient client) {
        put(PUSH_CLIENT, client);
    }

    public PlayStoreAttribution getAttribution() {
        return get(ATTRIBUTION, PlayStoreAttribution.class);
    }

    public void setAttribution(PlayStoreAttribution attribution) {
        put(ATTRIBUTION, attribution);
    }

    public boolean isOnboarded() {
        return preferences.getBoolean(ONBOARDED, false);
    }

    public void setOnboarded() {
        preferences.edit().putBoolean(ONBOARDED, true).commit();
    }

    private <T> T get(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json != null ? RestClient.gson().fromJson(json, type) : null;
    }

    private void put(String key, Object value) {
        if (value == null) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, RestClient.gson().toJson(value)).commit();
        }
    }
}
