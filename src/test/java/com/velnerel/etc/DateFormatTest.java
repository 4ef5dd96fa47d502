package com.velnerel.etc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velnerel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateFormatTest {

    @Test
    public void postLessThanAMinuteOldReadsJustNow() {
        Context context = RuntimeEnvironment.getApplication();
        CharSequence text = DateFormat.format(context, System.currentTimeMillis() - 5000, DateFormat.Flags.POST);
        assertEquals(context.getString(R.string.just_now), text.toString());
        assertEquals("just now", text.toString());
    }
}
