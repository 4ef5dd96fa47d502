/*
 * Checks that a signed-in install whose referrer holds only a campaign goes through onboarding
 * once. The referrer broadcast is handed straight to PlayStoreReceiver. MainActivity must then
 * finish into OnboardingActivity, and get started must lead back to MainActivity. A second
 * MainActivity must stay open without starting anything.
 */
package com.velnerel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velnerel.R;
import com.velnerel.receiver.PlayStoreReceiver;
import com.velnerel.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OnboardingActivityTest {
    @Rule public final Backend backend = new Backend();

    @Test
    public void anInstallWithoutHubOrPostIsWelcomedOnceByOnboarding() {
        backend.signIn("alice");
        // Calling onReceive directly delivers the install-referrer intent without a system
        // broadcast.
        new PlayStoreReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "{\"campaign\":\"nets\"}"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent onboarding = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), onboarding.getComponent().getClassName());
        assertTrue(main.isFinishing());

        OnboardingActivity welcome = Robolectric.buildActivity(OnboardingActivity.class, onboarding).setup().get();
        welcome.findViewById(R.id.onboarding_get_started).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // The second start shows onboarding is remembered: nothing is started and the activity
        // does not finish.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }
}
