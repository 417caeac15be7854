package com.drarovan.android.fragments.social;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapter.TabPagerAdapter;
import com.drarovan.android.cache.AppPreferences;
import com.drarovan.android.fragments.BaseLoadFragment;

/**
 * Social section opened from the drawer: the whole feed, the connections' feed and the brands'
 * feed in three tabs. The first visit before setup is done shows the social setup over it.
 */
public class SocialFeedFragment extends BaseLoadFragment {

    private View rootView;

    private void setupViews() {
        ConnectionFeedFragment connectionFeedFragment = new ConnectionFeedFragment();
        // The drawer's "activity" and "metaData" arguments (a push or deep link) go to the
        // connections' feed, which handles them.
        connectionFeedFragment.setArguments(getArguments());

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new AllFeedFragment(), "All");
        pagerAdapter.addFragment(connectionFeedFragment, "Connections");
        pagerAdapter.addFragment(new BrandFeedFragment(), "Brands");

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.vp_social);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        if (getArguments() != null && getArguments().getParcelable("metaData") != null) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void loadData() {
        NavigationDrawerActivity activity = (NavigationDrawerActivity) getActivity();
        activity.setToolbarColor(R.color.white);
        activity.setTitleResource(R.string.nav_label_social);
        activity.setTitleColor(R.color.social_tool_bar);
        activity.setNavigationIcon(R.drawable.ic_nav_close);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_feed, container, false);
        setupViews();
        if (!AppPreferences.getInstance(getActivity()).getBoolean("social_setup_visited")) {
            ((NavigationDrawerActivity) getActivity()).swapFragments(new SocialSetupFragment(), this);
        }
        return rootView;
    }
}
