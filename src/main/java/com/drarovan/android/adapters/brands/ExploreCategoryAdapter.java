/*
 * Shows a list of explore categories, one row per category with its name and a brand count. Rows
 * come from a single layout. Each bind fills the texts from the category at that position and
 * shows a divider under every row except the last. The list passed in is kept as given, and
 * getItemCount reads its size on each call; getCategory lets callers map a row position back to
 * its category.
 */
package com.drarovan.android.adapters.brands;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.model.apiresponse.explore.ExploreCategory;

import java.util.List;

public class ExploreCategoryAdapter extends RecyclerView.Adapter<ExploreCategoryAdapter.ExploreCategoryViewHolder> {

    private Context context;
    private List<ExploreCategory> categories;

    public ExploreCategoryAdapter(Context context, List<ExploreCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public ExploreCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ExploreCategoryViewHolder holder, int position) {
        bindCategory(holder, position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void bindCategory(ExploreCategoryViewHolder holder, int position) {
        holder.categoryNameView.setText(categories.get(position).getCategoryName());
        // The count is written as the number followed by " Brands", so a count of 12 shows "12
        // Brands".
        holder.brandCountView.setText(categories.get(position).getBrandsCount() + " Brands");

        // The last row has no divider below it
        if (position == getItemCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            // Set back to visible explicitly because a recycled holder may last have been bound as
            // the final row, when its divider was hidden.
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    public ExploreCategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View categoryView = LayoutInflater.from(context).inflate(R.layout.explore_table_row_item, parent, false);
        return new ExploreCategoryViewHolder(categoryView);
    }

    /**
     * Returns the category at an adapter position, for example for a row click; a position outside
     * 0 to getItemCount() - 1 throws IndexOutOfBoundsException.
     */
    public ExploreCategory getCategory(int position) {
        return categories.get(position);
    }

    public class ExploreCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryNameView;
        TextView brandCountView;
        LinearLayout dividerView;

        public ExploreCategoryViewHolder(View view) {
            super(view);
            // The three views are looked up once per holder and reused on every later bind.
            this.categoryNameView = (TextView) view.findViewById(R.id.tvCategoryName_1_1);
            this.brandCountView = (TextView) view.findViewById(R.id.tvCategoryCount_1_1);
            this.dividerView = (LinearLayout) view.findViewById(R.id.ll_divider);
        }
    }
}
