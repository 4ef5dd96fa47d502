/*
 * Lists a channel's scheduled posts page by page and keeps the list in step with post push events.
 * onPrepareView takes the channel from the fragment's model and binds the adapter, and loadPage
 * fetches each page of scheduled posts into that adapter. The two @Handle methods then react to
 * GCM_POST events. A create event adds a freshly fetched post, and delete or publish events remove
 * one. Both handlers read the channel field set in onPrepareView and change the same adapter list.
 */
package com.velnerel.fragment.channel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnerel.R;
import com.velnerel.adapter.AsyncViewAdapter;
import com.velnerel.adapter.BasicViewAdapter;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicListFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Post;
import com.velnerel.model.basic.ID;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.PostView;

import retrofit.client.Response;

public class ManageScheduledPostsFragment extends BasicListFragment<Post> implements ListViewEx.OnLoadMoreListener {

  /**
   * Set from the fragment model in onPrepareView; both push handlers compare incoming posts
   * against it.
   */
  private Channel channel;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setWindowBackground(R.color.app_background);
    setTitle(R.string.scheduled_posts);
  }

  @Override
  protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_manage_scheduled, container, false);
  }

  @Override
  protected void onPrepareView(Bundle savedInstanceState) {
    channel = getModel();
    setSubtitle(channel.name);

    // The adapter is kept across view recreation, so posts already loaded stay in the list when
    // the view is rebuilt.
    if (adapter == null) adapter = new PostsAdapter();
    setAdapter(adapter);
  }

  @Handle(action = GCMMessage.Action.create, value = Topic.GCM_POST)
  public void onPostAdded(Post post) {
    if (ID.equals(channel, post.channel)) {
      // The pushed post is used only for its id and channel match; the full post is fetched again,
      // and the callback's post parameter shadows the outer one.
      RestClient.instance().getPost(post.id, new RestCallback<Post>() {
        @Override
        public void onSuccess(Post post, Response response) {
          // Only posts that are still scheduled on the server are appended, so a create event for
          // an already published post leaves the list unchanged.
          if (post.state == Post.State.scheduled) {
            adapter.list().add(post);
            adapter.notifyDataSetChanged();
          }
        }
      });
    }
  }

  /**
   * Publishing counts as leaving this screen, because the list shows only scheduled posts, so
   * publish events take the same removal path as deletes.
   */
  @Handle(action = {GCMMessage.Action.delete, GCMMessage.Action.publish}, value = Topic.GCM_POST)
  public void onPostDeleted(Post post) {
    if (ID.equals(channel, post.channel)) {
      // List.remove matches by Post.equals, so the pushed post removes its entry only if Post
      // equality matches the listed instance.
      adapter.list().remove(post);
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void loadPage(int page) {
    // Each page asks only for scheduled posts; the adapter's append callback adds results after
    // those already listed.
    RestClient.instance().listChannelPosts(channel.id, Post.State.scheduled, page, adapter.getAppendCallback());
  }


  private class PostsAdapter extends AsyncViewAdapter<Post> {
    public PostsAdapter() {
      super(BasicViewAdapter.ViewType.of(Post.Type.image, R.layout.layout_post_card),
          BasicViewAdapter.ViewType.of(Post.Type.text, R.layout.layout_post_card),
          BasicViewAdapter.ViewType.of(Post.Type.video, R.layout.layout_post_card),
          BasicViewAdapter.ViewType.of(Post.Type.tribe, R.layout.layout_post_card),
          BasicViewAdapter.ViewType.of(Post.Type.article, R.layout.layout_post_card));
    }

    @Override
    public int getItemViewType(int position) {
      // The view type is the ordinal of the post's post_type; every registered type uses the same
      // card layout, so each row is a PostView.
      return getItem(position).post_type.ordinal();
    }

    @Override
    protected void updateView(int position, int viewType, ViewHolder view, Post post) {
      final PostView postView = (PostView) view.getView();
      postView.setPost(post);
    }
  }
}
