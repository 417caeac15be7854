/*
 * Fetches the explore categories each time the view is created and lists them in an
 * ObservableRecyclerView. A tap turns the row into arguments (id, name, brand count) for a new
 * CategoryBrandsFragment. A progress overlay is shown before the request, and both callback paths
 * hide it. Scroll gestures and reaching the top show or hide the host activity's toolbar in the
 * same way as the brand list.
 */
package com.drarovan.android.fragments.brands;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.brands.ExploreCategoryAdapter;
import com.drarovan.android.model.apiresponse.explore.ExploreCategory;
import com.drarovan.android.model.apiresponse.explore.ExploreResponse;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.recyclerview.ItemClickSupport;
import com.drarovan.android.utilities.ToastHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * Shows explore categories; tapping one opens its brands in place of Explore.
 */
public class ExploreCategoryFragment extends Fragment
{
	/**
	 * Overlay shown by loadExplore and hidden at the end of both callback paths, whatever the
	 * response.
	 */
	private RelativeLayout progressBar;
	ObservableRecyclerView categoryList;

	/**
	 * Holds no request state of its own; each response fills the list or shows a toast, then hides
	 * the overlay.
	 */
	private ApiCallback<ExploreResponse> exploreCallback = new ApiCallback<ExploreResponse>()
	{
		@Override
		public void onSuccess(ExploreResponse result)
		{
			handleExploreSuccess(result);
		}

		@Override
		public void onFailure(ExploreResponse result)
		{
			handleExploreFailure(result);
		}

		private void handleExploreSuccess(ExploreResponse data)
		{
			if (data != null)
			{
				// Handle error
				if (getActivity() != null
						&& ErrorHandler.getInstance().handleError(getActivity(),
																  data))
				{
					if (getActivity() != null)
					{
						// A null category list leaves the list without an adapter; the overlay is
						// still hidden below.
						if (data.getExploreCategoryList() != null)
						{

							ExploreCategoryAdapter adapter = new ExploreCategoryAdapter(
									getActivity(),
									data.getExploreCategoryList());

							categoryList.setAdapter(adapter);
						}
					}
				}
			}

			// Hide progress view
			progressBar.setVisibility(View.GONE);
		}

		private void handleExploreFailure(ExploreResponse data)
		{
			// The error toast needs both a response and an attached fragment, and appears only
			// when handleNetworkError returns true.
			if (data != null && getActivity() != null)
			{
				// Handle error
				if (ErrorHandler.getInstance().handleNetworkError(getActivity(),
						data))
					ToastHelper.getInstance().showToast(getActivity(),
							data.getErrorMsg());
			}

			// Hide progress view
			progressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Must run after setupViews, since it makes the bound overlay visible before sending the
	 * request.
	 */
	private void loadExplore()
	{
		ExploreService service = ExploreService.getInstance(getActivity());
		progressBar.setVisibility(View.VISIBLE);
		service.fetchExplore(exploreCallback);
	}

	private void setupViews(View v)
	{
		progressBar = (RelativeLayout)v.findViewById(R.id.relative_layout_brand_progress_bar);
		categoryList = (ObservableRecyclerView) v.findViewById(R.id.list_category);

		categoryList.setLayoutManager(new LinearLayoutManager(getActivity()));

		ItemClickSupport.of(categoryList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView parent, int position, View view) {
				// Clicks need an adapter, which exists only after a successful load; the position
				// indexes that adapter's categories.
				ExploreCategory item = ((ExploreCategoryAdapter)categoryList.getAdapter()).getCategory(position);
				CategoryBrandsFragment brandsFragment = new CategoryBrandsFragment();

				Bundle b = new Bundle();
				b.putString("categoryId", item.getCategoryId());
				b.putString("categoryName", item.getCategoryName());
				// The brand count is passed as an int next to the id and name strings read by the
				// brands screen.
				b.putInt("brandCount", item.getBrandsCount());
				brandsFragment.setArguments(b);

				// Adds the brands fragment to the container, hides Explore (this page's parent) and
				// adds the step to the back stack so back returns there with its state.
				getActivity().getSupportFragmentManager().beginTransaction()
						.add(R.id.fragment_container, brandsFragment )
						.hide(getParentFragment())
						.addToBackStack(null)
						.commit();
			}
		});



		categoryList.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
			@Override
			public void onDownMotionEvent() {

			}

			@Override
			public void onScrollChanged(int i, boolean b, boolean b1) {

			}

			@Override
			public void onUpOrCancelMotionEvent(ScrollState scrollState) {
				// An upward gesture shows the toolbar and a downward one hides it, just as in
				// BrandListFragment.
				if (scrollState == ScrollState.UP) {
					((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(true);
				} else if (scrollState == ScrollState.DOWN) {
					((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
				}
			}
		});

		categoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// At the top of the list, where it cannot scroll further up, the toolbar is
				// hidden.
				if (!recyclerView.canScrollVertically(-1)) {
					((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (!recyclerView.canScrollVertically(-1)) {
					((NavigationDrawerActivity) getActivity()).animateToolbarVisibility(false);
				}
				Log.e("y", String.valueOf(dy));
			}
		});


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_category_list, null);

		// Binds the views and click and scroll handlers first so that loadExplore and its callback
		// find them set.
		setupViews(v);

		// Do request for explore page data
		loadExplore();

		return v;
	}
}
