/*
 * User record built on Username, adding profile fields, publisher and verified flags and
 * per-viewer flags in CurrentUser; getDisplayName picks the name to show.
 */
package com.velnerel.model;

import android.text.TextUtils;

import com.velnerel.model.basic.Username;

import java.io.Serializable;

public class User extends Username {

    public Image avatar;
    public String full_name;
    public String description;
    public String url;
    public boolean is_publisher;
    public boolean is_verified;
    public CurrentUser current_user;

    public User() { }

    /**
     * TextUtils.isEmpty treats null and zero length alike, so both fall back to username; a
     * full_name made of a single space is returned as is.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(full_name) ? username : full_name;
    }

    public static class CurrentUser implements Serializable {

        public boolean has_reported;
        public boolean has_ignored;
        public boolean can_ignore;
        public boolean can_report;
    }
}
