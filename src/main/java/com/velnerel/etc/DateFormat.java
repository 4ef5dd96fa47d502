/*
 * Formats timestamps for display with Android DateUtils, choosing an absolute or relative style
 * according to each Flags constant, and also produces an ISO 8601 string in UTC.
 */
package com.velnerel.etc;

import android.content.Context;
import android.text.format.DateUtils;

import com.velnerel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormat {
    /**
     * Each constant pairs DateUtils format bits with a State that selects the branch taken in
     * format.
     */
    public enum Flags {
        TODAY(DateUtils.FORMAT_SHOW_TIME, State.UNTOUCHED),
        SHORT(DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE, State.SHORT),
        POST(DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE, State.RELATIVE),
        SCHEDULED(DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME, State.UNTOUCHED),
        JUST_DATE(DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, State.UNTOUCHED),
        JUST_TIME(DateUtils.FORMAT_SHOW_TIME, State.UNTOUCHED)
        ;

        public final int flags;
        public final State state;

        Flags(int flags, State state) {
            this.flags = flags;
            this.state = state;
        }
    }

    private enum State {
        UNTOUCHED,
        RELATIVE,
        SHORT
    }

    public static CharSequence format(Context context, long date, Flags flags) {
        CharSequence dateString;

        // SHORT shows only the time for dates that fall today, and the abbreviated date otherwise.
        if(DateUtils.isToday(date) && DateFormat.State.SHORT == flags.state) {
            dateString = DateUtils.formatDateTime(context, date, DateFormat.Flags.TODAY.flags);
        } else if(DateFormat.State.RELATIVE == flags.state) {
            long now = System.currentTimeMillis();

            // Anything less than a minute old shows the just-now string; this includes any date in
            // the future, since the difference is then negative.
            if(now - date < DateUtils.MINUTE_IN_MILLIS)
                dateString = context.getResources().getString(R.string.just_now);
            else
                dateString = DateUtils.getRelativeTimeSpanString(date, now, DateUtils.MINUTE_IN_MILLIS, flags.flags);
        } else {
            dateString = DateUtils.formatDateTime(context, date, flags.flags);
        }

        return dateString;
    }

    /**
     * The Date overload delegates through its epoch milliseconds, so date must not be null.
     */
    public static CharSequence format(Context context, Date date, Flags flags) {
        return format(context, date.getTime(), flags);
    }

    public static String toISO8601UTC(Date date) {
        // Millisecond precision with no zone designator after the seconds, even though the time is
        // in UTC.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        return df.format(date);
    }
}
