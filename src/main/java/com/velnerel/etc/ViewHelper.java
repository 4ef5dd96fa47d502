/*
 * Gathers UI chores for one fragment or activity. These are switching an async placeholder between
 * loading, error and content, showing toasts, animating a snackbar, and managing tagged progress
 * and confirm dialogs. It also drives the action bar and keyboard, creates and deletes a photo
 * file, checks for a camera, and lists account e-mails. Call wrapAsync first; before that, the
 * display methods do nothing. Dialogs are found again through the names of the Tag constants.
 */
package com.velnerel.etc;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.velnerel.R;
import com.velnerel.fragment.dialog.ConfirmDialogFragment;
import com.velnerel.fragment.dialog.ProgressDialogFragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class ViewHelper {
    /**
     * Child indices within the inflated animator. The view added in wrapAsync lands at index 2
     * when the layout already holds two children.
     */
    private static final int ANIMATOR_CONTENT = 2;
    private static final int ANIMATOR_ERROR = 1;
    private static final int ANIMATOR_LOADING = 0;
    private final ActionBar actionBar;
    private final FragmentActivity activity;
    private final Fragment fragment;

    private ViewAnimator animator = null;

    /**
     * The fragment must already be attached, since getActivity's result is used at once.
     */
    public ViewHelper(Fragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        // getActionBar may return null; every action bar method below checks for that.
        this.actionBar = this.activity.getActionBar();
    }

    public ViewHelper(FragmentActivity activity) {
        this.fragment = null;
        this.activity = activity;
        this.actionBar = this.activity.getActionBar();
    }

    public ViewAnimator wrapAsync(@LayoutRes int layoutResId, ViewGroup container) {
        View view = LayoutInflater
                .from(this.activity)
                .inflate(layoutResId, container, false);

        return wrapAsync(view, container);
    }

    /**
     * Replaces any earlier animator, so the display methods act on the most recently wrapped view.
     */
    public ViewAnimator wrapAsync(View view, ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        this.animator = (ViewAnimator) inflater.inflate(R.layout.layout_async_animator, container, false);
        this.animator.addView(view);
        return this.animator;
    }

    public void displayContent() {
        displayAnimated(ANIMATOR_CONTENT);
    }

    public void displayError() {
        displayAnimated(ANIMATOR_ERROR);
    }

    public void displayProgress() {
        displayAnimated(ANIMATOR_LOADING);
    }

    /**
     * Does nothing before wrapAsync has run, and skips setDisplayedChild when that child is
     * already shown.
     */
    private void displayAnimated(int position) {
        if (this.animator != null && this.animator.getDisplayedChild() != position) {
            this.animator.setDisplayedChild(position);
        }
    }

    public void toast(@StringRes int string) {
        Toast.makeText(this.activity, string, Toast.LENGTH_SHORT).show();
    }

    public void toast(CharSequence string) {
        Toast.makeText(this.activity, string, Toast.LENGTH_SHORT).show();
    }

    public void showSnackbar() {
        View view = findSnackbar();

        // Made visible before the animation starts, so the slide-in is drawn.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_in_up);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    public void hideSnackbar() {
        View view = findSnackbar();

        if (view != null && view.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.slide_out_down);
            // Animation starts before the view is set GONE.
            view.startAnimation(animation);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Prefers the fragment's own view, then falls back to the whole activity, so a fragment
     * without a snackbar can use the activity's.
     */
    private View findSnackbar() {
        View view = null;

        if (this.fragment != null && this.fragment.getView() != null) {
            view = this.fragment.getView().findViewById(R.id.snackbar);
        }

        if (view == null) {
            view = this.activity.findViewById(R.id.snackbar);
        }

        return view;
    }

    public void dismissProgress() {
        dismissDialog(Tag.PROGRESS_DIALOG.name());
    }

    public void progress(@StringRes int messageResId) {
        progress(this.activity.getText(messageResId));
    }

    /**
     * Dismisses any earlier progress dialog first, so at most one carries the PROGRESS_DIALOG tag.
     */
    public void progress(CharSequence message) {
        dismissProgress();

        ProgressDialogFragment dialog = new ProgressDialogFragment()
                .message(message);

        dialog.show(this.activity.getSupportFragmentManager(), Tag.PROGRESS_DIALOG.name());
    }

    /**
     * The dialog's target is this helper's fragment, or null when built from an activity.
     */
    public void confirm(@StringRes int messageResId, @StringRes int confirmButtonResId) {
        dismissConfirm();

        ConfirmDialogFragment fragment = new ConfirmDialogFragment()
                .setMessage(messageResId, confirmButtonResId);

        fragment.setTargetFragment(this.fragment, 0);

        // The target must live in the same manager: a page of a pager sits in its parent's child manager
        fragment.show(this.fragment != null ? this.fragment.getFragmentManager() : this.activity.getSupportFragmentManager(),
                Tag.CONFIRM_DIALOG.name());
    }

    public void dismissConfirm() {
        dismissDialog(Tag.CONFIRM_DIALOG.name());
    }

    /**
     * Looks the tag up only in the activity's support fragment manager, and dismisses only
     * DialogFragment instances.
     */
    private void dismissDialog(String tag) {
        Fragment fragment = this.activity.getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment != null && fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    public void showActionBar() {
        if (this.actionBar != null) {
            this.actionBar.show();
        }
    }

    public void hideActionBar() {
        if (this.actionBar != null) {
            this.actionBar.hide();
        }
    }

    public void toggleActionBar() {
        if (this.actionBar != null) {
            if (this.actionBar.isShowing()) {
                this.actionBar.hide();
            } else {
                this.actionBar.show();
            }
        }
    }

    public void setSubtitle(@StringRes int titleId) {
        if (this.actionBar != null) {
            this.actionBar.setSubtitle(titleId);
        }
    }

    public void setSubtitle(CharSequence title) {
        if (this.actionBar != null) {
            this.actionBar.setSubtitle(title);
        }
    }

    public void setTitle(@StringRes int titleId) {
        this.activity.setTitle(titleId);
    }

    public void setTitle(CharSequence title) {
        this.activity.setTitle(title);
    }

    public void hideKeyboard() {
        // Feeds the window's decor view to a FocusListener as if it had lost focus; showKeyboard
        // does the same with focus gained.
        FocusListener listener = new FocusListener(true, true);
        listener.onFocusChange(this.activity.getWindow().getDecorView(), false);
    }

    public void showKeyboard() {
        FocusListener listener = new FocusListener(true, true);
        listener.onFocusChange(this.activity.getWindow().getDecorView(), true);
    }

    /**
     * Names the file from a prefix, a local yyyyMMdd-HHmmss timestamp and random characters added
     * by createTempFile, with a .jpg suffix, in the public Pictures directory. Returns null if
     * creation throws IOException.
     */
    public Uri createFile() {
        Uri fileUri = null;

        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.getDefault()).format(new Date());
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = File.createTempFile(String.format("CricketApplication-%s", timeStamp), ".jpg", directory);
            fileUri = Uri.fromFile(file);
        } catch (IOException exception) {
            // Ignore silently
        }

        return fileUri;
    }

    /**
     * Returns false when the file is already gone or delete fails.
     */
    public boolean deleteFile(Uri fileUri) {
        final File file = new File(fileUri.getPath());
        return file.exists() && file.delete();
    }

    public boolean hasCamera() {
        PackageManager packageManager = this.activity.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Returns an empty set without the GET_ACCOUNTS permission. Keeps only account names shaped
     * like e-mail addresses, and the set drops a name shared by several accounts.
     */
    public HashSet<String> emails() {
        HashSet<String> emails = new HashSet<>();
        int state = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.GET_ACCOUNTS);

        if (state == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = AccountManager.get(this.activity).getAccounts();

            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    emails.add(account.name);
                }
            }
        }

        return emails;
    }

    /**
     * Constant names serve as fragment-manager tags through name().
     */
    public enum Tag {
        PROGRESS_DIALOG,
        CONFIRM_DIALOG,
        IMAGE_PICKER_DIALOG
    }
}
