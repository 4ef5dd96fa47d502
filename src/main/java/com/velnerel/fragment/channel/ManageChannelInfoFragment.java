/*
 * Edits a channel's cover, avatar and description, and saves them to the server. onPrepareView
 * copies the channel's current images into the cover and avatar fields, which then hold the
 * pending values. Tapping either image opens an image picker with the matching crop ratio; the
 * picked file is uploaded, the returned Image replaces the field, and both pictures are redrawn.
 * The save menu action sends the channel id, both image ids and the description in one patch, then
 * publishes the returned channel on the event bus and goes back.
 */
package com.velnerel.fragment.channel;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.dialog.ImagePickerDialogFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Image;
import com.velnerel.model.errors.GeneralError;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ManageChannelInfoFragment extends BasicFragment implements ImagePickerDialogFragment.ImagePickerListener {

    @InjectView(R.id.channel_cover)
    ImageView channelCover;

    @InjectView(R.id.channel_avatar)
    ImageView channelAvatar;

    @InjectView(R.id.channel_name)
    EditText channelName;

    @InjectView(R.id.channel_description)
    EditText channelDescription;

    /**
     * Working copies of the channel's images. Uploads replace them, and save sends their ids, so
     * the channel is only patched with an uploaded image when save succeeds.
     */
    private Image cover;
    private Image avatar;

    private Channel channel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hub_info);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_info, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        channel = getModel();
        // Reset from the model each time the view is prepared, so an image that was uploaded but
        // not yet saved is dropped when the view is rebuilt.
        cover = channel.cover;
        avatar = channel.avatar;

        setSubtitle(channel.name);
        channelName.setText(channel.name);
        channelDescription.setText(channel.description);

        refreshPictures();
    }

    /**
     * Draws whatever the avatar and cover fields hold right now. It runs at setup and again after
     * each upload. The cover shows a solid color while it loads; the avatar has no placeholder.
     */
    private void refreshPictures() {
        Pictures.load(avatar.external_url, R.dimen.resize_avatar)
                .into(channelAvatar);

        Pictures.load(cover.external_url, R.dimen.resize_cover)
                .placeholder(R.color.main_color_dark)
                .into(channelCover);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.hub_info, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // This progress indicator is dismissed in both callbacks, so it stays on screen
                // until the request finishes either way.
                getHelper().progress(R.string.updating);
                String description = channelDescription.getText().toString();
                RestClient.instance().patchChannelInfo(channel.id, avatar.id, cover.id, description, new RestCallback<Channel>() {
                    @Override
                    public void onSuccess(Channel channel, Response response) {
                        getHelper().dismissProgress();
                        // Publishes the channel the server returned, not the local one, as an
                        // update on the channel topic.
                        NanoEventBus.push(Topic.GCM_CHANNEL, GCMMessage.Action.update, channel);
                        back();
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        getHelper().dismissProgress();
                        getHelper().toast(R.string.update_failed);
                    }
                });
                break;
        }
        // The save case also falls through to here, so the base class's result is returned for
        // every menu item.
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.channel_avatar)
    public void onEditAvatar() {
        // The crop ratio comes from the avatar image type's width and height, so the picked image
        // is cut to that shape before upload.
        ImagePickerDialogFragment imagePicker = new ImagePickerDialogFragment()
                .setCropWithRatio(Image.ImageType.avatar.width, Image.ImageType.avatar.height);

        // The request code is the view id, which onImageArrived uses to tell an avatar result from
        // a cover result.
        imagePicker.setTargetFragment(this, R.id.channel_avatar);
        imagePicker.show(getFragmentManager());
    }

    @OnClick(R.id.channel_cover)
    public void onEditCover() {
        ImagePickerDialogFragment imagePicker = new ImagePickerDialogFragment()
                .setCropWithRatio(Image.ImageType.cover.width, Image.ImageType.cover.height);

        imagePicker.setTargetFragment(this, R.id.channel_cover);
        imagePicker.show(getFragmentManager());
    }

    @Override
    public void onImageArrived(Uri uri, int requestCode) {
        switch (requestCode) {
            case R.id.channel_cover:
                setCover(uri);
                break;
            case R.id.channel_avatar:
                setAvatar(uri);
                break;
        }
    }

    private void setAvatar(Uri uri) {
        getHelper().progress(R.string.uploading);
        // The picked Uri is read through its path as a local file. The avatar type's name is sent
        // along with the upload.
        RestClient.instance().postImage(new TypedFile("image/*", new File(uri.getPath())),
                Image.ImageType.avatar.name(), new RestCallback<Image>() {
            @Override
            public void onSuccess(Image image, Response response) {
                // Only the local field changes here; the channel keeps its old avatar until save
                // sends this image's id.
                avatar = image;
                refreshPictures();
                getHelper().dismissProgress();
            }

            @Override
            public void onFailure(RetrofitError error) {
                getHelper().dismissProgress();
                // The error is parsed as a GeneralError and its message is shown as a toast.
                GeneralError generalError = getError(error, GeneralError.class);
                getHelper().toast(generalError.findMessage());
            }
        });
    }

    /**
     * Same flow as setAvatar, but with the cover image type and the cover field.
     */
    private void setCover(Uri uri) {
        getHelper().progress(R.string.uploading);
        RestClient.instance().postImage(new TypedFile("image/*", new File(uri.getPath())),
                Image.ImageType.cover.name(), new RestCallback<Image>() {
            @Override
            public void onSuccess(Image image, Response response) {
                cover = image;
                refreshPictures();
                getHelper().dismissProgress();
            }

            @Override
            public void onFailure(RetrofitError error) {
                getHelper().dismissProgress();
                GeneralError generalError = getError(error, GeneralError.class);
                getHelper().toast(generalError.findMessage());
            }
        });
    }
}
