/*
 * Turns a list of CloudComment objects into rows showing the author name, the text, a relative
 * time, a photo or initials avatar, and an edit action. The activity supplies the list at
 * construction and can swap it through replaceComments. Each bind reads the stored user profile
 * from AppPreferences to decide whether the edit action shows. A tap on that action calls the
 * activity's startEditing with the row index.
 */
package com.drarovan.android.cloud.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.cloud.CloudFileCommentActivity;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.cloud.CloudComment;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment rows of a cloud file. The signed-in user's own comments get an edit action that hands
 * the row position to the activity.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    /**
     * Held as the constructor received it, so until replaceComments runs, the caller's later
     * changes to its list appear on the next notify.
     */
    private List<CloudComment> comments;
    /**
     * Serves as the Context for image loading and preferences, and receives the edit callback.
     */
    private CloudFileCommentActivity activity;

    public CommentAdapter(List<CloudComment> comments, CloudFileCommentActivity activity) {
        this.comments = comments;
        this.activity = activity;
    }

    /**
     * Shows a copy of the given list, so later changes to the caller's list do not reach the rows.
     */
    public void replaceComments(List<CloudComment> comments) {
        this.comments = new ArrayList<>(comments);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_comment, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, final int position) {
        CloudComment comment = comments.get(position);
        holder.nameView.setText(comment.getUserName());
        holder.commentView.setText(comment.getCommentDetail());
        // getRelativeTimeSpanString takes epoch milliseconds and words the gap to now, so a time
        // three minutes back reads "3 minutes ago".
        holder.timeView.setText(DateUtils.getRelativeTimeSpanString(comment.getUpdateTime()));

        String imageUrl = comment.userProfileImage();
        // A null or empty URL falls back to the initials avatar. Both branches set the initials
        // visibility because a recycled holder may still show the other state.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            ImageLoader.getInstance().loadUrlWithInsert(activity, imageUrl, R.drawable.ic_place_holder, R.drawable.ic_place_holder, holder.photoView, ImageOptions.getInstance(activity).getSmallUrl());
            holder.initialsView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, holder.photoView);
            holder.initialsView.setText(AppUtils.getInitials(comment.getUserName()));
            holder.initialsView.setVisibility(View.VISIBLE);
        }

        // With no stored profile there is no edit action. Otherwise the comment's user id must
        // equal the profile's user id.
        boolean own = AppPreferences.getInstance(activity).getUserProfile() != null
                && comment.getUserId().equals(AppPreferences.getInstance(activity).getUserProfile().getUserId());
        holder.editView.setVisibility(own ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, visible or not, so a recycled holder always calls
        // back with the position it was last bound to.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startEditing(position);
            }
        });
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does not search the
     * layout again.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private TextView initialsView;
        private TextView nameView;
        private TextView commentView;
        private TextView timeView;
        private TextView editView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.ivRoundImage);
            initialsView = (TextView) itemView.findViewById(R.id.tv_name_initials);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);
            timeView = (TextView) itemView.findViewById(R.id.text_view_time);
            editView = (TextView) itemView.findViewById(R.id.tv_edit);
        }
    }
}
