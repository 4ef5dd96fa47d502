/*
 * Scroll listener that fades, hides and shows the activity's action bar as a list scrolls over a
 * cover image. Once setCover has supplied an image, onScroll turns the scroll distance into an
 * alpha that is applied to both the bar's colour layer and its title. It also moves the cover up
 * at half the scroll speed. Separately from fading, moving the first visible row down hides the
 * bar and moving it back up shows it, and the optional listener is notified.
 */
package com.velnerel.etc;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toolbar;

import com.velnerel.R;

public class CoverListener implements AbsListView.OnScrollListener {

    private final ColorDrawable colorDrawable;
    private final ColorDrawable titleColorDrawable;
    private final LayerDrawable layerDrawable;
    private int lastTopVisible = 0;
    private final Drawable shadowDrawable;
    private final Activity activity;
    private final ActionBar actionBar;
    private final OnActionBarStateListener listener;
    private ImageView cover;
    private boolean actionBarFloating = false;

    public interface OnActionBarStateListener {
        public void onShowActionBar();
        public void onHideActionBar();
    }

    public CoverListener(Activity activity, OnActionBarStateListener listener) {
        this.activity = activity;
        actionBar = activity.getActionBar();
        this.listener = listener;
        colorDrawable = new ColorDrawable(activity.getResources().getColor(R.color.main_color));
        titleColorDrawable = new ColorDrawable(activity.getResources().getColor(android.R.color.white));
        shadowDrawable = activity.getResources().getDrawable(R.drawable.shadow_t2b);
        // The shadow is drawn beneath the colour layer; only the colour layer's alpha changes, so
        // the shadow stays visible while the bar is transparent.
        layerDrawable = new LayerDrawable(new Drawable[]{shadowDrawable, colorDrawable});
    }

    public CoverListener(Activity activity) {
        this(activity, null);
    }

    public void setCover(ImageView cover) {
        this.cover = cover;
        setActionBarFloating(true);
    }

    public void setActionBarFloating(boolean floating)
    {
        actionBarFloating = floating;

        if (shouldFadeActionBar()) {
            actionBar.setBackgroundDrawable(layerDrawable);
            setActionBarAlpha(0);
        }
    }

    public void reset()
    {
        setActionBarAlpha(1);
        actionBar.show();
    }

    private boolean shouldFadeActionBar() {
        return actionBarFloating && cover != null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(view.isShown()) {
            View v = view.getChildAt(0);
            if (v != null) {
                if (shouldFadeActionBar()) {
                    float firstViewHeight = v.getHeight();
                    // Approximate pixels scrolled, assuming every row above is as tall as the
                    // first visible one.
                    float top = -v.getTop() + firstVisibleItem * firstViewHeight;
                    float from = 0.5f;	//	top fade-out start
                    float to = 0.9f;	//	top fade-out end
                    // Example: with a 400 px first row, 200 px scrolled gives 0.5 and alpha 0, 280
                    // px gives alpha 0.5, and 360 px gives 1. For the background, alpha255 clamps
                    // values outside 0 to 1.
                    float alpha = (top / firstViewHeight - from) / (to - from);
                    setActionBarAlpha(alpha);

                    // The cover moves only while the list is still at its first row, with its top
                    // following half the scroll distance.
                    if (cover != null && firstVisibleItem < 1) {
                        cover.setTop(Math.round(top / 2.0f));
                    }
                }

                // The bar is hidden or shown only when the first visible row changes, not on every
                // pixel of scroll.
                if (lastTopVisible != firstVisibleItem)
                {
                    if (firstVisibleItem < lastTopVisible) {
                        actionBar.show();

                        if (listener != null)
                            listener.onShowActionBar();
                    }
                    else {
                        actionBar.hide();

                        if (listener != null)
                            listener.onHideActionBar();
                    }
                }

                lastTopVisible = firstVisibleItem;
            }
        }
    }

    public void setActionBarAlpha(float alpha) {
        setTitleAlpha(alpha);
        colorDrawable.setAlpha(alpha255(alpha));
        actionBar.setBackgroundDrawable(layerDrawable);
    }

    @SuppressWarnings("deprecation")
    private void setTitleAlpha(float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            titleColorDrawable.setAlpha(alpha255(alpha));
            // On Lollipop and later the action bar is a Toolbar found by the system id, and its
            // title colour becomes white with the alpha applied.
            int id = Resources.getSystem().getIdentifier("action_bar", "id", "android");
            Toolbar tbar = (Toolbar) activity.findViewById(id);
            tbar.setTitleTextColor(titleColorDrawable.getColor());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int id = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
            activity.findViewById(id).setAlpha(alpha);
        }
    }

    private int alpha255(float alpha) {
        // Clamps to 0 through 255; for example, 0.5 gives 127 and -0.3 gives 0.
        return (int) Math.min(Math.max(alpha, 0) * 255, 255);
    }
}
