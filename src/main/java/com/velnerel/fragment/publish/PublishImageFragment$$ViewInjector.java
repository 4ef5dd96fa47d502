/*
 * Binds the image editor's views into a PublishImageFragment after the parent injector has bound
 * the publish-type views. The image, caption, crop, retry and container views are stored as
 * fields. Crop, retry and select are routed to the fragment's handlers. reset clears the five
 * fields set here.
 */
package com.velnerel.fragment.publish;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;

public class PublishImageFragment$$ViewInjector<T extends PublishImageFragment> extends PublishTypeFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // The parent binds first, so publish-type views exist before the image handlers can run.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.publish_image, "field 'image'");
    target.image = finder.castView(view, R.id.publish_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.publish_caption, "field 'caption'");
    target.caption = finder.castView(view, R.id.publish_caption, "field 'caption'");
    // The crop button is both stored and clicked, because the fragment hides it when there is no
    // local image.
    view = finder.findRequiredView(source, R.id.publish_image_crop, "field 'crop' and method 'onCropClick'");
    target.crop = finder.castView(view, R.id.publish_image_crop, "field 'crop'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCropClick();
      }
    });
    view = finder.findRequiredView(source, R.id.publish_image_retry, "field 'retry' and method 'onRetryClick'");
    target.retry = finder.castView(view, R.id.publish_image_retry, "field 'retry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRetryClick();
      }
    });
    view = finder.findRequiredView(source, R.id.publish_image_container, "field 'imageContainer'");
    target.imageContainer = finder.castView(view, R.id.publish_image_container, "field 'imageContainer'");
    // The select button is bound only as a click listener and has no field.
    view = finder.findRequiredView(source, R.id.publish_image_select, "method 'onSelectImageClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectImageClick();
      }
    });
  }

  @Override public void reset(T target) {
    // Parent fields are cleared first, and then the five image fields.
    super.reset(target);

    target.image = null;
    target.caption = null;
    target.crop = null;
    target.retry = null;
    target.imageContainer = null;
  }
}
