/*
 * Binds a list of comments to RecyclerView rows, and a tap on the avatar or its container opens
 * the commenter's profile. Each row shows either the profile image or the name's initials over a
 * blue background, a relative time, and the comment with the user name in bold. The fragment
 * passed in decides the row style and is also the one hidden when a profile opens. addComment
 * appends to the shared list and tells the view about the new last row.
 */
package com.drarovan.android.adapters.social;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.android.fragments.social.AllFeedFragment;
import com.drarovan.android.fragments.social.BrandFeedFragment;
import com.drarovan.android.fragments.social.ConnectionFeedFragment;
import com.drarovan.android.model.apiresponse.social.Comment;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.views.ExpandableTextView;

import java.util.ArrayList;

public class CommentsAdapter extends RecyclerView.Adapter {
    private Activity activity;
    private ArrayList<Comment> comments;
    private Fragment fragment;

    public CommentsAdapter(Activity activity, ArrayList<Comment> comments, Fragment fragment) {
        this.activity = activity;
        this.comments = comments;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((CommentViewHolder) holder, position);
    }

    public void bindItem(CommentViewHolder holder, final int position) {
        Comment comment = comments.get(position);

        // A null or empty URL falls to the initials branch. Each branch sets initialsText
        // visibility itself, so a recycled row does not keep the other branch's state.
        if (comment.getProfileImageURl() != null && !comment.getProfileImageURl().isEmpty()) {
            ImageLoader.getInstance().loadUrlWithInsert(activity, comment.getProfileImageURl(), R.drawable.ic_place_holder, R.drawable.ic_place_holder, holder.photo, ImageOptions.getInstance(activity).getSmallUrl());
            holder.initialsText.setVisibility(View.GONE);
        } else {
            String Initials = AppUtils.getInitials(comment.getUser().getName());
            holder.initialsText.setText(Initials);
            holder.initialsText.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadResource(activity, R.drawable.bg_blue_profile_pic, holder.photo);
        }

        // The listeners read comments again at click time with the bound position, and open the
        // profile only if the list is non-empty and that comment has a user.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comments != null && comments.size() > 0 && comments.get(position).getUser() != null)
                    openUserProfile(comments.get(position).getUser().getId());
            }
        });

        holder.profileContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comments != null && comments.size() > 0 && comments.get(position).getUser() != null)
                    openUserProfile(comments.get(position).getUser().getId());
            }
        });

        // The span is measured from the current time back to the comment time; when it comes out
        // as the exact text below, it is replaced with a shorter label.
        String time = (String) DateUtils.getRelativeTimeSpanString(comment.getCommentTime());

        if (time.equals("0 minutes ago"))
            time = "Just now";

        holder.timeText.setText(time);


        // fromHtml turns the b tags into a bold span for the user name, followed by a space and
        // the comment body.
        holder.commentText.setText(Html.fromHtml("<font><b>" + comment.getUserName() + "</b></font> " + comment.getComment()));

        // Feed and profile screens show the comment as expandable text without the left margin
        if (fragment instanceof AllFeedFragment
                || fragment instanceof ConnectionFeedFragment
                || fragment instanceof BrandFeedFragment
                || fragment instanceof ProfileFragment) {
            ((ViewGroup.MarginLayoutParams) holder.profileContainer.getLayoutParams()).setMargins(0,
                    ((ViewGroup.MarginLayoutParams) holder.profileContainer.getLayoutParams()).topMargin,
                    ((ViewGroup.MarginLayoutParams) holder.profileContainer.getLayoutParams()).rightMargin,
                    ((ViewGroup.MarginLayoutParams) holder.profileContainer.getLayoutParams()).bottomMargin);
            // Vertical padding of 10dp is converted to pixels for the screen density, and
            // horizontal padding is set to zero.
            holder.contentContainer.setPadding(0, AppUtils.dpToPixels(activity, 10), 0, AppUtils.dpToPixels(activity, 10));

            // The same text moves to the expandable view and the plain one is hidden. fragment is
            // only set in the constructor, so every row of one adapter takes this branch or none
            // does, and nothing here needs undoing on recycled holders.
            holder.commentText.setVisibility(View.GONE);
            holder.expandableText.setVisibility(View.VISIBLE);
            holder.expandableText.setText(Html.fromHtml("<font><b>" + comment.getUserName() + "</b></font> " + comment.getComment()));

            holder.separator.setVisibility(View.GONE);
        }
    }

    public void addComment(Comment comment) {
        // Inserting at index size is an append: with four comments the new one lands at index 4,
        // and notifyItemInserted(4) animates just that row instead of redrawing the list.
        comments.add(comments.size(), comment);
        notifyItemInserted(comments.size() - 1);
    }

    public void openUserProfile(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("other_user_id", userId);
        bundle.putBoolean("come_from_social", true);
        ProfileFragment profileFragment = new ProfileFragment();
        profileFragment.setArguments(bundle);
        // The profile is added on top of the container rather than replacing its content, and the
        // current fragment is hidden. The back stack entry lets Back remove the profile and show
        // the hidden fragment again. commitAllowingStateLoss lets the commit run even after the
        // activity saved its state, at the cost of losing this change if that state is restored.
        fragment.getFragmentManager().beginTransaction().add(R.id.fragment_container, profileFragment).addToBackStack(null).hide(this.fragment).commitAllowingStateLoss();
    }

    public CommentViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_social_feed_comment, parent, false);

        return new CommentViewHolder(view);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo;
        private TextView commentText, timeText, initialsText;
        private ExpandableTextView expandableText;
        private LinearLayout contentContainer;
        private View separator;
        private RelativeLayout profileContainer;


        public CommentViewHolder(final View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View view) {
            photo = view.findViewById(R.id.img_commentUserPhoto);
            commentText = view.findViewById(R.id.txt_commentText);
            expandableText = view.findViewById(R.id.txt_expandable_commentText);
            timeText = view.findViewById(R.id.text_view_comment_time);
            initialsText = view.findViewById(R.id.tv_name_initials);
            profileContainer = view.findViewById(R.id.relative_lyt_profile_pic);
            // Text sizes are fixed at 14sp once per holder, so binding never changes them.
            commentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            contentContainer = view.findViewById(R.id.ll_container);
            separator = view.findViewById(R.id.comment_line_seperator);
        }
    }
}
