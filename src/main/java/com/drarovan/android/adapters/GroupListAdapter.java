/*
 * Shows groups in a RecyclerView with swipe-to-reveal rows and a name filter. Each row shows the
 * group name, the first two members' photos or initials and a member count. Tapping a row opens a
 * GroupDetailFragment built from the group serialized to JSON, and the revealed delete button
 * hands the group to GroupListFragment.deleteGroup. The swipe library's item manager tracks open
 * rows so that one closes when another opens. Filtering searches a copy taken in the constructor
 * and replaces the displayed list with the matches.
 */
package com.drarovan.android.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.connection.GroupDetailFragment;
import com.drarovan.android.fragments.connection.GroupListFragment;
import com.drarovan.android.model.apiresponse.instant.ChatMember;
import com.drarovan.android.model.apiresponse.instant.Group;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends RecyclerSwipeAdapter implements Filterable {


    private Context context;
    /**
     * The list being displayed; at first it is the caller's list itself, and each filter run
     * replaces it with a new list.
     */
    private List<Group> groups = new ArrayList<>();
    /**
     * Snapshot of the groups given to the constructor; filtering searches this copy, not the
     * displayed list.
     */
    private List<Group> allGroups = new ArrayList<>();
    private Fragment fragment;

    public GroupListAdapter(Context context, List<Group> groups, Fragment fragment) {
        this.context = context;
        this.groups = groups;
        this.allGroups.addAll(groups);
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateGroupViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindGroup((GroupViewHolder) holder, position);

    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }


    /**
     * Holds the row's views, each looked up once when the holder is created; bindGroup in the
     * enclosing class reads its private layouts directly.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView nameText, designationText;
        TextView initials1Text;
        TextView initials2Text;
        ImageView image1;
        ImageView image2;
        View divider;
        ImageView callIcon;
        TextView deleteView;
        private LinearLayout containerLayout;
        private LinearLayout spaceLayout;
        private SwipeLayout swipeLayout;
        public GroupViewHolder(View v) {
            super(v);
            swipeLayout = (SwipeLayout) v.findViewById(R.id.swipe_layout);
            nameText = (TextView) v.findViewById(R.id.tvName);
            designationText = (TextView) v.findViewById(R.id.tvDesignation);
            initials1Text = (TextView) v.findViewById(R.id.tv_name_initials1);
            image1 = (ImageView) v.findViewById(R.id.ivRoundImage1);
            initials2Text = (TextView) v.findViewById(R.id.tv_name_initials2);
            image2 = (ImageView) v.findViewById(R.id.ivRoundImage2);
            spaceLayout = (LinearLayout) v.findViewById(R.id.ll_space);
            divider = v.findViewById(R.id.divider);
            containerLayout = (LinearLayout) v.findViewById(R.id.ll_container);
            callIcon = (ImageView) v.findViewById(R.id.iv_call);
            deleteView = (TextView) v.findViewById(R.id.iv_delete);
        }
    }

    public void bindGroup(final GroupViewHolder holder, final int position) {
        // The extra space view shows above the first row only, and is hidden again on recycled
        // rows.
        if (position == 0) {
            holder.spaceLayout.setVisibility(View.VISIBLE);
        } else {
            holder.spaceLayout.setVisibility(View.GONE);
        }
        final Group group = groups.get(position);

        holder.nameText.setText(group.getName());
        // Avatars, initials and the member count are set only when the group has at least two
        // members. With fewer, they are cleared so no earlier group's values remain.
        if (group.getMembers() != null && group.getMembers().size() >= 2) {
            ChatMember member1 = group.getMembers().get(0);
            ChatMember member2 = group.getMembers().get(1);

            String initials1 = AppUtils.getInitials(member1.getName());
            holder.initials1Text.setText(initials1);
            ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.image1);
            if (member1.getMainImageUrl() != null && member1.getMainImageUrl().getUrl() != null && !member1.getMainImageUrl().getUrl().equals("")) {
                holder.initials1Text.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsertDefault(context, member1.getMainImageUrl().getUrl(), holder.image1, ImageOptions.getInstance(context).getSmallUrl());
            } else {
                holder.initials1Text.setVisibility(View.VISIBLE);
                holder.initials1Text.setText(initials1);
                ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.image1);
            }

            String initials2 = "";
            // An exception while building the second member's initials leaves them empty instead
            // of failing the bind.
            try {
                initials2 = AppUtils.getInitials(member2.getName());
            } catch (Exception e) {
            }

            holder.initials2Text.setText(initials2);
            ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.image2);
            if (member2.getMainImageUrl() != null && member2.getMainImageUrl().getUrl() != null && !member2.getMainImageUrl().getUrl().equals("")) {
                holder.initials2Text.setVisibility(View.GONE);
                ImageLoader.getInstance().loadUrlWithInsertDefault(context, member2.getMainImageUrl().getUrl(), holder.image2, ImageOptions.getInstance(context).getSmallUrl());
            } else {
                holder.initials2Text.setVisibility(View.VISIBLE);
                holder.initials2Text.setText(initials2);
                ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.image2);
            }
            // For example, a group with five members shows "5 members".
            holder.designationText.setText(group.getMembers().size() + " members");
        } else {
            holder.initials1Text.setText("");
            holder.initials2Text.setText("");
            ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.image1);
            ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.image2);
            holder.designationText.setText("");
        }

        // The last row hides its divider.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }


        // The context must be a NavigationDrawerActivity: it first hides its toolbar, then swaps
        // in the detail fragment. The group is read again from groups at tap time and passed as
        // Gson JSON.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((NavigationDrawerActivity) context).animateToolbarVisibility(false);
                Group group = groups.get(position);
                Gson gson = new Gson();
                GroupDetailFragment groupDetailFragment = GroupDetailFragment.newInstance(gson.toJson(group));
                ((NavigationDrawerActivity) context).swapFragments(groupDetailFragment, fragment);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is closed before the delete call so it does not stay open.
                holder.swipeLayout.close();
                ((GroupListFragment)fragment).deleteGroup(group);
            }
        });
        // Lets the library's item manager track this row's open state by position.
        mItemManger.bindView(holder.itemView,position);
        holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Closes every other open row as this one starts to open, so only one row shows
                // its delete button at a time.
                mItemManger.closeAllExcept(layout);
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

            @Override
            public void onHandRelease(final SwipeLayout layout, float v, float v1) {
            }

            @Override
            public void onUpdate(final SwipeLayout layout, int i, int i1) {
            }
        });

    }

    /**
     * Inflates list_item_group against the parent without attaching it; the RecyclerView attaches
     * the view itself.
     */
    public GroupViewHolder inflateGroupViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Tells the swipe library which child id in each row is the SwipeLayout.
        return R.id.swipe_layout;
    }


    // Filter Class
    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; matching runs in performFiltering and publishResults
        // swaps in the result.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<Group> filteredGroups = new ArrayList<Group>();

                // Case-insensitive substring match on the group name: "team" matches "Design Team"
                // but not "Teal Group". An empty constraint returns every group in the snapshot.
                if (!constraint.equals("")) {
                    for (Group group : allGroups) {
                        if (group.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredGroups.add(group);
                        }
                    }
                } else {
                    filteredGroups.addAll(allGroups);
                }

                results.count = filteredGroups.size();
                results.values = filteredGroups;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The displayed list becomes the filter's new list, no longer the caller's list,
                // and the view refreshes.
                groups = (ArrayList<Group>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
