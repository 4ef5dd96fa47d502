/*
 * Base dialog fragment that keeps a model object in its arguments bundle and finds a callback
 * listener for whoever opened it. The dialog it builds has no title bar. Once the dialog is shown,
 * its window attributes are copied, handed to onConfigureDialogWindow for a subclass to change,
 * and written back. A ViewHelper bound to the fragment is created in onCreate and returned by
 * getHelper, so it is null before onCreate runs.
 */
package com.velnerel.fragment.basic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.view.WindowManager;

import com.velnerel.activity.basic.Extras;
import com.velnerel.etc.ViewHelper;
import com.velnerel.model.basic.ID;

import java.io.Serializable;

public class BasicDialogFragment extends DialogFragment {
    private ViewHelper helper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new ViewHelper(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The attributes are changed on a copy and set back in one call, after the window
                // exists, so a subclass's sizes take effect when the dialog appears.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                onConfigureDialogWindow(lp);
                dialog.getWindow().setAttributes(lp);
            }
        });
        return dialog;
    }

    /**
     * Does nothing here; subclasses set width, height or other window fields on the copy they are
     * given.
     */
    protected void onConfigureDialogWindow(WindowManager.LayoutParams windowLayoutParams) {

    }

    protected Bundle arguments() {
        Bundle bundle = getArguments();
        // Creates an arguments bundle on first use, so the setModel calls always have a bundle to
        // write into.
        if (bundle == null) bundle = new Bundle();

        setArguments(bundle);
        return bundle;
    }

    @SuppressWarnings("unchecked")
    protected <T> T getCallback(Class<T> iface) {
        // The target fragment wins if it implements the interface, then the activity, and
        // otherwise the result is null.
        Object callback = getTargetFragment();
        if (!iface.isInstance(callback)) {
            callback = getActivity();
            if (!iface.isInstance(callback)) callback = null;
        }

        return (T) callback;
    }

    public BasicDialogFragment setModel(Serializable model) {
        arguments().putSerializable(Extras.MODEL.name(), model);
        return this;
    }

    public BasicDialogFragment setModel(ID model) {
        arguments().putSerializable(Extras.MODEL.name(), model);
        // Throws NullPointerException when model is null, since model.id is read; the id is stored
        // under its own key so getModelId can read it back.
        arguments().putSerializable(Extras.MODEL_ID.name(), model.id);
        return this;
    }

    public long getModelId() {
        Bundle bundle = getArguments();
        // Returns 0 when there are no arguments or no id was stored, for example after
        // setModel(Serializable).
        return bundle != null ? bundle.getLong(Extras.MODEL_ID.name(), 0) : 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T getModel() {
        Bundle bundle = getArguments();
        if (bundle == null) return null;
        return (T) bundle.getSerializable(Extras.MODEL.name());
    }

    public ViewHelper getHelper() {
        return helper;
    }
}
