/*
 * Lists the users who liked a post, paging their ratings from REST into the list and opening a
 * user's profile on tap. onPrepareView reads the post's ID and creates the adapter. The base list
 * then calls loadPage for each page, and the adapter's append callback adds the results.
 * LikesAdapter draws each row's name and avatar.
 */
package com.velnerel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicListFragment;
import com.velnerel.model.Rating;
import com.velnerel.model.basic.ID;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.RoundedImageView;
import com.velnerel.widget.UsernameView;

public class PostLikesFragment extends BasicListFragment<Rating> implements ListViewEx.OnLoadMoreListener {

    protected ID model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.who_liked_question);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_likes, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        // model must be set here before any loadPage call, because loadPage reads model.id.
        model = getModel();
        // Created only when null, so a view recreated later reuses the likes already loaded.
        if (adapter == null)
            adapter = new LikesAdapter();
        setAdapter(adapter);
    }

    @Override
    protected void loadPage(int page) {
        // The append callback adds each page after the rows already shown, so pages appear in
        // request order.
        RestClient.instance().listPostLikes(model.id, page, adapter.getAppendCallback());
    }

    protected class LikesAdapter extends AsyncViewAdapter<Rating> {

        private LikesAdapter() {
            super(R.layout.layout_post_like);
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, Rating rating) {
            RoundedImageView avatar = view.findViewById(R.id.post_likes_avatar);
            UsernameView username = view.findViewById(R.id.post_likes_username);

            username.setUser(rating.user);
            Pictures.load(rating.user.avatar.external_url, R.dimen.resize_avatar).into(avatar);
        }

        @Override
        public void onItemClick(Rating rating, View view) {
            // Tapping a row opens that user's profile in MainActivity, using the view's context.
            Context context = view.getContext();
            context.startActivity(new ModelIntent(context, MainActivity.class)
                    .fragment(ProfileFragment.class, rating.user.id));
        }
    }

}
