package com.velnerel.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.velnerel.R;
import com.velnerel.rest.Pictures;

/**
 * Shows the image at the intent's data URI full screen, to share or to save to the pictures
 */
public class ImageViewerActivity extends FragmentActivity {
    private static final int REQUEST_SAVE = 1;
    private static final int REQUEST_SHARE = 2;

    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        image = (ImageView) findViewById(R.id.image);
        Pictures.load(getIntent().getData()).into(image);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                share();
                return true;
            case R.id.action_save:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.store_picture_title)
                        .setMessage(R.string.store_picture_message)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                save(REQUEST_SAVE);
                            }
                        })
                        .show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands the shown picture, stored in the pictures, to the app the user picks
     */
    private void share() {
        String stored = save(REQUEST_SHARE);
        if (stored != null) {
            Intent share = new Intent(Intent.ACTION_SEND)
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse(stored));
            startActivity(Intent.createChooser(share, getText(R.string.share_image)));
        }
    }

    /**
     * Stores the shown picture in the pictures once storage is allowed, else asks for it with the
     * request code; the stored picture's content URI, or null
     */
    private String save(int requestCode) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return null;
        }

        Drawable drawable = image.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return MediaStore.Images.Media.insertImage(getContentResolver(), ((BitmapDrawable) drawable).getBitmap(),
                    getIntent().getData().getLastPathSegment(), null);
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_SAVE) {
                save(REQUEST_SAVE);
            } else if (requestCode == REQUEST_SHARE) {
                share();
            }
        }
    }
}
