// Stand-in for daimajia's SwipeItemRecyclerMangerImpl (library not served): only the members this app calls.
// Keeps the rows' SwipeLayouts and which positions are open; in Single mode opening one row closes the others.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

public class SwipeItemRecyclerMangerImpl {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<SwipeLayout> layouts = new HashSet<>();
    private final Set<Integer> openPositions = new HashSet<>();
    private Attributes.Mode mode = Attributes.Mode.Single;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
        openPositions.clear();
        closeAllItems();
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    public void bindView(View view, final int position) {
        View found = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (!(found instanceof SwipeLayout)) {
            return;
        }
        final SwipeLayout layout = (SwipeLayout) found;
        if (layouts.add(layout)) {
            layout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout l) {
                    if (mode == Attributes.Mode.Single) closeAllExcept(l);
                }

                @Override
                public void onOpen(SwipeLayout l) {
                    if (mode == Attributes.Mode.Single) openPositions.clear();
                    openPositions.add((Integer) l.getTag(adapter.getSwipeLayoutResourceId(position)));
                }

                @Override
                public void onStartClose(SwipeLayout l) {
                }

                @Override
                public void onClose(SwipeLayout l) {
                    openPositions.remove(l.getTag(adapter.getSwipeLayoutResourceId(position)));
                }

                @Override
                public void onUpdate(SwipeLayout l, int leftOffset, int topOffset) {
                }

                @Override
                public void onHandRelease(SwipeLayout l, float xvel, float yvel) {
                }
            });
        }
        layout.setTag(adapter.getSwipeLayoutResourceId(position), position);
        if (openPositions.contains(position)) {
            layout.open();
        } else {
            layout.close();
        }
    }

    public void closeAllExcept(SwipeLayout keep) {
        for (SwipeLayout layout : layouts) {
            if (layout != keep) {
                layout.close();
            }
        }
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : layouts) {
            layout.close();
        }
    }

    public boolean isOpen(int position) {
        return openPositions.contains(position);
    }
}
