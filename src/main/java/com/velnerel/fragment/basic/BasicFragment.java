/*
 * Abstract base screen that runs either embedded in an activity or as a full-screen dialog, and
 * gives subclasses a fixed lifecycle: onInflateView supplies the layout, views are bound, then
 * onPrepareView and onLoad run. The showsDialog flag starts false and turns true only through
 * show, and it decides back navigation, action bar handling and window background. Each instance
 * logs an analytics event on create, stays registered with NanoEventBus from onCreate to
 * onDestroy, and may hold one push subscription. Its hidden state is saved and reapplied on
 * restore, and permission results are reduced to an all-granted or a denied callback.
 */
package com.velnerel.fragment.basic;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnerel.CricketApplication;
import com.velnerel.R;
import com.velnerel.activity.basic.Extras;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.etc.GCMSubscription;
import com.velnerel.model.gcm.PushSubscription;

public abstract class BasicFragment extends BasicDialogFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read by getShowsDialog and passed to the superclass in onCreate; either show overload sets
     * it true before the dialog is attached.
     */
    private boolean showsDialog = false;
    @InjectView(R.id.refresh)
    @Optional
    protected SwipeRefreshLayout pullToRefresh;

    private GCMSubscription gcmSubscription = null;

    private Tracker tracker;
    private CharSequence title, subtitle;
    /**
     * Holds a drawable resource id, not a color value; 0 means none and is skipped in
     * onHiddenChanged.
     */
    private int backgroundColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CricketApplication application = (CricketApplication) getActivity().getApplication();
        tracker = application.tracker;

        ga("testing","visit");

        // Only a fragment with no parent fragment is retained across configuration changes.
        if (getParentFragment() == null) setRetainInstance(true);

        // show sets the flag before onCreate runs, so the superclass learns here whether to build
        // a dialog.
        setShowsDialog(showsDialog);

        NanoEventBus.register(this);

        // White is the default; a subclass that calls setWindowBackground after super.onCreate
        // replaces it before its view appears.
        setWindowBackground(android.R.color.white);

        // Renews a subscription made earlier on this same instance.
        if (gcmSubscription != null) {
            gcmSubscription.subscribe();
        }

        // Hides this fragment again after restore, using the flag written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getBoolean(Extras.HIDDEN.name())) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.hide(this);
            ft.commit();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            resumeActionBar();
            setTitles();
            // Only an embedded screen changes the activity window's background; a dialog leaves it
            // alone.
            if (backgroundColor > 0 && !getShowsDialog()) {
                getActivity().getWindow().setBackgroundDrawableResource(backgroundColor);
            }
        }
    }

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before returning, so injected fields are ready by onPrepareView.
        View view = onInflateView(inflater, container, savedInstanceState);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pullToRefresh != null) {
            pullToRefresh.setOnRefreshListener(this);
            pullToRefresh.setColorSchemeResources(R.color.main_color);
        }

        // Passing false lets a fresh view set up the action bar, titles and background as if it
        // had just been unhidden, before the subclass prepares it and loads data.
        onHiddenChanged(false);
        onPrepareView(savedInstanceState);
        onLoad();
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing true does nothing in this class but lets overriding subclasses react before the
        // views are unbound.
        onHiddenChanged(true);
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NanoEventBus.unregister(this);
        if (gcmSubscription != null) gcmSubscription.unsubscribe();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(Extras.HIDDEN.name(), isHidden());
        super.onSaveInstanceState(outState);
    }

    protected abstract View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    protected abstract void onPrepareView(Bundle savedInstanceState);

    @Override
    protected void onConfigureDialogWindow(WindowManager.LayoutParams windowLayoutParams) {
        // A dialog screen fills the whole window in both directions.
        windowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean getShowsDialog() {
        return showsDialog;
    }

    /**
     * Once created, the subscription keeps its first topic and id; later calls only call subscribe
     * again.
     */
    protected void gcmSubscribe(PushSubscription.Topic topic, long entityId) {
        // A screen keeps one subscription, to its own model's topic, renewed when it loads again
        if (gcmSubscription == null) gcmSubscription = new GCMSubscription(topic, entityId);
        gcmSubscription.subscribe();
    }

    protected void setWindowBackground(@DrawableRes int background) {
        backgroundColor = background;
    }

    protected void setTitle(@StringRes int title) {
        setTitle(getText(title));
    }

    protected void setTitle(CharSequence title) {
        this.title = title;
        setTitles();
    }

    protected void setSubtitle(@StringRes int subTitle) {
        setSubtitle(getText(subTitle));
    }

    protected void setSubtitle(CharSequence subTitle) {
        this.subtitle = subTitle;
        setTitles();
    }

    private void setTitles() {
        // A hidden fragment leaves the action bar alone, so the visible screen keeps its titles;
        // the values stay stored and are applied in onHiddenChanged.
        if (!isHidden()) {
            if (title != null) {
                getHelper().setTitle(title);
            }
            // The subtitle is passed even when null, whereas a null title is never passed.
            getHelper().setSubtitle(subtitle);
        }
    }

    protected void resumeActionBar() {
        if (!getShowsDialog()) {
            getHelper().showActionBar();
        }
    }

    @OnClick(R.id.async_animator_error)
    @Optional
    public void onRetry() {
        // Shows progress through the helper, then repeats the same load that runs when the view is
        // created.
        getHelper().displayProgress();
        onLoad();
    }

    protected void onLoad() {

    }

    @Override
    public void onRefresh() {

    }

    protected void back() {
        // A dialog closes itself; an embedded screen pops the fragment back stack.
        if (getShowsDialog()) {
            dismiss();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before super.show so that onCreate, which runs after the transaction commits,
        // already sees dialog mode.
        showsDialog = true;
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        showsDialog = true;
        return super.show(transaction, tag);
    }

    protected void ga(final String category, final String action) {
        // Each event is tagged with the concrete subclass's simple name as the screen name.
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    public void requestPermissions(int requestCode, String... permissions) {
        // Swaps the arguments into the order of the framework method, which takes the array first.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (allGranted(grantResults)) {
            onAllPermissionsGranted(requestCode);
        } else {
            onPermissionDenied(requestCode);
        }
    }

    protected boolean allGranted(int[] grantResults) {
        // An interrupted request comes back with no results, which grants nothing
        boolean result = grantResults.length > 0;
        // For example, {GRANTED, DENIED} stops at the second entry and returns false, while
        // {GRANTED} returns true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                result = false;
                break;
            }
        }
        return result;
    }

    public void onAllPermissionsGranted(int requestCode) {

    }

    public void onPermissionDenied(int requestCode) {

    }

}
