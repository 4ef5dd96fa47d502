package com.velnerel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velnerel.R;
import com.velnerel.fragment.settings.SettingsFragment;

/**
 * The preferences; the pages they open (WebViewFragment) cover them in the same container
 */
public class SettingsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.content, new SettingsFragment()).commit();
        }
    }
}
