/*
 * Shows the users who liked a post, reusing the comment row layout: the comment text view holds
 * the full name and the time view holds the position from the first experience entry. Binding
 * picks the profile image or the initials of the name, as the comments list does. Each holder
 * fixes its text sizes and colors when it is created. The adapter only reads the list it was given
 * and never changes it.
 */
package com.drarovan.android.adapters.social;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.model.apiresponse.social.GetLikesListResponse;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;

import java.util.ArrayList;

public class LikesListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<GetLikesListResponse.Data.Like> likes;

    public LikesListAdapter(Context context, ArrayList<GetLikesListResponse.Data.Like> likes) {

        this.context = context;
        this.likes = likes;
    }

    @Override
    public int getItemCount() {
        return likes.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LikeViewHolder) holder, position);
    }

    public void bindItem(LikeViewHolder holder, int position) {
        GetLikesListResponse.Data.Like like = likes.get(position);

        // getMainImageUrl() must not be null here; a null or empty URL inside it sends the row to
        // the initials branch instead.
        if (like.getMainImageUrl().getUrl() != null && !like.getMainImageUrl().getUrl().equals("")) {
            ImageLoader.getInstance().loadUrlWithInsert(holder.photo.getContext(), like.getMainImageUrl().getUrl(), R.drawable.ic_place_holder, R.drawable.ic_place_holder, holder.photo, ImageOptions.getInstance(context).getSmallUrl());
            // initialsText is hidden or shown in both branches, so a recycled row never shows
            // initials over a loaded photo.
            holder.initialsText.setVisibility(View.GONE);
        } else {
            String Initials = AppUtils.getInitials(like.getName());
            holder.initialsText.setText(Initials);
            holder.initialsText.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadResource(holder.photo.getContext(), R.drawable.bg_blue_profile_pic, holder.photo);
        }

        // First and last name are joined with a single space.
        holder.nameText.setText(like.getName().getFirstName() + " " + like.getName().getLastName());
        // The position text is cleared when no experience exists, so a recycled row does not keep
        // the previous user's position.
        if (like.getExperience() != null && like.getExperience().size() > 0)
            holder.positionText.setText(like.getExperience().get(0).getPosition());
        else
            holder.positionText.setText("");
    }

    public LikeViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Because the comment row layout is reused, the holder finds its views by the comment ids.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_social_feed_comment, parent, false);

        return new LikeViewHolder(view);
    }

    public class LikeViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo;
        private TextView nameText, initialsText, positionText;

        public LikeViewHolder(final View itemView) {
            super(itemView);

            initViews(itemView);
        }

        private void initViews(View view) {
            photo = view.findViewById(R.id.img_commentUserPhoto);
            nameText = view.findViewById(R.id.txt_commentText);
            positionText = view.findViewById(R.id.text_view_comment_time);
            initialsText = view.findViewById(R.id.tv_name_initials);

            // fontScale is the system font size factor, which sizes given in SP are multiplied by.
            float reference = context.getResources().getConfiguration().fontScale;

            // Dividing by fontScale cancels that factor, so the text keeps one size whatever the
            // setting. With fontScale 1.3 the name gets 16 / 1.3 ≈ 12.3sp, which renders at the
            // size 16sp has at scale 1.
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 / reference);
            positionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 / reference);
            // Colors are set once per holder, so bindItem only has to change text.
            nameText.setTextColor(Color.parseColor("#2E353C"));
            positionText.setTextColor(Color.parseColor("#8F9CA8"));
        }
    }
}
