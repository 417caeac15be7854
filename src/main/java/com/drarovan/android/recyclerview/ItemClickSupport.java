package com.drarovan.android.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarovan.android.R;

/**
 * Stores itself as a tag on the RecyclerView and sets the click listeners on each child as that
 * child is attached.
 */
public class ItemClickSupport {
	private final RecyclerView recyclerView;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		// called when an item view is clicked
		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				// The position is read at click time, so it follows later inserts and removals. It
				// can be RecyclerView.NO_POSITION while a change is pending.
				itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), v);
			}
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		// called when an item view is long clicked
		@Override
		public boolean onLongClick(View v) {
			if (itemLongClickListener != null) {
				RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
				return itemLongClickListener.onItemLongClick(recyclerView,
						holder.getAdapterPosition(), v);
			}
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
		// when a child view is attached to the RecyclerView the click
		// listeners are attached to it too
		@Override
		public void onChildViewAttachedToWindow(View view) {
			// Only views attached after a listener is set get it; children already on screen keep
			// their current listeners.
			if (itemClickListener != null) {
				view.setOnClickListener(clickListener);
			}
			if (itemLongClickListener != null) {
				view.setOnLongClickListener(longClickListener);
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(View view) {

		}
	};

	private ItemClickSupport(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.recyclerView.setTag(R.id.item_click_support, this);
		this.recyclerView.addOnChildAttachStateChangeListener(attachListener);
	}

	// reuses the item click support instance already attached to the
	// RecyclerView, so there is only one per RecyclerView
	public static ItemClickSupport of(RecyclerView recyclerView) {
		ItemClickSupport itemClickSupport = (ItemClickSupport) recyclerView
				.getTag(R.id.item_click_support);
		if (itemClickSupport == null)
			itemClickSupport = new ItemClickSupport(recyclerView);
		return itemClickSupport;
	}

	public ItemClickSupport setOnItemClickListener(
			OnItemClickListener listener) {
		this.itemClickListener = listener;
		return this;
	}

	/**
	 * Listener will be notified when an item was clicked.
	 */
	public interface OnItemClickListener {
		void onItemClick(RecyclerView parent, int position, View v);
	}

	/**
	 * Listener will be notified when an item was long clicked
	 */
	public interface OnItemLongClickListener {
		boolean onItemLongClick(RecyclerView parent, int position, View v);
	}
}
