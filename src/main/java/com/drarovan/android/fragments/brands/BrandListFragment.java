/*
 * Lists brands in one of two modes: a category's brands when the fragment has arguments, or the
 * user's own brands when it has none. reloadBrands picks the request, and both requests share
 * brandsCallback, which builds a BrandFollowAdapter and posts a PagerMessage carrying a tab title
 * with the brand count. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy. While registered, it applies code-87 follow changes to its adapter. Scroll callbacks
 * show or hide the host activity's toolbar.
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

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapters.brands.BrandFollowAdapter;
import com.drarovan.android.model.PagerMessage;
import com.drarovan.android.model.apiresponse.explore.BrandResponse;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.network.ApiCallback;
import com.drarovan.android.network2.ErrorHandler;
import com.drarovan.android.api.service.ExploreService;
import com.drarovan.android.utilities.ProgressDialogManager;
import com.drarovan.android.utilities.ToastHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BrandListFragment extends Fragment {

	private ObservableRecyclerView brandList;
	/**
	 * Null until the first successful load, so onEvent checks it before applying updates.
	 */
	BrandFollowAdapter brandAdapter;
	/**
	 * Filled by reloadBrands in category mode before the request, and read later for the tab
	 * title.
	 */
	private String categoryName;

	/**
	 * A single callback serves both modes; it works out the mode again through isMyBrands when the
	 * response arrives.
	 */
	private ApiCallback<BrandResponse> brandsCallback = new ApiCallback<BrandResponse>() {
		@Override
		public void onSuccess(BrandResponse brandResponse) {
			handleBrandsSuccess(brandResponse);
		}

		@Override
		public void onFailure(BrandResponse brandResponse) {
			handleBrandsFailure(brandResponse);
		}

		private void handleBrandsSuccess(BrandResponse data) {
			if (getActivity() != null) {
				if (data != null) {
					if (ErrorHandler.getInstance()
							.handleError(getActivity(), data)) {
						brandAdapter = new BrandFollowAdapter(getActivity(),data.getListBands(), isMyBrands(), BrandListFragment.this);

						brandList.setAdapter(brandAdapter);

						// Builds the tab title from the mode and list size, e.g. category "Shoes"
						// with 12 brands gives "Shoes (12)", own brands give "My Brands (12)".
						String tabTitle = isMyBrands() ? "My Brands ("
								: categoryName + " (";
						tabTitle += data.getListBands().size();
						tabTitle += ")";

						// Tab index 1 is used for own brands and 0 for a category, paired with the
						// title just built.
						EventBus.getDefault().post(new PagerMessage(isMyBrands() ? 1 : 0, tabTitle));

					}
				}

				ProgressDialogManager.getInstance().hideProgress();
			}
		}

		private void handleBrandsFailure(BrandResponse data) {
			if (getActivity() != null) {
				if (data != null) {
					if (ErrorHandler.getInstance().handleNetworkError(
							getActivity(), data)) {
						ToastHelper.getInstance().showToast(getActivity(),
								data.getErrorMsg());
					}
				}

				ProgressDialogManager.getInstance().hideProgress();
			}
		}

	};

	private void loadBrandsForCategory(String params) {
		ProgressDialogManager.getInstance().showProgressForActivity(
				getActivity(), R.string.message_loading);

		ExploreService.getInstance(getActivity()).fetchBrand(params, brandsCallback);
	}

	private boolean isMyBrands() {
		// The mode comes only from whether arguments exist; any bundle, even one without
		// categoryId, means category mode.
		return getArguments() == null;
	}
	
	// Loads the user's own brands
	private void cancelBrandsRequest()
	{
		// Requests the full list through fetchBrands with the shared callback; unlike
		// loadBrandsForCategory, it shows no loading dialog first.
		ExploreService.getInstance(getActivity()).fetchBrands(brandsCallback);
	}
	
	//region | Public |
	/*==================================================================================================
	 *===| PUBLIC
	 *==================================================================================================*/
	   
	public void reloadBrands()
	{
		// Category mode reads categoryId and categoryName from the arguments on every call.
		if(!isMyBrands())
		{
			String categoryId = getArguments().getString("categoryId");
			categoryName = getArguments().getString("categoryName");
			loadBrandsForCategory(categoryId);
		}
		else
		{
			cancelBrandsRequest();
		}
	}
	//endregion | Public |

	//region | Overrides |
	/*==================================================================================================
	 *===| OVERRIDES
	 *==================================================================================================*/

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Guards against registering twice, which EventBus rejects with an exception.
		if(!EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_brand_list_fragment,
				container, false);

		brandList = (ObservableRecyclerView) view.findViewById(R.id.lv_brand_list);

		brandList.setLayoutManager(new LinearLayoutManager(getActivity()));

		brandList.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
			@Override
			public void onDownMotionEvent() {

			}

			@Override
			public void onScrollChanged(int i, boolean b, boolean b1) {

			}

			@Override
			public void onUpOrCancelMotionEvent(ScrollState scrollState) {
				// An upward gesture shows the toolbar and a downward one hides it; any other state
				// leaves it as is.
				if (scrollState == ScrollState.UP) {
					((NavigationDrawerActivity) getActivity())
							.animateToolbarVisibility(true);
				} else if (scrollState == ScrollState.DOWN) {
					((NavigationDrawerActivity) getActivity())
							.animateToolbarVisibility(false);
				}
			}
		});

		brandList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// Whenever the list cannot scroll further up, meaning it is at the top, the
				// toolbar is hidden.
				if (!recyclerView.canScrollVertically(-1)) {
					((NavigationDrawerActivity) getActivity())
							.animateToolbarVisibility(false);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (!recyclerView.canScrollVertically(-1)) {
					((NavigationDrawerActivity) getActivity())
							.animateToolbarVisibility(false);
				}
				Log.e("y", String.valueOf(dy));
			}
		});

		// Every new view triggers a fresh load, because the adapter lives only on the list inside
		// that view.
		reloadBrands();

		return view;

   }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	//endregion | Overrides |

	//region | EventBus |
	/*==================================================================================================
	 *===| EVENTBUS
	 *==================================================================================================*/

	@SuppressWarnings("unused")
	@Subscribe
	public void onEvent(MessageEvent messageEvent)
	{
		// Only code 87 is handled: status 1 means following and the message holds the brand id,
		// matching what BrandDetailFragment posts.
		if(messageEvent.getRequestCode() == 87)
		{
			String eventBrandId = messageEvent.getMessage();
			int eventBrandFollowing = messageEvent.getStatus();
			if(brandAdapter != null)
			{
				brandAdapter.updateFollowing(eventBrandId, eventBrandFollowing == 1 ? true : false);
			}
		}
	}

	//endregion | EventBus |
}
