/*
 * Shows the tributions of one post as a paged ViewPager above a horizontal strip of thumbnails,
 * and keeps the two in sync. Tributions are loaded page by page over REST into a single sorted
 * list. The pager adapter owns that list, and the thumbnail adapter reads it by position. Push
 * handlers add, update or remove entries in the list as they arrive. Every change ends in the
 * pager adapter's notifyDataSetChanged, which sorts the list and refreshes both views. Scroll
 * listeners move the strip and its underline indicator to follow the pager.
 */
package com.velnerel.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.FragmentStatePagerAdapterEx;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.dialog.ImagePickerDialogFragment;
import com.velnerel.model.Post;
import com.velnerel.model.RestList;
import com.velnerel.model.Tribution;
import com.velnerel.model.basic.ID;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.model.gcm.PushSubscription;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.RoundedImageView;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TribePostFragment extends BasicFragment implements ImagePickerDialogFragment.ImagePickerListener {

    @InjectView(R.id.tribe_post_pager)
    ViewPager viewPager;

    @InjectView(R.id.tribe_post_thumbs)
    RecyclerView thumbs;

    @InjectView(R.id.tribe_post_underline)
    View thumbsIndicator;

    @InjectView(R.id.tribe_post_latest_thumb)
    ImageView latestThumb;

    @InjectView(R.id.tribe_post_new_tribution)
    RoundedImageView newTribution;

    /**
     * Read from the fragment's model in onPrepareView, before onLoad or any handler uses it.
     */
    private Post post;
    private TributionsAdapter adapter;
    private ThumbsAdapter thumbsAdapter;
    private TributionsScrollListener tributionsScrollListener = new TributionsScrollListener();
    private ThumbsScrollListener thumbsScrollListener = new ThumbsScrollListener();
    private LinearLayoutManager thumbsLayoutManager;
    /**
     * Next page of the main list, starting at 1. It is raised only when a response has a next
     * link.
     */
    private AtomicInteger page = new AtomicInteger(1);
    /**
     * A separate page counter for the current user's own tributions, so that this list can page on
     * its own.
     */
    private AtomicInteger ownPage = new AtomicInteger(1);

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_tribe_post, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        post = getModel();
        setTitle(post.title);

        // Both adapters are created only once and reused whenever the view is rebuilt. The loaded
        // tributions therefore survive view recreation.
        if (adapter == null) {
            adapter = new TributionsAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(tributionsScrollListener);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.material_padding_4dp));

        if (thumbsAdapter == null) {
            thumbsAdapter = new ThumbsAdapter();
        }
        thumbsLayoutManager = new LinearLayoutManager(getActivity());
        thumbsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        thumbs.setLayoutManager(thumbsLayoutManager);
        thumbs.setHasFixedSize(true);
        thumbs.addOnScrollListener(thumbsScrollListener);
        thumbs.setItemAnimator(new DefaultItemAnimator());
        thumbs.setAdapter(thumbsAdapter);

        // Users can only add tributions while the post is open.
        newTribution.setVisibility(post.is_open ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onLoad() {
        // Moderators subscribe to every tribution of the post, and other users to the published
        // feed. This mirrors the choice of list in loadTributions.
        if (post.current_user.can_moderate) {
            gcmSubscribe(PushSubscription.Topic.postTributions, post.id);
        }
        else {
            gcmSubscribe(PushSubscription.Topic.postTributionFeed, post.id);
        }
        loadTributions(page.get());
    }

    /**
     * Moderators page through the full list. Other users page through the feed, and on feed page 1
     * the override also starts their own list. Each success handler fetches the next page until
     * next is null.
     */
    private void loadTributions(int page) {
        if (post.current_user.can_moderate) {
            RestClient.instance().listTributions(post.id, page, new TributionsCallback());
        }
        else {
            RestClient.instance().listTributionsFeed(post.id, page, new TributionsCallback() {

                @Override
                public void onSuccess(RestList<Tribution> restList, Response response) {
                    super.onSuccess(restList, response);
                    // The user's own tributions page on by their own counter, started once with the feed
                    if (page == 1)
                        loadOwnTributions(ownPage.get());
                }

            });
        }
    }

    private void loadOwnTributions(int page) {
        TributionsCallback callback = new TributionsCallback();
        callback.own = true;
        RestClient.instance().listTributionsOwn(post.id, Settings.instance().getUserId(), page, callback);
    }

    @Override
    public void onImageArrived(Uri uri, int requestCode) {
        // Called back by the image picker that onAddTributionClicked opened with this fragment as
        // its target. It opens the new-tribution screen for this post with the picked image URI.
        startActivity(new ModelIntent(getActivity(), MainActivity.class)
                .fragment(NewTributionFragment.class, post.id)
                .putExtra(Extras.URI.name(), uri));
    }

    @Handle(action = GCMMessage.Action.create, value = Topic.GCM_TRIBUTION)
    public void onTributionAdded(Tribution t) {
        // A push for another post is ignored.
        if (ID.equals(post, t.post)) {
            // The full tribution is fetched by id before it is shown. The latest-thumb animation
            // starts only after its picture has loaded.
            RestClient.instance().getTribution(t.id, new RestCallback<Tribution>() {

                @Override
                public void onSuccess(Tribution tribution, Response response) {
                    adapter.add(tribution);
                    adapter.notifyDataSetChanged();

                    Pictures
                        .load(tribution.image.external_url, R.dimen.resize_thumbs)
                        .into(latestThumb, new ThumbImageCallback(tribution));
                }

            });
        }
    }

    @Handle(action = GCMMessage.Action.update, value = Topic.GCM_TRIBUTION)
    public void onTributionUpdated(Tribution t) {
        if (ID.equals(post, t.post)) {
            RestClient.instance().getTribution(t.id, new RestCallback<Tribution>() {

                @Override
                public void onSuccess(Tribution tribution, Response response) {
                    // Adding an entry that matches an existing one replaces it in place, so this
                    // works as an update.
                    adapter.add(tribution);
                    adapter.notifyDataSetChanged();
                }

            });
        }
    }

    @Handle(action = GCMMessage.Action.delete, value = Topic.GCM_TRIBUTION)
    public void onTributionRemoved(Tribution t) {
        if (ID.equals(post, t.post)) {
            adapter.remove(t);
            adapter.notifyDataSetChanged();
        }
    }

    @Handle(action = GCMMessage.Action.publish, value = Topic.GCM_TRIBUTION)
    public void onTributionPublished(Tribution t) {
        // The user's own tributions are already in the list through the own-tributions load.
        // Publishing one of them only updates its state, while anyone else's is new to this user.
        if (t.user.id == Settings.instance().getUserId()) {
            onTributionUpdated(t);
        }
        else {
            onTributionAdded(t);
        }
    }

    @Handle(action = GCMMessage.Action.unpublish, value = Topic.GCM_TRIBUTION)
    public void onTributionUnpublished(Tribution t) {
        // An unpublished tribution of the user's own stays listed with its new state. Anyone
        // else's leaves this user's view.
        if (t.user.id == Settings.instance().getUserId()) {
            onTributionUpdated(t);
        }
        else {
            onTributionRemoved(t);
        }
    }

    @OnClick(R.id.tribe_post_new_tribution)
    public void onAddTributionClicked() {
        ImagePickerDialogFragment imagePicker = new ImagePickerDialogFragment();
        imagePicker.setTargetFragment(this, 0);
        imagePicker.show(getFragmentManager());
    }

    @OnClick(R.id.tribe_post_latest_thumb)
    public void onLatestThumbClicked() {
        // The tag is set in ThumbImageCallback.onSuccess. If the tribution is no longer in the
        // list, the click does nothing.
        Tribution tribution = (Tribution)latestThumb.getTag();
        int pos = adapter.tributions.indexOf(tribution);
        if (pos >= 0) {
            goToTribution(pos);
        }
    }

    private void goToTribution(final int position) {
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_250);
        final Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_250);

        View newThumb = getThumbForPosition(position);
        // A thumbnail that is not laid out has no view, so the strip is left where it is.
        if (newThumb != null) {
            // This scrolls the thumbnail's left edge to the spot that centres it. For example,
            // with a strip 1000 wide and a thumbnail 100 wide, center is 450. A thumbnail at left
            // 700 scrolls by 250.
            int center = (thumbs.getWidth() - newThumb.getWidth()) / 2;
            thumbs.smoothScrollBy(newThumb.getLeft() - center, 0);
        }

        viewPager.startAnimation(fadeOut);
        // The page change waits for the fade-out to finish, then jumps without a slide and fades
        // back in.
        viewPager.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The view may have been reset while the delay ran, and that leaves viewPager
                // null.
                if (viewPager != null) {
                    viewPager.setCurrentItem(position, false);
                    viewPager.startAnimation(fadeIn);
                }
            }

        }, fadeOut.getDuration());
    }

    private void moveIndicator(int position) {
        View thumb = getThumbForPosition(position);
        // The indicator is hidden while the selected thumbnail is scrolled out of the strip.
        thumbsIndicator.setVisibility(thumb == null ? View.INVISIBLE : View.VISIBLE);
        if (thumb != null) {
            thumbsIndicator.setTranslationX(thumb.getLeft());
        }
    }

    private View getThumbForPosition(int position) {
        // Returns null for any position that has no bound holder on screen.
        RecyclerView.ViewHolder vh = thumbs.findViewHolderForAdapterPosition(position);
        return vh == null ? null : vh.itemView;
    }

    private class TributionsScrollListener extends ViewPager.SimpleOnPageChangeListener {

        /**
         * The page last selected, which is also read by ThumbsScrollListener.
         */
        public int position;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPx) {
            int delta = thumbsIndicator.getWidth();
            int center = thumbs.getWidth() / 2;

            // The offset puts the thumbnail for position so that a thumbnail as wide as the
            // indicator is centred. It then slides it left by one width as the swipe goes on. For
            // example, with indicator 100 and strip 1000: offset 0 gives 450, offset 0.5 gives
            // 400, and offset 1 gives 350. The next thumbnail then lands at 450.
            int offset = (int) (delta * (-positionOffset - 0.5) + center);
            thumbsLayoutManager.scrollToPositionWithOffset(position, offset);
            // Stops any fling already running in the strip, so the pager alone decides the strip's
            // position.
            thumbs.stopScroll();

            // The indicator follows the selected page, not the page being dragged.
            moveIndicator(this.position);
        }

        @Override
        public void onPageSelected(int position) {
            this.position = position;
        }

    }

    private class ThumbsScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Keeps the indicator under the selected thumbnail while the user scrolls the strip by
            // hand.
            moveIndicator(tributionsScrollListener.position);
        }

    }

    private class TributionsAdapter extends FragmentStatePagerAdapterEx implements Comparator<Tribution> {

        private ArrayList<Tribution> tributions = new ArrayList<>();

        public TributionsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new TributionFragment().setModel(tributions.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // A page whose tribution is still in the list is given its sorted index. Otherwise it
            // gets POSITION_NONE, and the pager drops that page.
            int result = POSITION_UNCHANGED;
            if (object != null) {
                Tribution tribution = ((TributionFragment)object).getTribution();
                result = tributions.indexOf(tribution);
                if (result < 0) {
                    result = POSITION_NONE;
                }
            }
            return result;
        }

        @Override
        public int getCount() {
            return tributions.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Sorting must happen before both views refresh, because pages and thumbnails are
            // looked up by index in this list.
            Collections.sort(tributions, this);
            super.notifyDataSetChanged();
            thumbsAdapter.notifyDataSetChanged();
        }

        /**
         * Returns the earlier index of the matching entry, or -1 when the entry was appended.
         * Nothing is sorted until notifyDataSetChanged.
         */
        public int add(Tribution tribution) {
            int pos = tributions.indexOf(tribution);
            if (pos >= 0) {
                tributions.set(pos, tribution);
            }
            else {
                tributions.add(tribution);
            }
            return pos;
        }

        public void addAll(List<Tribution> objects) {
            for (Tribution e : objects) {
                add(e);
            }
        }

        /**
         * Returns the index the entry had, or -1 when the list holds no matching entry. A missing
         * entry leaves the list unchanged.
         */
        public int remove(ID tribution) {
            int index = tributions.indexOf(tribution);
            tributions.remove(tribution);
            return index;
        }

        @Override
        public int compare(Tribution t1, Tribution t2) {
            // Orders the list by state weight, smallest first. Ties are ordered by approval time
            // when t1 is approved, and by creation time otherwise, earliest first.
            int result = t1.state.weight - t2.state.weight;
            if (result == 0) {
                if (t1.state == Tribution.State.approved) {
                    result = t1.approved_at.compareTo(t2.approved_at);
                }
                else {
                    result = t1.created_at.compareTo(t2.created_at);
                }
            }
            return result;
        }

    }

    public class ThumbHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.tribe_post_thumb)
        ImageView thumb;

        @InjectView(R.id.tribe_post_thumb_state)
        ImageView state;

        public ThumbHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }

        @OnClick(R.id.tribe_post_thumb)
        public void onImageClick() {
            // Tapping the thumbnail of the page already shown does nothing.
            int current = viewPager.getCurrentItem();
            int selected = getLayoutPosition();
            if (current != selected) {
                goToTribution(selected);
            }
        }

    }

    public class ThumbsAdapter extends RecyclerView.Adapter<ThumbHolder> {

        @Override
        public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_tribe_post_thumb, parent, false);
            return new ThumbHolder(v);
        }

        @Override
        public void onBindViewHolder(ThumbHolder holder, int position) {
            // Reads the pager adapter's sorted list, so thumbnail N always shows the tribution on
            // page N.
            Tribution tribution = adapter.tributions.get(position);
            Pictures
                .load(tribution.image.external_url, R.dimen.resize_thumbs)
                .into(holder.thumb);

            switch (tribution.state) {
                case approved:
                    // The overlay is cleared for approved tributions, so a recycled holder does
                    // not keep an icon from another state.
                    holder.state.setImageBitmap(null);
                    break;
                case pending:
                    holder.state.setImageResource(R.drawable.ic_help_white_18dp);
                    break;
                case rejected:
                    holder.state.setImageResource(R.drawable.ic_block_white_18dp);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Uses the pager adapter's count, so the strip and the pager always report the same
            // number of items.
            return adapter.getCount();
        }

    }

    private class ThumbImageCallback implements Callback, Animation.AnimationListener {

        private final Tribution tribution;

        public ThumbImageCallback(Tribution tribution) {
            this.tribution = tribution;
        }

        @Override
        public void onSuccess() {
            AnimationSet animSet = (AnimationSet) AnimationUtils.loadAnimation(getActivity(), R.anim.move_new_tribution);
            animSet.setAnimationListener(this);
            // Tags the image with its tribution before the animation starts, so a tap during the
            // animation can find the tribution's page.
            latestThumb.setTag(tribution);
            latestThumb.startAnimation(animSet);
        }

        @Override
        public void onError() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // The latest thumbnail can be seen only while its animation runs.
            latestThumb.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            latestThumb.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

    private class TributionsCallback extends RestCallback<RestList<Tribution>> {
        /**
         * Set when the callback handles the user's own tributions. It picks which counter and
         * request go after the next page.
         */
        private boolean own;

        @Override
        public void onSuccess(RestList<Tribution> list, Response response) {
            // addAll followed by notifyDataSetChanged merges each page into the sorted list. A
            // tribution that arrives in both the feed and the own list appears once, as long as
            // the list's equals matches the two.
            adapter.addAll(list.results);
            adapter.notifyDataSetChanged();

            // A list with no next link ends its paging and shows the content. With both the feed
            // and the own list loading, this happens when either one reaches its last page.
            if (list.next == null) {
                getHelper().displayContent();
            }
            else if (own) {
                loadOwnTributions(ownPage.incrementAndGet());
            }
            else {
                loadTributions(page.incrementAndGet());
            }
        }

        @Override
        public void onFailure(RetrofitError error) {
            // Any failed page load replaces the screen with the error view.
            getHelper().displayError();
        }

    }

}
