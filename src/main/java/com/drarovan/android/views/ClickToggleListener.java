/*
 * Click listener that flips a boolean, starting from false, on every click and passes the new
 * value to onToggled.
 */
package com.drarovan.android.views;

import android.view.View;

public abstract class ClickToggleListener implements View.OnClickListener {

    private boolean checked;

    protected abstract void onToggled(boolean checked);

    @Override
    public void onClick(View v) {
        checked = !checked;
        onToggled(checked);
    }
}
