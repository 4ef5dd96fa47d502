/*
 * Shows one tribution (its image, author, like and comment counts and moderation state) and lets
 * the user like it, comment on it, moderate it or delete it. onPrepareView takes the model from
 * the fragment, renders it through setTribution, subscribes to comment pushes and attaches the
 * comments adapter. onLoad then fetches a page of comments into that adapter. Likes, moderation
 * results and server refreshes all change the shared tribution field and call setTribution again,
 * so the views always follow that field. Event-bus handlers keep comments and ratings current with
 * changes made elsewhere. Deletion first asks for confirmation, and the answer arrives in
 * onConfirmed.
 */
package com.velnerel.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.activity.ImageViewerActivity;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.dispatcher.Handle;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.dialog.ConfirmDialogFragment;
import com.velnerel.model.Comment;
import com.velnerel.model.Rating;
import com.velnerel.model.Tribution;
import com.velnerel.model.basic.ID;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.model.gcm.PushSubscription;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.FixedAspectRatioLayout;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.RoundedImageView;
import com.velnerel.widget.UsernameView;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TributionFragment extends BasicFragment
		implements PopupMenu.OnMenuItemClickListener, ConfirmDialogFragment.ConfirmDialogResultListener {
	/**
	 * Holds the model currently displayed. setTribution replaces it, while updateTribution and
	 * onLikeClicked change it in place.
	 */
	private Tribution tribution;
	/**
	 * The adapter is created only once, so when the view is rebuilt the already loaded comments
	 * are attached to the new list.
	 */
	private PostFragment.CommentsAdapter adapter;

	@InjectView(R.id.tribution_title)
	TextView title;

	@InjectView(R.id.tribution_user_avatar)
	RoundedImageView userAvatar;

	@InjectView(R.id.tribution_user_name)
	UsernameView userName;

	@InjectView(R.id.tribution_picture)
	ImageView picture;

	@InjectView(R.id.tribution_picture_container)
	FixedAspectRatioLayout pictureContainer;

	@InjectView(R.id.tribution_ignored)
	TextView ignoredText;

	@InjectView(R.id.tribution_likes_count)
	TextView likesCount;

	@InjectView(R.id.tribution_comments_count)
	TextView commentsCount;

	@InjectView(R.id.new_comment_input)
	EditText commentInput;

	@InjectView(R.id.comments_control)
	ViewAnimator commentsControl;

	@InjectView(R.id.tribution_comments)
	ListViewEx commentsView;

	@InjectView(R.id.tribution_moderate)
	ViewGroup moderatorTools;

	@InjectView(R.id.tribution_approve)
	RoundedImageView approve;

	@InjectView(R.id.tribution_reject)
	RoundedImageView reject;

	@InjectView(R.id.tribution_state)
	TextView state;

	@Override
	protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tribution, container, false);
	}

	@Override
	protected void onPrepareView(Bundle savedInstanceState) {
		// onPrepareView dereferences tribution.id and its nested fields, so the model must be
		// present before the view is prepared.
		Tribution tribution = getModel();
		setTribution(tribution);

		// Subscribes to push messages about comments on this tribution, keyed by its id.
		gcmSubscribe(PushSubscription.Topic.tributionComments, tribution.id);

		if (adapter == null) {
			adapter = new PostFragment.CommentsAdapter(this, commentsView, commentsControl);
		}
		commentsView.setAdapter(adapter);
		commentsView.setOnItemClickListener(adapter);

		commentsView.setShowProgressBar(true);
	}

	@Override
	protected void onLoad() {
		// Reloads the page number the list currently holds. onShowMoreClicked is the only caller
		// here that advances it.
		loadComments(commentsView.getPage().get());
	}

	private void loadComments(int page) {
		// Pages arrive through the adapter's prepend callback. Comments that are sent or pushed
		// are added to the end with list().add instead.
		RestClient.instance().listTributionComments(tribution.id, page, adapter.getPrependCallback());
	}

	/**
	 * This is the single render path: every view is set from the model, so calling it again after
	 * any change to the fields brings the whole screen back in line.
	 */
	private void setTribution(Tribution tribution) {
		this.tribution = tribution;

		title.setText(tribution.image.caption);
		userName.setUser(tribution.user);
		Pictures.load(tribution.user.avatar.external_url, R.dimen.resize_avatar).into(userAvatar);

		ignoredText.setVisibility(tribution.current_user.has_ignored ? View.VISIBLE : View.GONE);
		// An ignored image is never loaded, and its container gets a fixed 16:9 shape. The divisor
		// 9f forces float division, giving about 1.78 where 16 / 9 would give 1.
		if (tribution.current_user.has_ignored) {
			pictureContainer.setAspectRatio(16 / 9f);
		} else {
			Pictures.load(tribution.image.external_url, R.dimen.resize_post).into(picture);
			pictureContainer.setAspectRatio(tribution.image.getAspectRatio());
		}

		commentsCount.setText(String.valueOf(tribution.statistics.comment_count));
		likesCount.setText(String.valueOf(tribution.statistics.rating_count));
		// A filled heart is shown when the user has rated and an outline heart otherwise. Only the
		// left (start) drawable slot is used.
		likesCount.setCompoundDrawablesWithIntrinsicBounds(
				tribution.current_user.has_rated ? R.drawable.ic_favorite_grey600_18dp : R.drawable.ic_favorite_outline_grey600_18dp,
				0,
				0,
				0
		);

		// The inline approve and reject buttons appear only to moderators while the tribution is
		// pending. In other states moderation is reached through the popup menu.
		boolean canModerate = tribution.current_user.can_moderate && tribution.state == Tribution.State.pending;
		moderatorTools.setVisibility(canModerate ? View.VISIBLE : View.GONE);

		// Only an approved tribution keeps the comment input and the counters enabled. Pending and
		// rejected tributions disable them.
		switch (tribution.state) {
			case pending:
				setOptionsEnabled(false);
				this.state.setText(R.string.pending);
				break;

			case approved:
				setOptionsEnabled(true);
				this.state.setText(R.string.approved);
				break;

			case rejected:
				setOptionsEnabled(false);
				this.state.setText(R.string.rejected);
				break;
		}
	}

	private void setOptionsEnabled(boolean enabled) {
		commentInput.setEnabled(enabled);
		likesCount.setEnabled(enabled);
		commentsCount.setEnabled(enabled);
	}

	public Tribution getTribution() {
		return tribution;
	}

	/**
	 * Only state, statistics and current_user are taken from the server copy. The id, image,
	 * caption and user already shown are kept.
	 */
	private void updateTribution(Tribution tr) {
		tribution.state = tr.state;
		tribution.statistics = tr.statistics;
		tribution.current_user = tr.current_user;

		setTribution(tribution);
	}

	/**
	 * The pressed button blinks while the PATCH is in flight. On success its image is hidden and a
	 * scale-out animation plays. On failure only a toast is shown.
	 */
	private void setState(final RoundedImageView view, final Tribution.State state) {
		final Animation blink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
		final Animation scale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out_alpha);
		view.startAnimation(blink);

		RestClient.instance().patchTribution(tribution.id, state, new RestCallback<Tribution>() {
			@Override
			public void onSuccess(final Tribution tribution, Response response) {
				view.clearAnimation();
				view.setImageAlpha(0);
				view.startAnimation(scale);
				// The update waits for the scale-out animation's duration, so the re-render
				// happens after the animation ends. That re-render hides moderatorTools, because
				// the state is no longer pending.
				view.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateTribution(tribution);
						// Publishes the updated tribution so that other listeners on the tribution
						// topic can refresh.
						NanoEventBus.push(Topic.GCM_TRIBUTION, GCMMessage.Action.update, tribution);
					}
				}, scale.getDuration());
			}

			@Override
			public void onFailure(RetrofitError error) {
				getHelper().toast(R.string.update_failed);
			}
		});
	}

	@OnClick(R.id.tribution_picture)
	public void onImageClick() {
		// Ignored images are never loaded in setTribution, so they cannot be opened in the viewer
		// either.
		if (!tribution.current_user.has_ignored) {
			Uri uri = Uri.parse(tribution.image.external_url);
			startActivity(new Intent(getActivity(), ImageViewerActivity.class).setData(uri));
		}
	}

	@OnClick({R.id.tribution_user_avatar, R.id.tribution_user_name})
	public void onOpenProfile() {
		startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(ProfileFragment.class, tribution.user.id));
	}

	@OnClick(R.id.tribution_likes_count)
	public void onLikeClicked() {
		// The toggle is shown at once, before any response arrives. For example, with rating_count
		// 5 and has_rated false, the screen shows 6 and a filled heart and a PUT is sent. A second
		// click returns to 5 and sends a DELETE. RestCallback.skip() means the response is not
		// acted on.
		boolean hasRated = tribution.current_user.has_rated;
		tribution.statistics.rating_count += hasRated ? -1 : 1;
		tribution.current_user.has_rated = !hasRated;
		setTribution(tribution);

		if (hasRated) {
			RestClient.instance().deleteTributionRating(tribution.id, RestCallback.skip());
		} else {
			RestClient.instance().putTributionRating(tribution.id, RestCallback.skip());
		}
	}

	@OnClick(R.id.new_comment_send)
	public void onSendCommentClicked() {
		Editable comment = commentInput.getText();
		// The field is cleared even when the text is empty, and in that case no request is sent.
		commentInput.setText(null);

		if (!TextUtils.isEmpty(comment)) {
			RestClient.instance().postTributionComment(tribution.id, comment.toString(), new RestCallback<Comment>() {
				@Override
				public void onSuccess(Comment comment, Response response) {
					// A sent comment goes to the end of the list, which then scrolls to the last
					// position. The keyboard is hidden only after the server accepts the comment.
					adapter.list().add(comment);
					adapter.notifyDataSetChanged();
					commentsView.setSelection(adapter.getCount());
					getHelper().hideKeyboard();
				}
			});
		}
	}

	@OnClick(R.id.tribution_approve)
	public void onApproveClick(RoundedImageView view) {
		setState(view, Tribution.State.approved);
	}

	@OnClick(R.id.tribution_reject)
	public void onRejectClick(RoundedImageView view) {
		setState(view, Tribution.State.rejected);
	}

	@OnClick(R.id.tribution_menu)
	public void onMenuClicked(View v) {
		PopupMenu popup = new PopupMenu(getActivity(), v);
		popup.setOnMenuItemClickListener(this);
		Menu menu = popup.getMenu();
		popup.getMenuInflater().inflate(R.menu.tribution, menu);

		// Moderators are offered approve unless the tribution is already approved, and reject
		// unless it is already rejected. Delete depends only on can_delete.
		menu.findItem(R.id.action_approve).setVisible(tribution.current_user.can_moderate && tribution.state != Tribution.State.approved);
		menu.findItem(R.id.action_reject).setVisible(tribution.current_user.can_moderate && tribution.state != Tribution.State.rejected);
		menu.findItem(R.id.action_delete).setVisible(tribution.current_user.can_delete);

		popup.show();
	}

	@OnClick(R.id.comments_more)
	public void onShowMoreClicked() {
		// The comments control switches to its first child while the next page loads.
		// incrementAndGet advances the page before the request, so page 1 becomes page 2.
		commentsControl.setDisplayedChild(0);
		loadComments(commentsView.getPage().incrementAndGet());
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_likes:
				startActivity(new ModelIntent(getActivity(), MainActivity.class).fragment(TributionLikesFragment.class, tribution));
				break;

			case R.id.action_approve:
				// Menu actions reuse the button handlers, so the inline approve or reject button
				// plays the animations even when moderatorTools is hidden.
				onApproveClick(approve);
				break;

			case R.id.action_reject:
				onRejectClick(reject);
				break;

			case R.id.action_delete:
				// The user's answer comes back through onConfirmed or onCanceled.
				getHelper().confirm(R.string.delete_tribution_question, R.string.delete);
				break;
		}

		// Always returns false, whether or not the item was handled.
		return false;
	}

	@Handle(action = GCMMessage.Action.create, value = Topic.GCM_TRIBUTION_COMMENT)
	public void onCommentAdded(Comment comment) {
		// Pushes about comments on other objects are ignored. A matching comment is fetched again
		// by its id before it is appended.
		if (ID.equals(tribution, comment.object)) {
			RestClient.instance().getComment(comment.id, new RestCallback<Comment>() {
				@Override
				public void onSuccess(Comment comment, Response response) {
					adapter.list().add(comment);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Handle(action = GCMMessage.Action.delete, value = Topic.GCM_TRIBUTION_COMMENT)
	public void onCommentRemoved(Comment comment) {
		if (ID.equals(tribution, comment.object)) {
			// The pushed comment is removed from the adapter's list and the list is redrawn.
			adapter.list().remove(comment);
			adapter.notifyDataSetChanged();
		}
	}

	@Handle(Topic.GCM_TRIBUTION_RATING)
	public void onRatingChanged(Rating rating) {
		if (ID.equals(tribution, rating.object)) {
			// Any rating change on this tribution triggers a full refetch, and the result is
			// merged through updateTribution, so likes made elsewhere update the count and the
			// heart.
			RestClient.instance().getTribution(tribution.id, new RestCallback<Tribution>() {
				@Override
				public void onSuccess(Tribution tribution, Response response) {
					updateTribution(tribution);
				}
			});
		}
	}

	@Override
	public void onConfirmed() {
		RestClient.instance().deleteTribution(
				tribution.id,
				new RestCallback<Void>() {
					@Override
					public void onSuccess(Void aVoid, Response response) {
						// Tells event-bus listeners that this tribution was deleted. A failure
						// shows only a toast.
						NanoEventBus.push(Topic.GCM_TRIBUTION, GCMMessage.Action.delete, tribution);
					}

					@Override
					public void onFailure(RetrofitError error) {
						getHelper().toast(R.string.deletion_failed);
					}
				}
		);
	}

	@Override
	public void onCanceled() {}
}
