/*
 * Robolectric tests of string and theme resources. Format strings are filled with the kinds of
 * arguments the app passes and checked either for exact output or for the argument appearing in
 * the result. The VelneRel theme is applied to a plain Activity to check that it has an action bar
 * CoverListener can fade.
 */
package com.velnerel.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

import com.velnerel.R;
import com.velnerel.etc.CoverListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ValueResourcesTest {

    @Test
    public void formatStringsTakeTheArgumentsTheCodePasses() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("3 members", context.getString(R.string.s_members, 3));
        assertEquals("Join the Birds hub: All about birds",
                context.getString(R.string.share_hub_content, "Birds", "All about birds"));
        assertEquals("Owls http://localhost/p/1",
                context.getString(R.string.share_post_content, "Owls", "http://localhost/p/1"));
        assertEquals("https://img.youtube.com/vi/abc/0.jpg", context.getString(R.string.thumbnail_url_youtube, "abc"));
        // Each string gets one string argument, and the check is only that XYZ appears, so a
        // string without a placeholder fails.
        for (int id : new int[]{R.string.share_hub_subject, R.string.share_post_subject, R.string.search_in_s,
                R.string.s_invites_you_to_become_a_member, R.string.user_s_is_requesting_membership,
                R.string.member_since_s, R.string.s_read_more, R.string.signed_in_as_s, R.string.verifying_error,
                R.string.video_src_youtube, R.string.video_src_vimeo, R.string.video_src_vine}) {
            assertTrue(context.getString(id, "XYZ").contains("XYZ"));
        }
    }

    @Test
    public void mainThemeHasTheOverlayActionBarThatCoverListenerFades() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup creates the activity, so the window is built with the
        // theme's features.
        controller.get().setTheme(R.style.VelneRel);
        Activity activity = controller.setup().get();
        assertNotNull(activity.getActionBar());

        CoverListener cover = new CoverListener(activity);
        // Setting half alpha must not throw. The overlay feature lets the bar sit over the content
        // rather than pushing it down.
        cover.setActionBarAlpha(0.5f);
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR_OVERLAY));
    }
}
