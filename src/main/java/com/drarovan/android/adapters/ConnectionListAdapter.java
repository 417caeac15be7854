/*
 * Shows a list of connections, one row per entry in the response's connection list, with Android
 * view recycling. getCount reads the list size from the response each time. getView inflates a row
 * once, keeps its child views in a ViewHolder stored as the row's tag, and reuses it for later
 * positions. Each row gets the full name, then either the remote profile image or initials over a
 * blue background, then one detail line picked by a fixed order of fallbacks.
 */
package com.drarovan.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.Address;
import com.drarovan.android.model.apiresponse.digidex.GetConnectionListResponse;
import com.drarovan.android.model.apiresponse.profile.Experience;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConnectionListAdapter extends BaseAdapter{
    private Context context;
    private GetConnectionListResponse response;

    public ConnectionListAdapter(Context context, GetConnectionListResponse response) {
        this.context = context;
        this.response = response;
    }

    @Override
    public int getCount() {
        // No null checks here, so the response data and its connection list must exist for as long
        // as the adapter is in use.
        return response.getData().getMyConnections().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is no recycled row, so one is inflated and its views are
        // looked up once; recycled rows take the holder back from their tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_connection, parent, false);

            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.initialsView = (TextView) convertView.findViewById(R.id.tv_name_initials);
            holder.designationView = (TextView) convertView.findViewById(R.id.tvDesignation);
            holder.imageView = (ImageView) convertView.findViewById(R.id.ivRoundImage);
            holder.statusView = (ImageView) convertView.findViewById(R.id.ivStatusLight);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        GetConnectionListResponse.MyConnection connection = (GetConnectionListResponse.MyConnection) response.getData().getMyConnections().get(position);

        // The status light is hidden on every row, including recycled ones.
        holder.statusView.setVisibility(View.GONE);

        String name = connection.getName().getFirstName() + " " + connection.getName().getLastName();
        holder.nameView.setText(name);


        String initials = AppUtils.getInitials(connection.getName());
        holder.initialsView.setText(initials);
        ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.imageView);

        // The remote image is used only when the URL object exists and its string is non-null and
        // non-empty; in every other case the initials stay visible over the blue background.
        if(connection.getMainImageURL() != null && connection.getMainImageURL().getUrl() != null
                && !connection.getMainImageURL().getUrl().equals("")) {
            holder.initialsView.setVisibility(View.GONE);

            ImageLoader.getInstance().loadUrlWithInsertDefault(context, connection.getMainImageURL().getUrl(), holder.imageView, ImageOptions.getInstance(context).getSmallUrl());
        }
        else {
            holder.initialsView.setVisibility(View.VISIBLE);
            holder.initialsView.setText(initials);
            ImageLoader.getInstance().loadResource(context, R.drawable.bg_blue_profile_pic, holder.imageView);
        }

        Address.Current state = connection.getAddress().getCurrent();
        String detail = "";
        // The detail line is the first experience's position if there is any experience. If not,
        // it is the address, but only when city, state and country are all non-empty (for example
        // "Austin, TX, US"). If not, it is the join date when createdOn is not -1, and "N/A" as
        // the last fallback.
        if(connection.getExperience().size() > 0) {
            detail = ((Experience) connection.getExperience().get(0)).getPosition();
        }
        else if(!state.getCity().isEmpty() && !state.getState().isEmpty() && !state.getCountry().isEmpty()) {
            detail = String.format("%s, %s, %s", state.getCity(), state.getState(), state.getCountry());
        }
        else if(connection.getCreatedOn() != -1) {
            // createdOn is read as epoch milliseconds and formatted with the default locale,
            // giving text such as "Member since Mar 5, 2019".
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");
            detail = "Member since " + dateFormat.format(new Date(connection.getCreatedOn()));
        }
        else {
            detail = "N/A";
        }

        holder.designationView.setText(detail);

        return convertView;
    }

    /**
     * Holds each row's child views so that recycled rows do not repeat findViewById.
     */
    private static class ViewHolder {
        TextView nameView;
        TextView initialsView;
        TextView designationView;
        ImageView imageView;
        ImageView statusView;
    }
}
