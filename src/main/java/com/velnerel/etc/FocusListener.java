/*
 * Focus listener that shows the soft keyboard when a view gains focus and hides it when the view
 * loses focus, with each behaviour enabled separately.
 */
package com.velnerel.etc;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and/or hides the soft keyboard when the focus changes
 */
public class FocusListener implements View.OnFocusChangeListener {
    private boolean autoHide = false;
    private boolean autoShow = false;

    public FocusListener(boolean autoShow, boolean autoHide) {
        this.autoShow = autoShow;
        this.autoHide = autoHide;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (autoShow && hasFocus) {
            imm.showSoftInput(v, 0);
        }

        if (autoHide && !hasFocus) {
            // Hiding goes through the view's window token rather than through the view itself.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
