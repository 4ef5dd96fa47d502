/*
 * Binds caption and image to NewTributionFragment's fields after the superclass binding. It hooks
 * the crop button to onCropClick through a debouncing listener, which drops too-rapid repeat taps.
 * reset nulls both fields after the base reset.
 */
package com.velnerel.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class NewTributionFragment$$ViewInjector<T extends com.velnerel.fragment.NewTributionFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.new_tribution_caption, "field 'caption'");
    target.caption = finder.<TextView>castView(view, R.id.new_tribution_caption, "field 'caption'");
    view = finder.findRequiredView(source, R.id.new_tribution_image, "field 'image'");
    target.image = finder.<ImageView>castView(view, R.id.new_tribution_image, "field 'image'");
    // The crop button is bound for its click only and kept in no field, so reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.new_tribution_crop, "method 'onCropClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCropClick();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.caption = null;
    target.image = null;
  }
}
