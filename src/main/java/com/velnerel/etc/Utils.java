/*
 * Static helpers: screen width minus a dp margin, case-insensitive highlighting of a query in
 * text, and reading a whole stream into a string.
 */
package com.velnerel.etc;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Helper functions
 */
public class Utils {
    public static int getScreenWidthMinus(Context ctx, int marginDp) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        // Example: a 16 dp margin at density 2.0 is 32 px, so a 1080 px wide screen gives 1048;
        // the conversion truncates.
        int marginPx = (int)(marginDp * displayMetrics.density);

        return displayMetrics.widthPixels - marginPx;
    }

    public static SpannableStringBuilder markOccurences(String source, String query, Object span) {
        SpannableStringBuilder spannable = SpannableStringBuilder.valueOf(source);

        int end;

        String lowerSource = source.toLowerCase();
        String lowerQuery = query.toLowerCase();

        int length = lowerSource.length();
        int queryLength = lowerQuery.length();

        int start = lowerSource.indexOf(lowerQuery);

        while (true) {
            if (queryLength == 0 || start < 0 || start >= length)
                break;

            end = start + queryLength;

            // One span object marks one range only, so each occurrence gets a copy of a character style
            Object mark = span instanceof CharacterStyle ? CharacterStyle.wrap((CharacterStyle) span) : span;
            spannable.setSpan(mark, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The next search starts after this match, so matches never overlap: the query aa in
            // aaa marks only the first two characters.
            start = lowerSource.indexOf(lowerQuery, end);
        }

        return spannable;
    }

    static String streamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so next returns the whole stream;
        // an empty stream gives an empty string.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
