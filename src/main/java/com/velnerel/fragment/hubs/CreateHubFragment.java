/*
 * Creates a hub from a name, a description and a type. The type decides who can find the hub
 * (is_listed) and whether joining needs approval or an invitation (is_restricted). The new hub
 * opens in place of this form.
 */
package com.velnerel.fragment.hubs;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.activity.MainActivity;
import com.velnerel.activity.basic.ModelIntent;
import com.velnerel.adapter.BasicViewAdapter;
import com.velnerel.dispatcher.NanoEventBus;
import com.velnerel.dispatcher.Topic;
import com.velnerel.etc.ViewHolder;
import com.velnerel.fragment.ChannelFragment;
import com.velnerel.fragment.basic.BasicFragment;
import com.velnerel.model.Channel;
import com.velnerel.model.Membership;
import com.velnerel.model.errors.GeneralError;
import com.velnerel.model.gcm.GCMMessage;
import com.velnerel.rest.RestCallback;
import com.velnerel.rest.RestClient;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is the type spinner's own selection listener, so the text under the spinner follows
 * the chosen hub type.
 */
public class CreateHubFragment extends BasicFragment implements AdapterView.OnItemSelectedListener {

    @InjectView(R.id.create_hub_name) EditText name;
    @InjectView(R.id.create_hub_description) EditText description;
    @InjectView(R.id.create_hub_type) Spinner type;
    @InjectView(R.id.create_hub_type_description) TextView typeDescription;

    /**
     * Kept across view rebuilds: onPrepareView creates it only while it is null, so a recreated
     * view gets the same adapter and the same three rows.
     */
    private TypeAdapter adapter;

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_hub, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        setTitle(R.string.create_new_hub);

        if (adapter == null) {
            adapter = new TypeAdapter();
        }
        // The adapter has to be in place before the listener, whose onItemSelected reads its rows
        // by position.
        type.setAdapter(adapter);
        type.setOnItemSelectedListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.create_hub, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the create action is handled here and consumed by returning true; every other item
        // goes to the base class.
        if (item.getItemId() == R.id.action_create) {
            onCreateHub();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow HubType.values() order, as TypeAdapter adds the constants in that
        // order: position 2 is secret, so its description string is shown.
        typeDescription.setText(adapter.getItem(position).description);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void onCreateHub() {
        // The keyboard is hidden before the request starts, so it does not cover what the callback
        // shows.
        getHelper().hideKeyboard();
        // The cast holds because the spinner's adapter holds only HubType values.
        HubType hubType = (HubType) type.getSelectedItem();

        // The flags come from the selected type: closed, for example, sends listed true and
        // restricted true.
        RestClient.instance().postChannel(name.getText(), description.getText(), hubType.listed, hubType.restricted,
                new RestCallback<Channel>(getHelper(), R.string.creating_your_hub) {
                    @Override
                    public void onSuccess(Channel channel, Response response) {
                        // The creator owns the new hub; that membership, with its id, goes to the
                        // drawer and hub lists, which add it
                        RestClient.instance().putMembershipOwn(channel.id, Membership.Name.owner, new RestCallback<Membership>() {
                            @Override
                            public void onSuccess(Membership membership, Response response) {
                                NanoEventBus.push(Topic.GCM_MEMBERSHIP, GCMMessage.Action.create, membership);
                            }
                        });

                        // The hub opens without waiting for the membership call above, which is
                        // still running when back() leaves this form.
                        back();
                        startActivity(new ModelIntent(getActivity(), MainActivity.class)
                                .fragment(ChannelFragment.class, channel.id));
                    }

                    @Override
                    public void onFailure(RetrofitError error) {
                        // The error body is read as a GeneralError and its message is toasted;
                        // nothing navigates, so the form keeps what was typed for another try.
                        GeneralError restError = getError(error, GeneralError.class);
                        getHelper().toast(restError.findMessage());
                    }
                });
    }

    /**
     * Constant order is the spinner's order. The flag pairs are open (listed, unrestricted),
     * closed (listed, restricted) and secret (unlisted, restricted); no type is both unlisted and
     * unrestricted.
     */
    private enum HubType {
        open(R.string.hub_type_public, R.string.hub_type_public_description, true, false),
        closed(R.string.hub_type_closed, R.string.hub_type_closed_description, true, true),
        secret(R.string.hub_type_secret, R.string.hub_type_secret_description, false, true);

        /**
         * String resource ids: title is the spinner row text and description the text shown under
         * the spinner.
         */
        final int title;
        final int description;
        final boolean listed;
        final boolean restricted;

        HubType(@StringRes int title, @StringRes int description, boolean listed, boolean restricted) {
            this.title = title;
            this.description = description;
            this.listed = listed;
            this.restricted = restricted;
        }
    }

    /**
     * Filled once, in the constructor, with one row for each constant; the list does not change
     * afterwards.
     */
    private class TypeAdapter extends BasicViewAdapter<HubType> {

        public TypeAdapter() {
            super(R.layout.layout_create_hub_type);
            for (HubType hubType : HubType.values()) {
                list().add(hubType);
            }
        }

        /**
         * The cast requires layout_create_hub_type's root view to be a TextView; the row shows
         * only the type's title.
         */
        @Override
        protected void updateView(int position, int viewType, ViewHolder view, HubType hubType) {
            ((TextView) view.getView()).setText(hubType.title);
        }
    }
}
