/*
 * Turns incoming intents into notification actions: the intent's action string is matched against
 * the qualified names of the Action constants, and intents matching none end handling at once. The
 * notifications setting is then read through the Settings singleton. Each Action's ordinal is also
 * the id under which its notification is cancelled.
 */
package com.velnerel.notification;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.velnerel.Settings;
import com.velnerel.fragment.settings.SettingsFragment;

@Deprecated
public class NotificationService extends IntentService {

    public NotificationService() {
        super(NotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Action.of returns null for an unknown or null action string.
        Action action = Action.of(intent.getAction());
        if (action == null) {
            return;
        }
        if (enabled(SettingsFragment.Key.notifications)) {
        }
    }

    private void clearNotification(Action action) {
        // The id is the constant's ordinal (post 0, comment 1, invitation 2, clear 3), so
        // reordering the constants changes which notification is cancelled.
        NotificationManagerCompat.from(this).cancel(action.ordinal());
    }

    private boolean enabled(SettingsFragment.Key key) {
        return Settings.instance().enabled(key);
    }

    public enum Action {
        post, comment, invitation, clear;

        public final String name;

        Action() {
            // The name is built from the enum's package and the constant name, and Action.of
            // matches intent actions against this string, not against name().
            name = String.format("%s.notifications.%s", getClass().getPackage(), name());
        }

        @Override
        public String toString() {
            return name;
        }

        public static Action of(String name) {
            for (Action action : Action.values()) {
                if (action.name.equals(name)) {
                    return action;
                }
            }
            return null;
        }
    }
}
