/*
 * Shows groups as checkable rows and stores the selection on each Group object. The first row is
 * exclusive of the rest: choosing row 0 clears every other row, and choosing any other row clears
 * row 0. Both the checkbox and the row container toggle selection. After each toggle the list is
 * redrawn, and a SocialCreateFeedActivity host is told to refresh its privacy label.
 * getSelectedIds and getSelectedNames read the current selection back out.
 */
package com.drarovan.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.social.SocialCreateFeedActivity;
import com.drarovan.android.model.apiresponse.instant.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter2 extends RecyclerView.Adapter<GroupListAdapter2.GroupViewHolder> {

    private Context context;
    private List<Group> groups;
    private Activity activity;

    public GroupListAdapter2(Context context, List<Group> groups) {
        this.context = context;
        this.groups = groups;
        // The context must be an Activity, or this cast throws.
        activity = (Activity) this.context;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GroupViewHolder holder = inflateViewHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, final int position) {
        bindRow(holder, position);
    }

    public void bindRow(final GroupViewHolder holder, final int position) {


        final Group group = groups.get(position);

        holder.nameView.setText(group.getName());

        // Detached before setChecked, so binding a recycled row does not fire the previous row's
        // listener and change that row's group.
        holder.checkBox.setOnCheckedChangeListener(null);

        holder.checkBox.setChecked(groups.get(position).isSelected());

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // For example, checking row 2 marks it and clears row 0, while checking row 0
                // clears rows 1 onward.
                groups.get(position).setSelected(b);
                if (groups.get(position).isSelected()) {
                    if (position == 0) {
                        deselectAllExceptFirst();
                    } else {
                        groups.get(0).setSelected(false);
                    }
                }

                // Redraws every row, since other groups may have changed along with this one.
                notifyDataSetChanged();
                if (activity instanceof SocialCreateFeedActivity) {
                    ((SocialCreateFeedActivity) activity).updatePrivacyLabel();
                }

            }
        });

        holder.rowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean selected = groups.get(position).isSelected();
                groups.get(position).setSelected(!selected);
                // The box still shows the old state, so setChecked fires the checked-change
                // listener above, which stores the same value and applies the first-row rule; the
                // check below uses the state from before the toggle.
                holder.checkBox.setChecked(groups.get(position).isSelected());

                if (selected) {
                    if (position == 0) {
                        deselectAllExceptFirst();
                    } else {
                        groups.get(0).setSelected(false);
                    }
                }

                notifyDataSetChanged();
                if (activity instanceof SocialCreateFeedActivity) {
                    ((SocialCreateFeedActivity) activity).updatePrivacyLabel();
                }
            }
        });

        // Selected groups are drawn in bold, others in normal weight.
        holder.nameView.setTypeface(null, groups.get(position).isSelected() ? Typeface.BOLD : Typeface.NORMAL);
    }

    public GroupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_group, parent, false);
        GroupViewHolder holder = new GroupViewHolder(view);
        return holder;
    }

    /**
     * Returns the ids of selected groups, skipping null or empty ids; if an exception occurs, the
     * ids gathered so far are returned.
     */
    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        try {
            for (Group group : groups) {
                if (group.isSelected()) {
                    if (group.getId() != null && !group.getId().equals("")) {
                        ids.add(group.getId());
                    }
                }
            }
        } catch (Exception e) {

        }

        return ids;
    }

    /**
     * Joins the selected names with commas and no spaces, for example "Friends,Work"; with no
     * selection the result is an empty string.
     */
    public String getSelectedNames() {
        String text = "";
        try {
            for (Group group : groups) {
                if (group.isSelected()) {
                    if (text.equals("")) {
                        text += group.getName();
                    } else {
                        text += "," + group.getName();
                    }
                }
            }
        } catch (Exception e) {

        }

        return text;
    }

    public void deselectAllExceptFirst() {
        try {
            // Starts at index 1, so the first group keeps its current state.
            for (int x = 1; x < groups.size(); x++) {
                groups.get(x).setSelected(false);
            }
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        CheckBox checkBox;
        RelativeLayout rowContainer;

        public GroupViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tvName);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            // Forced visible, whatever the layout's default is.
            checkBox.setVisibility(View.VISIBLE);
            rowContainer = (RelativeLayout) itemView.findViewById(R.id.rlContainer);

        }
    }
}
