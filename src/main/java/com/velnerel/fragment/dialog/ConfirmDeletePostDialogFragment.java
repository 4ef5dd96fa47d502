/*
 * Asks the user to confirm deleting one post, deletes it on the server and announces the deletion
 * to the rest of the app. The post is stored as the fragment model through setPost. onConfirmed
 * shows progress, calls deletePost, and on success pushes a GCM_POST delete event. That is the
 * same topic and action that ManageScheduledPostsFragment.onPostDeleted handles, so open lists
 * drop the post without a server round trip.
 */
package com.velnerel.fragment.dialog;

import com.velnerel.R;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.model.Post;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConfirmDeletePostDialogFragment extends ConfirmDialogFragment {

  public ConfirmDeletePostDialogFragment setPost(final Post post) {
    setModel(post);
    return this;
  }

  @Override
  protected void onConfirmed() {
    final Post post = getModel();

    getHelper().progress(R.string.deleting);
    RestClient.instance().deletePost(post.id, new RestCallback<Void>() {
      @Override
      public void onSuccess(Void v, Response response) {
        getHelper().dismissProgress();
        // The event is pushed only after the server confirms; a failure shows a toast and leaves
        // lists untouched.
        NanoEventBus.push(Topic.GCM_POST, GCMMessage.Action.delete, post);
      }

      @Override
      public void onFailure(RetrofitError error) {
        getHelper().dismissProgress();
        getHelper().toast(R.string.deletion_failed);
      }
    });
  }

  /**
   * Overridden so cancelling does not call the base class, which would look up a
   * ConfirmDialogResultListener callback.
   */
  @Override
  protected void onCanceled() {
    // no op
  }
}
