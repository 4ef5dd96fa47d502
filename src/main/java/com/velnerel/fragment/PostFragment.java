/*
 * Shows one post and its comment thread. onLoad fetches the post and the first comment page over
 * REST. setPost either binds the post or hands tribe posts to TribePostFragment, and the nested
 * CommentsAdapter renders comments, pages them in and offers a per-comment popup menu. The post
 * field is shared by the send handler and the push handlers, which compare incoming posts and
 * comments against it by ID and then refetch, append, remove or leave the screen.
 */
package com.velnerel.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.Settings;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.activity.basic.ShareBuilder;
import com.velnerel.adapter.CustomViewAdapter;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.DateFormat;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.dialog.ReportDialogFragment;
import com.velnerel.fragment.settings.SettingsFragment;
import com.velnerel.model.Comment;
import com.velnerel.model.Post;
import com.velnerel.model.basic.ID;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.model.gcm.PushSubscription;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.PostView;
import com.velnerel.widget.UsernameView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostFragment extends BasicFragment {

    @InjectView(R.id.post)
    PostView postView;

    @InjectView(R.id.post_comments)
    ListViewEx commentsView;
    /**
     * Built only when null, so the same adapter and the comments it has loaded survive
     * onPrepareView running again.
     */
    private CommentsAdapter adapter;

    @InjectView(R.id.comments_control)
    ViewAnimator commentsControl;

    @InjectView(R.id.new_comment_input)
    EditText commentInput;

    /**
     * Null until the first getPost call succeeds. onSendCommentClicked reads post.id, so sending
     * needs a loaded post, and the push handlers match against this value.
     */
    private Post post;

    @Override
    protected void resumeActionBar() {
        getHelper().hideActionBar();
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getHelper().wrapAsync(R.layout.fragment_post, container);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        if (adapter == null)
            adapter = new CommentsAdapter(this, commentsView, commentsControl);

        commentsView.setAdapter(adapter);
        commentsView.setOnItemClickListener(adapter);
        // The spinner stays on until CommentsAdapter.onLastPageLoaded turns it off.
        commentsView.setShowProgressBar(true);

        registerForContextMenu(commentsView);
    }

    @Override
    public void onLoad() {
        loadPost();
        // Both requests start together and both use getModelId, so comments can arrive before the
        // post does.
        loadComments(1);
    }

    private void loadPost() {
        RestClient.instance().getPost(getModelId(), new RestCallback<Post>() {
            @Override
            public void onSuccess(Post post, Response response) {
                setPost(post);
                // Subscribes to post-comment pushes keyed by this post's ID once the post is
                // known.
                gcmSubscribe(PushSubscription.Topic.postComments, post.id);
                // The SHARE argument defaults to false when absent. When true, the share chooser
                // opens straight after loading.
                if (getArguments().getBoolean(Extras.SHARE.name(), false))
                    socialShare();
                // Content is revealed only after setPost, so a tribe redirect has already started
                // by then.
                getHelper().displayContent();
            }

            @Override
            public void onFailure(RetrofitError error) {
                getHelper().displayError();
            }
        });
    }

    private void socialShare() {
        // Does nothing unless the remind-to-share setting is on.
        if (Settings.instance().enabled(SettingsFragment.Key.remind_to_share)) {
            ArrayList<String> apps = new ArrayList<String>();
            apps.add("com.twitter.android");
            apps.add("com.facebook.katana");
            apps.add("com.google.android.apps.plus");

            PackageManager packageManager = getActivity().getPackageManager();
            // Resolves to nothing, so the chooser offers only the initial intents below
            Intent emptyIntent = new Intent(Intent.ACTION_SEND).setPackage("com.velnerel.fake");
            Intent sendIntent = ShareBuilder.with(getActivity()).setPost(post).build(Intent.ACTION_SEND);

            List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
            // Each activity that handles the post's share intent is checked against the three
            // packages above. A match gets a copy of the intent pinned to that activity, labelled
            // with its label and icon. For example, with two of the three installed, the chooser
            // lists those two.
            List<ResolveInfo> infos = packageManager.queryIntentActivities(sendIntent, 0);
            for (ResolveInfo resolveInfo : infos) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                String packageName = activityInfo.packageName;
                if (apps.contains(packageName)) {
                    Intent intent = new Intent(sendIntent);
                    intent.setComponent(new ComponentName(packageName, activityInfo.name));
                    intentList.add(new LabeledIntent(intent, packageName, resolveInfo.loadLabel(packageManager), activityInfo.icon));
                }
            }

            // When none of the listed packages is installed, no chooser is shown at all.
            if (!intentList.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(emptyIntent, getString(R.string.share));
                LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
                chooserIntent.putExtra(android.content.Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                startActivity(chooserIntent);
            }
        }
    }

    private void loadComments(int page) {
        // Results go through the adapter's prepend callback, so each fetched page is inserted
        // before the comments already listed.
        RestClient.instance().listPostComments(getModelId(), page, adapter.getPrependCallback());
    }

    private void setPost(Post post) {
        this.post = post;
        // A tribe post leaves this screen via back() and reopens with the same post in
        // TribePostFragment. The same happens when onPostUpdated refetches a post that has become
        // a tribe post.
        if (post.post_type == Post.Type.tribe) {
            back();
            startActivity(new ModelIntent(getActivity())
                    .fragment(TribePostFragment.class, post));
        } else {
            postView.setPost(post);
            // The post binds its own tap when it inflates; on this screen a tap toggles the action bar
            postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPostClicked();
                }
            });
            setTitle(post.channel.name);
        }
    }

    @OnClick(R.id.post)
    public void onPostClicked() {
        getHelper().toggleActionBar();
    }

    @OnClick(R.id.comments_more)
    public void onShowMoreClicked() {
        // Child 0 of the control shows while the request runs, and onLoadFinished switches to
        // child 1. The list's page counter is advanced before the request, so a counter at 1
        // requests page 2.
        commentsControl.setDisplayedChild(0);
        loadComments(commentsView.getPage().incrementAndGet());
    }

    @OnClick(R.id.new_comment_send)
    public void onSendCommentClicked() {
        Editable comment = commentInput.getText();

        // The box is cleared at once. Only text of non-zero length is sent, so whitespace-only
        // text still goes out.
        commentInput.setText(null);
        if (!TextUtils.isEmpty(comment))
            RestClient.instance().postComment(post.id, comment.toString(), new RestCallback<Comment>() {
                @Override
                public void onSuccess(Comment comment, Response response) {
                    adapter.list().add(comment);
                    adapter.notifyDataSetChanged();
                    // After the append, the list scrolls to the end so the new comment is visible,
                    // and the keyboard is hidden.
                    commentsView.setSelection(adapter.getCount());
                    getHelper().hideKeyboard();
                }
            });
    }


    @Handle(action = GCMMessage.Action.update, value = Topic.GCM_POST)
    public void onPostUpdated(final Post post) {
        // Reacts only to pushes for the post on screen. The payload serves just for its ID, and
        // the full post is refetched before setPost rebinds it.
        if (ID.equals(this.post, post)) {
            RestClient.instance().getPost(post.id, new RestCallback<Post>() {
                @Override
                public void onSuccess(Post post, Response response) {
                    setPost(post);
                }
            });
        }
    }

    @Handle(action = { GCMMessage.Action.delete, GCMMessage.Action.unpublish }, value = { Topic.GCM_POST })
    public void onPostDeleted(Post post) {
        // A delete or unpublish push for this post closes the screen.
        if (ID.equals(this.post, post))
            back();
    }

    @Handle(action = GCMMessage.Action.create, value = Topic.GCM_POST_COMMENT)
    public void onCommentAdded(final Comment comment) {
        // comment.object identifies the post the comment belongs to. The full comment is fetched
        // by its ID and appended at the end of the list.
        if (ID.equals(post, comment.object)) {
            RestClient.instance().getComment(comment.id, new RestCallback<Comment>() {
                @Override
                public void onSuccess(Comment object, Response response) {
                    adapter.list().add(object);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Handle(action = GCMMessage.Action.delete, value = Topic.GCM_POST_COMMENT)
    public void onCommentRemoved(Comment comment) {
        if (ID.equals(this.post, comment.object)) {
            // Removal goes through the list's remove, so matching depends on how Comment compares
            // with the entries already loaded.
            adapter.list().remove(comment);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Renders comment rows, opens a popup menu on row taps and drives the more control as pages
     * load. It keeps the fragment for activity, fragment manager and toast access, and keeps the
     * list and animator passed in at construction.
     */
    public static class CommentsAdapter extends CustomViewAdapter<Comment> {

        private final BasicFragment fragment;
        private final ListViewEx commentsView;
        private final ViewAnimator commentsControl;

        public CommentsAdapter(BasicFragment fragment, ListViewEx commentsView, ViewAnimator commentsControl) {
            super(R.layout.layout_comment);
            this.fragment = fragment;
            this.commentsView = commentsView;
            this.commentsControl = commentsControl;
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, final Comment comment) {
            final Context context = view.getView().getContext();

            ImageView avatar = view.findViewById(R.id.post_comment_avatar);
            UsernameView displayName = view.findViewById(R.id.post_comment_name);
            TextView time = view.findViewById(R.id.post_comment_time);
            TextView content = view.findViewById(R.id.post_comment_content);

            displayName.setUser(comment.user);
            time.setText(DateFormat.format(context, comment.updated_at, DateFormat.Flags.POST));
            Pictures.load(comment.user.avatar.external_url, R.dimen.resize_avatar).into(avatar);
            // Comments from users the viewer ignores show placeholder text dimmed to half opacity.
            // The else branch restores full opacity so a reused row does not stay dimmed.
            if (comment.current_user.has_ignored) {
                content.setText(R.string.you_blocked_this_user);
                content.setAlpha(0.5f);
            }
            else {
                content.setText(comment.content);
                content.setAlpha(1);
            }

            // The listener is set again on every bind, so a reused row opens the profile of the
            // comment it currently shows.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(context, comment);
                }
            });
        }

        @Override
        public void onItemClick(final Comment comment, final View view) {
            PopupMenu menu = new PopupMenu(fragment.getActivity(), view);
            menu.inflate(R.menu.comment);
            // The report entry appears only when the server marks the comment as reportable for
            // the current user.
            menu.getMenu().findItem(R.id.action_report).setVisible(comment.current_user.can_report);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_open_profile:
                            openProfile(view.getContext(), comment);
                            break;

                        case R.id.action_copy_text:
                            ClipboardManager clipMan = (ClipboardManager) fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Global Cricket", comment.content);
                            clipMan.setPrimaryClip(clip);
                            fragment.getHelper().toast(R.string.copied);
                            break;

                        case R.id.action_report:
                            ReportDialogFragment report = new ReportDialogFragment();
                            report.setModel(comment);
                            report.show(fragment.getFragmentManager(), null);
                            break;
                    }
                    // Returning false tells PopupMenu the item was not consumed; the chosen action
                    // has already run by then.
                    return false;
                }
            });
            menu.show();
        }

        private void openProfile(final Context context, Comment comment) {
            context.startActivity(new ModelIntent(context, MainActivity.class)
                    .fragment(ProfileFragment.class, comment.user.id));
        }

        @Override
        protected void onLoadFinished(List<Comment> comments) {
            // Each loaded page is reversed in place. The control is then switched to child 1, the
            // counterpart of the child 0 shown by onShowMoreClicked.
            Collections.reverse(comments);
            commentsControl.setDisplayedChild(1);
        }

        @Override
        protected void onLastPageLoaded() {
            commentsView.setShowProgressBar(false);
            // After the last page, the more control is removed from layout and the spinner is
            // turned off, so the button can request no further pages.
            commentsControl.setVisibility(View.GONE);
        }
    }

}
