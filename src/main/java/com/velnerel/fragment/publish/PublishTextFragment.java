/*
 * Editor for text posts. It inflates its layout through the helper, fills the fields from an
 * existing post, and keeps publishing blocked while the content field is empty. It sends title and
 * content either as a new post in the current channel (onPublish) or as a patch of the existing
 * post (onUpdate). Both calls take the schedule date and report through a PublishCallback.
 */
package com.velnerel.fragment.publish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnTextChanged;

import com.velnerel.R;
import com.velnerel.etc.FocusListener;
import com.velnerel.model.Post;
import com.velnerel.rest.RestClient;

public class PublishTextFragment extends PublishTypeFragment {

    @InjectView(R.id.publish_title) EditText title;
    @InjectView(R.id.publish_content) EditText content;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_publish_text, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        // The parent's preparation runs first; then the content field gets its focus listener and
        // takes focus.
        super.onPrepareView(savedInstanceState);
        content.setOnFocusChangeListener(new FocusListener(true, true));
        content.requestFocus();
    }

    @Override
    protected void setPost(Post post) {
        // Copies an existing post's title and content into the fields.
        title.setText(post.title);
        content.setText(post.content);
    }

    @OnTextChanged(R.id.publish_content)
    public void onTextChanged(CharSequence s) {
        // Re-checks on every content edit, so the publish block follows the field as the user
        // types.
        onVerify();
    }

    @Override
    protected void onVerify() {
        // Only content is checked; an empty title still allows publishing, while empty content
        // blocks it.
        setPublishBlocked(TextUtils.isEmpty(content.getText()));
    }

    @Override
    protected void onPublish() {
        RestClient.instance().postTextPost(channel.id, valueOf(title), valueOf(content),
                Post.Type.text, getScheduleDateUTC(), new PublishCallback());
    }

    @Override
    protected void onUpdate(@Nullable Post.State newState) {
        // Patches the post by its id; newState is nullable, so an update may leave the post's
        // state unspecified.
        RestClient.instance().patchTextPost(post.id, valueOf(title), valueOf(content),
                getScheduleDateUTC(), newState, new PublishCallback());
    }
}
