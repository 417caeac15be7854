// Stand-in for otaliastudios Autocomplete's Autocomplete (not served here): only the members this app calls.
// Watches the EditText; while the policy finds a query, the presenter's view shows in a popup below it.
package com.otaliastudios.autocomplete;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

public final class Autocomplete<T> implements TextWatcher {

    public static <T> Builder<T> on(EditText source) {
        return new Builder<>(source);
    }

    public static final class Builder<T> {
        private final EditText source;
        private float elevation;
        private Drawable background;
        private AutocompletePolicy policy;
        private AutocompletePresenter<T> presenter;
        private AutocompleteCallback<T> callback;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder<T> with(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder<T> with(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder<T> with(AutocompletePolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder<T> with(AutocompletePresenter<T> presenter) {
            this.presenter = presenter;
            return this;
        }

        public Builder<T> with(AutocompleteCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Autocomplete<T> build() {
            return new Autocomplete<>(this);
        }
    }

    private final EditText source;
    private final AutocompletePolicy policy;
    private final AutocompletePresenter<T> presenter;
    private final AutocompleteCallback<T> callback;
    private final PopupWindow popup;

    private Autocomplete(Builder<T> builder) {
        source = builder.source;
        policy = builder.policy;
        presenter = builder.presenter;
        callback = builder.callback;
        popup = new PopupWindow(presenter.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(builder.background);
        popup.setElevation(builder.elevation);
        presenter.registerClickProvider(new AutocompletePresenter.ClickProvider<T>() {
            @Override
            public void click(T item) {
                Editable text = source.getText();
                if (callback != null && callback.onPopupItemClicked(text, item)) {
                    dismiss(text);
                }
            }
        });
        source.addTextChangedListener(this);
    }

    private void dismiss(Editable text) {
        policy.onDismiss(text);
        if (popup.isShowing()) {
            popup.dismiss();
            if (callback != null) {
                callback.onPopupVisibilityChanged(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only text changes are watched here; the library also follows cursor moves, so there
        // moving the cursor into or out of a query can show or dismiss the popup without typing.
        int cursor = Selection.getSelectionEnd(s);
        if (popup.isShowing() ? policy.shouldDismissPopup(s, cursor) : !policy.shouldShowPopup(s, cursor)) {
            dismiss(s);
            return;
        }
        presenter.onQuery(policy.getQuery(s));
        if (!popup.isShowing()) {
            popup.showAsDropDown(source);
            if (callback != null) {
                callback.onPopupVisibilityChanged(true);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
