/*
 * Shows a swipeable, searchable list that merges a user's connections and chat groups from one
 * GetConnectionGroupResponse into ConnectionGroup rows. The constructor flattens the response once
 * into items, sorts the rows by name and copies them into allItems; the filter later swaps items
 * for a subset of allItems, while the response stays the source for every click. Rows hold only
 * ids, so each action looks its entry back up in the response: contacts can start a call or a
 * user-detail fetch, groups a group-detail fetch, and tapping a row opens a profile or group
 * screen. The activity must be a NavigationDrawerActivity, and for the delete actions the fragment
 * must be an InstantContactsFragment.
 */
package com.drarovan.android.chat.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.config.AppState;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.connection.GroupDetailFragment;
import com.drarovan.android.fragments.instant.InstantContactsFragment;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.model.Address;
import com.drarovan.android.model.apiresponse.cloud.GetConnectionGroupResponse;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ToastHelper;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ContactsAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements Filterable {

    private Activity activity;
    /**
     * Rows currently shown. publishResults replaces this field wholesale, so after filtering it
     * refers to the filter's list rather than the one built in the constructor.
     */
    private List<ConnectionGroup> items = new ArrayList<>();
    /**
     * Full sorted row list, filled once at construction. The filter always searches this list,
     * never items.
     */
    private List<ConnectionGroup> allItems = new ArrayList<>();
    /**
     * Kept for click handling: each handler scans the response's connections or groups for the
     * entry whose id matches the row.
     */
    private GetConnectionGroupResponse response;
    /**
     * Read only while buildItems runs from the constructor, so changing it later has no effect on
     * rows already built.
     */
    private boolean groupsHidden = false;
    private Fragment fragment;

    public ContactsAdapter(Activity activty, GetConnectionGroupResponse response, Fragment fragment) {
        this.activity = activty;
        this.response = response;
        this.fragment = fragment;
        buildItems(response);
    }

    /**
     * Flattens connections first, then named groups, into rows. When getData() is null nothing is
     * added, so both lists stay empty and the adapter shows zero rows.
     */
    private void buildItems(GetConnectionGroupResponse response) {
        if (response.getData() != null) {
            if (response.getData().getConnections() != null && !response.getData().getConnections().isEmpty()) {
                for (GetConnectionListResponse.MyConnection connection : response.getData().getConnections()) {
                    // Every connection must have an address with non-null city, state and country,
                    // because they are read whenever the connection has no experience entry.
                    Address.Current address = connection.getAddress().getCurrent();
                    String detail;
                    // Detail precedence: the first experience position; otherwise city, state and
                    // country joined with ", " when all three are non-empty; otherwise "Member
                    // since" plus the join time when createdOn is not -1; otherwise N/A. Example:
                    // no experience, an empty state and a set createdOn give "Member since"
                    // followed by the abbreviated month, day and year.
                    if (connection.getExperience().size() > 0) {
                        detail = connection.getExperience().get(0).getPosition();
                    } else {
                        if (!address.getCity().isEmpty() && !address.getState().isEmpty() && !address.getCountry().isEmpty()) {
                            detail = String.format("%s, %s, %s", address.getCity(), address.getState(), address.getCountry());
                        } else if (connection.getCreatedOn() != -1) {
                            // SimpleDateFormat uses the device's default locale and time zone, so
                            // the same timestamp can show as a different day on different devices.
                            DateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
                            Date date = new Date(connection.getCreatedOn());
                            detail = "Member since " + sdf.format(date);
                        } else {
                            detail = "N/A";
                        }
                    }

                    // An empty string, not null, marks a missing image; bindContact tests for both
                    // null and empty.
                    String url = "";
                    if (connection.getMainImageURL() != null && connection.getMainImageURL().getUrl() != null) {
                        url = connection.getMainImageURL().getUrl();
                    }

                    boolean isOnline = false;
                    if (connection.isOnline()) {
                        isOnline = true;
                    }
                    // Contact rows carry no member list and have isGroup set to false.
                    items.add(new ConnectionGroup(connection.getUserId(), connection.getName().getUserFullName(), url, null, false, detail, isOnline));
                }
            }

            if (!groupsHidden && response.getData().getGroups() != null && !response.getData().getGroups().isEmpty()) {
                for (Group group : response.getData().getGroups()) {
                    // Detail is the member count, so a group of three members shows "3 members".
                    // It is computed even for groups that are then skipped.
                    String detail = String.valueOf(group.getMembers().size()) + " members";
                    // Groups with a null or empty name are left out entirely, so they can never be
                    // filtered or opened.
                    if (group.getName() != null && !group.getName().equals(""))
                        items.add(new ConnectionGroup(group.getId(), group.getName(), "", group.getMembers(), true, detail, false));
                }
            }

            // Sorting happens before the copy, so allItems, and therefore every filter result,
            // keeps the same name order.
            sortItems();

            allItems.addAll(items);
        }
    }

    /**
     * Fills the two stacked avatars of a group row from its first two members. Each avatar uses
     * the member's image URL when it is non-empty and otherwise shows initials over the blue
     * placeholder. A null or empty list returns early and leaves whatever the recycled holder
     * showed.
     */
    private void bindMemberPair(List<ChatMember> members, ContactViewHolder holder) {
        if (members == null || members.isEmpty()) {
            return;
        }

        ChatMember member1 = members.get(0);
        // This line needs at least two members. With one member, get(1) throws before either
        // avatar is updated, and the exception reaches the try in bindContact.
        ChatMember member2 = members.get(1);

        String initials1 = "";
        try {
            initials1 = AppUtils.getInitials(member1.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.initials1Text.setText(initials1);
        // Resets the image to the placeholder before either branch below sets the final image.
        ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, holder.profileImage1);

        // getMainImageUrl() must be non-null; only its URL may be null or empty.
        if (member1.getMainImageUrl().getUrl() != null && !member1.getMainImageUrl().getUrl().equals("")) {
            holder.initials1Text.setVisibility(View.GONE);
            ImageLoader.getInstance().loadUrlWithInsertDefault(activity, member1.getMainImageUrl().getUrl(), holder.profileImage1, ImageOptions.getInstance(activity).getSmallUrl());
        } else {
            holder.initials1Text.setVisibility(View.VISIBLE);
            holder.initials1Text.setText(initials1);
            ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, holder.profileImage1);
        }

        String initials2 = "";
        try {
            initials2 = AppUtils.getInitials(member2.getName());
        } catch (Exception e) {

        }
        holder.initials2Text.setText(initials2);
        ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, holder.profileImage2);

        if (member2.getMainImageUrl().getUrl() != null && !member2.getMainImageUrl().getUrl().equals("")) {
            holder.initials2Text.setVisibility(View.GONE);
            ImageLoader.getInstance().loadUrlWithInsertDefault(activity, member2.getMainImageUrl().getUrl(), holder.profileImage2, ImageOptions.getInstance(activity).getSmallUrl());
        } else {
            holder.initials2Text.setVisibility(View.VISIBLE);
            holder.initials2Text.setText(initials2);
            ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, holder.profileImage2);
        }
    }

    /**
     * Orders all rows by name, ignoring case, so groups and contacts interleave; for example
     * alice, Bob, carol. Every name must be non-null.
     */
    private void sortItems() {
        Comparator groupComparator = new Comparator() {
            public int compareGroups(ConnectionGroup f, ConnectionGroup s) {
                return f.getName().compareToIgnoreCase(s.getName());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareGroups((ConnectionGroup) o1, (ConnectionGroup) o2);

            }
        };

        Collections.sort(items, groupComparator);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row is inflated from the same layout, so the holder is always a ContactViewHolder.
        bindContact((ContactViewHolder) holder, position);
    }

    /**
     * Binds one row by position. The top row gets extra spacing, the row is then set up as a group
     * or as a contact, and the shared parts (tap to open detail, detail text, swipe state) follow.
     * Click handlers capture position, so they act on whatever row sits at that index when tapped.
     */
    public void bindContact(final ContactViewHolder holder, final int position) {
        // Only the first row shows the top spacer and widens the call and delete buttons to 85dp;
        // other rows just hide the spacer.
        if (position == 0) {
            holder.spaceLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams callButtonParams = (RelativeLayout.LayoutParams) holder.callButton.getLayoutParams();
            RelativeLayout.LayoutParams deleteButtonParams = (RelativeLayout.LayoutParams) holder.deleteButton.getLayoutParams();
            callButtonParams.width = AppUtils.dpToPixels(activity, 85);
            deleteButtonParams.width = AppUtils.dpToPixels(activity, 85);
            holder.callButton.setLayoutParams(callButtonParams);
            holder.deleteButton.setLayoutParams(deleteButtonParams);
        } else {
            holder.spaceLayout.setVisibility(View.GONE);
        }

        final ConnectionGroup connectionItem = items.get(position);
        holder.nameText.setText(connectionItem.getName());

        // Group rows hide the call button and use the delete button to fetch group details. The
        // pair of member avatars replaces the single profile image.
        if (connectionItem.isGroup()) {
            holder.callButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.groupContainer.setVisibility(View.VISIBLE);
            holder.profileContainer.setVisibility(View.INVISIBLE);

            // Any exception from binding the avatar pair is swallowed, so the name, detail and
            // click handlers below are still bound.
            try {
                bindMemberPair(connectionItem.getMembers(), holder);
            } catch (Exception e) {

            }

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeLayout.close();
                    // Reads the row again at click time. If the list was filtered or shifted since
                    // binding, this can be a different item than the one bound.
                    final ConnectionGroup connectionItem = items.get(position);
                    if (response.getData().getGroups() != null && !response.getData().getGroups().isEmpty()) {
                        for (Group group : response.getData().getGroups()) {
                            // Stops at the first group whose id matches. The fragment must be an
                            // InstantContactsFragment.
                            if (group.getId().equals(connectionItem.getId())) {
                                ((InstantContactsFragment) fragment).fetchGroupDetails(group);
                                break;
                            }
                        }
                    }
                }
            });
        } else {
            // The "Drarovan" contact gets no call or delete action. The name is trimmed
            // before the exact, case-sensitive comparison.
            if (connectionItem.getName().trim().equals("Drarovan")) {
                holder.callButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            } else {
                holder.callButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            holder.groupContainer.setVisibility(View.INVISIBLE);
            holder.profileContainer.setVisibility(View.VISIBLE);

            String initials = AppUtils.getInitialsFromName(connectionItem.getName());
            holder.initialsText.setText(initials);
            ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, holder.roundImage);

            // A non-empty URL loads the photo, with ic_profile_male as placeholder and error
            // image, and hides the initials; otherwise the initials show over the blue background.
            if (connectionItem.getUrl() != null && !connectionItem.getUrl().isEmpty()) {
                ImageLoader.getInstance().loadUrlWithInsert(activity, connectionItem.getUrl(), R.drawable.ic_profile_male, R.drawable.ic_profile_male, holder.roundImage, ImageOptions.getInstance(activity).getSmallUrl());
                holder.initialsText.setVisibility(View.GONE);
            } else {
                holder.initialsText.setVisibility(View.VISIBLE);
                holder.initialsText.setText(initials);
                ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, holder.roundImage);
            }

            // The status dot uses the online flag captured when the rows were built, so it does
            // not change while this adapter is in use.
            if (connectionItem.isOnline()) {
                holder.statusLight.setImageResource(R.drawable.status_green);
            } else {
                holder.statusLight.setImageResource(R.drawable.status_gray);
            }

            holder.callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeLayout.close();

                    // While a call is in progress, a new call is refused with a toast.
                    if (AppState.isInCall) {
                        ToastHelper.getInstance().showToast(activity, activity.getResources().getString(R.string.label_can_not_place_call));
                        return;
                    }

                    if (response.getData().getConnections() != null && !response.getData().getConnections().isEmpty()) {
                        for (GetConnectionListResponse.MyConnection connection : response.getData().getConnections()) {
                            // For the matching connection, a ChatMember built from it is
                            // serialized to JSON under "detail". That string and other_user_id are
                            // passed to the activity's call options.
                            if (connection.getUserId().equals(connectionItem.getId())) {
                                ChatMember member = new ChatMember(connection);
                                String detail = new Gson().toJson(member);
                                Bundle args = new Bundle();
                                args.putString("other_user_id", member.getUserId());
                                args.putString("detail", detail);

                                ((NavigationDrawerActivity) activity).openCallOption(args);
                            }
                        }
                    }
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeLayout.close();

                    final ConnectionGroup connectionItem = items.get(position);
                    if (response.getData().getConnections() != null && !response.getData().getConnections().isEmpty()) {
                        for (GetConnectionListResponse.MyConnection connection : response.getData().getConnections()) {
                            // Hands the matching connection to the fragment, which must be an
                            // InstantContactsFragment.
                            if (connection.getUserId().equals(connectionItem.getId())) {
                                ((InstantContactsFragment) fragment).fetchUserDetails(connection);
                            }
                        }
                    }
                }
            });
        }

        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(position);
            }
        });

        // This list never offers the share action.
        holder.shareButton.setVisibility(View.GONE);

        //Show detail description
        holder.detailText.setVisibility(View.VISIBLE);
        holder.detailText.setText(connectionItem.getDetail());

        // Lets the swipe item manager track each position's open or closed state, so a recycled
        // view shows the state of its new position.
        mItemManger.bindView(holder.itemView, position);
        holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Opening one row closes every other open row, so at most one row stays swiped
                // open.
                mItemManger.closeAllExcept(layout);
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int status, int swipe) {

            }

            @Override
            public void onOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onClose(SwipeLayout layout) {

            }
        });
    }

    /**
     * Inflates the view without attaching it; RecyclerView attaches it later. viewType is ignored
     * because there is only one layout.
     */
    public ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instant_contacts, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Tells the swipe item manager which child of each row is the SwipeLayout.
        return R.id.swipe_layout;
    }

    /**
     * Opens the detail screen for the row at position. For a group, it hides the toolbar and
     * passes the group as JSON to GroupDetailFragment. For a contact, it opens ProfileFragment
     * with other_user_id and come_from_social set.
     */
    public void openDetail(int position) {
        ConnectionGroup selectedItem = items.get(position);

        if (selectedItem != null && response.getData() != null) {
            if (selectedItem.isGroup()) {
                if (response.getData().getGroups() != null && !response.getData().getGroups().isEmpty()) {
                    for (Group group : response.getData().getGroups()) {
                        if (group.getId().equals(selectedItem.getId())) {
                            ((NavigationDrawerActivity) activity).animateToolbarVisibility(false);
                            Gson converter = new Gson();
                            String connectionString = converter.toJson(group);

                            //Redirect to group detail
                            GroupDetailFragment groupDetailFragment = GroupDetailFragment.newInstance(connectionString);
                            ((NavigationDrawerActivity) activity).addFragment(groupDetailFragment, fragment);
                        }
                    }
                }
            } else {
                if (response.getData().getConnections() != null && !response.getData().getConnections().isEmpty()) {
                    for (GetConnectionListResponse.MyConnection connection : response.getData().getConnections()) {
                        // Contacts whose role is admin are excluded, so tapping them opens
                        // nothing. getRole() must be non-null.
                        if (connection.getUserId().equals(selectedItem.getId()) && !connection.getRole().equals("admin")) {
                            Bundle args = new Bundle();
                            args.putString("other_user_id", connection.getUserId());
                            args.putBoolean("come_from_social", true);

                            ProfileFragment profileFragment = new ProfileFragment();
                            profileFragment.setArguments(args);
                            ((NavigationDrawerActivity) activity).addFragment(profileFragment, fragment);
                        }
                    }
                }
            }
        }
    }

    @Override
    public Filter getFilter() {
        // A new filter is created on each call. Per android.widget.Filter, performFiltering runs
        // on a worker thread and publishResults runs on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<ConnectionGroup> filteredItems = new ArrayList<ConnectionGroup>();
                // Matches by case-insensitive substring of the name against allItems; an empty
                // constraint restores the full list. Example: "ro" matches Rohan and Roster but
                // not Team. Results keep the sorted order of allItems.
                if (!constraint.equals("")) {
                    for (ConnectionGroup item : allItems) {
                        String name = item.getName().toLowerCase();
                        if (name.contains(constraint.toString().toLowerCase())) {
                            filteredItems.add(item);
                        }
                    }
                } else {
                    filteredItems.addAll(allItems);
                }

                filterResults.count = filteredItems.size();
                filterResults.values = filteredItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces items with the filtered list. allItems is untouched, so later filters
                // still see every row.
                items = (ArrayList<ConnectionGroup>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Removes the row from the shown list only; allItems still holds it, so it reappears after the
     * next filter. The rows below are rebound, so their listeners take their new positions.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Example: removing position 2 from six rows leaves five, so the three rows now at
        // positions 2 to 4 are rebound.
        notifyItemRangeChanged(position, items.size() - position);
    }

    /**
     * Holds every view of item_instant_contacts. Each row contains both the contact parts and the
     * group parts, and bindContact toggles which of them is visible.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        private SwipeLayout swipeLayout;
        private TextView nameText;
        private TextView initialsText;
        private ImageView roundImage;
        private ImageView callButton;
        private TextView deleteButton;
        private TextView shareButton;

        private TextView initials1Text;
        private TextView initials2Text;
        private ImageView profileImage1;
        private ImageView profileImage2;

        private RelativeLayout profileContainer;
        private RelativeLayout groupContainer;

        private TextView detailText;
        private LinearLayout containerLayout;
        private View divider;
        private LinearLayout spaceLayout;
        private ImageView statusLight;

        public ContactViewHolder(View itemView) {
            super(itemView);

            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_layout);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            initialsText = (TextView) itemView.findViewById(R.id.tv_name_initials);
            roundImage = (ImageView) itemView.findViewById(R.id.ivRoundImage);
            callButton = (ImageView) itemView.findViewById(R.id.iv_call);
            deleteButton = (TextView) itemView.findViewById(R.id.iv_delete);
            shareButton = (TextView) itemView.findViewById(R.id.tv_share);

            initials1Text = (TextView) itemView.findViewById(R.id.tv_name_initials1);
            initials2Text = (TextView) itemView.findViewById(R.id.tv_name_initials2);
            profileImage1 = (ImageView) itemView.findViewById(R.id.ivRoundImage1);
            profileImage2 = (ImageView) itemView.findViewById(R.id.ivRoundImage2);

            profileContainer = (RelativeLayout) itemView.findViewById(R.id.rlProfileImage);
            groupContainer = (RelativeLayout) itemView.findViewById(R.id.rlGroupImage);

            detailText = (TextView) itemView.findViewById(R.id.tvDetail);
            divider = itemView.findViewById(R.id.divider);
            spaceLayout = (LinearLayout) itemView.findViewById(R.id.ll_space);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.ll_container);
            statusLight = (ImageView) itemView.findViewById(R.id.ivStatusLight);
        }
    }
}
