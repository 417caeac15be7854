/*
 * Holds the shared state for a swipe-capable list adapter. The constructor requires a non-null
 * Marker. Open positions and swipe layouts are tracked in sets, the open position starts at -1,
 * and the choice mode starts as Single.
 */
package com.drarovan.android.chat;

import com.drarovan.android.recyclerview.Marker;
import com.drarovan.android.utilities.Choices;
import com.daimajia.swipe.SwipeLayout;

import java.util.HashSet;
import java.util.Set;

public class SwipeAdapterBase {

    protected Marker adapterInterface;

    public final int lastOpenPosition = -1;
    protected int currentOpenPosition = -1;

    protected Set<Integer> openPositions = new HashSet<Integer>();
    protected Set<SwipeLayout> swipeLayouts = new HashSet<SwipeLayout>();

    private Choices.ChoiceMode swipeMode = Choices.ChoiceMode.Single;

    public SwipeAdapterBase(Marker swipeAdapterInterface) {
        if (swipeAdapterInterface == null) throw new IllegalArgumentException("SwipeAdapterInterface can not be null");
        this.adapterInterface = swipeAdapterInterface;
    }
}
