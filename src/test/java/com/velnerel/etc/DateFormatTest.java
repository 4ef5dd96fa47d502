/*
 * Checks two outputs of DateFormat. A post five seconds old reads as the localized "just now"
 * string. The ISO 8601 UTC text sent to the server keeps Latin digits and the UTC epoch even under
 * an Arabic locale.
 */
package com.velnerel.etc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velnerel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateFormatTest {

    @Test
    public void postLessThanAMinuteOldReadsJustNow() {
        Context context = RuntimeEnvironment.getApplication();
        // Five seconds before now falls under a minute, the case that formats as "just now".
        CharSequence text = DateFormat.format(context, System.currentTimeMillis() - 5000, DateFormat.Flags.POST);
        assertEquals(context.getString(R.string.just_now), text.toString());
        // Also pins the default English text, not only the resource lookup.
        assertEquals("just now", text.toString());
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void scheduleTimesGoToTheServerInLatinDigitsWhateverTheLocale() {
        // Date(0) is the epoch, so the result must read midnight on the first day of 1970 in UTC.
        assertEquals("1970-01-01T00:00:00.000", DateFormat.toISO8601UTC(new Date(0)));
    }
}
