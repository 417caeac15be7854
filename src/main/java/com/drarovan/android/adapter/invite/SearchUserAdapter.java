/*
 * Shows user-search results as list rows and lets the user send an email invite from a row. The
 * filter clears the list on the UI thread and starts a search through FriendService;
 * searchCallback then replaces the results, reports their count to the fragment and refreshes the
 * list. Clicking a row's add button records its position and sends a one-address invite. When
 * inviteCallback succeeds, that row's status is set to PENDING, so getView redraws it with the
 * pending button. The progress dialog opened in sendInvite is closed in both of inviteCallback's
 * outcomes.
 */
package com.drarovan.android.adapter.invite;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.FriendService;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.search.SearchFragment;
import com.drarovan.android.model.apiresponse.invite.InviteViaEmailResponse;
import com.drarovan.android.model.apiresponse.search.SearchUserResponse;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for Invite.
 */
public class SearchUserAdapter extends BaseAdapter implements Filterable {

    /**
     * When true, getView hides the add button and skips all of the status-based button setup.
     */
    private boolean readOnly = false;
    private Activity activity;
    /**
     * Replaced with a new list, never cleared in place, by clearResults and both search callbacks;
     * it starts as the list given to the constructor.
     */
    private List<SearchUserResponse.Data> results;
    private Fragment fragment;
    /**
     * Set by an add-button click just before the invite is sent, and read by markRequestPending
     * once the invite succeeds, as an index into whatever results holds at that time.
     */
    private int selectedPosition;

    /**
     * The fragment must be a SearchFragment, because both search callbacks cast it to that type.
     */
    public SearchUserAdapter(Activity activity, ArrayList<SearchUserResponse.Data> results, Fragment fragment) {
        this.activity = activity;
        this.results = results;
        this.fragment = fragment;
    }

    private void inviteEmail(String email) {
        sendInvite(email);
    }

    /**
     * The search runs asynchronously, and its answer arrives in searchCallback.
     */
    private void searchUsers(String query) {
        FriendService.getInstance(activity).searchUsers(query, searchCallback);
    }


    /**
     * Out-of-range indexes throw, as List.get does.
     */
    public SearchUserResponse.Data getResultAt(int index) {
        return results.get(index);
    }


    private ApiCallback<InviteViaEmailResponse> inviteCallback = new ApiCallback<InviteViaEmailResponse>() {
        @Override
        public void onSuccess(InviteViaEmailResponse result) {
            // The row is marked PENDING only when a result arrives and the error handler returns
            // true.
            if (result != null && ErrorHandler.getInstance().handleError(activity, result)) {
                markRequestPending();
            }
            // Runs on every success, so the dialog opened in sendInvite always closes.
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(InviteViaEmailResponse result) {
            // The toast with the server's error message appears only when the network-error
            // handler returns true.
            if (result != null && ErrorHandler.getInstance().handleNetworkError(activity, result)) {
                ToastHelper.getInstance().showToast(activity, result.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }
    };
    private ApiCallback<SearchUserResponse> searchCallback = new ApiCallback<SearchUserResponse>() {
        @Override
        public void onSuccess(SearchUserResponse result) {
            if (result != null && ErrorHandler.getInstance().handleError(activity, result)) {
                // Search results are applied when handleError returns true; an empty data list
                // resets the list and reports a count of zero to the fragment.
                if (result.getData().isEmpty()) {
                    results = new ArrayList<>();
                    ((SearchFragment) fragment).setResultCount(0);
                } else {
                    results = result.getData();
                    ((SearchFragment) fragment).setResultCount(results.size());
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(SearchUserResponse result) {
            // A failed search clears the list and reports zero results.
            results = new ArrayList<>();
            notifyDataSetChanged();
            ((SearchFragment) fragment).setResultCount(0);
        }
    };


    public void markRequestPending() {
        // Example: clicking the add button on row 2 sets selectedPosition to 2, so on success
        // results.get(2) becomes PENDING and the refresh shows its pending button instead of the
        // add button.
        results.get(selectedPosition).setFriendRequestStatus("PENDING");
        notifyDataSetChanged();
    }


    public void sendInvite(String email) {
        // The dialog stays up until inviteCallback hides it in either of its branches.
        ProgressDialogManager.getInstance().showProgressForActivity(activity, R.string.message_loading);
        // The single address is wrapped in a one-element list because inviteViaEmail takes a list
        // of emails.
        ArrayList<String> emails = new ArrayList<>();
        emails.add(email);

        FriendService.getInstance(activity).inviteViaEmail(emails, inviteCallback);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public SearchUserResponse.Data getSearchResult(int position) {
        return results.get(position);
    }

    public void clearResults() {
        // A new list is assigned, so the list passed to the constructor keeps its contents.
        results = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.results.size();
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter; its two methods share state only through the adapter's
        // results field.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence chars) {

                FilterResults result = new FilterResults();
                // clear the list (on the UI thread, which the list is told of) and start a new
                // search for the chars; the clear runs before the search's answer does
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearResults();
                    }
                });
                // The search answer comes back later, so the values and count set below come from
                // results as it stands at this moment.
                searchUsers(chars.toString());
                result.values = results;
                result.count = results.size();
                return result;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // update the adapter
                if (filterResults != null && filterResults.count > 0) {
                    // Only a non-zero count triggers a refresh here. Empty outcomes are redrawn by
                    // clearResults or searchCallback, which refresh the list themselves.
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        // Returns the actual result object, while getItemId returns 0 for every row.
        return getResultAt(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        final View view;

        // A new row is inflated only when no recycled view is offered, and its holder is stored as
        // the view's tag for later reuse.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.digidex_list_item, parent, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        final SearchUserResponse.Data data = results.get(position);

        viewHolder.nameView.setText(data.getName().getFirstName() + " " + data.getName().getLastName());
        // The title is the position of the first experience entry. Otherwise it is blanked so that
        // a recycled row does not keep another user's title.
        if (data.getExperience() != null && data.getExperience().size() > 0) {
            viewHolder.contactTitle.setText(data.getExperience().get(0).getPosition());
        } else {
            viewHolder.contactTitle.setText("");
        }

        if (readOnly) {
            viewHolder.addButton.setVisibility(View.GONE);
        } else {
            // The click listener is set before the status checks, so the ACCEPTED branch below can
            // remove it. The final position captured here is the row index that selectedPosition
            // records.
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    inviteEmail(data.getContactInfo().getPrimaryEmail());
                }
            });

            // Each status value sets the add and pending buttons together. A value other than
            // these four leaves both buttons as the recycled row last had them.
            if (data.getFriendRequestStatus().equals("ACCEPTED")) {
                // show checked icon without click action and hide PENDING button
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.addButton.setImageResource(R.drawable.ic_circle_checked_green);
                viewHolder.pendingButton.setVisibility(View.GONE);
                viewHolder.addButton.setOnClickListener(null);
            } else if (data.getFriendRequestStatus().equals("NOT_SENT")) {
                // show plus button and hide PENDING button
                viewHolder.addButton.setVisibility(View.VISIBLE);
                viewHolder.addButton.setImageResource(R.drawable.ic_plus_green_circle);
                viewHolder.pendingButton.setVisibility(View.GONE);
            } else if (data.getFriendRequestStatus().equals("RECEIVED")) {
                // hide plus button and PENDING button
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.pendingButton.setVisibility(View.GONE);
            } else if (data.getFriendRequestStatus().equals("PENDING")) {
                // hide plus button and show PENDING button
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.pendingButton.setVisibility(View.VISIBLE);
            }
        }


        // Initials are computed once and shown both here and in the fallback branch below.
        String initials = AppUtils.getInitials(data.getName());
        viewHolder.initialsView.setText(initials);

        // Load temporary image
        ImageLoader.getInstance().loadResource(viewHolder.profileImage.getContext(),
                R.drawable.bg_blue_profile_pic,
                viewHolder.profileImage);


        // An actual image is loaded only when the image object, its URL and a non-empty URL string
        // are all present. Otherwise the initials are shown over the blue background drawable.
        if (data.getMainImageUrl() != null && data.getMainImageUrl().getUrl() != null && !data.getMainImageUrl().getUrl().isEmpty()) {
            // Load actual image
            viewHolder.initialsView.setVisibility(View.GONE);
            // The load uses default_user_icon for both drawable arguments and asks for the small
            // URL variant from ImageOptions.
            ImageLoader.getInstance().loadUrlWithInsert(
                    viewHolder.profileImage.getContext(),
                    data.getMainImageUrl().getUrl(),
                    R.drawable.default_user_icon,
                    R.drawable.default_user_icon,
                    viewHolder.profileImage,
                    ImageOptions.getInstance(activity).getSmallUrl());
        } else {
            // set name and load background drawable
            viewHolder.initialsView.setVisibility(View.VISIBLE);
            viewHolder.initialsView.setText(initials);
            ImageLoader.getInstance().loadResource(viewHolder.profileImage.getContext(),
                    R.drawable.bg_blue_profile_pic,
                    viewHolder.profileImage);
        }

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // The override only delegates to BaseAdapter.
        super.notifyDataSetChanged();
    }

    /**
     * Caches the row's child views, looked up once at inflation, and is stored as the row's tag.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView contactTitle, initialsView, nameView;
        private ImageView profileImage, addButton;
        private Button pendingButton;

        public ViewHolder(View view) {
            super(view);
            this.contactTitle = (TextView) view.findViewById(R.id.contact_title);
            this.initialsView = (TextView) view.findViewById(R.id.tv_name_initials);
            this.nameView = (TextView) view.findViewById(R.id.contact_name);
            this.profileImage = (ImageView) view.findViewById(R.id.profile_image);
            this.addButton = (ImageView) view.findViewById(R.id.imageview_add);
            this.pendingButton = (Button) view.findViewById(R.id.button_pending);
        }
    }
}
