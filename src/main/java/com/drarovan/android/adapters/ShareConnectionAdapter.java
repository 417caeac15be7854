/*
 * Shows a RecyclerView list of ConnectionGroup rows that mixes single connections with named chat
 * groups, all taken from a GetConnectionGroupResponse. The constructor flattens the response into
 * connections, sorts them by name and copies them into allConnections. The Filter then rebuilds
 * connections from that copy by name substring. When showHeader is set, adapter position 0 is a
 * header spacer and the last position is a footer spacer, so each row index is shifted by one.
 * Each row's share button carries its ConnectionGroup as a tag and hands it to the hosting
 * activity, matched by activity type. sharedIds and sharedContacts mark rows that are already
 * shared by swapping the button for a check icon.
 */
package com.drarovan.android.adapters;

import android.app.Activity;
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
import com.drarovan.android.activities.cloud.CloudSelectUserActivity;
import com.drarovan.android.activities.digidex.ShareConnectionActivity;
import com.drarovan.android.activities.notes.ShareNoteActivity;
import com.drarovan.android.activities.social.ShareActivity;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.Address;
import com.drarovan.android.model.apiresponse.cloud.CloudSharedContact;
import com.drarovan.android.model.apiresponse.cloud.GetConnectionGroupResponse;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ShareConnectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * connections is the list being displayed, possibly filtered; allConnections is the unfiltered
     * copy that the filter searches.
     */
    private List<ConnectionGroup> connections = new ArrayList<>();
    private List<ConnectionGroup> allConnections = new ArrayList<>();
    private Activity activity;
    private GetConnectionGroupResponse response;
    /**
     * Set only by reload; while true, loadConnections leaves chat groups out.
     */
    private boolean skipGroups = false;
    private boolean showDetail = false;
    private boolean showHeader = false;
    private int headerHeight;
    private int footerHeight;

    /**
     * 0 matches nothing in matchesFilter; the mode only affects the greyed text color chosen
     * through isGroupPosition.
     */
    private int filterMode = 0;

    /**
     * sharedIds is checked for ShareConnectionActivity, while sharedContacts is checked for
     * ShareActivity and ShareNoteActivity; sharedContacts stays null until setSharedContacts is
     * called.
     */
    private List<String> sharedIds = new ArrayList<>();
    private List<CloudSharedContact> sharedContacts;

    /**
     * Reads the ConnectionGroup that onBindViewHolder stored as the button's tag; for an activity
     * of any other type the click does nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity instanceof ShareActivity) {
                ((ShareActivity) activity).shareToGroup((ConnectionGroup) v.getTag());
            }
            else if(activity instanceof ShareNoteActivity) {
                ((ShareNoteActivity) activity).shareWithGroup((ConnectionGroup) v.getTag());
            }
            else if(activity instanceof ShareConnectionActivity) {
                ((ShareConnectionActivity) activity).shareConnection((ConnectionGroup) v.getTag());
            }
            else if(activity instanceof CloudSelectUserActivity) {
                ((CloudSelectUserActivity) activity).returnGroup((ConnectionGroup) v.getTag());
            }
        }
    };

    public ShareConnectionAdapter(Activity activity, GetConnectionGroupResponse response) {
        this.activity = activity;
        this.response = response;
        loadConnections(response);

        // Both spacers default to 51dp converted to pixels; setHeaderHeight and setFooterHeight
        // can change them later.
        headerHeight = AppUtils.dpToPixels(activity, 51);
        footerHeight = AppUtils.dpToPixels(activity, 51);
    }

    public ShareConnectionAdapter(Activity activity, GetConnectionGroupResponse response, boolean showDetail) {
        // The flags are set after loadConnections has run, which is fine because loading does not
        // read showDetail or showHeader.
        this(activity, response);
        this.showDetail = showDetail;
    }

    public ShareConnectionAdapter(Activity activity, GetConnectionGroupResponse response, boolean showDetail, boolean showHeader) {
        this(activity, response, showDetail);
        this.showHeader = showHeader;
    }

    /**
     * Adds connections first and groups second, then sorts everything together. The result is
     * appended to allConnections rather than replacing it, so the caller must start from empty
     * lists; reload does this by creating new ones.
     */
    private void loadConnections(GetConnectionGroupResponse response) {
        if(response.getData() != null) {
            if(response.getData().getConnections() != null && !response.getData().getConnections().isEmpty()) {
                for(GetConnectionListResponse.MyConnection connection : response.getData().getConnections()) {
                    // No null guard on the address or its current part, so every connection in the
                    // response must have both.
                    Address.Current state = connection.getAddress().getCurrent();
                    String detail;
                    // Uses the same order of detail fallbacks as the plain connection list: first
                    // experience position, then the full address, then the join date, then "N/A".
                    if(connection.getExperience().size() > 0) {
                        detail = ((Experience) connection.getExperience().get(0)).getPosition();
                    }
                    else if(!state.getCity().isEmpty() && !state.getState().isEmpty() && !state.getCountry().isEmpty()) {
                        detail = String.format("%s, %s, %s", state.getCity(), state.getState(), state.getCountry());
                    }
                    else if(connection.getCreatedOn() != -1) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
                        detail = "Member since " + dateFormat.format(new Date(connection.getCreatedOn()));
                    }
                    else {
                        detail = "N/A";
                    }

                    // A missing image becomes an empty string, which onBindViewHolder treats as no
                    // image and shows initials instead.
                    String imageUrl = "";
                    if(connection.getMainImageURL() != null && connection.getMainImageURL().getUrl() != null) {
                        imageUrl = connection.getMainImageURL().getUrl();
                    }

                    boolean online = connection.isOnline();
                    // The member list is null and the group flag is false, which marks this entry
                    // as a single connection.
                    connections.add(new ConnectionGroup(connection.getUserId(), connection.getName().getUserFullName(), imageUrl, null, false, detail, online));
                }
            }

            if(!skipGroups && response.getData().getGroups() != null && !response.getData().getGroups().isEmpty()) {
                for(Group group : response.getData().getGroups()) {
                    // The detail line is the member count, for example a group with 3 members gets
                    // "3 members".
                    String detail = String.valueOf(group.getMembers().size()) + " members";
                    // Groups with a null or empty name are left out entirely.
                    if(group.getName() != null && !group.getName().equals("")) {
                        connections.add(new ConnectionGroup(group.getId(), group.getName(), "", group.getMembers(), true, detail, false));
                    }
                }
            }

            // Sorting happens before the copy, so the filter, which walks allConnections in order,
            // returns its matches already sorted.
            sortByName();

            allConnections.addAll(connections);
        }
    }

    /**
     * Draws the first two members of a group as a two-avatar stack; a null or empty member list
     * leaves the holder as it is.
     */
    private void bindGroupMembers(List<ChatMember> members, ConnectionViewHolder holder){
        if(members != null && !members.isEmpty()) {
            ChatMember member1 = members.get(0);
            ChatMember member2 = members.size() > 1 ? members.get(1) : null;

            // Member 1's initials are built here from the first letters of the first and last
            // names, so "Ada" and "Lovelace" give "AL". If the name lookup throws, the stack trace
            // is printed and whatever letters were collected are kept.
            String initial = "";
            try{
                String firstName = member1.getName().getFirstName();
                if(firstName != null && !firstName.isEmpty()){
                    initial += firstName.substring(0, 1);
                }
                String lastName = member1.getName().getLastName();
                if(lastName != null && !lastName.isEmpty()){
                    initial += lastName.substring(0, 1);
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            if(member1 != null && member1.getMainImageUrl() != null && member1.getMainImageUrl().getUrl() != null && !member1.getMainImageUrl().getUrl().equals("")) {
                holder.initials1View.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsertDefault(activity, member1.getMainImageUrl().getUrl(), holder.image1View, ImageOptions.getInstance(activity).getSmallUrl());
            }
            else {
                holder.initials1View.setVisibility(View.VISIBLE);
                holder.initials1View.setText(initial);
                ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, holder.image1View);
            }

            // With a single member, member2 is null; getInitials then throws, the exception is
            // swallowed and the second avatar shows blank initials on the blue background.
            initial = "";
            try {
                initial = AppUtils.getInitials(member2.getName());
            } catch (Exception e) {

            }

            if(member2 != null && member2.getMainImageUrl() != null && member2.getMainImageUrl().getUrl() != null && !member2.getMainImageUrl().getUrl().equals("")) {
                holder.initials2View.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsertDefault(activity, member2.getMainImageUrl().getUrl(), holder.image2View, ImageOptions.getInstance(activity).getSmallUrl());
            }
            else {
                holder.initials2View.setVisibility(View.VISIBLE);
                holder.initials2View.setText(initial);
                ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, holder.image2View);
            }
        }
    }

    /**
     * Checks sharedContacts in order, comparing the contact's group id with the row's id.
     * sharedContacts must be non-null; onBindViewHolder checks this before calling.
     */
    private boolean isShared(ConnectionGroup connection) {
        for(CloudSharedContact contact : sharedContacts) {
            if(contact.getConnectionGroup().getId().equals(connection.getId())) {
                return true;
            }
        }

        return false;
    }

    // filter mode 1 matches groups, 2 matches single connections
    private boolean matchesFilter(ConnectionGroup connection) {
        // Any mode other than 1 or 2, including the default 0, matches nothing.
        switch(filterMode) {
            case 1:
                return connection.isGroup();
            case 2:
                return !connection.isGroup();
            default:
                return false;
        }
    }

    private void sortByName() {
        // Compares names ignoring case, so "alice" sorts before "Bob"; every entry needs a
        // non-null name or the comparison throws.
        Comparator greaterThan = new Comparator() {
            public int compareGroups(ConnectionGroup A, ConnectionGroup B) {
                return A.getName().compareToIgnoreCase(B.getName());
            }

            @Override
            public int compare(Object o1, Object o2) {
                return (compareGroups((ConnectionGroup) o1, (ConnectionGroup) o2));
            }
        };
        Collections.sort(connections, greaterThan);
    }

    @Override
    public int getItemCount() {
        if(showHeader) {
            //header and footer
            return connections.size() + 2;
        }

        return connections.size();
    }

    /**
     * Type 0 is a connection row, 1 is the header spacer and 2 is the footer spacer. For example,
     * 3 connections with the header give 5 items: position 0 is the header, 1 to 3 are rows and 4
     * is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if(showHeader) {
            if(position == 0) {
                //header/spacer
                return 1;
            }
            else if(position == getItemCount() - 1) {
                //footer
                return 2;
            }
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;

        // Only types 0 to 2 come from getItemViewType, so the null default is never reached.
        switch(viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_connection, parent, false);
                holder = new ConnectionViewHolder(v);
                break;

            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_message_list_header, parent, false);
                holder = new SpacerViewHolder(v);
                break;

            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_empty, parent, false);
                holder = new SpacerViewHolder(v);
                break;

            default:
                return null;
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spacer heights are reapplied on every bind so that a call to setHeaderHeight or
        // setFooterHeight takes effect after notifyDataSetChanged. The cast assumes the spacer's
        // parent in the layout is a LinearLayout.
        if(holder.getItemViewType() == 1) {
            //header
            SpacerViewHolder spacerHolder = (SpacerViewHolder) holder;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spacerHolder.spaceView.getLayoutParams();
            layoutParams.height = headerHeight;

            spacerHolder.spaceView.setLayoutParams(layoutParams);
            return;
        }
        else if(holder.getItemViewType() == 2) {
            //footer
            SpacerViewHolder spacerHolder = (SpacerViewHolder) holder;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spacerHolder.spaceView.getLayoutParams();
            layoutParams.height = footerHeight;

            spacerHolder.spaceView.setLayoutParams(layoutParams);
            return;
        }

        ConnectionViewHolder connectionViewHolder = (ConnectionViewHolder) holder;

        // Undoes the shift added by the header: adapter position 1 maps to connections index 0.
        int connPosition = position;
        if(showHeader) {
            connPosition -= 1;
        }

        ConnectionGroup connection = connections.get(connPosition);
        String name = connection.getName();
        connectionViewHolder.nameView.setText(name);

        // INVISIBLE rather than GONE keeps the hidden avatar container's space, so group rows and
        // single rows stay aligned.
        if(connection.isGroup()) {
            connectionViewHolder.groupLayout.setVisibility(View.VISIBLE);
            connectionViewHolder.profileLayout.setVisibility(View.INVISIBLE);

            // Any exception while drawing members is dropped so that the row still shows its name.
            try {
                bindGroupMembers(connection.getMembers(), connectionViewHolder);
            } catch (Exception e) {
            }
        }
        else {
            connectionViewHolder.groupLayout.setVisibility(View.INVISIBLE);
            connectionViewHolder.profileLayout.setVisibility(View.VISIBLE);

            String initials = AppUtils.getInitialsFromName(connection.getName());

            if(connection.getUrl() != null && !connection.getUrl().isEmpty()) {
                ImageLoader.getInstance().loadUrlWithInsert(activity, connection.getUrl(), R.drawable.default_user_icon, R.drawable.default_user_icon, connectionViewHolder.imageView, ImageOptions.getInstance(activity).getSmallUrl());
                connectionViewHolder.initialsView.setVisibility(View.GONE);
            }
            else {
                connectionViewHolder.initialsView.setVisibility(View.VISIBLE);
                connectionViewHolder.initialsView.setText(initials);
                ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, connectionViewHolder.imageView);
            }
        }

        // The online status light is shown only in header mode, and in that mode the view with id
        // frameLayout is hidden.
        if(showHeader) {
            connectionViewHolder.statusLightView.setVisibility(View.VISIBLE);
            connectionViewHolder.itemView.findViewById(R.id.frameLayout).setVisibility(View.GONE);
            if(connection.isOnline()) {
                connectionViewHolder.statusLightView.setImageResource(R.drawable.status_green);
            }
            else {
                connectionViewHolder.statusLightView.setImageResource(R.drawable.status_gray);
            }
        }

        // Inside NavigationDrawerActivity the list is display-only: the share button is hidden,
        // the avatars are resized to 45dp and each group member avatar to 30dp.
        if(activity instanceof NavigationDrawerActivity) {
            connectionViewHolder.shareButton.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams profileImageParams = (RelativeLayout.LayoutParams) connectionViewHolder.imageView.getLayoutParams();
            profileImageParams.width = AppUtils.dpToPixels(activity, 45);
            profileImageParams.height = AppUtils.dpToPixels(activity, 45);
            connectionViewHolder.imageView.setLayoutParams(profileImageParams);

            RelativeLayout.LayoutParams initialsParams = (RelativeLayout.LayoutParams) connectionViewHolder.initialsView.getLayoutParams();
            initialsParams.width = AppUtils.dpToPixels(activity, 45);
            initialsParams.height = AppUtils.dpToPixels(activity, 45);
            connectionViewHolder.initialsView.setLayoutParams(initialsParams);

            RelativeLayout.LayoutParams groupImageParams = (RelativeLayout.LayoutParams) connectionViewHolder.groupLayout.getLayoutParams();
            groupImageParams.width = AppUtils.dpToPixels(activity, 45);
            groupImageParams.height = AppUtils.dpToPixels(activity, 45);
            connectionViewHolder.groupLayout.setLayoutParams(groupImageParams);

            RelativeLayout.LayoutParams groupItem1Params = (RelativeLayout.LayoutParams) connectionViewHolder.profileLayout1.getLayoutParams();
            groupItem1Params.width = AppUtils.dpToPixels(activity, 30);
            groupItem1Params.height = AppUtils.dpToPixels(activity, 30);
            connectionViewHolder.profileLayout1.setLayoutParams(groupItem1Params);

            RelativeLayout.LayoutParams groupItem2Params = (RelativeLayout.LayoutParams) connectionViewHolder.profileLayout2.getLayoutParams();
            groupItem2Params.width = AppUtils.dpToPixels(activity, 30);
            groupItem2Params.height = AppUtils.dpToPixels(activity, 30);
            connectionViewHolder.profileLayout2.setLayoutParams(groupItem2Params);
        }
        else {
            // The tag stored here is what itemClickListener reads to learn which entry was
            // pressed.
            connectionViewHolder.shareButton.setTag(connection);
            connectionViewHolder.shareButton.setOnClickListener(itemClickListener);

            if(activity instanceof CloudSelectUserActivity) {
                connectionViewHolder.shareButton.setText("Send");
            }
            else if(activity instanceof ShareActivity || activity instanceof ShareNoteActivity) {
                // When sharedContacts is null or empty, the button and check visibilities are not
                // set here and keep whatever state the view already has.
                if (sharedContacts != null && !sharedContacts.isEmpty()) {
                    if (isShared(connection)) {
                        connectionViewHolder.shareButton.setVisibility(View.INVISIBLE);
                        connectionViewHolder.checkView.setVisibility(View.VISIBLE);
                    }
                    else {
                        connectionViewHolder.shareButton.setVisibility(View.VISIBLE);
                        connectionViewHolder.checkView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else if(activity instanceof ShareConnectionActivity) {
                if (sharedIds.contains(connection.getId())) {
                    connectionViewHolder.shareButton.setVisibility(View.INVISIBLE);
                    connectionViewHolder.checkView.setVisibility(View.VISIBLE);
                }
                else {
                    connectionViewHolder.shareButton.setVisibility(View.VISIBLE);
                    connectionViewHolder.checkView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // With showDetail a null detail hides the text but keeps its space; without showDetail the
        // detail view is removed from the layout.
        if(showDetail) {
            if(connection.getDetail() != null) {
                connectionViewHolder.detailView.setVisibility(View.VISIBLE);
                connectionViewHolder.detailView.setText(connection.getDetail());
            }
            else {
                connectionViewHolder.detailView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            connectionViewHolder.detailView.setVisibility(View.GONE);
        }

        // A row is greyed with semi-transparent light grey only in header mode when it matches
        // filterMode; for example, mode 1 greys group rows and mode 2 greys single connections.
        if(isGroupPosition(position)) {
            connectionViewHolder.nameView.setTextColor(0x80D3D3D3);
            connectionViewHolder.detailView.setTextColor(0x80D3D3D3);
        }
        else {
            connectionViewHolder.nameView.setTextColor(0xFF323D42);
            connectionViewHolder.detailView.setTextColor(0xFF657985);
        }

        // In header mode the last position is the footer, so only lists without a header hide the
        // divider under their final row.
        if(position == getItemCount() - 1) {
            connectionViewHolder.dividerView.setVisibility(View.GONE);
        }
        else {
            connectionViewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the id to the list, where duplicates are possible, then rebinds everything so that the
     * row's check icon appears.
     */
    public void addSharedId(String id) {
        sharedIds.add(id);

        notifyDataSetChanged();
    }

    public void setSharedContacts(List<CloudSharedContact> sharedContacts) {
        this.sharedContacts = sharedContacts;

        notifyDataSetChanged();
    }

    /**
     * Rebuilds both lists from the stored response with groups left out; because connections is
     * replaced, any name filter that was applied is lost.
     */
    public void reload() {
        skipGroups = true;

        connections = new ArrayList<>();
        allConnections = new ArrayList<>();

        loadConnections(response);
    }

    /**
     * Maps an adapter position to a list entry. It returns null for the header position and for
     * any index out of range, including the footer position, which maps to index size.
     */
    public ConnectionGroup getGroupAt(int position) {
        try {
            if (showHeader) {
                if (position == 0) {
                    return null;
                }

                return connections.get(position - 1);
            } else {
                return connections.get(position);
            }
        }
        catch(Exception e) {
            return null;
        }
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;

        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread.
        // Matching is a case-insensitive substring test, so "an" keeps "Dana" and "Andrew"; an
        // empty constraint restores the full list.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ConnectionGroup> newList = new ArrayList<>();
                if(!constraint.equals("")) {
                    for(ConnectionGroup connection : allConnections) {
                        if(connection.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            newList.add(connection);
                        }
                    }
                }
                else {
                    newList.addAll(allConnections);
                }

                results.count = newList.size();
                results.values = newList;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list with the filtered copy; allConnections is left
                // unchanged for the next search.
                connections = (ArrayList<ConnectionGroup>) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    /**
     * Returns true when the position has no entry (the header, or an index out of range), or, in
     * header mode, when the entry matches filterMode; otherwise returns false.
     */
    public boolean isGroupPosition(int position) {
        ConnectionGroup group = getGroupAt(position);
        if(group == null) {
            return true;
        }

        if(showHeader) {
            if (matchesFilter(group)) {
                return true;
            }
        }

        return false;
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;

        notifyDataSetChanged();
    }

    public void setFooterHeight(int height) {
        footerHeight = height;

        notifyDataSetChanged();
    }

    /**
     * Looks up every child view of a connection row once, covering both the single-profile and the
     * two-member group layouts.
     */
    public class ConnectionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView initialsView;
        private ImageView imageView;
        private TextView shareButton;
        private ImageView checkView;
        private ImageView image1View;
        private ImageView image2View;
        private TextView initials1View;
        private TextView initials2View;
        private RelativeLayout profileLayout1;
        private RelativeLayout profileLayout2;
        private RelativeLayout groupLayout;
        private RelativeLayout profileLayout;
        private TextView detailView;
        private View dividerView;
        private ImageView statusLightView;

        public ConnectionViewHolder(View view) {
            super(view);

            nameView = (TextView) view.findViewById(R.id.tvName);
            initialsView = (TextView) view.findViewById(R.id.tv_name_initials);
            imageView = (ImageView) view.findViewById(R.id.ivRoundImage);
            checkView = (ImageView) view.findViewById(R.id.ivCheck);
            shareButton = (TextView) view.findViewById(R.id.tv_share);
            initials1View = (TextView) view.findViewById(R.id.tv_name_initials1);
            initials2View = (TextView) view.findViewById(R.id.tv_name_initials2);
            image1View = (ImageView) view.findViewById(R.id.ivRoundImage1);
            image2View = (ImageView) view.findViewById(R.id.ivRoundImage2);
            profileLayout = (RelativeLayout) view.findViewById(R.id.rlProfileImage);
            profileLayout1 = (RelativeLayout) view.findViewById(R.id.rlProfileImage1);
            profileLayout2 = (RelativeLayout) view.findViewById(R.id.rlProfileImage2);
            groupLayout = (RelativeLayout) view.findViewById(R.id.rlGroupImage);
            detailView = (TextView) view.findViewById(R.id.tvDetail);
            dividerView = view.findViewById(R.id.divider);
            statusLightView = (ImageView) view.findViewById(R.id.ivStatusLight);
        }
    }

    /**
     * Wraps a header or footer row; its view_space height is set on each bind from headerHeight or
     * footerHeight.
     */
    public class SpacerViewHolder extends RecyclerView.ViewHolder {
        private View spaceView;

        public SpacerViewHolder(View view) {
            super(view);

            spaceView = view.findViewById(R.id.view_space);
        }
    }
}
