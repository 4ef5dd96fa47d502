/*
 * Connects the views of the tribe post screen to the fields of a TribePostFragment and disconnects
 * them again. inject runs the base-class binding first. It then finds each required view by id,
 * casts it to the field's type and stores it on the target. The latest-thumb and add-tribution
 * views also get click listeners that call the fragment's handler methods. reset calls the base
 * reset and nulls the same five fields, so code that runs later must check for null.
 */
package com.velnerel.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;
import com.velnerel.widget.RoundedImageView;

public class TribePostFragment$$ViewInjector<T extends TribePostFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tribe_post_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.tribe_post_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tribe_post_thumbs, "field 'thumbs'");
    target.thumbs = finder.castView(view, R.id.tribe_post_thumbs, "field 'thumbs'");
    view = finder.findRequiredView(source, R.id.tribe_post_underline, "field 'thumbsIndicator'");
    // The indicator field is a plain View, so it is stored without a cast.
    target.thumbsIndicator = view;
    view = finder.findRequiredView(source, R.id.tribe_post_latest_thumb, "field 'latestThumb' and method 'onLatestThumbClicked'");
    target.latestThumb = finder.castView(view, R.id.tribe_post_latest_thumb, "field 'latestThumb'");
    // DebouncingOnClickListener drops a click that arrives right after another one. So a fast
    // double tap calls onLatestThumbClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLatestThumbClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.tribe_post_new_tribution, "field 'newTribution' and method 'onAddTributionClicked'");
    target.newTribution = finder.castView(view, R.id.tribe_post_new_tribution, "field 'newTribution'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onAddTributionClicked();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.viewPager = null;
    target.thumbs = null;
    target.thumbsIndicator = null;
    target.latestThumb = null;
    target.newTribution = null;
  }
}
