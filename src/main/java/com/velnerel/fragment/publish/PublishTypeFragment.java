/*
 * Abstract base for a screen that creates or edits a post, with subclasses supplying the content
 * fields and the REST calls. onCreate reads the post model: null means a new post, in which case
 * onLoad fetches the user's memberships that may publish. Otherwise the spinner is seeded with the
 * post's own channel and the fields are filled. Subclasses call setPublishBlocked from onVerify to
 * enable the publish menu item. Pressing it chooses between onPublish and onUpdate, asking for
 * confirmation first when a scheduled post would go out at once. The calendar field is shared
 * state: null means publish immediately, non-null is the schedule sent through getScheduleDateUTC.
 */
package com.velnerel.fragment.publish;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewAnimator;

import butterknife.InjectView;
import butterknife.OnClick;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.Extras;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.CustomViewAdapter;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.DateFormat;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.PostFragment;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.fragment.dialog.ConfirmDialogFragment;
import com.velnerel.fragment.dialog.DatePickerDialogFragment;
import com.velnerel.fragment.dialog.TimePickerDialogFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Image;
import com.velnerel.model.Membership;
import com.velnerel.model.Post;
import com.velnerel.model.errors.GeneralError;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.Pictures;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;
import com.velnerel.widget.RoundedImageView;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class PublishTypeFragment extends BasicFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, ConfirmDialogFragment.ConfirmDialogResultListener {

    protected static final Pattern videoPattern = Pattern.compile("(?si)^.*(https?://(youtu\\.be|vimeo\\.com|vine\\.co/v)/[a-zA-Z0-9_-]+).*$");
    /**
     * Child indexes of scheduleToggle: 0 is shown while calendar is null, 1 while a schedule is
     * set.
     */
    private static final int ANIMATOR_SCHEDULE_OFF = 0;
    private static final int ANIMATOR_SCHEDULE_ON = 1;
    protected Channel channel;
    protected ClipboardManager clipboard;
    @InjectView(R.id.publish_schedule_toggle)
    protected ViewAnimator scheduleToggle;
    @InjectView(R.id.publish_date)
    protected Button date;
    @InjectView(R.id.publish_time)
    protected Button time;
    @InjectView(R.id.publish_channel)
    protected Spinner channels;
    /**
     * Kept across view recreation because onPrepareView only creates it when null.
     */
    protected RoleAdapter adapter;
    protected Calendar calendar;
    protected Post post;
    /**
     * Starts true so the publish item stays disabled until a subclass's onVerify unblocks it.
     */
    private boolean publishBlocked = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        setWindowBackground(0);
        post = getModel();
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        // Reusing the adapter keeps memberships already loaded; the spinner is new with each view,
        // so it is re-attached every time.
        if (adapter == null) {
            adapter = new RoleAdapter();
        }
        channels.setAdapter(adapter);
        // The adapter also listens for selection, which is the only place channel is assigned.
        channels.setOnItemSelectedListener(adapter);
    }

    @Override
    protected void onLoad() {
        if (isEditing()) {
            onEdit();
        } else {
            onCreatePost();
        }
    }

    private void onCreatePost() {
        // The adapter's refresh callback fills the spinner. Its onLoadFinished then shows the
        // content, or onLoadFailed shows the error view.
        RestClient.instance().listMembershipsOwn(Membership.Permission.can_publish_post, 1, adapter.getRefreshCallback());
    }

    private void onEdit() {
        getHelper().displayContent();
        getHelper().setTitle(R.string.edit_post);
        // The schedule controls stay hidden unless the post is still scheduled.
        scheduleToggle.setVisibility(View.GONE);
        if (post.state == Post.State.scheduled) {
            scheduleToggle.setVisibility(View.VISIBLE);
            scheduleToggle.setDisplayedChild(ANIMATOR_SCHEDULE_ON);
            // Seeding calendar from scheduled_to makes the buttons show the current schedule.
            // getScheduleDateUTC sends it back unless the user cancels it.
            calendar = Calendar.getInstance();
            calendar.setTime(post.scheduled_to);
            updateDatetime();
        }
        // The channel cannot change while editing: the spinner gets one synthetic membership
        // wrapping the post's channel. With a count of 1, notifyDataSetChanged disables the
        // spinner.
        Membership membership = new Membership();
        membership.channel = post.channel;
        adapter.list().add(membership);
        adapter.notifyDataSetChanged();
        setPost(post);
        onVerify();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.publish, menu);
        MenuItem publish = menu.findItem(R.id.action_publish);
        // mutate gives this item its own drawable, so the alpha change does not alter other uses
        // of the same icon. 128 dims it to about half while blocked.
        Drawable icon = publish.getIcon().mutate();
        icon.setAlpha(publishBlocked ? 128 : 255);
        publish.setEnabled(!publishBlocked);
        publish.setIcon(icon);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_publish) {
            // When a scheduled post's schedule was cancelled, publishing would release it now, so
            // the user confirms first. onConfirmed then continues into onPublishPressed.
            if (shouldChangeState()) {
                getHelper().confirm(R.string.publish_scheduled_post_question, R.string.publish);
            } else {
                onPublishPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isEditing() {
        return post != null;
    }

    private void onPublishPressed() {
        // The progress indicator is dismissed only in PublishCallback.onFailure; on success the
        // activity finishes.
        getHelper().progress(R.string.sending_post);
        // Three cases apply. For example, editing with state scheduled and calendar null sends
        // state published. Other edits keep the state by passing null, and a new post goes to
        // onPublish.
        if (shouldChangeState()) {
            onUpdate(Post.State.published);
        } else if (isEditing()) {
            onUpdate(null);
        } else {
            onPublish();
        }
    }

    private boolean shouldChangeState() {
        return isEditing() && post.state == Post.State.scheduled && calendar == null;
    }

    /**
     * Gives the image id as text only when an image exists and its view is visible; otherwise it
     * gives the R.string.empty text.
     */
    protected CharSequence valueOf(Image image, View view) {
        return image != null && view.isShown() ? String.valueOf(image.id) : getText(R.string.empty);
    }

    protected CharSequence valueOf(EditText editText) {
        return editText.isShown() ? editText.getText() : getText(R.string.empty);
    }

    @OnClick(R.id.publish_schedule)
    public void onScheduleClick() {
        // Defaults to the next whole hour: at 14:37:20 it adds one hour and zeroes minutes and
        // seconds, giving 15:00:00.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR, 1);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        updateDatetime();
        scheduleToggle.setDisplayedChild(ANIMATOR_SCHEDULE_ON);
    }

    @OnClick(R.id.publish_date)
    public void onPeekDateClick() {
        // calendar must be non-null here, as set by onScheduleClick or onEdit. The target fragment
        // lets the dialog reach this fragment's picker listeners.
        DatePickerDialogFragment peek = new DatePickerDialogFragment().setDate(calendar.getTimeInMillis());
        peek.setTargetFragment(this, 0);
        peek.show(getFragmentManager(), null);
    }

    @OnClick(R.id.publish_time)
    public void onPeekTimeClick() {
        TimePickerDialogFragment peek = new TimePickerDialogFragment().setDate(calendar.getTimeInMillis());
        peek.setTargetFragment(this, 0);
        peek.show(getFragmentManager(), null);
    }

    @OnClick(R.id.publish_cancel_schedule)
    public void onCancelScheduleClick() {
        // A null calendar makes getScheduleDateUTC return null and, for a scheduled post being
        // edited, makes shouldChangeState true.
        calendar = null;
        scheduleToggle.setDisplayedChild(ANIMATOR_SCHEDULE_OFF);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, so it is stored as given; the time of day
        // is kept.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        updateDatetime();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // HOUR_OF_DAY takes 0 to 23; the date and seconds already set are kept.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        updateDatetime();
    }

    private void updateDatetime() {
        date.setText(DateFormat.format(getActivity(), calendar.getTime(), DateFormat.Flags.JUST_DATE));
        time.setText(DateFormat.format(getActivity(), calendar.getTime(), DateFormat.Flags.JUST_TIME));
    }

    protected void setPublishBlocked(boolean block) {
        publishBlocked = block;
        // Rebuilding the menu reruns onCreateOptionsMenu, which reads publishBlocked.
        getActivity().invalidateOptionsMenu();
    }

    protected String getScheduleDateUTC() {
        return calendar == null ? null : DateFormat.toISO8601UTC(calendar.getTime());
    }

    @Override
    public void onConfirmed() {
        onPublishPressed();
    }

    @Override
    public void onCanceled() {
    }

    protected abstract void onPublish();

    protected abstract void onUpdate(@Nullable Post.State newState);

    protected abstract void onVerify();

    protected abstract void setPost(Post post);

    protected CharSequence getClipText() {
        // Returns null when the clipboard is empty. Otherwise it uses the first clip item, whose
        // text may itself be null.
        if (clipboard.hasPrimaryClip()) {
            ClipData.Item clip = clipboard.getPrimaryClip().getItemAt(0);
            if (clip != null) {
                return clip.getText();
            }
        }
        return null;
    }

    /**
     * On success, an edit is pushed on the GCM_POST topic as an update, and a new post without a
     * schedule opens in MainActivity with the share extra. A new scheduled post only closes the
     * screen. Every success finishes the activity.
     */
    protected class PublishCallback extends RestCallback<Post> {
        @Override
        public void onSuccess(Post post, Response response) {
            if (isEditing()) {
                NanoEventBus.push(Topic.GCM_POST, GCMMessage.Action.update, post);
            } else if (calendar == null) {
                Intent postIntent = new ModelIntent(getActivity(), MainActivity.class).fragment(PostFragment.class, post.id);
                postIntent.putExtra(Extras.SHARE.name(), true);
                startActivity(postIntent);
            }
            getActivity().finish();
        }

        @Override
        public void onFailure(RetrofitError error) {
            getHelper().dismissProgress();
            // The error body is read as a GeneralError and its message is toasted; the screen
            // stays open for another try.
            GeneralError restError = getError(error, GeneralError.class);
            Toast.makeText(getActivity(), restError.findMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Spinner adapter of memberships that also writes the selected membership's channel into the
     * fragment's channel field.
     */
    protected class RoleAdapter extends CustomViewAdapter<Membership> implements AdapterView.OnItemSelectedListener {

        public RoleAdapter() {
            super(R.layout.layout_publish_hub_item);
        }

        @Override
        protected void updateView(int position, int viewType, ViewHolder view, Membership membership) {
            RoundedImageView avatar = view.findViewById(R.id.publish_channel_avatar);
            TextView name = view.findViewById(R.id.publish_channel_name);
            name.setText(membership.channel.name);
            Pictures.load(membership.channel.avatar.external_url, R.dimen.resize_avatar).into(avatar);
        }

        @Override
        protected void onLoadFinished(List<Membership> data) {
            getHelper().displayContent();
        }

        @Override
        public void notifyDataSetChanged() {
            // Enabled only when there is a real choice; with 0 or 1 items the spinner is disabled.
            channels.setEnabled(getCount() > 1);
            super.notifyDataSetChanged();
        }

        @Override
        protected void onLoadFailed(Throwable error, String url) {
            getHelper().displayError();
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Membership membership = getItem(position);
            // onPublish reads channel.id, so a membership must be selected before publishing a new
            // post.
            channel = membership.channel;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
