// Stand-in for otaliastudios Autocomplete's AutocompletePresenter (not served here): only the members this app calls.
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.view.ViewGroup;

public abstract class AutocompletePresenter<T> {

    interface ClickProvider<T> {
        void click(T item);
    }

    private final Context context;
    private ClickProvider<T> clickProvider;

    public AutocompletePresenter(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    protected abstract ViewGroup getView();

    protected abstract void onQuery(CharSequence query);

    void registerClickProvider(ClickProvider<T> provider) {
        this.clickProvider = provider;
    }

    protected final void dispatchClick(T item) {
        if (clickProvider != null) {
            clickProvider.click(item);
        }
    }
}
