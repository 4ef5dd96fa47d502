/*
 * Inflates its row layout into itself and passes every Checkable call on to the compound button
 * found there, so a single-choice ListView that checks this row moves the check mark. The title
 * and description views are handed out for an adapter to fill.
 */
package com.velnerel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A checkable row with a title and a description beside a check mark, for single-choice lists
 */
public class CheckedDescriptionView extends LinearLayout implements Checkable {

    private final CompoundButton check;
    private final TextView title;
    private final TextView description;

    /**
     * Only the XML constructor exists. widget_checked_description must hold a CompoundButton at
     * android's checkbox id and TextViews at text1 and text2, or the casts fail here or the
     * Checkable calls fail later.
     */
    public CheckedDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(com.velnerel.R.layout.widget_checked_description, this);
        check = (CompoundButton) findViewById(android.R.id.checkbox);
        title = (TextView) findViewById(android.R.id.text1);
        description = (TextView) findViewById(android.R.id.text2);
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getDescription() {
        return description;
    }

    /**
     * The checked state lives only in the button; the row keeps no flag of its own.
     */
    @Override
    public void setChecked(boolean checked) {
        check.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return check.isChecked();
    }

    @Override
    public void toggle() {
        check.toggle();
    }
}
