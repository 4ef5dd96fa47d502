/*
 * Binds the views of a PublishTypeFragment to its fields and routes clicks to its handlers. The
 * superclass injector runs first, then each view is looked up by id, cast into its field and,
 * where needed, given a listener. reset clears the same four fields.
 */
package com.velnerel.fragment.publish;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ViewAnimator;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class PublishTypeFragment$$ViewInjector<T extends PublishTypeFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // Base-class bindings are made before this class's own ones, and reset mirrors that order.
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails with the given description if the layout lacks the id, so every view
    // bound here must exist in each subclass layout.
    view = finder.findRequiredView(source, R.id.publish_schedule_toggle, "field 'scheduleToggle'");
    target.scheduleToggle = finder.castView(view, R.id.publish_schedule_toggle, "field 'scheduleToggle'");
    view = finder.findRequiredView(source, R.id.publish_date, "field 'date' and method 'onPeekDateClick'");
    target.date = finder.castView(view, R.id.publish_date, "field 'date'");
    // The debouncing listener filters out rapid repeated clicks before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPeekDateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.publish_time, "field 'time' and method 'onPeekTimeClick'");
    target.time = finder.castView(view, R.id.publish_time, "field 'time'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPeekTimeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.publish_channel, "field 'channels'");
    target.channels = finder.castView(view, R.id.publish_channel, "field 'channels'");
    // These two buttons are bound only for their clicks and get no field, so reset has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.publish_schedule, "method 'onScheduleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onScheduleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.publish_cancel_schedule, "method 'onCancelScheduleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCancelScheduleClick();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Only fields assigned in inject are nulled; listeners stay on views that are no longer
    // referenced.
    target.scheduleToggle = null;
    target.date = null;
    target.time = null;
    target.channels = null;
  }
}
