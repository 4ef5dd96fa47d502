/*
 * Comment record holding the object it belongs to as a bare ID (only id and type), its text,
 * author and update time. Per-viewer edit, report, delete and ignore flags sit in CurrentUser.
 */
package com.velnerel.model;

import com.velnerel.model.basic.ID;

import java.io.Serializable;
import java.util.Date;

public class Comment extends ID {

    public ID object;
    public String content;
    public User user;
    public Date updated_at;
    public CurrentUser current_user;

    public static class CurrentUser implements Serializable {
        public boolean can_edit;
        public boolean can_report;
        public boolean can_delete;
        public boolean has_reported;
        public boolean has_ignored;
    }
}
