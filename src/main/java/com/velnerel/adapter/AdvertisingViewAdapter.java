package com.velnerel.adapter;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.velnerel.R;
import com.velnerel.etc.ViewHolder;

/**
 * An AsyncViewAdapter that, while ads are enabled and a placement is set, puts an ad row after the
 * first `offset` data rows and then after every `interval` further ones, never after the last data
 * row. Positions count both kinds of rows; getItem maps a data row's position to its item in list()
 * and gives null for an ad row. Ad rows are layout_inline_ads, whose adView gets the ad size and the
 * placement as its ad unit when it is inflated, so subclasses can load an ad in updateView.
 */
public abstract class AdvertisingViewAdapter<T> extends AsyncViewAdapter<T> {

    private static final int AD_HEIGHT_DP = 132;

    private boolean adsEnabled = false;
    private String placement;
    private int offset;
    private int interval;

    public AdvertisingViewAdapter(ViewType... viewTypes) {
        super(viewTypes);
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setGroupSize(int offset, int interval) {
        this.offset = offset;
        this.interval = interval;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    private boolean showsAds() {
        return adsEnabled && placement != null && interval > 0;
    }

    public boolean isAdvertising(int position) {
        return showsAds() && position >= offset && (position - offset) % (interval + 1) == 0;
    }

    /**
     * The number of ad rows before the given position
     */
    private int adsBefore(int position) {
        if (!showsAds() || position <= offset) {
            return 0;
        }
        return (position - offset - 1) / (interval + 1) + 1;
    }

    @Override
    public int getCount() {
        int items = list().size();
        int ads = showsAds() && items > offset ? (items - offset - 1) / interval + 1 : 0;
        return items + ads;
    }

    @Override
    public T getItem(int position) {
        return isAdvertising(position) ? null : list().get(position - adsBefore(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return !isAdvertising(position) && super.isEnabled(position);
    }

    @Override
    ViewHolder inflate(int viewType, ViewGroup parent) {
        ViewHolder holder = super.inflate(viewType, parent);
        NativeExpressAdView adView = holder.findViewById(R.id.adView);
        if (adView != null) {
            // An ad view takes its size and unit once, and needs both before its first loadAd
            adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AD_HEIGHT_DP));
            adView.setAdUnitId(placement);
        }
        return holder;
    }
}
