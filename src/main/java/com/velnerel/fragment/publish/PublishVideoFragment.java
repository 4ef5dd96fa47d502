/*
 * Video variant of the publish screen. The URL comes from typing or from a matching clipboard
 * link. Each URL change runs onVerify, which blocks publishing unless VideoFactory recognizes the
 * link and, if it does, loads the preview. New posts send channel, caption, URL and schedule;
 * edits patch only caption, schedule and state.
 */
package com.velnerel.fragment.publish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnTextChanged;

import com.velnerel.R;
import com.velnerel.etc.VideoFactory;
import com.velnerel.model.Post;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.VideoWebView;

public class PublishVideoFragment extends PublishTypeFragment {

    @InjectView(R.id.publish_video_url)
    EditText video;
    @InjectView(R.id.publish_caption)
    EditText caption;
    @InjectView(R.id.publish_video_preview)
    VideoWebView videoPreview;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_publish_video, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        super.onPrepareView(savedInstanceState);
        // Prefills the URL only when the clipboard text passes videoPattern, which also triggers
        // onVerify through the text watcher.
        CharSequence clip = getClipText();
        if (clip != null && videoPattern.matcher(clip).matches()) {
            video.setText(clip);
        }
    }

    @Override
    protected void setPost(Post post) {
        video.setText(post.video.external_url);
        // The URL is locked while editing, since onUpdate never sends it.
        video.setEnabled(false);
        caption.setText(post.video.caption);
        onVerify();
    }

    @OnTextChanged(R.id.publish_video_url)
    public void onTextChanged(CharSequence s) {
        onVerify();
    }

    @Override
    protected void onVerify() {
        String videoUrl = video.getText().toString();
        VideoFactory.Video videoService = VideoFactory.with(videoUrl);
        // A null result from VideoFactory means the URL is unsupported, which keeps the publish
        // item disabled and leaves the preview unchanged.
        setPublishBlocked(videoService == null);
        if (videoService != null) {
            videoPreview.setVideo(videoService);
            videoPreview.setAutoPlay(false);
        }
    }

    @Override
    protected void onPublish() {
        // valueOf sends the field text only while the field is shown; the schedule is null for
        // immediate publishing.
        RestClient.instance().postVideoPost(channel.id, valueOf(caption), valueOf(video), Post.Type.video, getScheduleDateUTC(), new PublishCallback());
    }

    @Override
    protected void onUpdate(@Nullable Post.State newState) {
        // newState is null to keep the state, or published when a cancelled schedule is being
        // released.
        RestClient.instance().patchVideoPost(post.id, valueOf(caption), getScheduleDateUTC(), newState, new PublishCallback());
    }
}
