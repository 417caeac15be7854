/*
 * Binds CloudSharedContact entries to item_shared_contact rows, taking each entry's name and image
 * from its ConnectionGroup rather than from the contact itself. Whether the remove control appears
 * is fixed at construction. The two-argument constructor passes a null listener, and then every
 * row hides the control. With a listener, a tap hands that row's contact back. The list is held as
 * given, not copied.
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
import com.drarovan.android.model.apiresponse.cloud.CloudSharedContact;
import com.drarovan.android.model.apiresponse.digidex.ConnectionGroup;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;

import java.util.List;

/**
 * Strip of the users and groups an item is shared with: photo or initials and name. With a
 * listener, each entry also shows a remove action that hands the contact to the listener.
 */
public class SharedContactAdapter extends RecyclerView.Adapter<SharedContactAdapter.ContactViewHolder> {

    /**
     * Receives the contact whose remove control was tapped.
     */
    public interface OnContactClickListener {
        void onContactClick(CloudSharedContact contact);
    }

    private List<CloudSharedContact> contacts;
    private Context context;
    /**
     * Null hides the remove control on every row.
     */
    private OnContactClickListener listener;

    public SharedContactAdapter(List<CloudSharedContact> contacts, Context context) {
        // Delegates with a null listener, giving a strip without remove actions.
        this(contacts, context, null);
    }

    public SharedContactAdapter(List<CloudSharedContact> contacts, Context context, OnContactClickListener listener) {
        this.contacts = contacts;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shared_contact, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Declared final so the click listener below can capture this row's contact. Rebinding a
        // recycled holder replaces the listener with one for the new contact.
        final CloudSharedContact contact = contacts.get(position);
        ConnectionGroup group = contact.getConnectionGroup();
        holder.nameView.setText(group.getName());
        // A null or empty group URL falls back to initials taken from the group name. Visibility
        // is set in both branches because holders are recycled between groups with and without
        // images.
        if (group.getUrl() != null && !group.getUrl().isEmpty()) {
            ImageLoader.getInstance().loadUrlWithInsert(context, group.getUrl(), R.drawable.default_user_icon, R.drawable.default_user_icon, holder.photoView, ImageOptions.getInstance(context).getSmallUrl());
            holder.initialsView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.photoView);
            holder.initialsView.setText(AppUtils.getInitials(group.getName()));
            holder.initialsView.setVisibility(View.VISIBLE);
        }
        // Visibility depends only on whether a listener exists, so every row in one adapter
        // behaves the same.
        holder.removeView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onContactClick(contact);
            }
        });
    }

    /**
     * Finds the photo, initials, name and remove views once per inflated row.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private TextView initialsView;
        private TextView nameView;
        private ImageView removeView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.ivRoundImage);
            initialsView = (TextView) itemView.findViewById(R.id.tv_name_initials);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            removeView = (ImageView) itemView.findViewById(R.id.iv_remove);
        }
    }
}
