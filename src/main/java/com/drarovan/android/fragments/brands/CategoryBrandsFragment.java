/*
 * Builds a two-page pager for one category: page 0 is a brand feed filtered by the category id,
 * and page 1 is the category's brand list, each a child fragment fed through its arguments bundle.
 * onCreateView reads categoryId, categoryName and brandCount from the fragment arguments before
 * setupViews wires the pager, the tab labels, the drawer button and the empty layout. Tab styling
 * lives in custom TextViews that are reset and re-highlighted on each page change. Between
 * onCreate and onDestroy the fragment listens on the default EventBus for request code 78 to hide
 * or show its header, and its settings menu item pushes a settings fragment over it.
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
 * Shows a category's latest brand feed and its brands in two tabs.
 */
public class CategoryBrandsFragment extends BaseLoadFragment {

    TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private AnimateImageView menuButton;
    SimpleViewAnimator emptyLayout;
    /**
     * Static, so it holds the name from whichever instance last ran onCreateView, and loadData
     * reads it for the status bar.
     */
    public static String categoryName;
    private String categoryId;
    private View rootView;
    /**
     * Read from the arguments and shown in the second tab title, so a count of 12 gives
     * "Brands(12)". A missing key yields 0.
     */
    private int brandCount;

    /**
     * Needs rootView, categoryId, categoryName and brandCount to be set already, so it is called
     * only from onCreateView after the arguments are read.
     */
    private void setupViews() {
        BrandListFragment brandListFragment = new BrandListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", categoryId);
        bundle.putString("categoryName", categoryName);
        brandListFragment.setArguments(bundle);

        BrandFeedFragment2 brandFeedFragment2 = new BrandFeedFragment2();
        Bundle feedType = new Bundle();
        // Passes false together with the category id, while ExploreFragment passes true and no id.
        feedType.putBoolean("key_data_type", false);
        feedType.putString("key_category_id", categoryId);
        brandFeedFragment2.setArguments(feedType);
        ViewPager vpSelectBrand = (ViewPager) rootView.findViewById(R.id.vp_select_brand);
        // Setting adapter
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // Pages are added in order, so adapter position 0 is the feed and position 1 is the brand
        // list. The switch in onPageSelected relies on that order.
        pagerAdapter.addFragment(brandFeedFragment2, "Latest");
        pagerAdapter.addFragment(brandListFragment, "Brands(" + brandCount + ")");
        vpSelectBrand.setAdapter(pagerAdapter);
        // Give the TabLayout the ViewPager
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(vpSelectBrand);

        // The base size is divided by the system font scale when the scale is above 1, so sp
        // scaling cancels out. At fontScale 1.3, 17 / 1.3 ≈ 13.08 sp renders about as large as 17
        // sp at scale 1. At scale 1 or below, the size stays 17.
        float fontScale = getResources().getConfiguration().fontScale;
        float textSize = 17 / ((fontScale > 1) ? fontScale : 1);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // A custom view replaces the tab's default text, so the title is copied over and
                // the colour and weight are set here rather than by the TabLayout. Tab 0 starts
                // highlighted.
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
                        break;
                }
            }
        });
        // Runs after the listener is attached, so moving from page 0 to page 1 fires
        // onPageSelected and moves the highlight from the first tab to the second.
        vpSelectBrand.setCurrentItem(1, true);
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

    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity(categoryName);
    }

    /**
     * Hides the empty layout and the header together. Called from onEvent on a "hide" message.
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
        // EventBus rejects a second registration of the same subscriber, so this check skips
        // register when the instance is already subscribed. onDestroy unregisters it.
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
        rootView = inflater.inflate(R.layout.select_brand_fragment, container, false);
        // getArguments must be non-null here. These keys are read before setupViews, which builds
        // the child arguments and the tab titles from them.
        categoryId = getArguments().getString("categoryId");
        categoryName = getArguments().getString("categoryName");
        brandCount = getArguments().getInt("brandCount");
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
        // Only request code 78 is handled, and its message must be "hide" or "show". Any other
        // code or message is ignored.
        if (messageEvent.getRequestCode() == 78) {
            if (messageEvent.getMessage().equals("hide")) {
                hideContent();
            } else if (messageEvent.getMessage().equals("show")) {
                showContent();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_setting) {
            BrandSettingsFragment fragment = new BrandSettingsFragment();
            // Adds the settings screen on top in the same container and hides this fragment
            // instead of replacing it, so its views and pager survive. The back stack entry lets
            // Back pop the settings screen and show this one again.
            getFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).hide(this).addToBackStack(null).commit();
            return true;
        }
        // Returning false lets other menu handlers process items this fragment does not own.
        return false;
    }
}
