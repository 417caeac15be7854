/*
 * Lists group members with their name, photo or initials, job title and online light, and gives
 * each row a "more" icon that opens a one-item popup menu. Tapping a name or photo passes the
 * member's user id to the hosting GroupMembersFragment to open a profile. The popup item passes
 * the row position to that fragment's showMemberDetail. The "more" icon shows when
 * canManageMembers is true or the row belongs to the signed-in user read from AppPreferences. The
 * fragment passed in must be a GroupMembersFragment, since the callbacks cast to it.
 */
package com.drarovan.android.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.connection.GroupMembersFragment;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.MessageFormatter;

import java.util.ArrayList;
import java.util.List;

public class ConnectionAdapter extends BaseAdapter {


    private Context context;
    private List<ChatMember> members;
    private Fragment fragment;

    /**
     * Computed once from the list given to the constructor; later changes to the members list do
     * not recompute it.
     */
    boolean canManageMembers;
    public ConnectionAdapter(Context context, List<ChatMember> members, Fragment fragment) {
        this.fragment = fragment;
        this.context = context;
        this.members = members;
        canManageMembers = MessageFormatter.isCurrentUserOwner(members, context);
    }

    /**
     * Casts the fragment on every call, so a fragment of another type throws ClassCastException
     * here.
     */
    private void notifyMemberSelected(String userID) {
        GroupMembersFragment groupMembersFragment = (GroupMembersFragment) fragment;
        groupMembersFragment.openUserProfile(userID);
    }

    public static class ConnectionViewHolder {
        TextView nameText;
        TextView designationText;
        TextView initialsText;
        ImageView photo;
        ImageView statusLight;
        ImageView moreIcon;

        View divider;

    }

    /**
     * Reads the row position from the icon's tag and offers "Leave" when the row is the current
     * user, otherwise "Remove". A tap on the menu calls showMemberDetail with that row position,
     * whatever the item's label.
     */
    private void showMemberMenu(View view){
        // A one-element array holds the position so the click listener below can read it.
        final int[] position = {(int) view.getTag()};

        final List<String> menuItems = new ArrayList<String>();
        ChatMember member = members.get(position[0]);
        String currentUserId = AppPreferences.getInstance(context).getUserProfile().getUserId();
        menuItems.add(member.getUserId().equals(currentUserId) ? "Leave" : "Remove");


        View popupLayout = LayoutInflater.from(context).inflate(R.layout.layout_popup_menu, null);

        PopupWindow popup = new PopupWindow(
                popupLayout,
                AppUtils.dpToPixels(context, 170),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView list = (ListView) popupLayout.findViewById(R.id.list_menu);

        list.setAdapter(new ArrayAdapter<String>(context, R.layout.list_item_social_menu, menuItems));

        ViewCompat.setElevation(popupLayout, (float) 10.0);


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
                ((GroupMembersFragment)fragment).showMemberDetail(position[0]);

                popup.dismiss();
            }
        });
        // Being focusable and outside-touchable lets a touch outside the popup dismiss it.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        Rect rect = getViewBounds(view);
        // The popup shows 130 dp left of and 20 dp below the icon's top-left screen corner, the
        // same placement the call history list uses.
        popup.showAtLocation(popupLayout, Gravity.NO_GRAVITY, rect.left - AppUtils.dpToPixels(context, 130), rect.top + AppUtils.dpToPixels(context, 20));

    }

    /**
     * Screen-pixel bounds from getLocationOnScreen and the view's size; a null view gives an
     * all-zero Rect.
     */
    public Rect getViewBounds(View view) {
        Rect bounds = new Rect();
        int[] locations = new int[2];

        if (view == null) {
            return bounds;
        }

        view.getLocationOnScreen(locations);
        bounds.left = locations[0];
        bounds.top = locations[1];
        bounds.right = bounds.left + view.getWidth();
        bounds.bottom = bounds.top + view.getHeight();

        return bounds;
    }
    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ChatMember member = members.get(position);
        ConnectionViewHolder holder;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.list_item_connection, parent, false);
            holder = new ConnectionViewHolder();
            holder.nameText = (TextView) row.findViewById(R.id.tvName);
            holder.initialsText = (TextView) row.findViewById(R.id.tv_name_initials);
            holder.designationText = (TextView) row.findViewById(R.id.tvDesignation);
            holder.photo = (ImageView) row.findViewById(R.id.ivRoundImage);
            holder.statusLight = (ImageView) row.findViewById(R.id.ivStatusLight);
            holder.moreIcon = (ImageView) row.findViewById(R.id.ivMore);

            holder.divider = row.findViewById(R.id.divider);

            row.setTag(holder);
        } else {
            holder = (ConnectionViewHolder) row.getTag();
        }
        // Visibility is set in both branches so a recycled row does not keep another member's
        // online light.
        if(member.isOnline()){
            holder.statusLight.setVisibility(View.VISIBLE);
        } else {
            holder.statusLight.setVisibility(View.GONE);
        }
        holder.nameText.setText(member.getName().getFirstName()+" "+member.getName().getLastName());

        String initials = AppUtils.getInitials(member.getName());
        holder.initialsText.setText(initials);

        // The default background is loaded first. If the member has a non-empty image URL, the
        // initials are hidden and the URL is loaded; otherwise the initials show on the default
        // background.
        ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.photo);

        if (member.getMainImageUrl()!=null && member.getMainImageUrl().getUrl() != null && !member.getMainImageUrl().getUrl().equals("")) {
            holder.initialsText.setVisibility(View.GONE);
            ImageLoader.getInstance().loadUrlWithInsertDefault(context, member.getMainImageUrl().getUrl(), holder.photo, ImageOptions.getInstance(context).getSmallUrl());
        } else {
            holder.initialsText.setVisibility(View.VISIBLE);
            holder.initialsText.setText(initials);
            ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.photo);
        }

        String designation = "";
        // The job title is the position of the first experience entry, or empty when there is
        // none; getExperience must not return null.
        if(member.getExperience().size()>0){
            designation = member.getExperience().get(0).getPosition();
        }
        holder.designationText.setText(designation);

        // The last row hides its divider and the other rows show it, which also resets recycled
        // rows.
        if(position==members.size()-1){
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored for a member whose full name, lowercased and trimmed, equals
                // the fixed name here; any other member's profile opens by user id.
                if (!member.getName().getUserFullName().toLowerCase().trim().equals("acmeworks")) {
                    String memberID = member.getUserId();
                    notifyMemberSelected(memberID);
                }
            }
        });

        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!member.getName().getUserFullName().toLowerCase().trim().equals("acmeworks")) {
                    String memberID = member.getUserId();
                    notifyMemberSelected(memberID);
                }
            }
        });

        String currentUserId = AppPreferences.getInstance(context).getUserProfile().getUserId();
        // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether or not
        // it shows.
        holder.moreIcon.setVisibility(canManageMembers || member.getUserId().equals(currentUserId) ? View.VISIBLE : View.INVISIBLE);
        // The position reaches showMemberMenu through this tag.
        holder.moreIcon.setTag(position);
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            showMemberMenu(view);
            }
        });

        return row;
    }

}
