/*
 * Edits a tribe post. setPost fills the form from an existing post, onVerify keeps publishing
 * blocked until there is both a title and an image, and onPublish or onUpdate sends the title, the
 * image and the schedule with a PublishCallback. Typing in the title and loading a post both run
 * the check again.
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
import com.velnerel.model.Post;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestClient;

/**
 * A tribe (photo challenge) post: a title over the picked image. It opens for contributions when
 * published; the post's menu closes and reopens it.
 */
public class PublishTribeFragment extends PublishImageFragment {

    @InjectView(R.id.publish_title) EditText title;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_publish_tribe, container);
    }

    @Override
    protected void setPost(Post post) {
        // setText also fires the title watcher, which runs onVerify before the post's image is
        // taken.
        title.setText(post.title);

        // A post without an image leaves the current apiImage and preview as they are.
        if (post.image != null) {
            apiImage = post.image;
            imageContainer.setAspectRatio(apiImage.getAspectRatio());
            Pictures.load(apiImage.external_url)
                    .resizeDimen(R.dimen.resize_post, R.dimen.resize_post)
                    .into(image);
            updateImageTools();
        }
        // The check runs again here because the one triggered by setText still saw the old
        // apiImage.
        onVerify();
    }

    @Override
    protected void onVerify() {
        // Publishing stays blocked while the title is null or empty, or while no image has been
        // picked or loaded.
        setPublishBlocked(TextUtils.isEmpty(title.getText()) || apiImage == null);
    }

    @Override
    protected void onPublish() {
        // A new post is created in channel.id; an edit goes through onUpdate and targets post.id
        // instead.
        RestClient.instance().postTribePost(
                channel.id,
                valueOf(title),
                valueOf(apiImage, image),
                true,
                Post.Type.tribe,
                getScheduleDateUTC(),
                new PublishCallback());
    }

    @Override
    protected void onUpdate(@Nullable Post.State newState) {
        // newState may be null and is passed on unchanged.
        RestClient.instance().patchTribePost(
                post.id,
                valueOf(title),
                valueOf(apiImage, image),
                getScheduleDateUTC(),
                newState,
                new PublishCallback());
    }

    @OnTextChanged(R.id.publish_title)
    public void onTextChanged(CharSequence text) {
        onVerify();
    }
}
