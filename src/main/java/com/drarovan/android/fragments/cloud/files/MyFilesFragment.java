/*
 * Shows a two-tab pager, recent files on page 0 and cloud folders on page 1, with a search field
 * above it and an edit action that applies to whichever tab is showing. onCreateView inflates the
 * layout and initViews wires the search views, header icons, pager and tabs. The recentFragment
 * and foldersFragment fields are set by setupViewPager, and most methods call into them, so those
 * methods expect the views to exist already. The pager's current page decides which child gets
 * each edit or select action. The title text of the remembered edit menu item holds the edit
 * state. The fragment is registered on EventBus from onCreate to onDestroy, and the child tabs
 * call back through refreshFolders, resetEditTitle and getProgressBarLayout.
 */
package com.drarovan.android.fragments.cloud.files;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapter.TabPagerAdapter;
import com.drarovan.android.adapter.cloud.CloudSearchAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.views.AnimateEditText;
import com.drarovan.android.views.AnimateImageView;
import com.drarovan.android.views.SimpleViewAnimator;
import com.drarovan.android.views.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyFilesFragment extends BaseLoadFragment {

    /**
     * Set in onCreateView; hideHeader and showHeader look views up in it, so they only work after
     * the view has been created.
     */
    View rootView;
    SimpleViewAnimator emptyLayoutAnimator;
    CloudSearchAdapter searchAdapter;
    private TabLayout tabLayout;
    private CloudFoldersFragment foldersFragment;
    private RecentFilesFragment recentFragment;
    private ViewPager viewPager;
    private RecyclerView searchRecycler;
    private AnimateImageView menuIcon;
    private AnimateImageView editIcon;
    private LinearLayout searchLayout;
    private AnimateImageView searchIcon;
    private AnimateEditText searchEditText;
    /**
     * Stays false until the first onResume, so only later resumes reload both tabs; the recent tab
     * already loads when its own view is created.
     */
    private boolean resumedOnce;
    /**
     * Saved on the first tap of the edit action and null before that, so every use of it checks
     * for null first.
     */
    MenuItem editMenuItem;

    /**
     * The child fragment manager can already hold restored children, for example after a
     * configuration change. Reusing them keeps the fields pointing at the instances the pager
     * actually shows instead of new copies that are never displayed. The order in which fragments
     * are added fixes page 0 as recent and page 1 as folders, which toggleEditMode, the edit icon
     * and onPageSelected depend on.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        // Cleared first so that a field left over from an earlier view is never kept when the
        // manager holds no such child.
        recentFragment = null;
        foldersFragment = null;
        List<Fragment> existing = getChildFragmentManager().getFragments();
        // The support fragment manager can return null here when no child fragments have been
        // added yet.
        if (existing != null) {
            for (Fragment f : existing) {
                if (f instanceof RecentFilesFragment) {
                    recentFragment = (RecentFilesFragment) f;
                } else if (f instanceof CloudFoldersFragment) {
                    foldersFragment = (CloudFoldersFragment) f;
                }
            }
        }
        if (recentFragment == null) {
            recentFragment = new RecentFilesFragment();
        }
        if (foldersFragment == null) {
            foldersFragment = new CloudFoldersFragment();
        }
        // These titles become the tab labels once setupWithViewPager runs.
        adapter.addFragment(recentFragment, "Recent");
        adapter.addFragment(foldersFragment, "Folders");
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result up; no child tab receives it from here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** the permission answer for the folders' file picker, which asked for it through the activity */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Goes only to the folders tab, and is skipped while setupViewPager has not yet set the
        // field.
        if (foldersFragment != null)
            foldersFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so it is checked first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the edit action that onOptionsItemSelected handles as action_edit.
        inflater.inflate(R.menu.menu_edit, menu);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cloud_my_files, null);
        // Needs rootView to be assigned first, because every view is found through it.
        initViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before posting, so this fragment never receives its own request code 79
        // event; other subscribers get it with an empty message.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new MessageEvent(79, ""));
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        // For request code 78, the exact message "hide" hides the header and any other message
        // shows it.
        if (event.getRequestCode() == 78) {
            if (event.getMessage().equals("hide")) {
                hideHeader();
            } else {
                showHeader();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, both tabs reload; this needs setupViewPager to have
        // run so that neither field is null.
        if (!hidden) {
            recentFragment.loadRecentFiles();
            foldersFragment.refreshFolders();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Returns true to consume the edit action; returning false for other items lets other
            // handlers see them.
            case R.id.action_edit: {
                toggleEditMode(item);
                return true;
            }
            default:
                return false;
        }
    }

    private void toggleEditMode(MenuItem item) {
        editMenuItem = item;
        // The title is the state: the exact text "Edit  ", trailing spaces included, means edit
        // mode is off, and any other title turns it off again. Only the tab on screen is changed.
        // For example, on page 1 with title "Edit  ", the title becomes "Done  " and the folders
        // tab enters selection mode.
        if (item.getTitle().equals("Edit  ")) {
            item.setTitle("Done  ");
            if (viewPager.getCurrentItem() == 0) {
                recentFragment.setSelectionMode(true);
            } else {
                foldersFragment.setSelectionMode(true);
            }
        } else {
            item.setTitle("Edit  ");
            if (viewPager.getCurrentItem() == 0) {
                recentFragment.setSelectionMode(false);
            } else {
                foldersFragment.setSelectionMode(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume except the first, which only sets the flag.
        if (resumedOnce) {
            recentFragment.loadRecentFiles();
            foldersFragment.refreshFolders();
        } else {
            resumedOnce = true;
        }
    }

    private void initViews() {
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_layout);
        searchRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_search);
        // Starts with an empty list; typing fills it through the adapter's filter.
        searchAdapter = new CloudSearchAdapter(getActivity(), new ArrayList<>(), this);
        // Three spans in vertical orientation (1 is StaggeredGridLayoutManager.VERTICAL).
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(3, 1);
        searchRecycler.setLayoutManager(mLayoutManager);
        searchRecycler.setItemAnimator(new DefaultItemAnimator());
        searchRecycler.addItemDecoration(new SpacingItemDecoration(2));
        searchRecycler.setAdapter(searchAdapter);

        menuIcon = (AnimateImageView) rootView.findViewById(R.id.iv_menu);
        menuIcon.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in));
        menuIcon.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));
        // Shows the activity toolbar again and pops the back stack to leave this screen.
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationDrawerActivity) getActivity()).showToolbar();
                getFragmentManager().popBackStack();
            }
        });

        editIcon = (AnimateImageView) rootView.findViewById(R.id.iv_edit);
        editIcon.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in));
        editIcon.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out));
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 toggles the recent tab's selection mode, while any other page toggles
                // select-all in the folders tab.
                if (viewPager.getCurrentItem() == 0) {
                    recentFragment.toggleSelectionMode();
                } else {
                    foldersFragment.toggleSelectAll();
                }
            }
        });
        emptyLayoutAnimator = (SimpleViewAnimator) rootView.findViewById(R.id.empty_layout);
        emptyLayoutAnimator.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down_in));
        emptyLayoutAnimator.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up_out));

        searchEditText = (AnimateEditText) rootView.findViewById(R.id.edt_search);
        searchEditText.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_in_keyboard));
        searchEditText.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_left_out));

        searchIcon = (AnimateImageView) rootView.findViewById(R.id.iv_search);
        searchEditText.setAnimationFinishedListener(new AnimateEditText.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished(int animation) {
                // The hint is set 100 ms after animation 0 finishes; closing the search clears the
                // hint, so it comes back only through this path.
                if (animation == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEditText.setHint(" Search Files");
                        }
                    }, 100);

                }
            }
        });
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The field's visibility decides whether a tap opens or closes the search. Opening
                // swaps in the close icon, focuses the field and shows the keyboard. Closing
                // clears the text, which also fires onTextChanged with length 0. It then hides the
                // field and keyboard, restores the search icon and empties the results.
                if (searchEditText.getVisibility() == View.GONE) {
                    searchIcon.setImageResource(R.drawable.ic_close_thumbnail);
                    searchEditText.setVisibility(View.VISIBLE);


                    searchEditText.requestFocus();

                    KeyboardUtils.showKeyboard(getActivity());
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    searchEditText.setText("");
                    searchEditText.setHint("");
                    searchEditText.setVisibility(View.GONE);
                    searchIcon.setImageResource(R.drawable.ic_search1);
                    KeyboardUtils.hideKeyboard(getActivity());
                    searchLayout.setVisibility(View.GONE);
                    searchAdapter.clearFiles();
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                int textLength = text.length();
                // At least three characters are needed: "ab" clears the results and "abc" runs the
                // adapter's filter on the text.
                if (textLength >= 3) {
                    searchAdapter.getFilter().filter(text);
                } else {
                    searchAdapter.clearFiles();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_my_files);
        // With a limit of 2 and only two pages, both tabs stay alive, so refresh and selection
        // calls always reach created views.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        // Builds the tabs from the adapter's titles, so it must come after setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
        // Shrink the tab text for large system font scales
        float fontScale = getResources().getConfiguration().fontScale;
        // Text size is in sp, which the system scales by fontScale. For example, at fontScale 1.3
        // the size becomes 18 / 1.3 ≈ 13.85 sp, which renders near the unscaled 18. A scale of 1.0
        // or less keeps 18.
        float textSize = 18.0f;
        if (fontScale > 1.0f) {
            textSize = textSize / fontScale;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // A custom TextView replaces each default tab view so that color and weight can be
                // set. Tab 0 starts as selected because the pager opens on page 0.
                TextView textView = new TextView(getActivity());
                tab.setCustomView(textView);
                textView.setTextColor(getResources().getColor(R.color.tab_unselected));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textView.setText(tab.getText());

                if (i == 0) {
                    textView.setTextColor(getResources().getColor(R.color.tab_selected));
                    textView.setTypeface(null, Typeface.BOLD);
                }

            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {
                // The value compared here is the scroll state, where 0 is SCROLL_STATE_IDLE, so
                // the folders tab refreshes when a swipe settles on page 1.
                if (position == 0 && viewPager.getCurrentItem() == 1) {
                    if (foldersFragment != null) {
                        foldersFragment.refreshFolders();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every tab to the normal style first, then the switch highlights only the
                // selected one.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TextView view = (TextView) tabLayout.getTabAt(i).getCustomView();
                    if (view != null) {
                        view.setTextColor(getResources().getColor(R.color.tab_unselected));
                        view.setTypeface(null, Typeface.NORMAL);
                    }
                }
                // Any page change drops the edit title back to "Edit  ", matching the selection
                // resets below.
                if (editMenuItem != null)
                    editMenuItem.setTitle("Edit  ");
                switch (position) {
                    // On the recent page, toolbar toggling on scroll is allowed, the folders flag
                    // is cleared and any recent selection is dropped, which also resets the edit
                    // title.
                    case 0: {
                        recentFragment.allowScrollToggle = true;
                        foldersFragment.selectionMode = false;
                        TextView textView = (TextView) tabLayout.getTabAt(position).getCustomView();
                        if (textView != null) {
                            textView.setTextColor(getResources().getColor(R.color.tab_selected));
                            textView.setTypeface(null, Typeface.BOLD);
                        }
                        recentFragment.onSelectionCleared();
                        break;
                    }
                    case 1: {
                        // On the folders page, the recent tab stops toggling the toolbar, the
                        // folders selectionMode field is set to true, and then exitSelectionMode
                        // is called on that tab.
                        recentFragment.allowScrollToggle = false;
                        foldersFragment.selectionMode = true;
                        TextView textView = (TextView) tabLayout.getTabAt(position).getCustomView();
                        if (textView != null) {
                            textView.setTextColor(getResources().getColor(R.color.tab_selected));
                            textView.setTypeface(null, Typeface.BOLD);
                        }
                        foldersFragment.exitSelectionMode();
                        break;
                    }
                }
            }
        });
    }

    public void hideHeader() {
        // Hides the empty layout and the normal header; showHeader undoes exactly these two
        // changes.
        emptyLayoutAnimator.setVisibility(View.GONE);
        rootView.findViewById(R.id.header_normal).setVisibility(View.GONE);
    }

    /**
     * Styles the host activity's toolbar for this screen; each cast expects the host to be a
     * NavigationDrawerActivity.
     */
    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity("My Files");
        ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity) getActivity()).setTitleColor(R.color.cloud_tool_bar_new);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_left);
    }

    public void showHeader() {
        emptyLayoutAnimator.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.header_normal).setVisibility(View.VISIBLE);
    }

    public RelativeLayout getProgressBarLayout() {
        // Returns the recent tab's progress layout, which that tab assigns only when its own views
        // are created.
        return recentFragment.getProgressLayout();
    }

    /**
     * Recent-tab buttons call this; it asks the folders tab for upload permission when that tab
     * exists.
     */
    public void refreshFolders() {
        if (foldersFragment != null) {
            foldersFragment.requestUploadPermission();
        }

    }

    /**
     * Called by the recent tab when its selection is cleared; it does nothing until the edit
     * action has been tapped once.
     */
    public void resetEditTitle() {
        if (editMenuItem != null) {
            editMenuItem.setTitle("Edit  ");
        }
    }
}
