/*
 * Builds the settings screen from an XML preference resource, fills in the signed-in user and
 * version summaries, and adds one checkbox per push setting under the notifications category. The
 * checkboxes start with their default values and are disabled. They take their checked state from
 * the server's list of the user's push settings and are enabled only once that list arrives.
 * Clicks are routed by the key of the enclosing screen. General entries log out or open a web page
 * fragment in the content container. Notification checkboxes send their new state to the server
 * and then adopt the value it returns.
 */
package com.velnerel.fragment.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Toast;

import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.LoginActivity;
import com.velnerel.activity.basic.TaskIntent;
import com.velnerel.etc.FragmentHelper;
import com.velnerel.model.RestList;
import com.velnerel.model.gcm.PushSetting;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Constant names must equal the preference keys in the settings XML, because lookups use
     * name() and clicks use valueOf on the key strings; renaming a constant without its XML key
     * breaks both.
     */
    public enum Key {
        logout,
        privacy_policy,
        licenses,
        version,
        notifications,
        remind_to_share,
        screen_notifications,
        screen_general,
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every preference looked up later by key, including the notifications category, comes
        // from this resource, so it must be loaded before onViewCreated runs.
        addPreferencesFromResource(R.xml.settings);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The username is read once, when the view is created, so the summary does not follow
        // later changes while the view exists.
        findPreference(SettingsFragment.Key.logout).setSummary(getString(R.string.signed_in_as_s, Settings.instance().getUsername()));
        findPreference(Key.version).setSummary("1.59 / v0.7");
        getPushsettings();
    }

    /**
     * Maps an enum constant to its string key via name(), so Key.logout looks up the preference
     * keyed "logout".
     */
    public Preference findPreference(Key key) {
        return findPreference(key.name());
    }

    /**
     * For keys kept as string resources; the resource's text is used as the key.
     */
    public Preference findPreference(@StringRes int key) {
        return findPreference(getText(key));
    }

    private void getPushsettings() {
        PreferenceCategory notifications = (PreferenceCategory) findPreference(Key.notifications);
        // The asynchronous callback below uses this map to find each box by setting name.
        final HashMap<PushSetting.SettingName, CheckBoxPreference> checkBoxes = new HashMap<>();
        // The category outlives the view, so the boxes of an earlier view are dropped first
        notifications.removeAll();

        // One disabled checkbox per setting until the server state is known
        for (PushSetting.SettingName setting : PushSetting.SettingName.values()) {
            CheckBoxPreference box = new CheckBoxPreference(getActivity());
            // The key is the SettingName constant name, which onNotifications parses back with
            // valueOf when the box is clicked.
            box.setKey(setting.name());
            box.setTitle(setting.title);
            box.setSummary(setting.description);
            box.setChecked(setting.def);
            box.setEnabled(false);
            checkBoxes.put(setting, box);
            notifications.addPreference(box);
        }

        RestClient.instance().listPushsettings(Settings.instance().getUserId(), new RestCallback<RestList<PushSetting>>() {
            @Override
            public void onSuccess(RestList<PushSetting> pushSettings, Response response) {
                // Entries with a null name, or with a name that has no box, are skipped. Settings
                // missing from the list keep their default checked state.
                for (PushSetting setting : pushSettings.results) {
                    if (setting.name == null) {
                        continue;
                    }

                    CheckBoxPreference box = checkBoxes.get(setting.name);
                    if (box != null) {
                        box.setChecked(setting.is_enabled);
                    }
                }
                // Boxes are enabled only on success.
                for (CheckBoxPreference checkBox : checkBoxes.values()) {
                    checkBox.setEnabled(true);
                }
            }

            @Override
            public void onFailure(RetrofitError error) {
                // On failure every box stays disabled, showing its default value.
                Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, @NonNull Preference preference) {
        String preferenceKey = preference.getKey();
        // A keyless preference is not handled here; returning false leaves the click to default
        // handling.
        if(preferenceKey == null) {
            return false;
        }

        // The key of the enclosing screen picks the handler and must match a Key constant. Clicks
        // on any other known screen do nothing but are still reported as handled.
        Key screenKey = Key.valueOf(preferenceScreen.getKey());
        switch (screenKey) {
            case screen_general:
                onGeneral(preferenceKey);
                break;
            case screen_notifications:
                // The cast holds for the keyed preferences added in getPushsettings, which are all
                // checkboxes.
                onNotifications((CheckBoxPreference) preference);
                break;
        }

        return true;
    }

    private void onGeneral(@NonNull String preferenceKey) {
        // Key constants without a case, such as the screen and category keys, fall through and do
        // nothing.
        switch (Key.valueOf(preferenceKey)) {
            case logout:
                Settings.instance().logout();
                startActivity(new TaskIntent(getActivity(), LoginActivity.class));
                break;
            case privacy_policy: {
                WebViewFragment privacyFragment = new WebViewFragment().setUrl(getString(R.string.prefs_privacy_policy),
                        "https://portal.example/index.php/privacy-policy/");
                // The web page replaces whatever is shown in the R.id.content container.
                FragmentHelper.with(this)
                        .replace(privacyFragment, R.id.content).commit();
                break;
            }
            case licenses: {
                WebViewFragment licencesFragment = new WebViewFragment().setUrl(getString(R.string.prefs_os_licenses),
                        "file:///android_asset/os_licenses.html");
                FragmentHelper.with(this)
                        .replace(licencesFragment, R.id.content).commit();
                break;
            }
            case version:
                Toast.makeText(getActivity(), "¯\\_(ツ)_/¯", Toast.LENGTH_LONG).show();
                break;
        }
    }

    private void onNotifications(final CheckBoxPreference preference) {
        PushSetting.SettingName name = PushSetting.SettingName.valueOf(preference.getKey());

        // The checkbox has already toggled by the time the click reaches this point, so isChecked
        // holds the value the user just chose.
        RestClient.instance().postPushSettings(Settings.instance().getUserId(), name, preference.isChecked(), new RestCallback<PushSetting>() {
            @Override
            public void onSuccess(PushSetting pushSetting, Response response) {
                // The server's answer wins, so the box ends up showing the stored value even if it
                // differs from the click.
                preference.setChecked(pushSetting.is_enabled);
            }

            @Override
            public void onFailure(RetrofitError error) {
                // The setting was not saved, so the box goes back to what it showed before the click
                preference.setChecked(!preference.isChecked());
                Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
