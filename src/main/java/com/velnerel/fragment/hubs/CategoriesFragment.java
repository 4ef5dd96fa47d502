/*
 * Shows the discover tab: a paged list of categories fetched from the REST client, each drawn as a
 * section header followed by its channels. onLoad requests page 1, and each bottom-of-list event
 * requests the next page through loadPage. loadPage's callback appends the results as new sections
 * to a single ChannelsAdapter that is kept across view rebuilds. Once the server reports no next
 * page, the list is blocked from asking for more. Tapping a header opens hub search for that
 * category, and tapping a channel opens that channel.
 */
package com.velnerel.fragment.hubs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.BasicViewAdapter;
import com.velnerel.adapter.SectionViewAdapter;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.Category;
import com.velnerel.model.Channel;
import com.velnerel.model.RestList;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoriesFragment extends BasicFragment implements ListViewEx.OnLoadMoreListener {

	@InjectView(R.id.categories)
	ListViewEx categories;

	/**
	 * Created only in the first onPrepareView and then reused, so sections already added survive a
	 * view rebuild.
	 */
	private ChannelsAdapter adapter;

	@Override
	protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view comes from the helper rather than the inflater, and loadPage later calls the
		// helper's displayContent and displayError.
		return getHelper().wrapAsync(R.layout.fragment_categories, container);
	}

	@Override
	protected void onPrepareView(Bundle savedInstanceState) {
		if (adapter == null) {
			adapter = new ChannelsAdapter();
		}
		// The bottom progress bar starts on and is turned off only when the last page arrives.
		categories.setShowProgressBar(true);
		categories.setAdapter(adapter);
		categories.setOnItemClickListener(adapter);
		// Reaching the bottom calls onLoadMore, which drives paging beyond the first page.
		categories.setBottomListener(this);
	}

	@Override
	protected void onLoad() {
		loadPage(1);
	}

	@Override
	public void onLoadMore(AtomicInteger page) {
		// The shared counter is bumped before the request, so with it at 1 this call asks for page
		// 2, the next for page 3, and so on.
		loadPage(page.incrementAndGet());
	}

	private void loadPage(int page) {
		RestClient.instance().listOwnCategories(page, new RestCallback<RestList<Category>>() {
			@Override
			public void onSuccess(RestList<Category> categoriesList, Response response) {
				// Every successful page switches the helper to content and unblocks the list
				// before the new sections are added.
				getHelper().displayContent();
				categories.unblock();
				adapter.addAll(categoriesList.results);
				// A null next link means this was the last page, so the list is blocked and its
				// progress bar hidden.
				if (categoriesList.next == null) {
					onLastPageLoaded();
				}
				adapter.notifyDataSetChanged();
			}

			private void onLastPageLoaded() {
				categories.block();
				categories.setShowProgressBar(false);
			}

			@Override
			public void onFailure(RetrofitError error) {
				// A failed page, even a later one after content is shown, switches the whole
				// fragment to the error state.
				getHelper().displayError();
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.discover, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_search_hubs:
				startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(SearchHubsFragment.class));
				break;
		}
		// After the search is started the method still defers to the superclass, so the superclass
		// result is returned for every item.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Flattens categories into one list of section headers and channel rows, where each ListItem
	 * carries either a section label or a Channel.
	 */
	private class ChannelsAdapter extends SectionViewAdapter<Channel> {

		private static final int VIEW_TYPE_HEADER = 0;
		private static final int VIEW_TYPE_CHANNEL = 1;

		public ChannelsAdapter() {
			// Each view type id is paired with its layout: headers use the section header layout
			// and channel rows reuse the hub row layout.
			super(BasicViewAdapter.ViewType.of(VIEW_TYPE_HEADER, R.layout.layout_categories_section_header), BasicViewAdapter.ViewType
					.of(VIEW_TYPE_CHANNEL, R.layout.layout_my_hubs_hub));
		}

		@Override
		public int getItemViewType(int position) {
			final ListItem<Channel> item = getItem(position);
			// Header items get type 0 and every other item gets type 1, which updateView switches
			// on.
			return item.isHeader() ? VIEW_TYPE_HEADER : VIEW_TYPE_CHANNEL;
		}

		@Override
		protected void updateView(int position, int viewType, ViewHolder view, ListItem<Channel> listItem) {
			switch (viewType) {
				case VIEW_TYPE_HEADER:
					onHeader(listItem.section, view);
					break;
				case VIEW_TYPE_CHANNEL:
					onChannel(listItem.get(), view);
					break;
			}
		}

		private void onHeader(CharSequence label, ViewHolder view) {
			TextView title = view.findViewById(R.id.header);
			title.setText(label);
		}

		private void onChannel(Channel channel, ViewHolder view) {
			TextView name = view.findViewById(R.id.channels_channel_name);
			TextView description = view.findViewById(R.id.channels_channel_description);
			ImageView avatar = view.findViewById(R.id.channels_channel_avatar);

			name.setText(channel.name);
			description.setText(channel.description);

			// The avatar is loaded from the channel's avatar external_url at the resize_avatar
			// size.
			Pictures.load(channel.avatar.external_url, R.dimen.resize_avatar).into(avatar);
		}

		@Override
		public void onItemClick(ListItem<Channel> listItem, View view) {
			if (listItem.isHeader()) {
				// A section header opens the hub search for that category
				startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(SearchHubsFragment.class).putExtra(Extras.MODEL.name(), listItem.section));
			} else {
				Channel channel = listItem.get();
				startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(ChannelFragment.class, channel.id));
			}
		}

		@Override
		public boolean isEnabled(int position) {
			// Returns true for every position, headers included, so the list also delivers header
			// clicks to onItemClick.
			return true;
		}

		/**
		 * Each category becomes one section, with its name as the header and the channels in its
		 * nested result page as rows, appended after any earlier sections; an empty list adds
		 * nothing.
		 */
		private void addAll(List<Category> categories) {
			for (Category category : categories) {
				addSection(category.name, category.channels.results);
			}
		}
	}
}
