/*
 * Shows a full-screen chooser of post types and opens the matching editor in R.id.content. When
 * the fragment already has a model post, onPrepareView skips the chooser and opens that post's
 * editor without a back-stack entry. Tapping a type row fades the rows away and scales the tapped
 * row. Once that animation ends, it opens an editor or, for image and tribe, an image picker. The
 * picker reports back through onImageArrived, using the row id as request code. Tapping the
 * background finishes the activity.
 */
package com.velnerel.fragment.publish;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.activity.PublishActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.etc.FragmentHelper;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.dialog.ImagePickerDialogFragment;
import com.velnerel.model.Post;
import com.velnerel.widget.RoundedImageView;

public class PublishSelectorFragment extends BasicFragment
        implements ImagePickerDialogFragment.ImagePickerListener {

    /**
     * Container of the type rows; set by injection and null after reset.
     */
    @InjectView(R.id.publish_selector) ViewGroup selector;

    @Override
    protected void resumeActionBar() {
        getHelper().hideActionBar();
        getHelper().hideKeyboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowBackground(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // After a choice the activity background is set to main_color (see the delayed runnable),
        // so showing the chooser again restores transparency.
        if (!hidden) {
            getCallback(PublishActivity.class).setBackground(android.R.color.transparent);
        }
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_selector, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        // A null model means a new post, so the chooser stays visible; an existing post opens its
        // editor directly with no back-stack entry.
        Post post = getModel();
        if (post != null) {
            openSelected(post.post_type, false);
        }
    }

    @OnClick(R.id.publish_selector)
    public void onClickOutside() {
        getActivity().finish();
    }

    @OnClick({
            R.id.publish_type_text,
            R.id.publish_type_image,
            R.id.publish_type_video,
            R.id.publish_type_tribe,
            R.id.publish_type_article})
    public void onClick(final LinearLayout view) {
        // Raises the tapped row above its siblings so its scale animation draws on top.
        view.bringToFront();

        Animation fade = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_250);
        // Fades and hides every direct child of selector, sharing one loaded fade animation.
        for (int i = 0; i < selector.getChildCount(); i++) {
            View child = selector.getChildAt(i);
            child.startAnimation(fade);
            child.setVisibility(View.GONE);
        }

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out);

        // The row layout must keep the icon as child 0 and the label as child 1, or these casts
        // fail.
        final RoundedImageView fab = (RoundedImageView) view.getChildAt(0);
        final TextView text = (TextView) view.getChildAt(1);

        text.setVisibility(View.GONE);
        fab.setImageAlpha(0);
        view.startAnimation(animation);

        // The delay is the scale animation's duration plus its start offset, e.g. 300 + 50 gives
        // 350 ms, so the next screen appears only after the animation ends.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (view.getId()) {
                    case R.id.publish_type_text:
                        openSelected(Post.Type.text, true);
                        break;
                    case R.id.publish_type_image:
                    case R.id.publish_type_tribe:
                        ImagePickerDialogFragment imagePicker = new ImagePickerDialogFragment();
                        // The row id doubles as request code so onImageArrived can tell an image
                        // pick from a tribe pick.
                        imagePicker.setTargetFragment(PublishSelectorFragment.this, view.getId());
                        FragmentHelper.with(getActivity()).replace(imagePicker, R.id.content).commit();
                        break;
                    case R.id.publish_type_video:
                        openSelected(Post.Type.video, true);
                        break;
                    case R.id.publish_type_article:
                        openSelected(Post.Type.article, true);
                        break;
                }

                // Runs after every branch, including the image picker one.
                getCallback(PublishActivity.class).setBackground(R.color.main_color);
            }
        }, animation.getDuration() + animation.getStartOffset());
        // Runs at once, not after the delay, so the action bar returns while the animation plays.
        getHelper().showActionBar();
    }

    private void openSelected(Post.Type type, boolean toStack) {
        openSelected(type, toStack, null);
    }

    /**
     * Builds the editor fragment for type and replaces R.id.content with it, passing this
     * fragment's arguments plus the optional uri.
     */
    private void openSelected(Post.Type type, boolean toStack, Uri uri) {
        BasicFragment fragment = null;
        switch (type) {
            case text:
                fragment = new PublishTextFragment();
                break;
            case image:
                fragment = new PublishImageFragment();
                break;
            case video:
                fragment = new PublishVideoFragment();
                break;
            case tribe:
                fragment = new PublishTribeFragment();
                break;
            case article:
                fragment = new PublishArticleFragment();
                break;
        }

        // Reuses this fragment's own argument bundle, so the editor receives the same extras, and
        // the URI entry is written into that shared bundle.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        // The uri is null for text, video and article, which still writes the key with a null
        // value.
        args.putParcelable(Extras.URI.name(), uri);
        // skipStack is the inverse of toStack: when toStack is false, Back does not return to the
        // chooser.
        FragmentHelper.with(this).replace(fragment, R.id.content)
                .extras(args)
                .skipStack(!toStack)
                .commit();
    }

    @Override
    public void onImageArrived(Uri uri, int requestCode) {
        // Request codes other than the two picker rows are ignored.
        switch (requestCode) {
            case R.id.publish_type_image:
                openSelected(Post.Type.image, true, uri);
                break;
            case R.id.publish_type_tribe:
                openSelected(Post.Type.tribe, true, uri);
                break;
        }
    }
}
