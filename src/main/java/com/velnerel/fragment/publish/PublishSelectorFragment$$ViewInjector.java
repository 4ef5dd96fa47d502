/*
 * Binds the post-type chooser's views and click handlers onto a PublishSelectorFragment. inject
 * runs the parent's bindings first, then looks up each required view in source. It stores the
 * publish_selector group in target.selector and routes its clicks to onClickOutside. Each of the
 * five type rows gets a listener that passes the clicked view, cast to LinearLayout, to
 * target.onClick. reset undoes the parent bindings and then clears selector, the only field this
 * class stores.
 */
package com.velnerel.fragment.publish;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class PublishSelectorFragment$$ViewInjector<T extends com.velnerel.fragment.publish.PublishSelectorFragment>
        extends BasicFragment$$ViewInjector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent runs first so the fields and listeners it binds exist before the ones below
        // are added.
        super.inject(finder, target, source);

        View view;
        // findRequiredView fails with an error if no view with this id exists under source; the
        // quoted text names what needed it, for that error message.
        view = finder.findRequiredView(source, R.id.publish_selector, "field 'selector' and method 'onClickOutside'");
        target.selector = finder.castView(view, R.id.publish_selector, "field 'selector'");
        // DebouncingOnClickListener drops repeat clicks that arrive before the next frame, so a
        // fast double tap reaches doClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View view
            ) {
                target.onClickOutside();
            }
        });

        // The view variable is reused for each row; these rows get only a listener and no field on
        // target.
        view = finder.findRequiredView(source, R.id.publish_type_text, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View view
            ) {
                // castParam casts the clicked View to LinearLayout for onClick's parameter; the
                // method names and indexes only label the error if the cast fails.
                target.onClick(
                        finder.<LinearLayout>castParam(view, "doClick", 0, "onClick", 0)
                );
            }
        });

        view = finder.findRequiredView(source, R.id.publish_type_image, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View view
            ) {
                target.onClick(
                        finder.<LinearLayout>castParam(view, "doClick", 0, "onClick", 0)
                );
            }
        });

        view = finder.findRequiredView(source, R.id.publish_type_video, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View view
            ) {
                target.onClick(
                        finder.<LinearLayout>castParam(view, "doClick", 0, "onClick", 0)
                );
            }
        });

        view = finder.findRequiredView(source, R.id.publish_type_tribe, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View view
            ) {
                target.onClick(
                        finder.<LinearLayout>castParam(view, "doClick", 0, "onClick", 0)
                );
            }
        });

        view = finder.findRequiredView(source, R.id.publish_type_article, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View view
            ) {
                target.onClick(
                        finder.<LinearLayout>castParam(view, "doClick", 0, "onClick", 0)
                );
            }
        });
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        // Only the stored field is cleared; the listeners stay on the views.
        target.selector = null;
    }
}
