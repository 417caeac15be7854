package com.drarovan.android.fragments.social;

import android.graphics.Color;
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
import com.drarovan.android.fragments.NotificationsFragment;
import com.drarovan.android.model.events.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Social section opened from the drawer: the whole feed, the connections' feed and the brands'
 * feed in three tabs. The first visit before setup is done shows the social setup over it.
 */
public class SocialFeedFragment extends BaseLoadFragment {

    private View rootView;

    private void setupViews() {
        final AllFeedFragment allFeedFragment = new AllFeedFragment();
        final ConnectionFeedFragment connectionFeedFragment = new ConnectionFeedFragment();
        final BrandFeedFragment brandFeedFragment = new BrandFeedFragment();
        // The drawer's "activity" and "metaData" arguments (a push or deep link) go to the
        // connections' feed, which handles them.
        connectionFeedFragment.setArguments(getArguments());

        // The child manager keeps the tab fragments owned by this fragment.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // The order here fixes the positions 0, 1 and 2 that onPageSelected relies on.
        pagerAdapter.addFragment(allFeedFragment, "All");
        pagerAdapter.addFragment(connectionFeedFragment, "Connections");
        pagerAdapter.addFragment(brandFeedFragment, "Brands");

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.vp_social);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab slides in its button (add post, or Explore on the brands' tab) when it is shown;
        // the first page is shown without a page change.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    allFeedFragment.animateFabIn();
                } else if (position == 1) {
                    connectionFeedFragment.showAddButton();
                } else {
                    brandFeedFragment.animateGoExploreIn();
                }
            }
        });
        allFeedFragment.animateFabIn();
        // The listener is already added, so moving to page 1 fires onPageSelected(1) and shows the
        // connections' add button.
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
        // A count of 0 or below shows the still icon. The badge is hidden by making its text
        // transparent.
        int count = AppPreferences.getInstance(activity).getInt("social_count");
        activity.getNotificationIcon().setImageResource(count > 0 ? R.drawable.ic_notification_gif : R.drawable.ic_notification);
        if (count > 0) {
            activity.setNotificationBadge(String.valueOf(count));
        } else {
            activity.getNotificationBadge().setTextColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so a second onCreate must not
        // register again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_social_feed, container, false);
        setupViews();
        // setupViews has already run, so the feed exists under the social setup screen.
        if (!AppPreferences.getInstance(getActivity()).getBoolean("social_setup_visited")) {
            ((NavigationDrawerActivity) getActivity()).swapFragments(new SocialSetupFragment(), this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Events keep arriving while this fragment sits on the back stack without a view. The 79
        // check keeps it from resetting the toolbar then.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 58 "social_feed" (the toolbar's bell) opens the social notifications over this screen, as
     * Instant opens its own; 79 (a screen above was closed) resets the toolbar when this screen is
     * the one shown again, as Explore does.
     */
    @Subscribe
    public void onEvent(MessageEvent event) {
        if (event.getRequestCode() == 58 && event.getMessage().equalsIgnoreCase("social_feed")) {
            ((NavigationDrawerActivity) getActivity()).addFragment(NotificationsFragment.newInstance("social"), this);
        } else if (event.getRequestCode() == 79 && getFragmentManager().findFragmentById(R.id.fragment_container) == this) {
            loadData();
        }
    }
}
