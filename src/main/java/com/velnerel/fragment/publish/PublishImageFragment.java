/*
 * Edits an image post by taking an image from the fragment arguments, the picker dialog or a crop
 * result. Each new image is previewed locally and uploaded, and the Image object returned by the
 * server is kept in apiImage. Publishing stays blocked until apiImage is set, and publish and
 * update send it along with the caption. The crop and retry handlers reuse the current local
 * imageUri, and the article subclass builds on the same fields.
 */
package com.velnerel.fragment.publish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.activity.basic.Extras;
import com.velnerel.etc.FocusListener;
import com.velnerel.fragment.dialog.ImagePickerDialogFragment;
import com.velnerel.model.Image;
import com.velnerel.model.Post;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.FixedAspectRatioLayout;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class PublishImageFragment extends PublishTypeFragment
        implements ImagePickerDialogFragment.ImagePickerListener {

    /**
     * Separates crop results from plain picks, which use request code 0.
     */
    private static final int REQUEST_CROP = 2;

    @InjectView(R.id.publish_image) ImageView image;
    @InjectView(R.id.publish_caption) EditText caption;
    @InjectView(R.id.publish_image_crop) ImageButton crop;
    @InjectView(R.id.publish_image_retry) ImageButton retry;
    @InjectView(R.id.publish_image_container) FixedAspectRatioLayout imageContainer;

    private Uri croppedUri = null;
    /**
     * Holds the local source of the image. It stays null when an existing post is loaded, which
     * hides the crop button.
     */
    private Uri imageUri;
    /**
     * Set from a loaded post or from a finished upload. While it is null, onVerify blocks
     * publishing.
     */
    protected Image apiImage = null;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_publish_image, container);
    }

    @Override protected void onPrepareView(Bundle savedInstanceState) {
        super.onPrepareView(savedInstanceState);
        // Expects the fragment to have been given an arguments bundle; without one this call fails
        // with a null dereference.
        imageUri = getArguments().getParcelable(Extras.URI.name());
        if (imageUri != null) {
            updateImage(imageUri);
            caption.setOnFocusChangeListener(new FocusListener(true, true));
            caption.requestFocus();
        }
    }

    @Override protected void setPost(Post post) {
        // Uses only the first of the post's images, and throws if the list is empty.
        apiImage = post.images.get(0);
        imageContainer.setAspectRatio(apiImage.getAspectRatio());
        Pictures.load(apiImage.external_url)
                .resizeDimen(R.dimen.resize_post, R.dimen.resize_post)
                .into(image);
        caption.setText(apiImage.caption);
        updateImageTools();
        onVerify();
    }

    @OnClick(R.id.publish_image_crop)
    public void onCropClick() {
        // Cropping needs a local image, so the button does nothing for a post loaded from the
        // server.
        if (imageUri != null) {
            ImagePickerDialogFragment dialog = new ImagePickerDialogFragment().setCrop(imageUri);
            dialog.setTargetFragment(this, REQUEST_CROP);
            dialog.show(getFragmentManager());
        }
    }

    @OnClick(R.id.publish_image_retry)
    public void onRetryClick() {
        // Retrying runs the full preview and upload again for the same local image.
        if (imageUri != null)
            updateImage(imageUri);
    }

    @OnClick(R.id.publish_image_select)
    public void onSelectImageClick() {
        ImagePickerDialogFragment dialog = new ImagePickerDialogFragment();
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager());
    }

    @Override protected void onVerify() {
        setPublishBlocked(apiImage == null);
    }

    @Override protected void onPublish() {
        RestClient.instance().postImagePost(
                channel.id,
                valueOf(caption),
                valueOf(apiImage, image),
                Post.Type.image,
                getScheduleDateUTC(),
                new PublishCallback());
    }

    @Override protected void onUpdate(@Nullable Post.State newState) {
        RestClient.instance().patchImagePost(
                post.id,
                valueOf(caption),
                valueOf(apiImage, image),
                getScheduleDateUTC(),
                newState,
                new PublishCallback());
    }


    /**
     * Called by the picker dialog; a crop result arrives through onActivityResult instead.
     */
    @Override public void onImageArrived(Uri uri, int requestCode) {
        updateImage(uri);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CROP) {
            // The cropped image comes with the crop's result; this screen makes no crop file, so may have none to delete
            if (resultCode == Activity.RESULT_OK)
                updateImage(Crop.getOutput(data));
            else if (croppedUri != null)
                getHelper().deleteFile(croppedUri);
        }
    }

    protected void updateImageTools() {
        crop.setVisibility(imageUri == null ? View.GONE : View.VISIBLE);
        // The aspect ratio is applied only to server images; local previews rely on centerInside
        // instead.
        imageContainer.setApplyAspectRatio(imageUri == null);
    }

    private void updateImage(Uri uri) {
        // imageUri is set before updateImageTools, so the crop button appears for the new image.
        imageUri = uri;
        updateImageTools();
        //...Loading optimized size preview
        Pictures.load(imageUri)
                .resizeDimen(R.dimen.resize_post, R.dimen.resize_post).centerInside()
                .into(image);
        //...Upload image to server and after it bind server's image object to post
        TypedFile imageTyped = new TypedFile("image/*", new File(imageUri.getPath()));
        // The upload runs asynchronously, with the local preview already showing. On success the
        // server image replaces apiImage and verification runs again. On failure only a toast is
        // shown, so apiImage keeps its earlier value.
        RestClient.instance().postImage(imageTyped, Image.ImageType.attachment.name(), new RestCallback<Image>() {
            @Override
            public void onSuccess(Image image, Response response) {
                apiImage = image;
                onVerify();
            }
            @Override
            public void onFailure(RetrofitError error) {
                getHelper().toast(R.string.image_uploading_failed);
            }
        });
    }
}
