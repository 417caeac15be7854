/*
 * Lists brands with a follow button, and opens a brand's detail page when its name or image is
 * tapped. A button tap calls ExploreService to follow or unfollow while a progress dialog is
 * shown. On success, the matching Brands item's following flag and follower count change, an
 * EventBus MessageEvent is posted, and the list is redrawn. With removeOnUnfollow set, every row
 * offers Unfollow, and a successful unfollow removes the row and reports the new count to the
 * hosting BrandSettingsFragment. updateFollowing lets other code set the following flags by brand
 * id.
 */
package com.drarovan.android.adapters.brands;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.config.ImageOptions;
import com.drarovan.android.fragments.brands.BrandDetailFragment;
import com.drarovan.android.fragments.brands.BrandSettingsFragment;
import com.drarovan.android.model.apiresponse.explore.Brands;
import com.drarovan.android.model.apiresponse.explore.FollowResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class BrandFollowAdapter extends RecyclerView.Adapter<BrandFollowAdapter.BrandFollowViewHolder> {

    /**
     * Shared with the caller and changed in place by follow, unfollow and row removal.
     */
    List<Brands> brands;
    private Activity activity;
    private ExploreService followApi;
    /**
     * When true, every row shows Unfollow, every tap unfollows, and the hosting fragment must be a
     * BrandSettingsFragment.
     */
    private boolean removeOnUnfollow;
    /**
     * The hosting fragment, passed to addFragment when opening details and cast to
     * BrandSettingsFragment after a removal.
     */
    private Fragment fragmentManager;
    /**
     * Set by a name or image tap just before openBrandDetail reads it.
     */
    int selectedPosition = 0;

    public BrandFollowAdapter(Activity activity, List<Brands> brands, boolean removeOnUnfollow, Fragment fragmentManager) {
        this.activity = activity;
        this.followApi = ExploreService.getInstance(activity);
        this.removeOnUnfollow = removeOnUnfollow;
        this.fragmentManager = fragmentManager;
        this.brands = brands;
    }


    /**
     * brandID is sent to the service, and position locates the item to update once the call
     * returns.
     */
    private void unfollowBrand(final String brandID, final int position) {
        ProgressDialogManager.getInstance().showProgressForActivity(activity, R.string.message_loading);
        followApi.unfollowBrand(brandID, new ApiCallback<FollowResponse>() {
            @Override
            public void onSuccess(FollowResponse result) {
                if (result != null) {
                    // Changes are applied only when ErrorHandler.handleError returns true for the
                    // response.
                    if (ErrorHandler.getInstance().handleError(activity, result)) {
                        postFollowEvent(brands.get(position).getBrandId(), false);
                        // In normal mode the count drops by one, so 12 followers become 11; in
                        // remove mode the row is dropped instead and its count is left alone.
                        if (!removeOnUnfollow) {
                            brands.get(position).setFollowing(false);
                            brands.get(position).setFollowerCount(brands.get(position).getFollowerCount() - 1);
                        } else {
                            brands.remove(brands.get(position));
                            ((BrandSettingsFragment) fragmentManager).setBrandCount(brands.size());
                        }
                        notifyDataSetChanged();
                    }
                }
                // Hidden whatever the outcome, including a null result.
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(FollowResponse result) {
                if (result != null) {
                    // A toast with the server's message appears only when handleNetworkError
                    // returns true.
                    if (ErrorHandler.getInstance().handleNetworkError(activity, result)) {
                        ToastHelper.getInstance().showToast(activity, result.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    private void postFollowEvent(String brandId, boolean followed) {
        // Subscribers receive event code 87 with 1 for a follow or 0 for an unfollow, plus the
        // brand id.
        int id = followed ? 1 : 0;
        EventBus.getDefault().post(new MessageEvent(87, id, brandId));
    }

    private void openBrandDetail() {
        // Reads selectedPosition, so that field must be set before this call.
        String brandId = brands.get(selectedPosition).getBrandId();
        // The detail screen is added through the activity, which must be a
        // NavigationDrawerActivity for that cast to hold.
        BrandDetailFragment fragment = new BrandDetailFragment();
        Bundle args = new Bundle();
        // The brand id is passed in the fragment's arguments under
        // BrandDetailFragment.BRAND_ID_KEY.
        args.putString(BrandDetailFragment.BRAND_ID_KEY, brandId);
        fragment.setArguments(args);
        ((NavigationDrawerActivity) activity).addFragment(fragment, fragmentManager);
    }

    /**
     * Follows the brand at position and, on success, adds one to its follower count.
     */
    private void followBrand(final int position) {
        ProgressDialogManager.getInstance().showProgressForActivity(activity, R.string.message_loading);
        followApi.followBrand(brands.get(position).getBrandId(), new ApiCallback<FollowResponse>() {
            @Override
            public void onSuccess(FollowResponse result) {
                if (result != null) {
                    if (ErrorHandler.getInstance().handleError(activity, result)) {
                        brands.get(position).setFollowing(true);
                        brands.get(position).setFollowerCount(brands.get(position).getFollowerCount() + 1);
                        postFollowEvent(brands.get(position).getBrandId(), true);
                        notifyDataSetChanged();
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }

            @Override
            public void onFailure(FollowResponse result) {
                if (result != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(activity, result)) {
                        ToastHelper.getInstance().showToast(activity, result.getErrorMsg());
                    }
                }
                ProgressDialogManager.getInstance().hideProgress();
            }
        });
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    @Override
    public BrandFollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BrandFollowAdapter.BrandFollowViewHolder holder = inflateViewHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(BrandFollowViewHolder holder, final int position) {
        bindRow(holder, position);
    }

    public void bindRow(BrandFollowViewHolder holder, final int position) {

        final Brands brand = brands.get(position);
        // The label and colour reflect the stored following flag.
        if (brand.isFollowing()) {
            holder.followButton.setText("Unfollow");
            holder.followButton.setTextColor(ContextCompat.getColor(activity, R.color.social_tool_bar));
        } else {
            holder.followButton.setText("Follow");
            holder.followButton.setTextColor(ContextCompat.getColor(activity, R.color.cloud_tool_bar));
        }

        // Remove mode overrides the label, so every row reads Unfollow whatever the flag says.
        if (removeOnUnfollow) {
            holder.followButton.setText("Unfollow");
            holder.followButton.setTextColor(ContextCompat.getColor(activity, R.color.social_tool_bar));
        }

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read at tap time from the bound Brands object, so a tap after a
                // successful follow unfollows.
                if (removeOnUnfollow || brand.isFollowing()) {
                    unfollowBrand(brand.getBrandId(), position);
                } else {
                    followBrand(position);
                }
            }
        });

        holder.nameView.setText(brand.getBrandName());
        holder.followersView.setText(brand.getFollowCountAsString());

        String imageUrl = brand.getBrandImgUrl();

        ImageHelper.getInstance().loadImageWithDefault(activity, holder.imageView, imageUrl, ImageOptions.getInstance(activity).getMediumUrl());


        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped row for openBrandDetail.
                selectedPosition = position;
                openBrandDetail();
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                openBrandDetail();
            }
        });

        // Names are drawn in black when the host is the settings fragment.
        if (fragmentManager instanceof BrandSettingsFragment) {
            holder.nameView.setTextColor(Color.BLACK);
        }

    }

    /**
     * Sets the flag on every brand with this id without changing follower counts; a null or empty
     * list is left as is and not redrawn.
     */
    public void updateFollowing(String brandId, boolean following) {
        if (brands != null && !brands.isEmpty()) {
            for (int x = 0; x < brands.size(); x++) {
                if (brands.get(x).getBrandId().equals(brandId)) {
                    brands.get(x).setFollowing(following);
                }
            }
            notifyDataSetChanged();
        }
    }


    public BrandFollowViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the activity rather than the parent's context.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.select_brand_list_item, parent, false);
        BrandFollowAdapter.BrandFollowViewHolder holder = new BrandFollowAdapter.BrandFollowViewHolder(view);
        return holder;
    }

    public class BrandFollowViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView followersView;
        ImageView imageView;
        TextView followButton;


        public BrandFollowViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.select_brand_name);
            followersView = (TextView) itemView.findViewById(R.id.select_brand_followers);
            imageView = (ImageView) itemView.findViewById(R.id.select_brand_imageview);
            followButton = (TextView) itemView.findViewById(R.id.tv_follow);
        }
    }
}
