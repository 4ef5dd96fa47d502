package com.velnerel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.velnerel.R;
import com.velnerel.activity.basic.Extras;
import com.velnerel.etc.FragmentHelper;
import com.velnerel.fragment.login.EmailVerificationFragment;
import com.velnerel.fragment.login.SetPasswordFragment;
import com.velnerel.fragment.login.SignInFragment;

/**
 * The signed-out screens: sign-in below, and above it the screen an intent names through
 * Extras.FRAGMENT, or the one a password-reset or e-mail verification link opens
 */
public class LoginActivity extends FragmentActivity {
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        callbackManager = CallbackManager.Factory.create();

        if (savedInstanceState == null) {
            FragmentHelper.with(this).add(new SignInFragment(), R.id.content).skipStack().commit();
            getSupportFragmentManager().executePendingTransactions();
            route(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        route(intent);
    }

    private void route(Intent intent) {
        String name = intent.getStringExtra(Extras.FRAGMENT.name());
        Uri link = intent.getData();
        Fragment fragment = null;

        if (name != null) {
            fragment = Fragment.instantiate(this, name, intent.getExtras());
        } else if (link != null && link.getPath().startsWith("/reset-password/")) {
            fragment = new SetPasswordFragment();
        } else if (link != null && link.getPath().startsWith("/verify-email/")) {
            fragment = new EmailVerificationFragment();
        }

        if (fragment != null) {
            FragmentHelper.with(this).add(fragment, R.id.content).commit();
        }
    }

    /**
     * The Facebook login of the sign-in screen registers its callback here
     */
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
