package com.velnerel.fragment.publish;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.widget.FixedAspectRatioLayout;

public class PublishImageFragment$$ViewInjector<T extends PublishImageFragment> extends PublishTypeFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = (View) finder.findRequiredView(source, R.id.publish_image, "field 'image'");
    target.image = (ImageView) finder.castView(view, R.id.publish_image, "field 'image'");
    view = (View) finder.findRequiredView(source, R.id.publish_caption, "field 'caption'");
    target.caption = (EditText) finder.castView(view, R.id.publish_caption, "field 'caption'");
    view = (View) finder.findRequiredView(source, R.id.publish_image_crop, "field 'crop' and method 'onCropClick'");
    target.crop = (ImageButton) finder.castView(view, R.id.publish_image_crop, "field 'crop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCropClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.publish_image_retry, "field 'retry' and method 'onRetryClick'");
    target.retry = (ImageButton) finder.castView(view, R.id.publish_image_retry, "field 'retry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRetryClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.publish_image_container, "field 'imageContainer'");
    target.imageContainer = (FixedAspectRatioLayout) finder.castView(view, R.id.publish_image_container, "field 'imageContainer'");
    view = (View) finder.findRequiredView(source, R.id.publish_image_select, "method 'onSelectImageClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectImageClick();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.image = null;
    target.caption = null;
    target.crop = null;
    target.retry = null;
    target.imageContainer = null;
  }
}
