package com.velnerel.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * For Robolectric tests: the device's picture gallery (MediaStore), which lists the pictures
 * given to it and keeps in files what the app stores into it.
 */
public class Gallery extends ContentProvider {
    private final List<File> pictures = new ArrayList<>();
    public final List<ContentValues> stored = new ArrayList<>();
    public final List<File> files = new ArrayList<>();

    public static Gallery install() {
        return Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    public void list(File picture) {
        pictures.add(picture);
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor listed = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        for (File picture : pictures) {
            listed.addRow(new Object[] {listed.getCount() + 1, picture.getPath()});
        }
        return listed;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        stored.add(new ContentValues(values));
        try {
            files.add(File.createTempFile("stored", ".jpg"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return ContentUris.withAppendedId(uri, files.size() - 1);
    }

    /** Scanning a file (as the system does for a camera's output file) gives it a content Uri */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        files.add(new File(path));
        Bundle scanned = new Bundle();
        scanned.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size() - 1));
        return scanned;
    }

    /**
     * Robolectric's own close of a descriptor fails on Java 17, where it reaches into java.io; the
     * stream over this one closes its file itself
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        return new ParcelFileDescriptor(ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri)),
                ParcelFileDescriptor.parseMode(mode))) {
            @Override public void close() { }
        };
    }

    @Override public String getType(Uri uri) { return "image/jpeg"; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 1; }
}
