/*
 * Shows, in a two-column grid, the brands of the categories whose ids arrive in the "categoryIds"
 * argument, as the last step of the social setup. onCreateView reads the ids and wires the grid
 * and the finish button in initViews. loadBrands then shows a progress dialog and requests the
 * brands, and the callback fills the shared brands list, sorts it by name and sets the grid's
 * adapter. Finishing hands control back to the parent SocialSetupFragment through
 * checkSetupVisited.
 */
package com.drarovan.android.fragments.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.adapters.brands.BrandGridAdapter;
import com.drarovan.android.model.apiresponse.explore.Brands;
import com.drarovan.android.model.apiresponse.explore.CategoryBrandResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrandSelectionFragment extends Fragment {
    /**
     * Collects the brands of every returned category in one list; the callback appends to it and
     * each grid adapter is built over it.
     */
    List<Brands> brands = new ArrayList<>();
    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<String> categoryIds;
    private SocialSetupFragment parentFragment;
    /**
     * Both the success and failure paths hide the progress dialog opened by loadBrands, whatever
     * the response holds.
     */
    private ApiCallback<CategoryBrandResponse> categoryBrandCallback = new ApiCallback<CategoryBrandResponse>() {

        public void handleSuccess(CategoryBrandResponse response) {
            // Brands are shown only when the response is non-null, ErrorHandler.handleError
            // returns true and at least one category came back; otherwise the grid keeps whatever
            // adapter it had.
            if (response != null && ErrorHandler.getInstance().handleError(getActivity(), response)
                    && response.getData().getCategories() != null && !response.getData().getCategories().isEmpty()) {
                // Each pass appends one category's brands, re-sorts the whole list and sets a
                // fresh adapter over it, so after the last pass the grid shows all categories'
                // brands in name order. A brand listed under two categories appears twice, since
                // addAll keeps duplicates.
                for (CategoryBrandResponse.CategoryBrand categoryBrand : response.getData().getCategories()) {
                    brands.addAll(categoryBrand.getBrandList());

                    sortBrands();

                    BrandGridAdapter brandGridAdapter = new BrandGridAdapter(getActivity(), brands);
                    recyclerView.setAdapter(brandGridAdapter);
                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(CategoryBrandResponse categoryBrandResponse) {
            handleSuccess(categoryBrandResponse);
        }

        public void handleFailure(CategoryBrandResponse response) {
            // A toast with the response's error message appears only when handleNetworkError
            // returns true for a non-null response.
            if (response != null && ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(CategoryBrandResponse categoryBrandResponse) {
            handleFailure(categoryBrandResponse);
        }
    };

    private void initViews() {
        rootView.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parentFragment is assigned in onActivityCreated, which runs after onCreateView,
                // so it is set by the time a click can arrive.
                parentFragment.checkSetupVisited();
            }
        });
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_brand);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The 5 dp gap is converted to pixels for the current screen density before it reaches the
        // decoration.
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPixels(getActivity(), 5)));
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void loadBrands() {
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        ExploreService exploreService = ExploreService.getInstance(getActivity());
        exploreService.fetchCategoryBrands(categoryIds, categoryBrandCallback);
    }

    /**
     * Sorts the brands list in place by brand name, ignoring case, e.g. "adidas" comes before
     * "Bata".
     */
    private void sortBrands() {
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareBrands((Brands) o1, (Brands) o2);
            }

            public int compareBrands(Brands brands1, Brands brands2) {
                return brands1.getBrandName().compareToIgnoreCase(brands2.getBrandName());
            }
        };
        Collections.sort(brands, comparator);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        parentFragment = (SocialSetupFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_setup_brand, null);
        // The key must match the one CategorySelectionFragment writes; the request is sent with
        // whatever list is stored under it.
        categoryIds = getArguments().getStringArrayList("categoryIds");
        initViews();
        // loadBrands runs after initViews because its callback sets the adapter on recyclerView.
        loadBrands();
        return rootView;
    }
}
