/*
 * Shows brands in a grid, each cell with a follow toggle. A tap calls ExploreService to follow or
 * unfollow. On success, the item's following flag and follower count change by one, the
 * NavigationDrawerActivity's following-brand count changes by the same amount, an EventBus
 * MessageEvent is posted, and only that cell is redrawn. On failure, the server's message is shown
 * when the error handler allows it. No progress dialog is shown.
 */
package com.drarovan.android.adapters.brands;

import android.app.Activity;
import android.graphics.Color;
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
import com.drarovan.android.model.apiresponse.explore.Brands;
import com.drarovan.android.model.apiresponse.explore.FollowResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.ImageHelper;
import com.drarovan.android.utilities.ToastHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class BrandGridAdapter extends RecyclerView.Adapter<BrandGridAdapter.BrandGridViewHolder> {

    /**
     * Shared with the caller; follow changes update its items in place.
     */
    List<Brands> brands;
    private Activity activity;
    private ExploreService followService;

    public BrandGridAdapter(Activity activity, List<Brands> brands) {
        this.activity = activity;
        this.followService = ExploreService.getInstance(activity);
        this.brands = brands;
    }


    /**
     * On success, the brand at position loses a follower, so 5 becomes 4, and the drawer's count
     * drops by one.
     */
    private void unfollowBrand(final String brandID, final int position) {
        followService.unfollowBrand(brandID, new ApiCallback<FollowResponse>() {
            @Override
            public void onSuccess(FollowResponse result) {
                if (result != null) {
                    // Updates happen only when handleError returns true for the response.
                    if (ErrorHandler.getInstance().handleError(activity, result)) {
                        //Update Brand Following Status
                        brands.get(position).setFollowing(false);
                        brands.get(position).setFollowerCount(brands.get(position).getFollowerCount() - 1);
                        ((NavigationDrawerActivity) activity).addFollowingBrandCount(-1);
                        postFollowEvent(brands.get(position).getBrandId(), false);
                        // Redraws only this cell, so the label flips without rebinding the whole
                        // grid.
                        notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onFailure(FollowResponse result) {
                // Null results are ignored; otherwise a toast appears only when handleNetworkError
                // returns true.
                if (result != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(activity, result)) {
                        ToastHelper.getInstance().showToast(activity, result.getErrorMsg());
                    }
                }
            }
        });
    }

    private void postFollowEvent(String brandId, boolean followed) {
        // Event code 87 carries 1 for a follow or 0 for an unfollow, along with the brand id.
        int id = followed ? 1 : 0;
        EventBus.getDefault().post(new MessageEvent(87, id, brandId));
    }

    /**
     * Mirror of unfollowBrand: on success it adds one follower and adds one to the drawer's count.
     * Both success paths need the activity to be a NavigationDrawerActivity.
     */
    private void followBrand(final int position) {
        followService.followBrand(brands.get(position).getBrandId(), new ApiCallback<FollowResponse>() {
            @Override
            public void onSuccess(FollowResponse result) {
                if (result != null) {
                    if (ErrorHandler.getInstance().handleError(activity, result)) {
                        brands.get(position).setFollowing(true);
                        brands.get(position).setFollowerCount(brands.get(position).getFollowerCount() + 1);
                        ((NavigationDrawerActivity) activity).addFollowingBrandCount(1);
                        postFollowEvent(brands.get(position).getBrandId(), true);
                        notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onFailure(FollowResponse result) {
                if (result != null) {
                    if (ErrorHandler.getInstance().handleNetworkError(activity, result)) {
                        ToastHelper.getInstance().showToast(activity, result.getErrorMsg());
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return brands.size();
    }

    @Override
    public BrandGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BrandGridAdapter.BrandGridViewHolder holder = inflateViewHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(BrandGridViewHolder holder, final int position) {
        bindRow(holder, position);
    }

    public void bindRow(BrandGridViewHolder holder, final int position) {

        final Brands brand = brands.get(position);
        // The label and its fixed ARGB colour follow the stored following flag.
        if (brand.isFollowing()) {
            holder.followButton.setText("UnFollow");
            holder.followButton.setTextColor(Color.parseColor("#FFC40219"));
        } else {
            holder.followButton.setText("Follow");
            holder.followButton.setTextColor(Color.parseColor("#FF1CBCB4"));
        }

        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decided at tap time from the bound Brands object, so a tap after a successful
                // follow unfollows.
                if (!brand.isFollowing()) {
                    followBrand(position);
                } else {
                    unfollowBrand(brand.getBrandId(), position);
                }
            }
        });

        holder.nameView.setText(brand.getBrandName());

        String imageUrl = brand.getBrandImgUrl();

        // Loads the brand image through ImageHelper, using the medium size option from
        // ImageOptions.
        ImageHelper.getInstance().loadImageWithDefault ( activity, holder.imageView, imageUrl, ImageOptions.getInstance(activity).getMediumUrl());
    }

    public BrandGridViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the activity rather than the parent's context.
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.grid_brand_item, parent, false);
        BrandGridAdapter.BrandGridViewHolder holder = new BrandGridAdapter.BrandGridViewHolder(view);
        return holder;
    }

    /**
     * Holds the views of grid_brand_item, looked up once for each inflated cell.
     */
    public class BrandGridViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView imageView;
        TextView followButton;


        public BrandGridViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.select_brand_name);
            imageView = (ImageView) itemView.findViewById(R.id.select_brand_imageview);
            followButton = (TextView) itemView.findViewById(R.id.tv_follow);
        }
    }
}
