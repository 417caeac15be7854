// Stand-in for otaliastudios Autocomplete's RecyclerViewPresenter (not served here): only the members this app calls.
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class RecyclerViewPresenter<T> extends AutocompletePresenter<T> {

    private RecyclerView recycler;

    public RecyclerViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected ViewGroup getView() {
        if (recycler == null) {
            recycler = new RecyclerView(getContext());
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            recycler.setAdapter(instantiateAdapter());
        }
        return recycler;
    }

    protected abstract RecyclerView.Adapter instantiateAdapter();
}
