/*
 * Lets the user choose an image, upload it, and publish it with a caption as an image tribution.
 * An image URI can come from arguments set by setImage, from the picker callback, or from a crop
 * result, and each goes through updateImage. updateImage shows a preview, blocks publishing and
 * uploads the file. Only a successful upload unblocks publishing and stores the server image whose
 * id the publish request sends. setPublishBlocked invalidates the options menu, so
 * onCreateOptionsMenu redraws the publish action as dimmed and disabled, or as opaque and enabled.
 */
package com.velnerel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.dialog.ImagePickerDialogFragment;
import com.velnerel.model.Image;
import com.velnerel.model.Tribution;
import com.velnerel.model.errors.GeneralError;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.soundcloud.android.crop.Crop;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class NewTributionFragment extends BasicFragment implements ImagePickerDialogFragment.ImagePickerListener {
    /**
     * Given to the picker dialog as its target request code; onActivityResult matches on this
     * value.
     */
    private static final int REQUEST_CROP = 2;

    @InjectView(R.id.new_tribution_caption) TextView caption;
    @InjectView(R.id.new_tribution_image) ImageView image;

    private Uri imageUri;
    /**
     * Starts true, so publish stays disabled until an upload has succeeded.
     */
    private boolean publishBlocked = true;
    private Uri croppedUri = null;
    private Image apiImage = null;

    /**
     * Stores the URI under Extras.URI for onPrepareView to read, and returns this so the call can
     * be chained.
     */
    public NewTributionFragment setImage(Uri uri) {
        arguments().putParcelable(Extras.URI.name(), uri);
        return this;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_tribution, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        imageUri = getArguments().getParcelable(Extras.URI.name());
        // With no URI in the arguments nothing is uploaded until an image arrives through the
        // picker.
        if (imageUri != null) {
            updateImage(imageUri);
        }
    }

    @OnClick(R.id.new_tribution_crop)
    public void onCropClick() {
        // Without a current image the crop button does nothing.
        if (imageUri != null) {
            ImagePickerDialogFragment dialog = new ImagePickerDialogFragment().setCrop(imageUri);
            dialog.setTargetFragment(this, REQUEST_CROP);
            dialog.show(getFragmentManager());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.publish, menu);
        MenuItem publish = menu.findItem(R.id.action_publish);
        // mutate gives this item its own drawable state, so changing the alpha does not alter
        // other uses of the same icon; 128 is about half opacity.
        Drawable icon = publish.getIcon().mutate();
        icon.setAlpha(publishBlocked ? 128 : 255);
        publish.setEnabled(!publishBlocked);
        publish.setIcon(icon);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is enabled only after an upload succeeded, which is also when apiImage is
        // assigned.
        if (item.getItemId() == R.id.action_publish) {
            getHelper().progress(R.string.sending_tribution);
            RestClient.instance().postTribution(
                    getModelId(), apiImage.id, caption.getText().toString(), Tribution.Type.image, new RestCallback<Tribution>() {
                        @Override
                        public void onSuccess(Tribution tribution, Response response) {
                            NewTributionFragment.this.getHelper().dismissProgress();
                            back();
                        }

                        @Override
                        public void onFailure(RetrofitError error) {
                            NewTributionFragment.this.getHelper().dismissProgress();
                            // The server error is parsed into GeneralError, and its message is
                            // shown as a short toast.
                            GeneralError restError = getError(error, GeneralError.class);
                            Toast.makeText(getActivity(), restError.findMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
        // The publish case also falls through to the base handler, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onImageArrived(Uri uri, int requestCode) {
        // The requestCode is ignored; every picked image is previewed and uploaded at once.
        updateImage(uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CROP) {
            // The cropped image comes with the crop's result; this screen makes no crop file, so may have none to delete
            if (resultCode == Activity.RESULT_OK) {
                // Crop.getOutput reads the cropped image's URI from the result intent, and that
                // URI then takes the same preview-and-upload path.
                updateImage(Crop.getOutput(data));
            } else if (croppedUri != null) {
                getHelper().deleteFile(croppedUri);
            }
        }
    }

    protected void setPublishBlocked(boolean block) {
        this.publishBlocked = block;
        // invalidateOptionsMenu makes Android rebuild the menu through onCreateOptionsMenu, which
        // reads the new flag.
        getActivity().invalidateOptionsMenu();
    }
    private void updateImage(Uri uri) {
        imageUri = uri;
        Pictures.load(imageUri).resizeDimen(R.dimen.resize_post, R.dimen.resize_post).centerInside().into(image);
        // apiImage still holds any earlier upload, so blocking keeps the old image from being
        // published under the new preview.
        setPublishBlocked(true);

        // Upload selected image
        TypedFile imageTyped = new TypedFile("image/*", new File(imageUri.getPath()));
        RestClient.instance().postImage(imageTyped, Image.ImageType.attachment.name(), new RestCallback<Image>() {
            @Override
            public void onSuccess(Image image, Response response) {
                setPublishBlocked(false);
                apiImage = image;
            }

            @Override
            public void onFailure(RetrofitError error) {
                // On failure only a toast appears; publishing stays blocked until another image
                // uploads.
                NewTributionFragment.this.getHelper().toast(R.string.image_uploading_failed);
            }
        });
    }
}
