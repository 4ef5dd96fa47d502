/*
 * Fluent builder for one fragment transaction: replace, add or fragment picks the fragment and
 * container, skipStack and extras adjust it, and commit runs it on the given FragmentManager.
 * commit skips the transaction when the container already shows a fragment of the same class with
 * the same model id.
 */
package com.velnerel.etc;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.velnerel.R;
import com.velnerel.activity.basic.Extras;

/**
 * Makes add/replace fragments easy
 */
public class FragmentHelper {
    private Fragment fragment;
    private int container;
    private boolean replace = false;
    /**
     * When true, commit animates the change and puts it on the back stack.
     */
    private boolean addToStack = true;
    private Bundle extras = null;
    private final FragmentManager fragmentManager;

    public FragmentHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentHelper replace(Fragment fragment, @IdRes int container) {
        fragment(fragment, container, true);

        return this;
    }

    public FragmentHelper add(Fragment fragment, @IdRes int container) {
        fragment(fragment, container, false);

        return this;
    }

    public FragmentHelper fragment(Fragment fragment, @IdRes int container, boolean replace) {
        this.fragment = fragment;
        this.container = container;
        this.replace = replace;

        return this;
    }

    public FragmentHelper skipStack(boolean skip) {
        this.addToStack = !skip;

        return this;
    }

    public FragmentHelper skipStack() {
        return skipStack(true);
    }

    public FragmentHelper extras(Bundle extras) {
        this.extras = extras;

        return this;
    }

    /**
     * Fragments match when their classes agree and both argument bundles exist with the same
     * MODEL_ID long. A missing id reads as 0, so two fragments of the same class that both lack
     * one also match.
     */
    private boolean equal(Fragment f1, Fragment f2) {
        if (f1 != null && f2 != null) {
            if (f1.getClass() == f2.getClass()) {
                Bundle argsNew = f1.getArguments();
                Bundle argsCurrent = f2.getArguments();

                if (argsNew != null && argsCurrent != null) {
                    if (argsNew.getLong(Extras.MODEL_ID.name()) == argsCurrent.getLong(Extras.MODEL_ID.name()))
                        return true;
                }
            }
        }

        return false;
    }

    public boolean commit() {
        // Extras are merged into the fragment's arguments before the comparison, so the new model
        // id is the one compared.
        if (this.extras != null) {
            Bundle args = fragment.getArguments();

            if (args == null) {
                args = new Bundle();
                fragment.setArguments(args);
            }

            args.putAll(this.extras);
        }

        Fragment f = fragmentManager.findFragmentById(container);

        // Returns false without any transaction when an equal fragment is already in the
        // container.
        if (equal(fragment, f))
            return false;

        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (addToStack)
            ft.setCustomAnimations(R.anim.fragment_in, R.anim.fragment_out, R.anim.fragment_in, R.anim.fragment_out);

        if (replace)
            ft.replace(container, fragment);
        else {
            // In add mode the current fragment is hidden, not removed, so it stays in the manager;
            // the new fragment is tagged with the container id as a string.
            if (f != null)
                ft.hide(f);

            ft.add(container, fragment, String.valueOf(container));
        }

        if (addToStack)
            ft.addToBackStack(null);

        // Unlike commit, this does not throw when the activity state has already been saved, but
        // the change may then be lost.
        ft.commitAllowingStateLoss();

        return true;
    }

    private static FragmentHelper with(FragmentManager fragmentManager) {
        return new FragmentHelper(fragmentManager);
    }

    public static FragmentHelper with(FragmentActivity context) {
        return with(context.getSupportFragmentManager());
    }

    public static FragmentHelper with(Fragment fragment) {
        return with(fragment.getFragmentManager());
    }

    public static FragmentHelper with(android.app.Fragment fragment) {
        return with((FragmentActivity)fragment.getActivity());
    }
}
