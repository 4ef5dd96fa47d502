/*
 * Lets the user pick an image from the device gallery or the camera, optionally crops it, and
 * returns its Uri to an ImagePickerListener. Options are written to the arguments by the builder
 * setters and read in onPrepareView. When no Uri was supplied, storage permission is requested and
 * the picker then loads the gallery into the grid. A supplied Uri goes straight to handleImage for
 * cropping. Camera capture and cropping come back through onActivityResult. Every route ends in
 * handleImage, which either starts a crop or calls result, and result notifies the listener with
 * the stored request code.
 */
package com.velnerel.fragment.dialog;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.activity.basic.Extras;
import com.velnerel.adapter.CustomViewAdapter;
import com.velnerel.etc.ViewHelper;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.rest.Pictures;
import com.soundcloud.android.crop.Crop;

public class ImagePickerDialogFragment extends BasicFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Request codes for the camera and crop activities and for the two permission requests; the
   * activity and permission callbacks switch on them.
   */
  private static final int REQUEST_TAKE_PICTURE = 1;
  private static final int REQUEST_CROP = 2;
  private static final int REQUEST_STORAGE = 3;
  private static final int REQUEST_CAMERA = 4;
  /**
   * Scheme of the marker Uri that stands for the camera tile in the grid.
   */
  private static final String CAMERA = "camera";
  @InjectView(R.id.image_picker_grid)
  GridView grid;
  private ImageAdapter adapter;
  private int requestCode = 0;

  /**
   * Holds the current image: a supplied Uri, a new camera file or the picked gallery image, and
   * later the cropped result.
   */
  private Uri imageFile;
  private Uri croppedFile;
  private boolean crop = false;
  /**
   * True when a Uri was supplied, so cancelling the crop leaves the picker instead of showing the
   * grid.
   */
  private boolean cropOnly = false;
  private int ratioX = 0, ratioY = 0;

  public ImagePickerDialogFragment setCode(int requestCode) {
    arguments().putInt(Extras.REQUEST_CODE.name(), requestCode);
    return this;
  }

  public ImagePickerDialogFragment setCrop() {
    // Ratio 0 by 0 is passed on to Crop.withAspect unchanged.
    setCropWithRatio(0, 0);
    return this;
  }

  public ImagePickerDialogFragment setCropWithRatio(int ratioX, int ratioY) {
    Bundle args = arguments();
    args.putBoolean(Extras.CROP.name(), true);
    args.putInt(Extras.RATIO_X.name(), ratioX);
    args.putInt(Extras.RATIO_Y.name(), ratioY);
    return this;
  }

  /**
   * Supplying a Uri skips the grid: onPrepareView sees it and crops that image directly.
   */
  public ImagePickerDialogFragment setCrop(Uri uri) {
    arguments().putParcelable(Extras.URI.name(), uri);
    setCrop();
    return this;
  }

  @Override
  public void setTargetFragment(final Fragment fragment, final int requestCode) {
    // The code is copied into the arguments so it survives recreation and is reported back through
    // onImageArrived.
    setCode(requestCode);
    super.setTargetFragment(fragment, requestCode);
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setWindowBackground(0);
  }

  @Override
  protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_image_picker, container, false);
  }

  @Override
  protected void onPrepareView(Bundle savedInstanceState) {
    Bundle args = getArguments();
    if (args != null) {
      imageFile = args.getParcelable(Extras.URI.name());
      cropOnly = imageFile != null;

      crop = args.getBoolean(Extras.CROP.name(), false);
      ratioX = args.getInt(Extras.RATIO_X.name(), 0);
      ratioY = args.getInt(Extras.RATIO_Y.name(), 0);
      requestCode = args.getInt(Extras.REQUEST_CODE.name(), 0);
    }

    if (adapter == null) adapter = new ImageAdapter();
    grid.setAdapter(adapter);
    grid.setOnItemClickListener(adapter);

    if (imageFile == null) {
      // Gallery loading waits for storage permission; onAllPermissionsGranted starts the loader.
      requestPermissions(REQUEST_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    } else {
      handleImage(imageFile, false);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
    String sortOrder = MediaStore.Images.Media.DATE_ADDED;
    // Newest images come first, because rows are sorted by DATE_ADDED descending.
    return new CursorLoader(getActivity(), images, projection, null, null, String.format("%s DESC", sortOrder));
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // The camera tile is added ahead of the gallery rows when the device has a camera, so it
    // appears first in the grid.
    if (getHelper().hasCamera()) adapter.list().add(Uri.parse(CAMERA.concat("://")));

    if (data != null) {
      int uriColumn = data.getColumnIndex(MediaStore.Images.Media.DATA);

      while (data.moveToNext()) {
        String uri = String.format("file://%s", data.getString(uriColumn));
        adapter.list().add(Uri.parse(uri));
      }
    }

    adapter.notifyDataSetChanged();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // no op
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case REQUEST_TAKE_PICTURE:
          // The camera wrote into imageFile, set by takePicture before launch.
          handleImage(imageFile, false);
          break;
        case REQUEST_CROP:
          // The flag true stops handleImage from starting another crop and sends the cropped file
          // to result.
          handleImage(croppedFile, true);
          break;
      }
    }

    if (resultCode == Activity.RESULT_CANCELED) {
      switch (requestCode) {
        case REQUEST_TAKE_PICTURE:
          // On cancel the empty target file created before launch is deleted and the field
          // cleared.
          getHelper().deleteFile(imageFile);
          imageFile = null;
          break;
        case REQUEST_CROP:
          getHelper().deleteFile(croppedFile);
          croppedFile = null;
          // In crop-only mode there is no grid to return to, so cancelling the crop leaves the
          // fragment.
          if (cropOnly) back();
          break;
      }
    }
  }

  @Override
  public void onAllPermissionsGranted(int requestCode) {
    switch (requestCode) {
      case REQUEST_STORAGE:
        loadImages();
        break;
      case REQUEST_CAMERA:
        takePicture();
        break;
    }
  }

  @Override
  public void onPermissionDenied(int requestCode) {
    switch (requestCode) {
      case REQUEST_STORAGE:
        getHelper().toast(R.string.cant_get_data);
        break;
      case REQUEST_CAMERA:
        getHelper().toast(R.string.permission_not_granted);
        break;
    }
  }

  private void takePicture() {
    // The capture intent needs a file to write into; if none can be created the user gets a toast
    // and the camera is not opened.
    imageFile = getHelper().createFile();

    if (imageFile == null) {
      getHelper().toast(R.string.image_creation_failed);
    } else {
      Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageFile);
      startActivityForResult(cameraIntent, REQUEST_TAKE_PICTURE);
    }
  }

  private void loadImages() {
    getLoaderManager().initLoader(0, null, this);
  }

  /**
   * Records and registers the image, then crops it when cropping is on and this is not already the
   * cropped result; otherwise it is returned.
   */
  private void handleImage(Uri uri, boolean cropped) {
    imageFile = uri;
    insertToGallery(imageFile);

    if (crop && !cropped) {
      croppedFile = getHelper().createFile();
      // The crop result arrives in onActivityResult as REQUEST_CROP; without a file to crop into the
      // user gets a toast, as with the camera.
      if (croppedFile == null) getHelper().toast(R.string.image_creation_failed);
      else Crop.of(uri, croppedFile).withAspect(ratioX, ratioY).start(getActivity(), this, REQUEST_CROP);
    } else {
      result(imageFile);
    }
  }

  /**
   * Adds the file path to MediaStore as a JPEG stamped with the current time, so other gallery
   * apps can list it.
   */
  private void insertToGallery(Uri uri) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());

    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    values.put(MediaStore.MediaColumns.DATA, uri.getPath());

    getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
  }

  private void result(Uri uri) {
    getCallback(ImagePickerListener.class).onImageArrived(uri, requestCode);
    // Dismissal happens only when shown as a dialog; when embedded as a plain fragment it stays.
    if (getShowsDialog()) dismiss();
  }

  public void show(FragmentManager manager) {
    show(manager, ViewHelper.Tag.IMAGE_PICKER_DIALOG.name());
  }

  public interface ImagePickerListener {

    void onImageArrived(Uri uri, int requestCode);
  }


  private class ImageAdapter extends CustomViewAdapter<Uri> {
    private ImageAdapter() {
      super(R.layout.layout_image_picker_item);
    }

    @Override
    protected void updateView(int position, int viewType, ViewHolder view, Uri uri) {
      ImageView image = view.findViewById(R.id.image_picker_image);

      if (isCamera(uri)) {
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        image.setImageResource(R.drawable.ic_camera_alt_white_48dp);
      } else {
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Pictures.load(uri).resizeDimen(R.dimen.resize_avatar, R.dimen.resize_avatar).centerCrop().into(image);
      }
    }

    @Override
    public void onItemClick(Uri uri, View view) {
      if (isCamera(uri)) {
        // The camera tile needs both camera and write permission; the capture itself starts in
        // onAllPermissionsGranted.
        requestPermissions(REQUEST_CAMERA, android.Manifest.permission.CAMERA, android.Manifest.permission
            .WRITE_EXTERNAL_STORAGE);
      } else {
        handleImage(uri, false);
      }
    }

    private boolean isCamera(Uri uri) {
      return CAMERA.equals(uri.getScheme());
    }
  }
}
