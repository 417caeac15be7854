// Stand-in for daimajia's RecyclerSwipeAdapter (library not served): only the members this app calls.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;
import com.daimajia.swipe.util.Attributes;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    /** Id of the SwipeLayout inside the row at this position. */
    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    public Attributes.Mode getMode() {
        return mItemManger.getMode();
    }

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    public void closeAllExcept(SwipeLayout layout) {
        mItemManger.closeAllExcept(layout);
    }
}
