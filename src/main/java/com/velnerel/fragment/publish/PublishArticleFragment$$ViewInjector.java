/*
 * Binds the article editor's views and handlers into a PublishArticleFragment after the
 * image-fragment injector has bound the image, caption, crop and retry views. The title, summary,
 * link, content, media switcher, video URL and video preview are stored as fields. Text watchers
 * on the title, content and video URL call back into the fragment; the video URL watcher also
 * refreshes the preview. The four toolbar buttons are wired only as click listeners. reset clears
 * the seven fields it set, after the parent's reset.
 */
package com.velnerel.fragment.publish;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;

public class PublishArticleFragment$$ViewInjector<T extends PublishArticleFragment> extends PublishImageFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // The parent binds first, so the inherited image views are already in place when this
    // fragment's handlers run.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.publish_switcher, "field 'mediaAnimator'");
    target.mediaAnimator = finder.castView(view, R.id.publish_switcher, "field 'mediaAnimator'");
    // The video field has two handlers, and both are served by one watcher rather than two.
    view = finder.findRequiredView(source, R.id.publish_video_url, "field 'video', method 'onVideoChanged', and method 'onTextChanged'");
    target.video = finder.castView(view, R.id.publish_video_url, "field 'video'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // The fragment handles only onTextChanged, so the before and after callbacks do nothing.
      @Override public void afterTextChanged(Editable p0) {
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // The preview is updated before onTextChanged re-runs verification for the new URL.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onVideoChanged(p0);
        target.onTextChanged(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.publish_video_preview, "field 'videoPreview'");
    target.videoPreview = finder.castView(view, R.id.publish_video_preview, "field 'videoPreview'");
    view = finder.findRequiredView(source, R.id.publish_title, "field 'title' and method 'onTextChanged'");
    target.title = finder.castView(view, R.id.publish_title, "field 'title'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable p0) {
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }
    });
    // Summary and link get no watchers, so editing them never changes whether publishing is
    // blocked.
    view = finder.findRequiredView(source, R.id.publish_summary, "field 'summary'");
    target.summary = finder.castView(view, R.id.publish_summary, "field 'summary'");
    view = finder.findRequiredView(source, R.id.publish_link, "field 'link'");
    target.link = finder.castView(view, R.id.publish_link, "field 'link'");
    view = finder.findRequiredView(source, R.id.publish_content, "field 'content' and method 'onTextChanged'");
    target.content = finder.castView(view, R.id.publish_content, "field 'content'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable p0) {
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }
    });
    // The toolbar buttons are bound only through listeners, not stored, so reset has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.publish_tools_image, "method 'onClickAddImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAddImage();
      }
    });
    view = finder.findRequiredView(source, R.id.publish_tools_video, "method 'onClickAddVideo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAddVideo();
      }
    });
    view = finder.findRequiredView(source, R.id.publish_tools_link, "method 'onClickAddLink'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAddLink();
      }
    });
    view = finder.findRequiredView(source, R.id.publish_tools_summary, "method 'onClickAddSummary'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAddSummary();
      }
    });
  }

  @Override public void reset(T target) {
    // Parent fields are cleared first, and then the seven fields this injector set.
    super.reset(target);

    target.mediaAnimator = null;
    target.video = null;
    target.videoPreview = null;
    target.title = null;
    target.summary = null;
    target.link = null;
    target.content = null;
  }
}
