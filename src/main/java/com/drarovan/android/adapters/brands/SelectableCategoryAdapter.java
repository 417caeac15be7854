/*
 * Shows categories as toggleable text items and keeps each one's selected flag in the category
 * object itself. A bind restores the item's selected look from that flag and attaches a click
 * handler that flips both the view and the model. When a listener is set, the handler then reports
 * every category currently selected. getSelectedCategoryIds reads the same flags, so it reflects
 * all clicks made before it is called.
 */
package com.drarovan.android.adapters.brands;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.model.apiresponse.explore.ExploreCategory;

import java.util.ArrayList;
import java.util.List;

public class SelectableCategoryAdapter extends RecyclerView.Adapter<SelectableCategoryAdapter.CategoryViewHolder> {

    private Context context;
    private List<ExploreCategory> categories;

    /**
     * Optional: while it is null, clicks still toggle selection but nothing is notified.
     */
    private OnSelectionChangedListener listener;

    public SelectableCategoryAdapter(Context context, List<ExploreCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        bindCategory(holder, position);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public void bindCategory(final CategoryViewHolder holder, final int position) {
        holder.categoryNameView.setText(categories.get(position).getCategoryName());
        // Taken from the model rather than kept in the view, so a recycled item shows the right
        // state for its new position.
        holder.categoryNameView.setSelected(categories.get(position).isSelected());

        holder.categoryNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's current selected state decides the direction of the toggle, and the
                // model is set to match, so later binds and getSelectedCategoryIds agree with what
                // is on screen.
                if (holder.categoryNameView.isSelected()) {
                    holder.categoryNameView.setSelected(false);
                    categories.get(position).setSelected(false);
                } else {
                    holder.categoryNameView.setSelected(true);
                    categories.get(position).setSelected(true);
                }

                if (listener != null) {
                    // A new list is built on each click, in adapter order, with only the selected
                    // categories. It is empty when the click cleared the last selection.
                    List<ExploreCategory> selectedList = new ArrayList<ExploreCategory>();
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).isSelected()) {
                            selectedList.add(categories.get(i));
                        }
                    }
                    listener.onSelectionChanged(selectedList);
                }
            }
        });
    }

    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View categoryView = LayoutInflater.from(context).inflate(R.layout.item_social_category, parent, false);
        return new CategoryViewHolder(categoryView);
    }

    /**
     * Returns the ids of the selected categories in list order, or an empty list when none is
     * selected.
     */
    public ArrayList<String> getSelectedCategoryIds() {
        ArrayList<String> categoryIds = new ArrayList<String>();

        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).isSelected()) {
                categoryIds.add(categories.get(i).getCategoryId());
            }
        }
        return categoryIds;
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView categoryNameView;

        public CategoryViewHolder(View view) {
            super(view);
            // The item layout's root view must itself be a TextView, or this cast throws
            // ClassCastException.
            categoryNameView = (TextView) view;
        }
    }

    public interface OnSelectionChangedListener {

        void onSelectionChanged(List<ExploreCategory> selectedCategories);
    }
}
