/*
 * Edits an article post with a title, content, an optional summary and link, and one media slot. A
 * ViewAnimator switches that slot between text only, image and video. Whether publishing is
 * blocked is recomputed by onVerify after a post is loaded, after title, content or video URL
 * edits, after toolbar toggles, and when the inherited image upload succeeds. Publishing and
 * updating send every field to the REST client whichever slot is showing. The inherited caption
 * field is shown only in the image and video slots.
 */
package com.velnerel.fragment.publish;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ViewAnimator;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.velnerel.R;
import com.velnerel.etc.VideoFactory;
import com.velnerel.model.Post;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.VideoWebView;

public class PublishArticleFragment extends PublishImageFragment {

    /**
     * These values are child indices passed to the ViewAnimator, so they must match the order of
     * its children.
     */
    private static final int ANIMATOR_TYPE_TEXT = 0;
    private static final int ANIMATOR_TYPE_IMAGE = 1;
    private static final int ANIMATOR_TYPE_VIDEO = 2;

    @InjectView(R.id.publish_title) EditText title;
    @InjectView(R.id.publish_summary) EditText summary;
    @InjectView(R.id.publish_link) EditText link;
    @InjectView(R.id.publish_content) EditText content;
    @InjectView(R.id.publish_switcher) ViewAnimator mediaAnimator;
    @InjectView(R.id.publish_video_url) EditText video;
    @InjectView(R.id.publish_video_preview) VideoWebView videoPreview;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_publish_article, container);
    }

    @Override
    protected void setPost(Post post) {
        // Replaces the parent's setPost rather than extending it, and takes the image from
        // post.image instead of the first entry of post.images.
        title.setText(post.title);
        summary.setText(post.summary);
        link.setText(post.link);
        content.setText(post.content);

        // Empty summary and link inputs stay hidden until the toolbar toggles reveal them.
        summary.setVisibility(TextUtils.isEmpty(post.summary) ? View.GONE : View.VISIBLE);
        link.setVisibility(TextUtils.isEmpty(post.link) ? View.GONE : View.VISIBLE);

        // An image takes precedence when a post carries both an image and a video.
        if (post.image != null) {
            apiImage = post.image;
            mediaAnimator.setDisplayedChild(ANIMATOR_TYPE_IMAGE);
            caption.setText(apiImage.caption);
            imageContainer.setAspectRatio(apiImage.getAspectRatio());
            Pictures.load(apiImage.external_url)
                    .resizeDimen(R.dimen.resize_post, R.dimen.resize_post)
                    .into(image);
            // imageUri is still null for a loaded post, so this hides the crop button and applies
            // the server image's aspect ratio.
            updateImageTools();
        } else if (post.video != null) {
            mediaAnimator.setDisplayedChild(ANIMATOR_TYPE_VIDEO);
            caption.setText(post.video.caption);
            video.setText(post.video.external_url);
        } else {
            mediaAnimator.setDisplayedChild(ANIMATOR_TYPE_TEXT);
        }
        // The setText calls above already trigger verification through the watchers, but this call
        // also covers the slot chosen here.
        onVerify();
    }

    @Override
    protected void onVerify() {
        boolean emptyContent = TextUtils.isEmpty(content.getText());
        boolean emptyTitle = TextUtils.isEmpty(title.getText());
        // In the video slot with title "A", content "B" and an empty URL, publishing stays
        // blocked. If the displayed index matches no case, the blocked state is left as it was.
        switch (mediaAnimator.getDisplayedChild()) {
            case ANIMATOR_TYPE_TEXT:
                setPublishBlocked(emptyContent || emptyTitle);
                break;
            case ANIMATOR_TYPE_IMAGE:
                setPublishBlocked(emptyContent || emptyTitle || apiImage == null);
                break;
            case ANIMATOR_TYPE_VIDEO:
                setPublishBlocked(emptyContent || emptyTitle || TextUtils.isEmpty(valueOf(video)));
                break;
        }
    }

    @Override
    protected void onPublish() {
        RestClient.instance().postArticlePost(
                channel.id,
                valueOf(title),
                valueOf(summary),
                valueOf(content),
                valueOf(link),
                valueOf(apiImage, image),
                valueOf(video),
                valueOf(caption),
                Post.Type.article,
                getScheduleDateUTC(),
                new PublishCallback());
    }

    @Override
    protected void onUpdate(@Nullable Post.State newState) {
        RestClient.instance().patchArticlePost(
                post.id,
                valueOf(title),
                valueOf(summary),
                valueOf(content),
                valueOf(link),
                valueOf(apiImage, image),
                valueOf(video),
                valueOf(caption),
                newState,
                getScheduleDateUTC(),
                new PublishCallback());
    }

    @OnTextChanged(R.id.publish_video_url)
    public void onVideoChanged(CharSequence text) {
        // Returns null for text it does not recognise, and the preview then keeps whatever it was
        // last showing.
        VideoFactory.Video videoService = VideoFactory.with(text.toString());
        if (videoService != null) {
            videoPreview.setVideo(videoService);
            videoPreview.setAutoPlay(false);
        }
    }

    @OnTextChanged({R.id.publish_title, R.id.publish_content, R.id.publish_video_url})
    public void onTextChanged(CharSequence text) {
        onVerify();
    }

    @OnClick(R.id.publish_tools_image)
    public void onClickAddImage() {
        // Tapping image in the image slot goes back to text, and from any other slot it switches
        // to image. The picker opens only while no uploaded image exists, and a previous apiImage
        // is kept so that toggling back restores it.
        switch (mediaAnimator.getDisplayedChild()) {
            case ANIMATOR_TYPE_IMAGE:
                mediaAnimator.setDisplayedChild(ANIMATOR_TYPE_TEXT);
                caption.setVisibility(View.GONE);
                break;
            default:
                mediaAnimator.setDisplayedChild(ANIMATOR_TYPE_IMAGE);
                caption.setVisibility(View.VISIBLE);
                if (apiImage == null)
                    onSelectImageClick();
                break;
        }
        onVerify();
    }

    @OnClick(R.id.publish_tools_video)
    public void onClickAddVideo() {
        switch (mediaAnimator.getDisplayedChild()) {
            case ANIMATOR_TYPE_VIDEO:
                mediaAnimator.setDisplayedChild(ANIMATOR_TYPE_TEXT);
                caption.setVisibility(View.GONE);
                break;
            default:
                mediaAnimator.setDisplayedChild(ANIMATOR_TYPE_VIDEO);
                caption.setVisibility(View.VISIBLE);
                CharSequence clip = getClipText();
                // Prefills from the clipboard only when the URL field is empty and the clip
                // matches the inherited videoPattern; the resulting setText then refreshes the
                // preview.
                if (video.length() == 0 && clip != null && videoPattern.matcher(clip).matches())
                        video.setText(clip);
                break;
        }
        onVerify();
    }

    @OnClick(R.id.publish_tools_link)
    public void onClickAddLink() {
        // isShown also depends on ancestor visibility, and the value is read again below after the
        // toggle.
        link.setVisibility(link.isShown() ? View.GONE : View.VISIBLE);
        CharSequence clip = getClipText();
        // Because visibility is checked after toggling, a web URL from the clipboard is pasted
        // only when the link is being revealed and is still empty.
        if (link.length() == 0 && clip != null && link.isShown() && Patterns.WEB_URL.matcher(clip).matches())
            link.setText(clip);
    }

    @OnClick(R.id.publish_tools_summary)
    public void onClickAddSummary() {
        summary.setVisibility(summary.isShown() ? View.GONE : View.VISIBLE);
    }
}
