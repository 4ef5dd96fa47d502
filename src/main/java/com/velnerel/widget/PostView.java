/*
 * PostView is a FrameLayout that shows one Post. setPost picks a layout from post_type, inflates
 * it (inside a card frame when the card attribute is set), binds the views with ButterKnife and
 * then fills them in updateView. Clicks open activities or MainActivity fragments through
 * ModelIntent, and menu actions, likes and pins send REST requests; PostCallback and PinCallback
 * call setPost again with the returned post. Bus handlers fetch the post again when a comment or
 * rating message names it. The hosting context must be a FragmentActivity, and setPost must run
 * before any handler, because every handler reads the post field.
 */
package com.velnerel.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.velnerel.R;
import com.velnerel.activity.ImageViewerActivity;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.PublishActivity;
import com.velnerel.activity.VideoViewerActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.activity.basic.ShareBuilder;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.DateFormat;
import com.velnerel.etc.VideoFactory;
import com.velnerel.etc.ViewHelper;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.PostFragment;
import com.velnerel.fragment.PostLikesFragment;
import com.velnerel.fragment.ProfileFragment;
import com.velnerel.fragment.TribePostFragment;
import com.velnerel.fragment.dialog.ConfirmDeletePostDialogFragment;
import com.velnerel.fragment.dialog.ReportDialogFragment;
import com.velnerel.model.Comment;
import com.velnerel.model.Image;
import com.velnerel.model.Post;
import com.velnerel.model.Rating;
import com.velnerel.model.basic.ID;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as its own PopupMenu listener, so menu choices in onMenuItemClick act on the same post
 * field as the clicks.
 */
public class PostView extends FrameLayout implements PopupMenu.OnMenuItemClickListener {
    // Member Variables
    
    private Post post;
    
    /**
     * Built from post.video's external_url in setPost and reset to null for posts without a video;
     * updateView and the media click handler read it, so it always belongs to the current post.
     */
    private VideoFactory.Video video;
    
    /**
     * Created from the context cast to FragmentActivity; the REST callbacks and the open/close
     * menu actions use it for progress and toasts.
     */
    private final ViewHelper helper;
    
    /**
     * Set from the postClickable attribute; when false, onPostClicked does nothing, so taps on the
     * comment count and on media of other types do nothing too.
     */
    private boolean clickable;
    
    /**
     * Set from the postCard attribute; selects the card frame in setPost, and in updateView it
     * shortens text content, limits article lines and hides the link host.
     */
    private boolean card;
    
    /**
     * Set from the pinnable attribute or setPinnable; the pin menu item shows only when this flag
     * and the user's can_pin are both true.
     */
    private boolean pinnable;
    
    // Post View Image Animator
    private static final int ANIMATOR_TYPE_TEXT = 0;
    
    /**
     * Child positions in postMediaAnimator used for articles; setDisplayedChild shows the child at
     * that index, so the animator's children must be in text, image, video order.
     */
    private static final int ANIMATOR_TYPE_IMAGE = 1;
    
    private static final int ANIMATOR_TYPE_VIDEO = 2;
    
    /**
     * Layout resource inflated now; 0 means nothing has been inflated yet, so the first setPost
     * always inflates.
     */
    @LayoutRes
    private int layout = 0;
    
    @InjectView(R.id.post_channel_avatar)
    RoundedImageView postChannelIcon;
    
    @InjectView(R.id.post_channel_name)
    TextView postChannelName;
    
    @InjectView(R.id.post_user_username)
    UsernameView postUserName;
    
    @InjectView(R.id.post_title) @Optional
    TextView postTitle;
    
    @InjectView(R.id.post_content) @Optional
    TextView postContent;
    
    @InjectView(R.id.post_caption) @Optional
    TextView postCaption;
    
    @InjectView(R.id.post_live_indicator) @Optional
    LinearLayout postLiveIndicator;
    
    @InjectView(R.id.post_article_media) @Optional
    ViewAnimator postMediaAnimator;
    
    @InjectView(R.id.post_media_container) @Optional
    FixedAspectRatioLayout postMediaContainer;
    
    // Article
    
    @InjectView(R.id.post_summary) @Optional
    TextView postSummary;
    
    @InjectView(R.id.post_link) @Optional
    TextView postLink;
    
    @InjectView(R.id.post_image) @Optional
    ImageView postImage;
    
    @InjectView(R.id.post_video_thumbnail) @Optional
    ImageView postVideo;
    
    @InjectView(R.id.post_time)
    TextView postTime;
    
    @InjectView(R.id.post_comments_count)
    TextView postCommentsCount;
    
    @InjectView(R.id.post_likes_count)
    TextView postLikesCount;
    
    @InjectView(R.id.post_share)
    ImageButton postShare;
    
    /**
     * Each of the three flags defaults to false when the attribute is absent. The view registers
     * for bus events as soon as it is constructed. A context that is not a FragmentActivity makes
     * the cast throw ClassCastException.
     */
    public PostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new ViewHelper((FragmentActivity) context);
        
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.PostView, 0, 0);
        
        try {
            clickable = a.getBoolean(R.styleable.PostView_postClickable, false);
            
            card = a.getBoolean(R.styleable.PostView_postCard, false);
            
            pinnable = a.getBoolean(R.styleable.PostView_pinnable, false);
        } finally {
            // Recycling in finally returns the TypedArray even if one of the reads throws.
            a.recycle();
        }
        
        NanoEventBus.register(this);
    }
    
    // Off a window (its screen closed) the view takes no updates; back on one it takes them again
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NanoEventBus.register(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        NanoEventBus.unregister(this);
        super.onDetachedFromWindow();
    }
    
    // Logic
    
    public void setPost(Post post) {
        // The post is stored first because getTypedLayoutId and updateView both read the field.
        // Inflation happens only when the type's layout differs from the current one, so a reused
        // view that shows another post of the same type keeps its views and only rebinds the data.
        this.post = post;
        
        // Set layout depending on post type
        int layout = getTypedLayoutId();
        
        // Inflate view, if needed, from the provided layout
        if (this.layout == 0 || this.layout != layout) {
            // Removes the previous type's views so the injected fields bind only to the new
            // hierarchy.
            removeAllViews();
            
            this.layout = layout;
            
            // In card mode the card frame goes in first and the type layout is inflated into its
            // post_card child; otherwise the type layout attaches directly to this view.
            if (card) {
                LayoutInflater.from(getContext())
                        .inflate(R.layout.widget_post_card, this);
            }
    
            LayoutInflater.from(getContext())
                    .inflate(this.layout, card ? (ViewGroup) findViewById(
                            R.id.post_card) : this);

            // Rebinds every injected field to the fresh views; this runs only after inflation,
            // because the old views are reused otherwise.
            ButterKnife.inject(this, this);
        }
        
        // Create Video
        video = null;
        // video is cleared for every post, so a previous post's video never reaches updateView or
        // the media click handler.
        if (post.video != null) {
            video = VideoFactory.with(post.video.external_url);
        }
        
        // Set view data
        updateView();
    }
    
    /**
     * Fetches the post by id; on success PostCallback passes the result to setPost(Post), and on
     * failure it dismisses progress and shows the update_failed toast.
     */
    public void setPost(long id) {
        RestClient.instance().getPost(id, new PostCallback());
    }
    
    /**
     * Maps each post_type to its layout; any type not listed throws IllegalStateException, so a
     * new type needs a case here.
     */
    private int getTypedLayoutId() {
        int layout;
        
        // Set view layout
        switch (post.post_type) {
        case text:
            layout = R.layout.widget_post_text;
            break;
            
        case image:
            layout = R.layout.widget_post_image;
            break;
        
        case tribe:
            layout = R.layout.widget_post_tribe;
            break;
        
        case video:
            layout = R.layout.widget_post_video;
            break;
            
        case article:
            layout = R.layout.widget_post_article;
            break;
        
        default:
            throw new IllegalStateException("Unknown post type");
        }
        
        return layout;
    }
    
    private void updateView() {
        // Type Specific
        
        switch (post.post_type) {
        // In card mode, content longer than 512 characters is cut to its first 400 and wrapped in
        // the s_read_more string. For example, 600 characters show 400 plus that string's text,
        // while 500 characters stay whole. Null or empty content skips the check and is set as it
        // is.
        case text:
            postTitle.setText(post.title);
            
            // Handle limited posts in feed or card
            CharSequence content = post.content;
            if (card) {
                if (!TextUtils.isEmpty(content)) {
                    int lengthLimit = 512, cutSize = 400;
                    if (content.length() > lengthLimit) {
                        content = content.subSequence(0, cutSize);
                        content = getContext().getString(R.string.s_read_more, content);
                    }
                }
            }
            postContent.setText(content);
            break;
            
        case image:
            // Only the first image is shown; a null or empty list leaves the container, image and
            // caption untouched.
            if (post.images != null && !post.images.isEmpty()) {
                Image image = post.images.get(0);
                postMediaContainer.setAspectRatio(image.getAspectRatio());
                Pictures.load(image.external_url, R.dimen.resize_post)
                        .into(postImage);
                
                postCaption.setText(image.caption);
            }
            break;
        
        case tribe:
            postTitle.setText(post.title);
            // The live indicator is visible only while the tribe post is open.
            postLiveIndicator.setVisibility(
                    post.is_open ? View.VISIBLE : View.GONE);
        
            if (post.image != null) {
                Pictures.load(post.image.external_url, R.dimen.resize_post)
                        .into(postImage);
            }
            break;
        
        case video:
            // Reads post.video and the video field without null checks, so a video post must carry
            // a video.
            postCaption.setText(post.video.caption);
            video.loadThumbnail(postVideo);
            postMediaContainer.setAspectRatio(video.getAspectRatio());
            break;
        
        case article:
            postTitle.setText(post.title);
            postSummary.setText(post.summary);
            // Cards show no link; the full view shows only the host that Uri.getHost takes from
            // post.link, without scheme or path.
            postLink.setText(card ? null : Uri.parse(post.link).getHost());
            
            // Cards limit article content to 3 lines; the full view leaves it unlimited.
            int lines = card ? 3 : Integer.MAX_VALUE;
            postContent.setMaxLines(lines);
            
            if (card) {
                // Set summary or preview as content
                boolean hasSummary = !TextUtils.isEmpty(post.summary);
                // In a card, content_preview shows only when the summary is empty, so a card never
                // shows both the summary and the preview.
                postContent.setText(hasSummary ? null : post.content_preview);
            } else {
                // Set content in desired format
                switch (post.content_format) {
                // HTML content is parsed into styled text, and LinkMovementMethod makes its links
                // tappable; plain content is set as raw text.
                case html:
                    postContent.setText(Html.fromHtml(post.content));
                    postContent.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                
                case plain:
                    postContent.setText(post.content);
                    break;
                }
            }
            
            // An image wins over a video when both exist, the same order onMediaClicked uses. The
            // animator child, aspect ratio, caption and picture follow the chosen media; with
            // neither, the text child shows and the caption is cleared.
            if (post.image != null) {
                postMediaAnimator.setDisplayedChild(ANIMATOR_TYPE_IMAGE);
                postMediaContainer.setAspectRatio(post.image.getAspectRatio());
                postCaption.setText(post.image.caption);
                Pictures.load(post.image.external_url, R.dimen.resize_post)
                        .into(postImage);
            } else if (post.video != null) {
                postMediaAnimator.setDisplayedChild(ANIMATOR_TYPE_VIDEO);
                postMediaContainer.setAspectRatio(video.getAspectRatio());
                postCaption.setText(post.video.caption);
                video.loadThumbnail(postVideo);
            } else {
                postCaption.setText(null);
                postMediaAnimator.setDisplayedChild(ANIMATOR_TYPE_TEXT);
            }
            break;
        }
        
        // Channel Info
        
        postChannelName.setText(post.channel.name);
        
        // User Info
        
        postUserName.setUser(post.user);
        
        // Post Info
        
        // Time
        if (post.state == Post.State.scheduled) {
            // Scheduled posts show scheduled_to with a clock icon on the right; other posts show
            // published_at, and all compound drawables are cleared so a reused view drops the
            // icon.
            postTime.setText(DateFormat.format(getContext(),
                    post.scheduled_to, DateFormat.Flags.SCHEDULED));
            postTime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_schedule_grey600_18dp, 0);
        } else {
            postTime.setText(DateFormat.format(getContext(),
                    post.published_at, DateFormat.Flags.POST));
            postTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        
        // Comments Count
        postCommentsCount.setText(String.valueOf(
                post.post_type == Post.Type.tribe ?
                        post.statistics.tribution_count :
                        post.statistics.comment_count));
        // Tribe posts show the tribution count with a camera icon instead of the comment count;
        // the text set above uses the same type test, so the number and icon always agree.
        postCommentsCount.setCompoundDrawablesWithIntrinsicBounds(
                post.post_type == Post.Type.tribe ?
                        R.drawable.ic_camera_alt_grey600_18dp :
                        R.drawable.ic_comment_grey600_18dp,
                0, 0, 0);
        
        // Rating Count
        postLikesCount.setText(String.valueOf(post.statistics.rating_count));
        // A filled heart shows when the current user has rated and an outline when not;
        // onLikeClicked flips this flag locally before any server reply.
        postLikesCount.setCompoundDrawablesWithIntrinsicBounds(
                post.current_user.has_rated ?
                        R.drawable.ic_favorite_grey600_18dp :
                        R.drawable.ic_favorite_outline_grey600_18dp,
                0, 0, 0);
        
        // Share
        postShare.setEnabled(post.state == Post.State.published);
        
        // Channel Avatar
        Pictures.load(post.channel.avatar.external_url, R.dimen.resize_avatar)
                .into(postChannelIcon);
    }
    
    // Update comment/tribution count when Google Cloud Message is received
    @Handle(Topic.GCM_POST_COMMENT)
    public void onCommentOrRatingChanged(Comment comment) {
        // Refetches by id only when ID.equals matches the shown post with the comment's object;
        // the fresh copy comes back through PostCallback and setPost.
        if (ID.equals(post, comment.object)) {
            setPost(comment.object.id);
        }
    }
    
    // Update rating count or user's rating when Google Cloud Message is received
    @Handle(Topic.GCM_POST_RATING)
    public void onCommentOrRatingChanged(Rating rating) {
        // Same refetch as for comments, triggered by a rating message about the shown post.
        if (ID.equals(post, rating.object)) {
            setPost(rating.object.id);
        }
    }
    
    // UI Events
    
    @Optional @OnClick({R.id.post_image, R.id.post_video_thumbnail})
    public void onMediaClicked() {
        // Image posts open their first image, articles open the image before the video, and every
        // other type acts like a tap on the post, which still respects clickable.
        switch (post.post_type) {
        case image:
            openImage(post.images.get(0));
            break;
        
        case video:
            openVideo(video);
            break;
        
        case article:
            if (post.image != null) {
                openImage(post.image);
            } else if (post.video != null) {
                openVideo(video);
            }
            break;
        
        default:
            onPostClicked();
        }
    }
    
    private void openImage(Image image) {
        // The viewer receives the image's external_url as the intent data.
        Uri uri = Uri.parse(image.external_url);
        
        startActivity(new Intent(getContext(), ImageViewerActivity.class)
                .setData(uri));
    }
    
    private void openVideo(VideoFactory.Video video) {
        // The video's Uri comes from the VideoFactory object built in setPost, not from post.video
        // directly.
        Uri uri = video.getUri();
        
        startActivity(new Intent(getContext(), VideoViewerActivity.class)
                .setData(uri));
    }
    
    @OnClick
    public void onPostClicked() {
        // Tribe posts go to TribePostFragment with the whole post through onEnterClicked; every
        // other type opens PostFragment in MainActivity by post id.
        if (clickable) {
            switch (post.post_type) {
            case tribe:
                onEnterClicked();
                break;
            
            default:
                startActivity(
                        new ModelIntent(getContext(), MainActivity.class)
                                .fragment(PostFragment.class, post.id)
                );
            }
        }
    }
    
    @Optional @OnClick(R.id.post_enter)
    public void onEnterClicked() {
        startActivity(new ModelIntent(getContext(), MainActivity.class)
                .fragment(TribePostFragment.class, post));
    }
    
    @Optional @OnClick(R.id.post_link)
    public void onLinkClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.link)));
    }
    
    @OnClick(R.id.post_channel_avatar)
    public void onOpenChannel() {
        startActivity(new ModelIntent(getContext(), MainActivity.class)
                .fragment(ChannelFragment.class, post.channel.id));
    }
    
    @OnClick(R.id.post_user_username)
    public void onOpenProfile() {
        startActivity(new ModelIntent(getContext(), MainActivity.class)
                .fragment(ProfileFragment.class, post.user.id));
    }
    
    @OnClick(R.id.post_likes_count)
    public void onLikeClicked() {
        // The count and flag change locally, and the view rebinds before the request is sent, so
        // the tap shows at once. For example, 5 likes with no rating become 6 and rated, and a
        // second tap returns to 5. setPost keeps the same layout here, so only the data is
        // rebound.
        boolean liked = post.current_user.has_rated;
        
        // Update UI
        post.statistics.rating_count += liked ? -1 : 1;
        post.current_user.has_rated = !liked;
        setPost(post);
        
        // Update Backend
        if (liked) {
            RestClient.instance().deleteRating(post.id,
                    RestCallback.skip());
        } else {
            RestClient.instance().putRating(post.id,
                    RestCallback.skip());
        }
    }
    
    @OnClick(R.id.post_comments)
    public void onCommentsCountClicked() {
        // A tap on the comment count acts exactly like a tap on the post, including the clickable
        // check.
        onPostClicked();
    }
    
    @OnClick(R.id.post_share)
    public void onShareClicked() {
        // Builds an ACTION_SEND intent for the post and wraps it in a system chooser titled with
        // the share string.
        Intent intent = ShareBuilder.with(getContext())
                .setPost(post).build(Intent.ACTION_SEND);
        
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share)));
    }
    
    @OnClick(R.id.post_menu)
    public void onMenuClicked(View v) {
        // The menu is built fresh on each tap, so it reflects the post's current permissions and
        // pin state.
        PopupMenu popup = new PopupMenu(getContext(), v);
        popup.setOnMenuItemClickListener(this);
        Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.post, menu);
        
        // With no post set, every item keeps the visibility defined in R.menu.post.
        if (post != null) {
            menu.findItem(R.id.action_edit_post)
                    .setVisible(post.current_user.can_edit);
            menu.findItem(R.id.action_delete_post)
                    .setVisible(post.current_user.can_delete);
            // Open and close are tribe-only and depend on is_open, so at most one of the two is
            // visible.
            menu.findItem(R.id.action_open_post)
                    .setVisible(post.post_type == Post.Type.tribe && post.current_user.can_edit && !post.is_open);
            menu.findItem(R.id.action_close_post)
                    .setVisible(post.post_type == Post.Type.tribe && post.current_user.can_edit && post.is_open);
            menu.findItem(R.id.action_report)
                    .setVisible(post.current_user.can_report);
            menu.findItem(R.id.action_pin)
                    .setVisible(pinnable && post.current_user.can_pin);
            // The check mark mirrors is_pinned; onMenuItemClick reads it and asks for the opposite
            // state.
            menu.findItem(R.id.action_pin)
                    .setChecked(post.is_pinned);
        }
        
        popup.show();
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        case R.id.action_share:
            onShareClicked();
            break;
        
        case R.id.action_edit_post:
            startActivity(new ModelIntent(getContext(), PublishActivity.class).model(post));
            break;
        
        case R.id.action_delete_post:
            ConfirmDeletePostDialogFragment dialog = new ConfirmDeletePostDialogFragment();
            dialog.setPost(post)
                    .setMessage(R.string.delete_post_question, R.string.delete);
            // Uses the CONFIRM_DIALOG tag name, while the report dialog is shown without a tag.
            dialog.show(getFragmentManager(), ViewHelper.Tag.CONFIRM_DIALOG.name());
            break;
        
        case R.id.action_report:
            ReportDialogFragment report = new ReportDialogFragment();
            report.setModel(post);
            report.show(getFragmentManager(), null);
            break;
        
        case R.id.action_likes:
            startActivity(new ModelIntent(getContext(), MainActivity.class)
                    .fragment(PostLikesFragment.class, post));
            break;
        
        case R.id.action_pin:
            // The request asks for the opposite of the shown check state; PinCallback rebinds the
            // returned post and pushes REFRESH_FEED.
            RestClient.instance().patchPost(post.id,
                    !menuItem.isChecked(), new PinCallback());
            break;
        
        case R.id.action_open_post:
            // progress is paired with dismissProgress in PostCallback, which calls it on success
            // and on failure.
            helper.progress(R.string.updating_post);
            RestClient.instance().patchTribePost(post.id, true, new PostCallback());
            break;
        
        case R.id.action_close_post:
            helper.progress(R.string.updating_post);
            RestClient.instance().patchTribePost(post.id, false, new PostCallback());
            break;
        }
        
        return false;
    }
    
    // Internals
    
    public void setPinnable(boolean pinnable) {
        // Takes effect the next time the menu is built; nothing shown is rebound.
        this.pinnable = pinnable;
    }
    
    // Generic Helpers
    
    private FragmentManager getFragmentManager() {
        // Relies on the same FragmentActivity context as the constructor's cast.
        return ((FragmentActivity) getContext()).getSupportFragmentManager();
    }
    
    private void startActivity(Intent intent) {
        // Starts activities from the view's context, which is the hosting FragmentActivity.
        getContext().startActivity(intent);
    }
    
    // Callbacks
    
    private class PostCallback extends RestCallback<Post> {
        @Override
        public void onSuccess(Post post, Response response) {
            // Rebinding runs before progress is dismissed, so the updated post is on screen when
            // the progress ends.
            setPost(post);
            helper.dismissProgress();
        }
        
        @Override
        public void onFailure(RetrofitError error) {
            helper.dismissProgress();
            helper.toast(R.string.update_failed);
        }
    }
    
    /**
     * Shows no progress, unlike the open/close path; a failure only shows a toast and leaves the
     * view and the pin state as they were.
     */
    private class PinCallback extends RestCallback<Post> {
        @Override
        public void onSuccess(Post post, Response response) {
            setPost(post);
            
            // After a successful pin change, the REFRESH_FEED topic is pushed on the event bus.
            NanoEventBus.push(Topic.REFRESH_FEED);
        }
        
        @Override
        public void onFailure(RetrofitError error) {
            helper.toast(R.string.pinning_post_failed);
        }
    }
}
