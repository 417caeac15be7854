// Stand-in for otaliastudios Autocomplete's AutocompleteCallback (not served here): only the members this app calls.
package com.otaliastudios.autocomplete;

import android.text.Editable;

public interface AutocompleteCallback<T> {
    boolean onPopupItemClicked(Editable editable, T item);

    void onPopupVisibilityChanged(boolean shown);
}
