/*
 * Report filed by a user on an object identified by a bare ID, with a Reason and a free-text
 * message. Each Reason carries a value string and a string resource id for its label.
 */
package com.velnerel.model;

import android.support.annotation.StringRes;

import com.velnerel.R;
import com.velnerel.model.basic.ID;

public class Report extends ID {

    public enum Reason {

        /**
         * The value strings use spaces where the constant names use underscores, so sexual_content
         * maps to "sexual content".
         */
        spam("spam", R.string.report_spam),
        sexual_content("sexual content", R.string.report_sexual_content),
        repulsive_content("repulsive content", R.string.report_repulsive_content),
        abusive_content("abusive content", R.string.report_abusive_content),
        harmful_content("harmful content", R.string.report_harmful_content),
        right_infringement("right infringement", R.string.report_right_infringement),
        child_abuse("child abuse", R.string.report_child_abuse);

        public String value;
        @StringRes public int text;

        Reason(String value, @StringRes int text) {
            this.value = value;
            this.text = text;
        }

        /**
         * Returns value rather than the constant name, so string concatenation shows "child abuse"
         * while name() still gives "child_abuse".
         */
        @Override
        public String toString() {
            return value;
        }
    }


    public User user;
    public ID object;
    public Reason reason;
    public String message;
}
