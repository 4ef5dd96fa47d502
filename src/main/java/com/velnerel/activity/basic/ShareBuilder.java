package com.velnerel.activity.basic;

import android.content.Context;
import android.content.Intent;

import com.velnerel.R;
import com.velnerel.model.Channel;
import com.velnerel.model.Post;

/**
 * Builds the text that is shared for a hub or a post
 */
public class ShareBuilder {
    private final Context context;
    private CharSequence subject, content;

    private ShareBuilder(Context context) {
        this.context = context;
    }

    public static ShareBuilder with(Context context) {
        return new ShareBuilder(context);
    }

    public ShareBuilder setChannel(Channel channel) {
        subject = context.getString(R.string.share_hub_subject, channel.name);
        content = context.getString(R.string.share_hub_content, channel.name, channel.description);
        return this;
    }

    public ShareBuilder setPost(Post post) {
        String title = post.title != null && !post.title.isEmpty() ? post.title : post.channel.name;
        subject = context.getString(R.string.share_post_subject, title);
        content = context.getString(R.string.share_post_content, title, post.url);
        return this;
    }

    public Intent build(String action) {
        return new Intent(action)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, content);
    }
}
