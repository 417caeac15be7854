/*
 * Abstract base fragment that runs the subclass's loadData at several lifecycle points: onCreate,
 * onStart, onResume, and whenever it is shown again through onHiddenChanged(false). Every one of
 * these calls swallows any exception, so a failing load never crashes the host. On a first display
 * loadData runs at least three times in a row, so implementations must tolerate repeated calls.
 * The fragment also clears the options menu, posts a MessageEvent with code 79 and hides the
 * keyboard when its view is destroyed, and tints the bottom margin white on resume.
 */
package com.drarovan.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseLoadFragment extends Fragment {

    public abstract void loadData();

    public boolean shouldReload() {
        return true;
    }

    public void loadDataSafely() {
        try {
            loadData();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        try {
            loadData();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call removes any menu items already added, so this fragment
        // shows an empty options menu unless a subclass adds items afterwards.
        menu.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().post(new MessageEvent(79, ""));
        KeyboardUtils.hideKeyboard(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            try {
                loadData();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            loadData();
            // The cast sits inside the try: a host that is not a NavigationDrawerActivity, or a
            // loadData exception, silently skips the margin colour.
            NavigationDrawerActivity activity = (NavigationDrawerActivity)getActivity();
            activity.setBottomMarginColor(R.color.white);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        loadDataSafely();
    }
}
