/*
 * Builds one TextView tab per adapter page and draws a divider between neighbouring tabs and an
 * indicator bar under the current tab. Nothing appears until setViewPager runs: it registers this
 * view as the pager's page listener and creates the tabs. The pager's scroll callbacks store the
 * page index and the scroll fraction in position and offset, which onDraw reads to slide the bar
 * from one tab toward the next. Page selection marks the chosen tab and dims the rest.
 */
package com.velnerel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager: one tab per page, titled by the adapter's page title. Tapping a
 * tab shows its page, and an indicator under the tabs follows the pager as it scrolls.
 */
public class SlidingTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Sizes in dp, turned into pixels by multiplying by the screen density where they are used.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;
    private static final int DIVIDER_WIDTH_DP = 1;
    private static final int TAB_PADDING_DP = 14;
    private static final int TAB_PADDING_HORIZONTAL_DP = 4;

    private final Paint indicatorPaint = new Paint();
    private final Paint dividerPaint = new Paint();
    private final float density;
    private ViewPager viewPager;
    /**
     * Leftmost visible page and the fraction, from 0 up to 1, scrolled toward the next page;
     * onDraw reads both.
     */
    private int position;
    private float offset;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw unless this is cleared, and then neither the dividers nor the
        // indicator would appear.
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        indicatorPaint.setColor(ContextCompat.getColor(context, android.R.color.white));
        // Dividers start transparent, so they show only once setCustomTabColorizer gives them a
        // colour.
        dividerPaint.setColor(ContextCompat.getColor(context, android.R.color.transparent));
    }

    public void setViewPager(ViewPager viewPager) {
        // Unhooking the previous pager stops its scrolls from moving this indicator after a
        // switch.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Old tabs are dropped so the row matches the new adapter's page count.
        removeAllViews();

        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Weight 1 on every tab shares the row's spare width equally among them.
            addView(createTab(adapter.getPageTitle(i), i), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        // No page callback has arrived yet, so this marks the current page; with offset still 0 it
        // also places the indicator there.
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Colours the indicator and the dividers between tabs, both given as colour resources
     */
    public void setCustomTabColorizer(@ColorRes int indicatorColor, @ColorRes int dividerColor) {
        indicatorPaint.setColor(ContextCompat.getColor(getContext(), indicatorColor));
        dividerPaint.setColor(ContextCompat.getColor(getContext(), dividerColor));
        // Existing tabs are recoloured here; tabs made later pick up the same colour from
        // indicatorPaint in createTab.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(indicatorPaint.getColor());
        }
        invalidate();
    }

    /**
     * page is final so the click listener opens the page this tab was built for.
     */
    private TextView createTab(CharSequence title, final int page) {
        TextView tab = new TextView(getContext());
        // Example: at density 2 this gives 28px top and bottom and 8px left and right.
        int padding = Math.round(TAB_PADDING_DP * density);
        int horizontal = Math.round(TAB_PADDING_HORIZONTAL_DP * density);
        tab.setPadding(horizontal, padding, horizontal, padding);
        tab.setGravity(Gravity.CENTER);
        tab.setAllCaps(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tab.setTextColor(indicatorPaint.getColor());
        tab.setText(title);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(page);
            }
        });
        return tab;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the matching tab is selected and fully opaque; every other tab is drawn at 70%
            // alpha.
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.7f);
        }
        // While the pager is between pages, onPageScrolled sets position, so a selection moves the
        // indicator only when offset is 0; otherwise the bar would jump to the new tab before the
        // scroll gets there.
        if (offset == 0) {
            this.position = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }

        int dividerWidth = Math.round(DIVIDER_WIDTH_DP * density);
        // Starting at 1 puts one divider on the left edge of each tab after the first, centred on
        // that edge and spanning the middle half of the height.
        for (int i = 1; i < getChildCount(); i++) {
            int x = getChildAt(i).getLeft();
            canvas.drawRect(x - dividerWidth / 2f, getHeight() / 4f, x + dividerWidth / 2f, getHeight() * 3 / 4f, dividerPaint);
        }

        // min keeps the index in range if position is higher than the last tab.
        View tab = getChildAt(Math.min(position, getChildCount() - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        // Between pages both edges move toward the next tab by offset. Example: tab 0–100, next
        // 100–250 and offset 0.4 give left 0 + 0.4 × 100 = 40 and right 100 + 0.4 × 150 = 160.
        if (offset > 0 && position + 1 < getChildCount()) {
            View next = getChildAt(position + 1);
            left += offset * (next.getLeft() - left);
            right += offset * (next.getRight() - right);
        }
        // The bar is INDICATOR_HEIGHT_DP tall and sits flush with the bottom edge.
        canvas.drawRect(left, getHeight() - INDICATOR_HEIGHT_DP * density, right, getHeight(), indicatorPaint);
    }
}
