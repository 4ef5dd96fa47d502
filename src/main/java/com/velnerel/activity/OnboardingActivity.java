package com.velnerel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnerel.R;
import com.velnerel.Settings;

/**
 * The welcome screen of a first start; "get started" goes on to the app
 */
public class OnboardingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        findViewById(R.id.onboarding_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Settings.instance().setOnboarded();
                startActivity(new Intent(OnboardingActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
