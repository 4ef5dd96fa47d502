/*
 * Checks how AdvertisingViewAdapter puts ad rows between groups of items and maps list positions
 * back to items, through a small subclass holding twelve string posts. The first test works out
 * positions with ads on. The second shows that with ads off no ad rows take positions, and that
 * once ads are turned on the ad row binds a null item and carries the configured ad unit.
 */
package com.velnerel.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.velnerel.R;
import com.velnerel.etc.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingViewAdapterTest {

    /**
     * View type of ad rows, paired with the inline ads layout in the constructor and returned by
     * getItemViewType.
     */
    private static final int VIEW_TYPE_ADS = 5;

    /**
     * Types rows and loads ads the way the channel feed does
     */
    private static class Adapter extends AdvertisingViewAdapter<String> {
        /**
         * Each bind is logged as the view type and the item, so a test can read which rows were
         * bound, in order.
         */
        final List<String> bound = new ArrayList<>();

        Adapter() {
            super(ViewType.of(0, android.R.layout.simple_list_item_1), ViewType.of(VIEW_TYPE_ADS, R.layout.layout_inline_ads));
            for (int i = 0; i < 12; i++) {
                list().add("post" + i);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return isAdvertising(position) ? VIEW_TYPE_ADS : 0;
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, String item) {
            // An ad is requested only when the holder's recorded position differs from the one
            // being bound.
            if (viewType == VIEW_TYPE_ADS && position != view.getPosition()) {
                NativeExpressAdView adView = view.findViewById(R.id.adView);
                adView.loadAd(new AdRequest.Builder().build());
            }
            bound.add(viewType + " " + item);
        }
    }

    @Test
    public void adRowsFollowEachGroupAndDataPositionsMapToTheirItems() {
        Adapter adapter = new Adapter();
        adapter.setAdsEnabled(true);
        adapter.setGroupSize(5, 5);
        adapter.setPlacement("unit");

        // post0-4, ad, post5-9, ad, post10-11
        assertEquals(14, adapter.getCount());
        for (int position = 0; position < 14; position++) {
            // Ads sit at 5, after the first five posts, and at 11 = 5 + 1 + 5, after the next
            // five.
            assertEquals(position == 5 || position == 11, adapter.isAdvertising(position));
        }
        assertEquals("post4", adapter.getItem(4));
        // Each ad before a position shifts its item down by one: position 6 holds post5, and 13
        // holds post 13 − 2 = 11.
        assertEquals("post5", adapter.getItem(6));
        assertEquals("post11", adapter.getItem(13));
        // An ad row has no item and is disabled, so the list does not treat it as a selectable
        // post.
        assertNull(adapter.getItem(11));
        assertFalse(adapter.isEnabled(5));
        assertTrue(adapter.isEnabled(6));

        // Ten posts end with a post, not an ad
        adapter.list().subList(10, 12).clear();
        // Ten posts and one ad give 11 rows, and the last row, position 10, holds post9.
        assertEquals(11, adapter.getCount());
        assertEquals("post9", adapter.getItem(10));
    }

    @Test
    public void adRowsAreReadyToLoadAndLeaveNoGapsWhileAdsAreOff() {
        Adapter adapter = new Adapter();
        adapter.setGroupSize(5, 5);
        adapter.setPlacement("unit");
        // With ads off, the count equals the post count and position 5 holds a post.
        assertEquals(12, adapter.getCount());
        assertEquals("post5", adapter.getItem(5));

        adapter.setAdsEnabled(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        // Each call with a null convertView gets a fresh holder, so the ad row binds a null item
        // and the next row binds post5.
        adapter.getView(5, null, parent);
        adapter.getView(6, null, parent);
        assertEquals("[5 null, 0 post5]", adapter.bound.toString());
        // The ad view in the inflated layout carries the unit passed to setPlacement.
        NativeExpressAdView adView = (NativeExpressAdView) adapter.getView(5, null, parent).findViewById(R.id.adView);
        assertEquals("unit", adView.getAdUnitId());
    }
}
