/*
 * Hosts three child tabs (Files, Photos and Notes) in a ViewPager with a TabLayout whose tab
 * labels are custom TextViews. initViews builds the pager, keeps all three pages alive, styles the
 * labels, and re-highlights the selected label on each page change. The child fragments call
 * updateFilesCount, updatePhotosCount and updateNotesCount through getParentFragment. These
 * methods rewrite the custom labels at fixed indices 0, 1 and 2, so the tab order set in
 * setupAdapter and the custom views created in initViews must both exist before any count arrives.
 * loadData configures the toolbar of the hosting NavigationDrawerActivity.
 */
package com.drarovan.android.fragments.cloud.shared;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.adapter.TabPagerAdapter;
import com.drarovan.android.fragments.BaseLoadFragment;

public class SharedTabsFragment extends BaseLoadFragment {
    View rootView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView searchIcon;

    /**
     * Uses the child fragment manager so each tab's getParentFragment returns this fragment. The
     * order of addFragment calls fixes the indices that the update*Count methods depend on.
     */
    private void setupAdapter(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        SharedFilesFragment tabOne = new SharedFilesFragment();
        SharedPhotosFragment tabTwo = new SharedPhotosFragment();
        SharedNotesFragment tabThree = new SharedNotesFragment();
        adapter.addFragment(tabOne, "Files");
        adapter.addFragment(tabTwo, "Photos");
        adapter.addFragment(tabThree, "Notes");
        viewPager.setAdapter(adapter);
    }

     private void initViews(){
         searchIcon=(ImageView) rootView.findViewById(R.id.iv_search);
         // INVISIBLE rather than GONE, so the icon keeps its space in the header layout.
         searchIcon.setVisibility(View.INVISIBLE);
         viewPager = (ViewPager)rootView.findViewById(R.id.vp_my_files);
         // A limit of 3 with only three pages keeps every page created, so all three tabs load
         // their data and report their counts without being visited.
         viewPager.setOffscreenPageLimit(3);
         setupAdapter(viewPager);
         tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
         // Called after setupAdapter so the tabs are built from the adapter's titles; these titles
         // are then copied into the custom TextViews below.
         tabLayout.setupWithViewPager(viewPager);
         //Getting the User font size.
         float fontScale = getResources().getConfiguration().fontScale;
         float baseTextSize = 18f;
         // Checking condition when Font Size is not normal.
         if(fontScale>1.0f) baseTextSize = baseTextSize/fontScale;
         // Relative widths of the three tabs: the middle Photos tab gets 40% and the others 30%
         // each. Index i of the loop reads this array directly.
         float weigth[] = {0.3f, 0.4f, 0.3f};
         for (int i=0; i<tabLayout.getTabCount(); i++){
             TabLayout.Tab tab = tabLayout.getTabAt(i);
             if(tab !=null){
                 TextView tabView = new TextView(getActivity());
                 // The custom TextView replaces the default tab label, and onPageSelected and the
                 // update*Count methods cast getCustomView back to TextView.
                 tab.setCustomView(tabView);
                 tabView.setTextColor(getResources().getColor(R.color.tab_unselected));
                 tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
                 tabView.setText(tab.getText());
                 // Tab 0 starts highlighted because the pager opens on page 0 and onPageSelected
                 // does not fire for that initial page. A null typeface with BOLD makes the
                 // default typeface bold.
                 if(i==0){
                     tabView.setTextColor(getResources().getColor(R.color.tab_selected1));
                     Typeface typeface = null;
                     tabView.setTypeface(typeface, Typeface.BOLD);
                 }
             }
             // Reaches into TabLayout's first child, the strip that holds one LinearLayout per
             // tab, to set each tab's weight directly.
             LinearLayout slidingTabStrip = (LinearLayout) tabLayout.getChildAt(0);
             LinearLayout tabView = (LinearLayout) slidingTabStrip.getChildAt(i);
             LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
             layoutParams.weight = weigth[i];
             tabView.setLayoutParams(layoutParams);
         }

         // OnPageChanege Event of Viewpager.

         viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
             @Override
             public void onPageScrollStateChanged(int position) {

             }

             @Override
             public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

             }

             @Override
             public void onPageSelected(int position) {
                 // Resets every label to the unselected colour and normal weight first, so only
                 // the newly selected tab ends up highlighted.
                 for (int i=0;i<tabLayout.getTabCount();i++){
                     TextView tabSelected=(TextView)tabLayout.getTabAt(i).getCustomView();
                     if(tabSelected !=null){
                         tabSelected.setTextColor(getResources().getColor(R.color.tab_unselected));
                         Typeface typeface = null;
                         tabSelected.setTypeface(typeface, Typeface.NORMAL);
                     }
                 }
                 // Highlight the tab at the selected position
                 TextView selectedTab;
                 // Each known position looks up its own label and returns early if it has no
                 // custom view. Positions other than 0 to 2 return without highlighting anything.
                 switch (position){
                     case 0:
                       selectedTab=(TextView)tabLayout.getTabAt(position).getCustomView();
                         if(selectedTab !=null){
                             break;
                         }else return;
                     case 1:
                        selectedTab=(TextView)tabLayout.getTabAt(position).getCustomView();
                         if(selectedTab!=null){
                             break;
                         }else return;
                     case 2:
                         selectedTab=(TextView)tabLayout.getTabAt(position).getCustomView();
                         if(selectedTab!=null){
                             break;
                         }else return;
                     default:
                         return ;
                 }
                 selectedTab.setTextColor(getResources().getColor(R.color.tab_selected1));
                 Typeface typeface = null;
                 selectedTab.setTypeface(typeface, Typeface.BOLD);
             }
         });
    }

    public SharedTabsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud_shared, null);
        this.initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Overwrites the custom label of tab 0; for example, a count of 5 gives "Files (5)". It
     * requires initViews to have run, since it casts getCustomView to TextView.
     */
    public void updateFilesCount(int count){
        TextView tabTile = (TextView) tabLayout.getTabAt(0).getCustomView();
        tabTile.setText(String.format("Files (%d)", count));
    }

    /**
     * Casts the host to NavigationDrawerActivity, so this fragment only works inside that
     * activity. It sets the status bar for "Shared", a white toolbar, the title colour and a
     * left-arrow navigation icon.
     */
    @Override
    public void loadData() {
        ((NavigationDrawerActivity)getActivity()).applyStatusBarForActivity("Shared");
        ((NavigationDrawerActivity)getActivity()).setToolbarColor(R.color.white);
        ((NavigationDrawerActivity)getActivity()).setTitleColor(R.color.cloud_tool_bar_new);
        ((NavigationDrawerActivity)getActivity()).setNavigationIcon(R.drawable.ic_left);
    }

    /**
     * Same as updateFilesCount for tab index 1, producing "Photos (n)".
     */
    public void updatePhotosCount(int count){
        TextView tabTile = (TextView) tabLayout.getTabAt(1).getCustomView();
        tabTile.setText(String.format("Photos (%d)", count));
    }
    /**
     * Same pattern for tab index 2, producing "Notes (n)".
     */
    public void updateNotesCount(int count){
        TextView tabTile = (TextView) tabLayout.getTabAt(2).getCustomView();
        tabTile.setText(String.format("Notes (%d)", count));
    }
}
