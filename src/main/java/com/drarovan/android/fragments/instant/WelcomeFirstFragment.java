/*
 * Shows the first intro screen. Start pushes a WelcomeInviteFragment through the activity's
 * addFragment, and Skip pops one back-stack entry. loadData sets up a white toolbar with a close
 * icon. When the fragment is destroyed it posts a MessageEvent with code 101 on the default
 * EventBus so subscribers learn the screen has gone.
 */
package com.drarovan.android.fragments.instant;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.events.MessageEvent;
import org.greenrobot.eventbus.EventBus;

public class WelcomeFirstFragment extends BaseLoadFragment {

    private View rootView;

    private void bindClickListeners() {
        rootView.findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((NavigationDrawerActivity)getActivity()).addFragment(new WelcomeInviteFragment(), WelcomeFirstFragment.this);
            }
        });
        rootView.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void loadData() {
        ((NavigationDrawerActivity)getActivity()).applyStatusBarForActivity("");
        ((NavigationDrawerActivity)getActivity()).setToolbarColor(R.color
                .white);
        ((NavigationDrawerActivity)getActivity()).setNavigationIcon(R.drawable.ic_close_button_black);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        // Clearing after the superclass call leaves the context menu with no items.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_welcome_first, null);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, whichever button or back action led there.
        EventBus.getDefault().post(new MessageEvent(101, ""));
    }
}
