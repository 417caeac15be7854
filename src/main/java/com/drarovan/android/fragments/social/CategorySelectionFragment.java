/*
 * Lets the user pick categories from the explore data, as the middle step of the social setup.
 * onCreateView wires the list and buttons in initViews, then loadCategories requests the
 * categories. The callback builds a SelectableCategoryAdapter whose selection listener swaps the
 * skip and next controls. Next passes the selected category ids to a new BrandSelectionFragment
 * shown by the parent SocialSetupFragment, while skip closes the setup.
 */
package com.drarovan.android.fragments.social;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.adapters.brands.SelectableCategoryAdapter;
import com.drarovan.android.model.apiresponse.explore.ExploreCategory;
import com.drarovan.android.model.apiresponse.explore.ExploreResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.utilities.AppUtils;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.drarovan.android.views.SpacingItemDecoration;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectionFragment extends Fragment {
    /**
     * Stays null until the first successful response, and the next button does nothing while it is
     * null.
     */
    SelectableCategoryAdapter categoryAdapter;
    private View rootView;
    private RecyclerView recyclerView;
    private SocialSetupFragment parentFragment;
    /**
     * Shows skip when nothing is selected and next once at least one category is, so after any
     * selection change only one of the two is visible.
     */
    SelectableCategoryAdapter.OnSelectionChangedListener categoryListener = new SelectableCategoryAdapter.OnSelectionChangedListener() {
        @Override
        public void onSelectionChanged(List<ExploreCategory> selected) {
            if (selected.isEmpty()) {
                rootView.findViewById(R.id.tv_skip).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.iv_next).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.tv_skip).setVisibility(View.GONE);
                rootView.findViewById(R.id.iv_next).setVisibility(View.VISIBLE);
            }
        }
    };
    private ApiCallback<ExploreResponse> exploreCallback = new ApiCallback<ExploreResponse>() {

        public void handleSuccess(ExploreResponse response) {

            // The adapter is built only for a non-null response that passes
            // ErrorHandler.handleError, while the fragment is still attached and the category list
            // is non-null; the progress dialog is hidden in every case.
            if (response != null) {
                if (ErrorHandler.getInstance().handleError(getActivity(), response)) {
                    if (getActivity() != null && response.getExploreCategoryList() != null) {

                        categoryAdapter = new SelectableCategoryAdapter(getActivity(), response.getExploreCategoryList());
                        categoryAdapter.setOnSelectionChangedListener(categoryListener);
                        recyclerView.setAdapter(categoryAdapter);
                    }

                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onSuccess(ExploreResponse exploreResponse) {
            handleSuccess(exploreResponse);
        }

        // A toast appears only when handleNetworkError returns true; the dialog is hidden either
        // way.
        public void handleFailure(ExploreResponse response) {
            if (response != null) {
                // handle general network errors
                if (ErrorHandler.getInstance().handleNetworkError(getActivity(), response)) {
                    ToastHelper.getInstance().showToast(getActivity(), response.getErrorMsg());

                }
            }
            ProgressDialogManager.getInstance().hideProgress();
        }

        @Override
        public void onFailure(ExploreResponse exploreResponse) {
            handleFailure(exploreResponse);
        }
    };

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_category);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getActivity());
        flexboxLayoutManager.setFlexDirection(0);
        flexboxLayoutManager.setJustifyContent(2);
        recyclerView.setLayoutManager(flexboxLayoutManager);
        // The 3 dp gap between category items is converted to pixels for the current screen
        // density.
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPixels(getActivity(), 3)));

        rootView.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentFragment.closeSetup();
            }
        });
        rootView.findViewById(R.id.iv_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected ids go under "categoryIds", the key BrandSelectionFragment reads in
                // onCreateView; showChildFragment replaces this step in the parent's container.
                if (categoryAdapter != null) {
                    ArrayList<String> categoryIds = categoryAdapter.getSelectedCategoryIds();
                    Bundle args = new Bundle();
                    args.putStringArrayList("categoryIds", categoryIds);
                    BrandSelectionFragment brandSelectionFragment = new BrandSelectionFragment();
                    brandSelectionFragment.setArguments(args);
                    parentFragment.showChildFragment(brandSelectionFragment);
                }
            }
        });
    }

    private void loadCategories() {
        ExploreService exploreService = ExploreService.getInstance(getActivity());

        // The dialog is opened before the request so that both callback paths have one to hide.
        ProgressDialogManager.getInstance().showProgressWithResource(getActivity(), R.string.message_loading);
        exploreService.fetchExplore(exploreCallback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assigned after onCreateView; only the click handlers use it, so it is set before they
        // can run.
        parentFragment = (SocialSetupFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_setup_category, null);
        initViews();
        // loadCategories comes after initViews because its callback sets the adapter on
        // recyclerView.
        loadCategories();
        return rootView;
    }
}
