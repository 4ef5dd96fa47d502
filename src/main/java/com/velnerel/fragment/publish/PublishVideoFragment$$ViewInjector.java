/*
 * Extends the PublishTypeFragment bindings for the video screen. It binds the URL field, the
 * caption and the preview, and forwards each URL text change to the fragment.
 */
package com.velnerel.fragment.publish;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velnerel.R;
import com.velnerel.widget.VideoWebView;

public class PublishVideoFragment$$ViewInjector<T extends PublishVideoFragment> extends PublishTypeFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The shared publish bindings, including the schedule buttons and the channel spinner, are
    // made first.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.publish_video_url, "field 'video' and method 'onTextChanged'");
    target.video = finder.castView(view, R.id.publish_video_url, "field 'video'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged is forwarded, so the fragment re-verifies the URL on every edit; the
      // other two callbacks do nothing.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s);
      }
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.publish_caption, "field 'caption'");
    target.caption = finder.castView(view, R.id.publish_caption, "field 'caption'");
    view = finder.findRequiredView(source, R.id.publish_video_preview, "field 'videoPreview'");
    target.videoPreview = finder.castView(view, R.id.publish_video_preview, "field 'videoPreview'");
  }

  /**
   * Clears the three video fields, then the superclass clears the shared ones.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.video = null;
    target.caption = null;
    target.videoPreview = null;
  }
}
