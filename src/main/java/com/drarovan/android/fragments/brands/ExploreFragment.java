/*
 * Builds the explore screen as a two-page pager: page 0 is a brand feed created with key_data_type
 * true and no category, and page 1 is the category list. setupViews wires the pager, the custom
 * tab labels, the drawer button and the empty layout from the inflated root, and loadData styles
 * the host activity's toolbar for this screen. While it is registered on the default EventBus,
 * request code 78 hides or shows the header and empty layout. Request code 79 re-applies the
 * toolbar styling, but only when this fragment is the one currently in the shared container. The
 * settings menu item pushes a settings fragment above it.
 */
package com.drarovan.android.fragments.brands;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapter.TabPagerAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.fragments.social.BrandFeedFragment2;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.views.AnimateImageView;
import com.drarovan.android.views.SimpleViewAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Explore screen with two tabs: the latest brand feed and the brand categories.
 */
public class ExploreFragment extends BaseLoadFragment {

    private TabPagerAdapter pagerAdapter;
    private AnimateImageView menuButton;
    TabLayout tabLayout;
    SimpleViewAnimator emptyLayout;
    private View rootView;

    /**
     * True only when the fragment attached in the shared fragment_container is an ExploreFragment,
     * so event 79 does not restyle the toolbar while another screen is showing there.
     */
    private boolean isExploreShown() {
        return getFragmentManager().findFragmentById(R.id.fragment_container) instanceof ExploreFragment;
    }

    private void setupViews() {
        // No category id is given, unlike the per-category screen.
        BrandFeedFragment2 brandFeedFragment2 = new BrandFeedFragment2();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_data_type", true);
        brandFeedFragment2.setArguments(bundle);
        ExploreCategoryFragment exploreCategoryFragment = new ExploreCategoryFragment();

        ViewPager vpSelectBrand = (ViewPager) rootView.findViewById(R.id.vp_select_brand);
        // Setting adapter
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Pages are added in order, so position 0 is the feed and position 1 is the category list.
        // The switch in onPageSelected depends on this.
        pagerAdapter.addFragment(brandFeedFragment2, "Latest");
        pagerAdapter.addFragment(exploreCategoryFragment, "Categories");
        vpSelectBrand.setAdapter(pagerAdapter);
        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(vpSelectBrand);

        float fontScale = getResources().getConfiguration().fontScale;
        // The base size of 18 sp is divided by the font scale when the scale is above 1. At
        // fontScale 1.5 the size becomes 12 sp, which the system scales back to roughly 18 sp. At
        // scale 1 or below it stays 18.
        float textSize = 18 / ((fontScale > 1) ? fontScale : 1);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Each tab gets its own TextView copying the tab title. Tab 0 is highlighted
                // because no setCurrentItem call follows, so the pager starts on page 0.
                TextView tabTextView = new TextView(getActivity());
                tab.setCustomView(tabTextView);
                tabTextView.setTextColor(getResources().getColor(R.color.tab_unselected));
                tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tabTextView.setText(tab.getText());

                if (i == 0) {
                    tabTextView.setTextColor(getResources().getColor(R.color.tab_selected));
                    tabTextView.setTypeface(null, Typeface.BOLD);
                }
            }
        }
        vpSelectBrand.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    TextView tabTextView = (TextView) tab.getCustomView();
                    if (tabTextView != null) {
                        tabTextView.setTextColor(getResources().getColor(R.color.tab_unselected));
                        tabTextView.setTypeface(null, Typeface.NORMAL);
                    }
                }
                switch (position) {
                    case 0:
                        TabLayout.Tab tab = tabLayout.getTabAt(position);
                        TextView tabText = (TextView) tab.getCustomView();
                        if (tabText != null) {
                            tabText.setTextColor(getResources().getColor(R.color.tab_selected));
                            tabText.setTypeface(null, Typeface.BOLD);
                        }
                        rootView.findViewById(R.id.header_normal).setBackgroundColor(
                                ContextCompat.getColor(getActivity(), R.color.social_background));
                        break;
                    case 1:
                        tab = tabLayout.getTabAt(position);
                        tabText = (TextView) tab.getCustomView();
                        if (tabText != null) {
                            tabText.setTextColor(getResources().getColor(R.color.tab_selected));
                            tabText.setTypeface(null, Typeface.BOLD);
                        }
                        rootView.findViewById(R.id.header_normal).setBackgroundColor(
                                ContextCompat.getColor(getActivity(), R.color.white));
                        break;
                }
            }
        });

        menuButton = (AnimateImageView) rootView.findViewById(R.id.iv_menu);
        menuButton.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in));
        menuButton.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationDrawerActivity) getActivity()).setDrawerOpen(true);
            }
        });
        emptyLayout = (SimpleViewAnimator) rootView.findViewById(R.id.empty_layout);
        emptyLayout.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_in));
        emptyLayout.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_out));
    }

    /**
     * Sets the host toolbar's title, colours and navigation icon. onEvent calls this again on code
     * 79, but only while this screen is in the container.
     */
    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).setTitleResource(R.string.nav_label_explore);
        ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity) getActivity()).setTitleColor(R.color.social_tool_bar);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_left);
    }

    /**
     * Hides the empty layout and the header together in response to a "hide" message.
     */
    public void hideContent() {
        emptyLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.header_normal).setVisibility(View.GONE);
    }

    public void showContent() {
        emptyLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.header_normal).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects a duplicate registration, so the check skips register when the instance
        // is already subscribed. onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_setting, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters of the XML root are not resolved
        // against a container.
        rootView = inflater.inflate(R.layout.select_brand_fragment, null);
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent messageEvent) {
        // Code 78 toggles the content by its message, and code 79 restores the toolbar through
        // loadData behind the isExploreShown guard. Other codes and messages are ignored.
        if (messageEvent.getRequestCode() == 78) {
            if (messageEvent.getMessage().equals("hide")) {
                hideContent();
            } else if (messageEvent.getMessage().equals("show")) {
                showContent();
            }
        } else if (messageEvent.getRequestCode() == 79) {
            if (isExploreShown())
                loadData();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_setting) {
            BrandSettingsFragment fragment = new BrandSettingsFragment();
            // Adds the settings screen over this one and hides this fragment instead of removing
            // it. The back stack entry lets Back pop the settings screen and re-show this one with
            // its pager intact.
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).hide(this).addToBackStack(null).commit();
            return true;
        }
        // Returning false leaves unknown items for other menu handlers.
        return false;
    }

}
