/*
 * Push setting record: a SettingName and whether it is enabled. Each of the fourteen SettingName
 * constants carries a def flag and two string resource ids, one for a title and one for a
 * description. The enum alone therefore supplies every setting's label and its def flag, while
 * is_enabled holds the record's own state.
 */
package com.velnerel.model.gcm;

import android.support.annotation.StringRes;

import com.velnerel.R;
import com.velnerel.model.basic.ID;

public class PushSetting extends ID {

    public enum SettingName {

        /**
         * def is true for six constants: new_request_you_can_manage, new_invitation,
         * invitation_you_sent_is_resolved, your_request_to_join_is_resolved,
         * new_tribution_you_can_manage and your_tribution_is_moderated; the other eight are false.
         */
        new_comment_on_your_post(false, R.string.push_new_comment_on_your_post_setting_name, R.string.push_new_comment_on_your_post_setting_description),
        new_comment_on_commented_post(false, R.string.push_new_comment_on_commented_post_setting_name, R.string.push_new_comment_on_commented_post_setting_description),
        new_comment_on_your_tribution(false, R.string.push_new_comment_on_your_tribution_setting_name, R.string.push_new_comment_on_your_tribution_setting_description),
        new_comment_on_commented_tribution(false, R.string.push_new_comment_on_commented_tribution_setting_name, R.string.push_new_comment_on_commented_tribution_setting_description),
        new_request_you_can_manage(true, R.string.push_new_request_you_can_manage_setting_name, R.string.push_new_request_you_can_manage_setting_description),
        new_member_in_your_channel(false, R.string.push_new_member_in_your_channel_setting_name, R.string.push_new_member_in_your_channel_setting_description),
        new_invitation(true, R.string.push_new_invitation_setting_name, R.string.push_new_invitation_setting_description),
        invitation_you_sent_is_resolved(true, R.string.push_invitation_you_sent_is_resolved_setting_name, R.string.push_invitation_you_sent_is_resolved_setting_description),
        your_request_to_join_is_resolved(true, R.string.push_your_request_to_join_is_resolved_setting_name, R.string.push_your_request_to_join_is_resolved_setting_description),
        new_post_in_your_feed(false, R.string.push_new_post_in_your_feed_setting_name, R.string.push_new_post_in_your_feed_setting_description),
        new_rating_on_your_post(false, R.string.push_new_rating_on_your_post_setting_name, R.string.push_new_rating_on_your_post_setting_description),
        new_rating_on_your_tribution(false, R.string.push_new_rating_on_your_tribution_setting_name, R.string.push_new_rating_on_your_tribution_setting_description),
        new_tribution_you_can_manage(true, R.string.push_new_tribution_you_can_manage_setting_name, R.string.push_new_tribution_you_can_manage_setting_description),
        your_tribution_is_moderated(true, R.string.push_your_tribution_is_moderated_setting_name, R.string.push_your_tribution_is_moderated_setting_description);

        /**
         * All three fields are final and set once per constant by the constructor, so they cannot
         * change at runtime.
         */
        public final boolean def;
        public final int title;
        public final int description;

        SettingName(boolean def, @StringRes int title, @StringRes int description) {
            this.def = def;
            this.title = title;
            this.description = description;
        }
    }

    public SettingName name;
    /**
     * is_enabled is kept apart from the def flag of the constant named by name.
     */
    public boolean is_enabled;
}
