/*
 * Shows the user's brands under a "Manage Brands (n)" title. Views are looked up and the request
 * is sent in onStart rather than onCreateView, so each time the fragment starts, it reloads and
 * replaces the adapter. The callback builds a BrandFollowAdapter and writes the count into the
 * title. setBrandCount lets a caller rewrite that count afterwards. loadData sets the host
 * activity's status bar title.
 */
package com.drarovan.android.fragments.brands;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.brands.BrandFollowAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.apiresponse.explore.BrandResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;

public class BrandSettingsFragment extends BaseLoadFragment {
    private RecyclerView brandList;
    private TextView titleText;

    private ApiCallback<BrandResponse> brandsCallback = new ApiCallback<BrandResponse>()
    {
        @Override
        public void onSuccess(BrandResponse brandResponse)
        {
            handleBrandsSuccess(brandResponse);
        }

        @Override
        public void onFailure(BrandResponse brandResponse)
        {
            handleBrandsFailure(brandResponse);
        }

        private void handleBrandsSuccess(BrandResponse data)
        {
            if (getActivity() != null)
            {
                if (data != null)
                {
                    if (ErrorHandler.getInstance().handleError(getActivity(), data))
                    {
                        // isMyBrands is true when the fragment has no arguments, which tells the
                        // adapter it is showing the user's own list.
                        BrandFollowAdapter adapter = new com.drarovan.android.adapters.brands.BrandFollowAdapter(getActivity(), data.getListBands(), isMyBrands(), BrandSettingsFragment.this);

                        brandList.setAdapter(adapter);

                        // The title carries the list size, e.g. 5 brands give "Manage Brands (5)".
                        titleText.setText("Manage Brands ("+data.getListBands().size()+")");
                    }
                }

                ProgressDialogManager.getInstance().hideProgress();
            }
        }

        private void handleBrandsFailure(BrandResponse data)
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
    };

    private boolean isMyBrands() {
        // Mode is true exactly when no arguments bundle was set.
        return getArguments() == null;
    }
    private void requestBrands() {
        ProgressDialogManager.getInstance().showProgressForActivity(getActivity(),
                R.string.message_loading);

        // Always fetches the user's brand list; the mode check only affects the adapter flag.
        ExploreService.getInstance(getActivity()).fetchBrands(brandsCallback);

    }

    public void setBrandCount(int count) {
        // Needs onStart to have run first, because titleText is bound there.
        titleText.setText("Manage Brands ("+count+")");
    }



    @Override
    public void loadData()
    {
        ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity("Settings");
    }
    public void loadBrands()
    {

        requestBrands();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v =inflater.inflate(R.layout.brand_setting_fragment, container, false);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();


        // getView is available here because onCreateView has already returned the inflated layout.
        brandList = (RecyclerView) getView().findViewById(R.id.lv_brand_list);
        brandList.setLayoutManager(new LinearLayoutManager(getActivity()));

        titleText = (TextView) getView().findViewById(R.id.tv_brands);

        // Each onStart sends a new request, so returning to this fragment refreshes the list and
        // the count.
        loadBrands();
    }
}
