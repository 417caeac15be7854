/*
 * Shows one brand's page: cover and profile images, name, a stats line, a follow toggle and the
 * brand's feed. onCreateView reads the brand id from the arguments, binds the views and requests
 * the detail. The success callback fills the views through showBrandDetail, which also stores the
 * Brands object that the follow and unfollow callbacks later change. Follow state changes locally
 * only after the server answers and handleError accepts the response, and the change is copied
 * into the feed adapter. When the fragment is destroyed, a follow change made since loading is
 * posted on EventBus, where BrandListFragment picks it up. When its view is torn down, the toolbar
 * that loadData hid is shown again.
 */
package com.drarovan.android.fragments.brands;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.social.SocialFeedAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.explore.BrandDetailResponse;
import com.drarovan.android.model.apiresponse.explore.Brands;
import com.drarovan.android.model.apiresponse.explore.FollowResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.utilities.ImageLoader;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class BrandDetailFragment extends BaseLoadFragment
{

    /**
     * Argument key under which the caller must put the brand id; onCreateView reads it without a
     * fallback.
     */
    public static String BRAND_ID_KEY = "key_brand_id";
    private View rootView;

    private ImageView coverImage;
    private ImageView brandProfileImage;
    private TextView brandNameText;
    private TextView brandDetailText;
    private TextView followButton;
    private ImageView backButton;

    private RecyclerView feedList;
    private LinearLayoutManager layoutManager;
    private SocialFeedAdapter feedAdapter;

    /**
     * Set only in showBrandDetail, so it stays null until a detail load succeeds; onDestroy checks
     * for that before posting.
     */
    private Brands brand;
    private String brandId;
    /**
     * Follow state as first loaded, which onDestroy compares with the current state. For example,
     * loaded as following and then unfollowed, an event is posted with status 0; follow then
     * unfollow ends equal to the start, so nothing is posted.
     */
    private boolean wasFollowing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.activity_brand_detail, container, false);


        // The fragment must be created with an arguments bundle holding BRAND_ID_KEY; this id
        // drives the detail request and the adapter follow updates.
        brandId = getArguments().getString(BRAND_ID_KEY);

        //  Setup
        bindViews();
        // Runs after bindViews because its success path writes into the bound views and the
        // RecyclerView.
        loadBrandDetail();

        return rootView;
    }

    private void showBrandDetail(BrandDetailResponse brandDetail)
    {

        // The data container is made visible only here, so a failed or rejected load never reveals
        // it.
        rootView.findViewById(R.id.rl_data).setVisibility(View.VISIBLE);

        brand = brandDetail.getBrand();
        // Null image URLs become empty strings so ImageLoader never receives null; the profile
        // image also gets a placeholder drawable.
        String coverUrl = brandDetail.getBrand().getCoverImageURL() == null ? "" : brandDetail.getBrand().getCoverImageURL();
        String brandProfileUrl = brandDetail.getBrand().getBrandImgUrl() == null ? "" : brandDetail.getBrand().getBrandImgUrl();
        String brandName = brandDetail.getBrand().getBrandName();
        String followFeedCount = brandDetail.getBrand().getFollowCountAsString();
        // The cast truncates the average, so 2.7 becomes 2 and is shown as "AVG. 2 ARTICLE / DAY".
        int avgFeedPerDay = (int) brandDetail.getAvgFeedsPerDay();

        ImageLoader.getInstance().loadUrl(getActivity(), coverUrl, coverImage);
        ImageLoader.getInstance().loadUrlWithPlaceholder(getActivity(), brandProfileUrl, R.drawable.bg_blue_profile_pic, R.drawable.bg_blue_profile_pic, brandProfileImage);
        brandNameText.setText(brandName);
        // Joins the server-formatted follow count and the average with "   |   ", e.g. "<count>
        // |   AVG. 2 ARTICLE / DAY".
        brandDetailText.setText(followFeedCount + "   |   " + String.format("AVG. %d ARTICLE / DAY", avgFeedPerDay));

        followButton.setVisibility(View.VISIBLE);

        // The adapter is created only for a non-null, non-empty feed; otherwise feedAdapter stays
        // null, which is why the follow callbacks check it.
        if ((brandDetail.getFeeds() != null) && (!brandDetail.getFeeds().isEmpty()))
        {

            feedAdapter = new SocialFeedAdapter(getActivity(), brandDetail.getFeeds(), BrandDetailFragment.this);
            feedList.setAdapter(feedAdapter);
            // Turns nested scrolling off so the list does not take part in the parent's nested
            // scroll handling.
            feedList.setNestedScrollingEnabled(false);
        }

        // The button label names the action the next tap performs, not the current state.
        followButton.setText(brand.isFollowing() ? "Unfollow" : "Follow");

        // Snapshot taken after the first display; later follow toggles change brand but not this
        // field.
        wasFollowing = brand.isFollowing();
        followButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Reads the live state, which changes only after a confirmed server answer, so
                // each tap acts on the last accepted result.
                if (brand.isFollowing())
                    unfollowBrand(brand.getBrandId());
                else
                    followBrand(brand.getBrandId());

            }
        });


    }

    /**
     * Shows the loading dialog, then sends the follow request for the given brand id. The callback
     * hides the dialog on both outcomes while the fragment is attached.
     */
    private void followBrand(String params)
    {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(),
                R.string.message_loading);

        ExploreService.getInstance(getActivity()).followBrand(params, new ApiCallback<FollowResponse>()
        {
            @Override
            public void onSuccess(FollowResponse followResponse)
            {
                handleFollowSuccess(followResponse);
            }

            @Override
            public void onFailure(FollowResponse followResponse)
            {
                handleFollowFailure(followResponse);
            }

            private void handleFollowSuccess(FollowResponse data)
            {
                // Skips all view work once the fragment has left its activity, so late responses
                // do not touch detached views.
                if (getActivity() != null)
                {
                    if (data != null)
                    {
                        // Only when handleError returns true are the model, the button and the
                        // feed adapter changed to "following".
                        if (ErrorHandler.getInstance().handleError(getActivity(), data))
                        {
                            brand.setFollowing(true);
                            followButton.setText("Unfollow");
                            if (feedAdapter != null)
                                feedAdapter.updateBrandFollow(brandId, true);
                        }
                    }

                    ProgressDialogManager.getInstance().hideProgress();
                }
            }

            private void handleFollowFailure(FollowResponse data)
            {
                if (getActivity() != null)
                {
                    if (data != null)
                    {
                        // The toast shows the response's error message only when
                        // handleNetworkError returns true.
                        if (ErrorHandler.getInstance().handleNetworkError(getActivity(), data))
                        {
                            ToastHelper.getInstance().showToast(getActivity(), data.getErrorMsg());
                        }
                    }

                    ProgressDialogManager.getInstance().hideProgress();
                }
            }

        });
    }

    /**
     * Same flow as followBrand but calls unfollowBrand and sets the state to not following on
     * success.
     */
    private void unfollowBrand(String params)
    {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(),
                R.string.message_loading);

        ExploreService.getInstance(getActivity()).unfollowBrand(params, new ApiCallback<FollowResponse>()
        {
            @Override
            public void onSuccess(FollowResponse followResponse)
            {
                handleUnfollowSuccess(followResponse);
            }

            @Override
            public void onFailure(FollowResponse followResponse)
            {
                handleUnfollowFailure(followResponse);
            }

            private void handleUnfollowSuccess(FollowResponse data)
            {
                if (getActivity() != null)
                {
                    if (data != null)
                    {
                        if (ErrorHandler.getInstance().handleError(getActivity(), data))
                        {
                            brand.setFollowing(false);
                            followButton.setText("Follow");
                            if (feedAdapter != null)
                                feedAdapter.updateBrandFollow(brandId, false);
                        }
                    }

                    ProgressDialogManager.getInstance().hideProgress();
                }
            }

            private void handleUnfollowFailure(FollowResponse data)
            {
                if (getActivity() != null)
                {
                    if (data != null)
                    {
                        if (ErrorHandler.getInstance().handleNetworkError(getActivity(), data))
                        {
                            ToastHelper.getInstance().showToast(getActivity(), data.getErrorMsg());
                        }
                    }

                    ProgressDialogManager.getInstance().hideProgress();
                }

            }

        });
    }

    /**
     * Looks up every view the other methods use and sets up the feed list. It must run before
     * loadBrandDetail or showBrandDetail touches these fields.
     */
    private void bindViews()
    {
        coverImage = (ImageView) rootView.findViewById(R.id.iv_cover);
        brandProfileImage = (ImageView) rootView.findViewById(R.id.iv_brand_profile);
        brandNameText = (TextView) rootView.findViewById(R.id.tv_brand_name);
        brandDetailText = (TextView) rootView.findViewById(R.id.tv_brand_detail);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        followButton = (TextView) rootView.findViewById(R.id.tv_follow);
        feedList = (RecyclerView) rootView.findViewById(R.id.recycler_feed);

        layoutManager = new LinearLayoutManager(getActivity());
        feedList.setLayoutManager(layoutManager);
        feedList.setItemAnimator(new DefaultItemAnimator());
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaves this screen by popping the activity's fragment back stack, which also
                // triggers onDestroyView.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }

    /**
     * Shows the loading dialog, then requests this brand's detail; the outcome reaches
     * showBrandDetail or a toast.
     */
    private void loadBrandDetail()
    {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(),
                R.string.message_loading);

        ExploreService.getInstance(getActivity()).fetchBrandDetail(brandId, new ApiCallback<BrandDetailResponse>()
        {
            @Override
            public void onSuccess(BrandDetailResponse brandDetailResponse)
            {
                handleDetailSuccess(brandDetailResponse);
            }

            @Override
            public void onFailure(BrandDetailResponse brandDetailResponse)
            {
                handleDetailFailure(brandDetailResponse);
            }


            private void handleDetailSuccess(BrandDetailResponse data)
            {
                if (getActivity() != null)
                {
                    // The detail is shown only when handleError returns true; the dialog is hidden
                    // whether or not it was.
                    if (ErrorHandler.getInstance().handleError(getActivity(), data))
                    {
                        showBrandDetail(data);
                    }
                    ProgressDialogManager.getInstance().hideProgress();
                }
            }

            private void handleDetailFailure(BrandDetailResponse data)
            {
                if (getActivity() != null)
                {
                    if (data != null)
                    {
                        if (ErrorHandler.getInstance().handleNetworkError(getActivity(), data))
                        {
                            ToastHelper.getInstance().showToast(getActivity(), data.getErrorMsg());
                        }
                    }

                    ProgressDialogManager.getInstance().hideProgress();
                }
            }
        });
    }


    /**
     * Hides the activity toolbar while this page is shown; onDestroyView restores it. The host
     * activity must be a NavigationDrawerActivity.
     */
    @Override
    public void loadData()
    {

        //  Hide toolbar
        ((NavigationDrawerActivity) getActivity()).hideToolbar();

    }

    @Override
    public void onDestroy()
    {
        // Posts request code 87 with status 1 for following or 0 for not and the brand id as
        // message; BrandListFragment reads those fields in the same way.
        if ((brand != null) && (wasFollowing != brand.isFollowing()))
            EventBus.getDefault().post(new MessageEvent(87, brand.isFollowing() ? 1 : 0, brandId));
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        ((NavigationDrawerActivity) getActivity()).showToolbar();
        // After restoring the toolbar, posts a code-79 event with an empty message for any
        // subscriber.
        EventBus.getDefault().post(new MessageEvent(79, ""));
        super.onDestroyView();
    }
}
