/*
 * A search box that serves as the collapsible action view of a MenuItem and reports query changes
 * through an OnSearchChanged callback. attach installs it on the item and picks one commit mode.
 * In one mode a text watcher debounces edits by 300 ms, posting the view itself as a Runnable. In
 * the other mode only the keyboard's search action reports. Expanding and collapsing toggle
 * active, which gates every callback, so notifications reach the listener only while the view is
 * expanded and attached. A pending delayed notify is cancelled when state is saved or the view
 * leaves its window.
 */
package com.velnerel.widget;

import android.content.Context;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.CollapsibleActionView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.etc.FocusListener;

/**
 * The view implements Runnable so that it can post itself as the delayed notify task in
 * afterTextChanged.
 */
public class SearchView extends FrameLayout implements CollapsibleActionView, TextWatcher,
        TextView.OnEditorActionListener, Runnable {
    public interface OnSearchChanged {
        void onSearchChanged(Editable editable);
    }

    /**
     * True only between onActionViewExpanded and onActionViewCollapsed or detach; notifyCallback
     * stays silent otherwise.
     */
    private boolean active = false;
    @InjectView(com.velnerel.R.id.search_view_input)
    EditText input;
    private MenuItem menuItem;
    private OnSearchChanged callback;

    public SearchView(final Context context) {
        super(context);

        LayoutInflater.from(context).inflate(com.velnerel.R.layout.widget_search_view, this);

        // Target and source are both this, so the fields are found among the children just
        // inflated; this call must come after inflate.
        ButterKnife.inject(this, this);

        this.input.setOnFocusChangeListener(new FocusListener(true, true));
    }

    @Override
    public void onActionViewExpanded() {

        this.input.requestFocus();

        final Animation animation = AnimationUtils.loadAnimation(this.getContext(),
                com.velnerel.R.anim.fade_in_250);
        this.startAnimation(animation);

        this.active = true;
    }

    @Override
    public void setLayoutParams(final ViewGroup.LayoutParams params) {
        // The width and height the caller passes are overridden, so the view always fills its
        // parent.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        super.setLayoutParams(params);
    }

    @Override
    public void onActionViewCollapsed() {

        // The clear is reported while active is still true, because active turns false only at the
        // end of this method. In auto-commit mode the clear also posts a delayed run; that run
        // finds active false and does not report.
        if (!isEmpty()) {
            this.clearSearch();
            this.notifyCallback();
        }

        final Animation animation = AnimationUtils.loadAnimation(this.getContext(),
                com.velnerel.R.anim.fade_out_250);
        this.startAnimation(animation);

        this.active = false;
    }

    @OnClick(com.velnerel.R.id.search_view_cancel)
    public void onCancel() {
        // The first tap on cancel clears any text and a second tap collapses the item. menuItem is
        // set only by attach, so attach must have run before this.
        if (isEmpty()) {
            this.menuItem.collapseActionView();
        } else {
            this.clearSearch();
        }
    }

    private boolean isEmpty() {
        return TextUtils.isEmpty(this.getText());
    }

    private void clearSearch() {
        // The text is set from a string resource, which in auto-commit mode also fires
        // afterTextChanged.
        this.input.setText(com.velnerel.R.string.empty);
    }

    public String getText() {
        return this.input.getText().toString();
    }

    public void attach(final MenuItem item, final OnSearchChanged onSearchChanged,
                       final boolean autoCommit) {
        this.attach(item);

        this.callback = onSearchChanged;

        if (autoCommit) {
            this.input.addTextChangedListener(this);
        } else {
            this.input.setOnEditorActionListener(this);
        }
    }

    public void attach(final MenuItem item) {
        this.menuItem = item;
        // Making this view the item's action view ties expand and collapse events to this
        // instance.
        this.menuItem.setActionView(this);

        this.input.setHint(this.menuItem.getTitle());
    }

    public void detach() {
        // Clearing active here also silences any delayed run that is still pending.
        this.callback = null;
        this.active = false;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {

        // Only the IME search action reports the query. Returning true consumes every editor
        // action, including ones that are not searches.
        if (this.callback != null && actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.notifyCallback();
        }

        return true;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                  final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
                              final int count) {

    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Removing the pending run before posting a new one gives the debounce: typing a, b, c
        // less than 300 ms apart yields a single notify 300 ms after c.
        this.removeCallbacks(this);
        this.postDelayed(this, 300);
    }

    @Override
    public void run() {
        this.notifyCallback();
    }

    private void notifyCallback() {

        if (this.active && this.callback != null) {
            // The live Editable is passed, so its contents can change after the call returns.
            this.callback.onSearchChanged(this.input.getText());
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // A pending notify is dropped here and on detach, so the callback does not fire after the
        // view's state is saved or after it leaves the window.
        this.removeCallbacks(this);
        return super.onSaveInstanceState();
    }

    @Override
    protected void onDetachedFromWindow() {
        this.removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
