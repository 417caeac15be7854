/*
 * Shows the settings menu as a vertical list built from a string array resource and sends each
 * tapped row to a settings or information screen. onCreateView first sets up the RecyclerView and
 * then attaches the click listener through ItemClickSupport, which reads the RecyclerView field
 * assigned during setup. The click handler maps row positions to activities, so the order of the
 * entries in the string array must match the switch cases. loadData styles the host
 * NavigationDrawerActivity's toolbar, and the options menu is cleared so that no menu items appear
 * on this screen.
 */
package com.drarovan.android.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.settings.CloudSettingsActivity;
import com.drarovan.android.activities.settings.GeneralSettingsActivity;
import com.drarovan.android.activities.settings.LogoutActivity;
import com.drarovan.android.activities.settings.NotificationSettingsActivity;
import com.drarovan.android.activities.settings.SecurityPrivacySettingsActivity;
import com.drarovan.android.activities.settings.WebViewActivity;
import com.drarovan.android.adapters.settings.SettingsListAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.recyclerview.ItemClickSupport;

public class SettingsFragment extends BaseLoadFragment {

    /**
     * Assigned in setupRecyclerView and read by bindItemClickListener, which is why the two run in
     * that order.
     */
    private RecyclerView settingsRecyclerView;

    private void setupRecyclerView(View rootView){
        settingsRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_setting);
        // The rows come from a fixed resource array, so the list's size does not depend on adapter
        // content changes and RecyclerView can skip re-measuring itself.
        settingsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        settingsRecyclerView.setLayoutManager(layoutManager);
        settingsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row labels come from array_setting_option, and their indexes are the positions the click
        // switch below keys on.
        SettingsListAdapter settingsListAdapter = new SettingsListAdapter(getActivity(),getResources().getStringArray(R.array.array_setting_option));
        settingsRecyclerView.setAdapter(settingsListAdapter);
    }

    private void bindItemClickListener(){
        // Must run after setupRecyclerView, because ItemClickSupport.of reads the field assigned
        // there.
        ItemClickSupport.of(settingsRecyclerView).setOnItemClickListener(itemClickListener);
    }

    private ItemClickSupport.OnItemClickListener itemClickListener = new ItemClickSupport.OnItemClickListener() {
        @Override
        public void onItemClick(RecyclerView recyclerView, int position, View v) {
            Intent intent = null;
            // Positions 0 to 6 open, in order, general, security and privacy, notification, cloud,
            // terms of use, privacy policy and logout screens.
            switch (position) {
                case 0:
                    intent = new Intent(getActivity(), GeneralSettingsActivity.class);
                    break;
                case 1:
                    intent = new Intent(getActivity(), SecurityPrivacySettingsActivity.class);
                    break;
                case 2:
                    intent = new Intent(getActivity(), NotificationSettingsActivity.class);
                    break;
                case 3:
                    intent = new Intent(getActivity(), CloudSettingsActivity.class);
                    break;
                case 4:
                    // Terms of use and privacy policy share WebViewActivity and differ only in the
                    // bundled asset page and the header string passed as extras.
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("web_view_url", "file:///android_asset/termsOfUse.html");
                    intent.putExtra("web_view_header", getString(R.string.header_TU));
                    break;
                case 5:
                    intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("web_view_url", "file:///android_asset/privacyPolicy.html");
                    intent.putExtra("web_view_header", getString(R.string.header_PP));
                    break;
                case 6:
                    intent = new Intent(getActivity(), LogoutActivity.class);
                    break;
            }
            getActivity().startActivity(intent);
        }
    };

    /**
     * Shows the shared toolbar with a white background, the settings title in the settings toolbar
     * color and a back arrow.
     */
    @Override
    public void loadData() {
        ((NavigationDrawerActivity)getActivity()).showToolbar();
        ((NavigationDrawerActivity)getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity)getActivity()).setTitleResource(R.string.title_setting);
        ((NavigationDrawerActivity) getActivity()).setTitleColor(R.color.setting_tool_bar);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_back_arrow);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu after the parent call so that items added by the activity or by other
        // fragments are not shown here; it takes effect because onCreateView calls
        // setHasOptionsMenu(true).
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, null);
        // The layout is inflated with a null parent, so match-parent params are set explicitly to
        // make the root fill its container.
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setupRecyclerView(rootView);
        bindItemClickListener();
        setHasOptionsMenu(true);
        return rootView;
    }
}
