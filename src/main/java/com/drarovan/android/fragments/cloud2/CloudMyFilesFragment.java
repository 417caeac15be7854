/*
 * Hosts the Photos screen: a two-page pager (recent photos at index 0, albums at index 1) with
 * styled tabs, a search panel backed by a grid of selectable photos, and header icons for leaving,
 * editing and searching. Both child fragments are created or recovered in setupPager. This
 * fragment then drives them directly: page changes, the Edit menu item and the edit icon switch
 * their selection states, and resume, unhide and permission results are passed on to them. The
 * host activity must be a NavigationDrawerActivity, since several handlers cast to it. Between
 * onCreate and onDestroy an EventBus subscription toggles the empty-state header.
 */
package com.drarovan.android.fragments.cloud2;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.cloud.CloudPhotoViewActivity;
import com.drarovan.android.adapter.TabPagerAdapter;
import com.drarovan.android.cloud.adapter.SelectablePhotoAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;
import com.drarovan.android.model.events.MessageEvent;
import com.drarovan.android.utilities.KeyboardUtils;
import com.drarovan.android.views.AnimateEditText;
import com.drarovan.android.views.AnimateImageView;
import com.drarovan.android.views.SimpleViewAnimator;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CloudMyFilesFragment extends BaseLoadFragment {

    private ViewPager viewPager;

    /**
     * References to the two pages are set in setupPager and used by the pager, menu, edit icon and
     * lifecycle handlers, so any of those reached before onCreateView has run would find them
     * null.
     */
    private CloudRecentPhotosFragment recentFragment;
    private CloudFoldersFragment albumsFragment;

    View rootView;

    private TabLayout tabLayout;

    /**
     * Last Edit/Done menu item passed to toggleEditMode, kept so resetEditTitle can restore its
     * title; it stays null until the item is first tapped.
     */
    MenuItem editMenuItem;

    SimpleViewAnimator emptyLayoutAnimator;

    private AnimateEditText searchEditText;
    private AnimateImageView searchIcon;
    private LinearLayout searchLayout;
    private GridView searchGrid;
    private SelectablePhotoAdapter searchAdapter;

    private AnimateImageView menuIcon;
    private AnimateImageView editIcon;

    /**
     * Reuses any child fragments the child fragment manager already holds, as after recreation,
     * and creates new ones only when no fragment of that type is found, so the fields refer to the
     * instances the manager keeps. The adding order fixes the page indexes: Recent is 0 and Albums
     * is 1, which every getCurrentItem() check in this class relies on.
     */
    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        recentFragment = null;
        albumsFragment = null;
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof CloudRecentPhotosFragment) {
                recentFragment = (CloudRecentPhotosFragment) fragment;
            } else if (fragment instanceof CloudFoldersFragment) {
                albumsFragment = (CloudFoldersFragment) fragment;
            }
        }
        if (recentFragment == null) {
            recentFragment = new CloudRecentPhotosFragment();
        }
        if (albumsFragment == null) {
            albumsFragment = new CloudFoldersFragment();
        }
        adapter.addFragment(recentFragment, "Recent");
        adapter.addFragment(albumsFragment, "Albums");
        viewPager.setAdapter(adapter);
    }

    /**
     * Flips the item between "Edit  " and "Done  " by comparing its exact title, two trailing
     * spaces included, so any title other than "Edit  " is treated as Done and switches selection
     * off. Only the page currently shown is changed; for example, tapping Edit on Albums (index 1)
     * enables album selection and leaves recent photos untouched.
     */
    private void toggleEditMode(MenuItem item) {
        editMenuItem = item;
        if (item.getTitle().equals("Edit  ")) {
            item.setTitle("Done  ");
            if (viewPager.getCurrentItem() == 0) {
                //recent
                recentFragment.setSelectionMode(true);
            } else {
                //folders
                albumsFragment.setSelectionEnabled(true);
            }

        } else {
            item.setTitle("Edit  ");
            if (viewPager.getCurrentItem() == 0) {
                //recent
                recentFragment.setSelectionMode(false);
            } else {
                //folders
                albumsFragment.setSelectionEnabled(false);
            }
        }

    }

    /**
     * Wires every view from rootView, so it must run after inflation in onCreateView; setupPager
     * near its end creates the page fragments that the later handlers use.
     */
    private void initViews() {
        //search parts
        searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_search_layout);
        // The search panel shows the grid instead of the recycler, with 3 columns and 2-pixel gaps
        // between cells.
        rootView.findViewById(R.id.recycler_search).setVisibility(View.GONE);
        searchGrid = (GridView) rootView.findViewById(R.id.grid_search);
        searchGrid.setVisibility(View.VISIBLE);
        searchGrid.setNumColumns(3);
        searchGrid.setColumnWidth(-1);
        searchGrid.setHorizontalSpacing(2);
        searchGrid.setVerticalSpacing(2);

        searchAdapter = new SelectablePhotoAdapter(getActivity(), new ArrayList<>());
        searchGrid.setAdapter(searchAdapter);
        searchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    searchAdapter.getFile(position);
                    Intent intent = new Intent(getActivity(), CloudPhotoViewActivity.class);
                    intent.putExtra("photos_list", new Gson().toJson(searchAdapter.getFiles()));
                    intent.putExtra("selected_photo_position", position);
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        menuIcon = (AnimateImageView) rootView.findViewById(R.id.iv_menu);
        menuIcon.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in));
        menuIcon.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.scale_out));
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
                if (viewPager.getCurrentItem() == 0) {
                    recentFragment.toggleSelectionMode();
                } else {
                    albumsFragment.updateSelectionState();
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
            public void onAnimationFinished(int visibility) {
                if (visibility == View.VISIBLE) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchEditText.setHint(" Search Photos");
                        }
                    }, 100);
                }
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEditText.getVisibility() == View.GONE) {
                    searchIcon.setImageResource(R.drawable.ic_close_thumbnail);
                    searchEditText.setVisibility(View.VISIBLE);
                    searchEditText.requestFocus();
                    KeyboardUtils.showKeyboard(getActivity());
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    searchEditText.setHint("");
                    searchEditText.setText("");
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence query, int i, int i1, int i2) {
                if (query.length() >= 3) {
                    searchAdapter.getFilter().filter(query);
                } else {
                    searchAdapter.clearFiles();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        viewPager = (ViewPager) rootView.findViewById(R.id.vp_my_files);
        // With a limit of 2 and only two pages, neither page is torn down when off screen, so both
        // child fragments keep their views while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        setupPager(viewPager);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Shrinks the tab text by the font scale when the scale is above 1, so tabs stay near the
        // size they have at default scale. At scale 1.3 the size becomes 18 / 1.3 ≈ 13.8 sp, which
        // the system scales back up to about 18; at scale 0.85 it stays 18.
        float fontScale = getResources().getConfiguration().fontScale;
        float textSize = 18;
        if (fontScale > 1) {
            textSize = textSize / fontScale;
        }
        // Each tab gets a custom TextView with the tab's title. Tab 0 starts in the selected color
        // and bold to match the pager's initial page, and onPageSelected restyles the tabs after
        // that.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView textview = new TextView(getActivity());
                tab.setCustomView(textview);
                textview.setTextColor(getResources().getColor(R.color.tab_unselected));
                textview.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                textview.setText(tab.getText());
                if (i == 0) {
                    textview.setTextColor(getResources().getColor(R.color.tab_selected));
                    textview.setTypeface(null, Typeface.BOLD);
                }
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
                //when the albums page is current, show its create button delayed
                if (i == 0 && viewPager.getCurrentItem() == 1) {
                    if (albumsFragment != null) {
                        albumsFragment.showCreateButtonDelayed();
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resets every tab to the unselected style first, then styles only the chosen one.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TextView textView = (TextView) tabLayout.getTabAt(i).getCustomView();
                    if (textView != null) {
                        textView.setTextColor(getResources().getColor(R.color.tab_unselected));
                        textView.setTypeface(null, Typeface.NORMAL);
                    }
                }

                switch (position) {
                    // On Recent, scroll-driven toolbar animation is switched back on for the
                    // recent page and albumsFragment.selectionMode is set false. Any selection on
                    // the page just entered is then exited, which also resets the Edit title
                    // through resetEditTitle.
                    case 0: {
                        recentFragment.selectionEnabled = true;
                        albumsFragment.selectionMode = false;
                        TextView textView = (TextView) tabLayout.getTabAt(position).getCustomView();
                        if (textView != null) {
                            textView.setTextColor(getResources().getColor(R.color.tab_selected));
                            textView.setTypeface(null, Typeface.BOLD);
                        }
                        recentFragment.exitSelectionMode();
                        break;
                    }
                    // Mirrors case 0 for Albums: the recent page stops animating the toolbar,
                    // albumsFragment.selectionMode is set true, album selection is exited and the
                    // create button is shown after its delay.
                    case 1: {
                        recentFragment.selectionEnabled = false;
                        albumsFragment.selectionMode = true;
                        TextView textView = (TextView) tabLayout.getTabAt(position).getCustomView();
                        if (textView != null) {
                            textView.setTextColor(getResources().getColor(R.color.tab_selected));
                            textView.setTypeface(null, Typeface.BOLD);
                        }
                        albumsFragment.exitSelectionMode();

                        albumsFragment.showCreateButtonDelayed();
                        break;
                    }
                }
            }
        });


    }

    @Override
    public void loadData() {
        ((NavigationDrawerActivity) getActivity()).applyStatusBarForActivity("Photos");
        ((NavigationDrawerActivity) getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity) getActivity()).setTitleColor(R.color.cloud_tool_bar_new);
        ((NavigationDrawerActivity) getActivity()).setNavigationIcon(R.drawable.ic_left);
    }

    /**
     * Called by the recent page's create and add buttons; it reinitializes the albums fragment's
     * presenter and does nothing before setupPager has run.
     */
    public void refreshAlbums() {
        if (albumsFragment != null) {
            albumsFragment.initPresenter();
        }
    }

    /** the permission answer for the albums' image picker, which asked for it through the activity */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dropped when the albums page has not been set up yet.
        if (albumsFragment != null)
            albumsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Delegates to the recent page, so it needs setupPager to have run first.
     */
    public RelativeLayout getProgressBar() {
        return recentFragment.getProgressBar();
    }

    /**
     * The animated empty layout and the normal header are always toggled together; showEmptyState
     * makes both visible again.
     */
    public void hideEmptyState() {
        emptyLayoutAnimator.setVisibility(View.GONE);
        rootView.findViewById(R.id.header_normal).setVisibility(View.GONE);
    }

    public void showEmptyState() {
        emptyLayoutAnimator.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.header_normal).setVisibility(View.VISIBLE);
    }

    /**
     * Restores the same "Edit  " text that toggleEditMode compares against, so the next tap enters
     * Edit again; the recent page calls this when it leaves selection mode.
     */
    public void resetEditTitle() {
        if (editMenuItem != null) {
            editMenuItem.setTitle("Edit  ");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check stops the registration from being repeated; onDestroy removes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_edit, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout params of the layout are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_cloud_my_files, null);
        initViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        //empty states
        if (event.getRequestCode() == 78) {
            // Only request code 78 is handled here: the message "hide" hides the empty state and
            // any other message shows it. No thread mode is given, so the handler runs on the
            // thread that posts the event.
            if (event.getMessage().equals("hide")) {
                hideEmptyState();
            } else {
                showEmptyState();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again after being hidden reloads both pages.
        if (!hidden) {
            recentFragment.loadPhotos();
            albumsFragment.loadAlbums();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_edit is consumed; returning false lets other handlers process any other
        // item.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_edit: {
                toggleEditMode(item);
                return true;
            }
        }
        return false;
    }

    /**
     * False until the first onResume, which only sets it because the recent page already loads in
     * its own onCreateView; every later resume reloads both pages.
     */
    private boolean resumed;

    @Override
    public void onResume() {
        super.onResume();
        if (resumed) {
            recentFragment.loadPhotos();
            albumsFragment.loadAlbums();
        } else {
            resumed = true;
        }
    }
}
