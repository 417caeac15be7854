package com.drarovan.android.recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	private int previousTotal = 0; // The total number of items in the dataset after the last load
	private boolean loading = true; // True if we are still waiting for the last set of data to load.
	private int visibleThreshold = 0; // The minimum amount of items to have below your current scroll position before loading more.
	int firstVisibleItem, visibleItemCount, totalItemCount;
	public static String tag = "a";
	private int currentPage = 0;

	private LinearLayoutManager layoutManager;

	public EndlessScrollListener(LinearLayoutManager layoutManager) {

		this.layoutManager = layoutManager;
	}

	// Called on scroll; reports reaching the top or bottom and requests the
	// next page once a previous load has finished and the end is near.
	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		if (!recyclerView.canScrollVertically(-1)) {

			this.onReachTop();
		}

		visibleItemCount = recyclerView.getChildCount();
		totalItemCount = layoutManager.getItemCount();
		firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

		// A load counts as finished only once the item count grows past the last recorded total.
		// Until then, no further page is requested.
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}

		// If it isn't currently loading, we check to see if we have breached
		// the visibleThreshold and need to load more data.
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

			// For example, with threshold 0, 20 items, 5 visible and first visible 15, 20 - 5 <=
			// 15, so the next page is requested.
			currentPage++;
			onLoadMore(currentPage);

			loading = true;
		}

		if (firstVisibleItem + visibleItemCount >= totalItemCount) {

			this.onReachBottom();
		}
	}


	// Loads the data of the given page
	public abstract void onLoadMore(int page);

	public abstract void onReachTop();

	public abstract void onReachBottom();

	public void setCurrentPage(int currentPage) {

		this.currentPage = currentPage;
	}

	/**
	 * currentPage is kept as it is; call setCurrentPage to restart the paging.
	 */
	public void reset() {

		previousTotal = 0;
		loading = true;
		visibleThreshold = 0;
		firstVisibleItem=0;
		visibleItemCount=0;
		totalItemCount=0;
	}
}
