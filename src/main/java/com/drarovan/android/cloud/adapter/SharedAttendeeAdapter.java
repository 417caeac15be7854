/*
 * Binds each Attendee of a caller-owned list to an item_shared_contact row. The row loads the
 * photo URL when there is one, and otherwise shows a blue background under the initials of the
 * name. The layout's remove control is hidden on every row, so this strip only displays attendees.
 * refresh is the one way to redraw after the list changes.
 */
package com.drarovan.android.cloud.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apirequest.notes.Attendee;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;

import java.util.List;

/**
 * Strip of a meeting note's attendees: photo or initials and name. The list is held, not copied,
 * so refresh() shows whatever the caller put in it since.
 */
public class SharedAttendeeAdapter extends RecyclerView.Adapter<SharedAttendeeAdapter.AttendeeViewHolder> {

    /**
     * The caller's own list; its size gives getItemCount.
     */
    private List<Attendee> attendees;
    private Context context;

    public SharedAttendeeAdapter(List<Attendee> attendees, Context context) {
        this.attendees = attendees;
        this.context = context;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return attendees.size();
    }

    @Override
    public AttendeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shared_contact, parent, false);
        return new AttendeeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendeeViewHolder holder, int position) {
        Attendee attendee = attendees.get(position);
        holder.nameView.setText(attendee.getName());
        // Both branches set the initials visibility because holders are recycled between attendees
        // with and without photos. default_user_icon fills both drawable arguments of the URL
        // load.
        if (attendee.getImageUrl() != null && !attendee.getImageUrl().isEmpty()) {
            ImageLoader.getInstance().loadUrlWithInsert(context, attendee.getImageUrl(), R.drawable.default_user_icon, R.drawable.default_user_icon, holder.photoView, ImageOptions.getInstance(context).getSmallUrl());
            holder.initialsView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.photoView);
            holder.initialsView.setText(AppUtils.getInitials(attendee.getName()));
            holder.initialsView.setVisibility(View.VISIBLE);
        }
        // item_shared_contact is also used by SharedContactAdapter, whose rows use iv_remove.
        // Hiding it on each bind keeps it off every attendee row, recycled or new.
        holder.itemView.findViewById(R.id.iv_remove).setVisibility(View.GONE);
    }

    /**
     * Finds the photo, initials and name views once per inflated row.
     */
    public class AttendeeViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private TextView initialsView;
        private TextView nameView;

        public AttendeeViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.ivRoundImage);
            initialsView = (TextView) itemView.findViewById(R.id.tv_name_initials);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
