/*
 * Detects the soft keyboard opening or closing by watching the height of an attached view on each
 * global layout, and reports the change through onKeyboardStateChanged.
 */
package com.velnerel.etc;

import android.view.View;
import android.view.ViewTreeObserver;

public abstract class KeyboardStateDetector {
    private View view;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private int previousHeight;

        @Override
        public void onGlobalLayout() {
            final int approxKeyboardHeight = (int)(view.getResources().getDisplayMetrics().heightPixels * 0.3);
            final int rootHeight = view.getHeight();
            int heightDiff = rootHeight - previousHeight;

            // Example: on a 1920 px screen the threshold is 576 px. A view shrinking from 1700 to
            // 900 px reports shown, growing back reports hidden, and the first layout only records
            // the height.
            if (previousHeight > 0 && Math.abs(heightDiff) > approxKeyboardHeight) {
                onKeyboardStateChanged(heightDiff  < 0);
            }

            previousHeight = rootHeight;
        }
    };

    public void attach(View view) {
        this.view = view;
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void detach() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        view = null;
    }

    public abstract void onKeyboardStateChanged(boolean shown);
}
