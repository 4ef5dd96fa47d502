/*
 * Binds PostFragment's post view, comment list, comment control and comment input, and wires three
 * click handlers to its post, show-more and send methods. inject runs the base class binding
 * first, then looks up each view by ID and assigns the fields. reset clears those four fields
 * after the base reset. The click listeners are not removed by reset and stay on the views.
 */
package com.velnerel.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.velnerel.R;

public class PostFragment$$ViewInjector<T extends com.velnerel.fragment.PostFragment> extends com.velnerel.fragment.basic.BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails with the quoted description when the layout lacks the ID, so every ID
    // here must exist in the fragment's layout. The post view is both assigned and bound to
    // onPostClicked.
    view = finder.findRequiredView(source, R.id.post, "field 'postView' and method 'onPostClicked'");
    target.postView = finder.castView(view, R.id.post, "field 'postView'");
    // The debouncing listener drops a second click that arrives before it re-enables, so a double
    // tap calls onPostClicked once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPostClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.post_comments, "field 'commentsView'");
    target.commentsView = finder.castView(view, R.id.post_comments, "field 'commentsView'");
    view = finder.findRequiredView(source, R.id.comments_control, "field 'commentsControl'");
    target.commentsControl = finder.castView(view, R.id.comments_control, "field 'commentsControl'");
    view = finder.findRequiredView(source, R.id.new_comment_input, "field 'commentInput'");
    target.commentInput = finder.castView(view, R.id.new_comment_input, "field 'commentInput'");
    // The show-more and send buttons are looked up only to attach listeners; no field holds them.
    view = finder.findRequiredView(source, R.id.comments_more, "method 'onShowMoreClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onShowMoreClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.new_comment_send, "method 'onSendCommentClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSendCommentClicked();
        }
      });
  }

  /**
   * Only the injected fields are nulled; adapter and post in the fragment are left alone.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.postView = null;
    target.commentsView = null;
    target.commentsControl = null;
    target.commentInput = null;
  }
}
