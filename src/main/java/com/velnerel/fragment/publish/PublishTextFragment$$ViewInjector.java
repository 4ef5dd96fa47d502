/*
 * Extends the base type-fragment bindings with the title and content edit fields. It also forwards
 * every content edit to target.onTextChanged; reset clears both fields after the parent reset.
 */
package com.velnerel.fragment.publish;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velnerel.R;

public class PublishTextFragment$$ViewInjector<T extends PublishTextFragment>
        extends PublishTypeFragment$$ViewInjector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // Parent bindings come first so the shared editor fields are set before these.
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.publish_title, "field 'title'");
        target.title = finder.castView(view, R.id.publish_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.publish_content, "field 'content' and method 'onTextChanged'");
        target.content = finder.castView(view, R.id.publish_content, "field 'content'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            // Only onTextChanged forwards to the fragment, passing just the new text; the before
            // and after callbacks do nothing.
            @Override
            public void onTextChanged(
                    CharSequence s, int start, int before, int count
            ) {
                target.onTextChanged(s);
            }

            @Override
            public void beforeTextChanged(
                    CharSequence s, int start, int count, int after
            ) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        // Only the fields are cleared; the text watcher stays attached to the content view.
        target.title = null;
        target.content = null;
    }
}
