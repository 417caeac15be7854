package com.drarovan.android.brands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.fragments.brands.BrandDetailFragment;
import com.drarovan.android.fragments.brands.BrandListFragment;
import com.drarovan.android.fragments.brands.BrandSettingsFragment;
import com.drarovan.android.fragments.brands.ExploreCategoryFragment;
import com.drarovan.android.fragments.brands.ExploreFragment;
import com.drarovan.android.fragments.social.BrandFeedFragment;
import com.drarovan.android.fragments.social.SocialFeedFragment;
import com.drarovan.android.fragments.social.SocialSetupFragment;
import com.drarovan.backend.ExploreRoutes;
import com.drarovan.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /** the first fragment of the given type in the manager or the managers beneath it */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
            T inner = f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    static <T extends Fragment> T await(NavigationDrawerActivity act, Class<T> type) {
        TestSupport.await(() -> find(act.getSupportFragmentManager(), type) != null);
        return find(act.getSupportFragmentManager(), type);
    }

    /** list whose adapter has filled the given number of rows */
    static RecyclerView rows(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count));
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** a new user opens Social from the drawer; the empty Brands tab's Explore button opens Explore */
    static NavigationDrawerActivity openExplore() {
        NavigationDrawerActivity act = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ((ListView) act.findViewById(R.id.listview_navigation)).performItemClick(null, 2, 2);
        await(act, SocialSetupFragment.class).checkSetupVisited();
        await(act, SocialFeedFragment.class);
        ((TabLayout) act.findViewById(R.id.tabs)).getTabAt(2).select();
        View empty = await(act, BrandFeedFragment.class).getView().findViewById(R.id.empty_view);
        assertTrue(TestSupport.await(() -> empty.getVisibility() == View.VISIBLE));
        empty.findViewById(R.id.button_explore).performClick();
        await(act, ExploreFragment.class);
        return act;
    }

    @Test
    public void exploreListsCategories() {
        TestSupport.signIn("Bea");
        NavigationDrawerActivity act = openExplore();
        ExploreCategoryFragment categories = await(act, ExploreCategoryFragment.class);
        RecyclerView list = rows(categories.getView(), R.id.list_category, 4);
        assertEquals("Fashion", text(list.getChildAt(0), R.id.tvCategoryName_1_1));
        assertEquals("2 Brands", text(list.getChildAt(0), R.id.tvCategoryCount_1_1));
        assertEquals("Travel", text(list.getChildAt(3), R.id.tvCategoryName_1_1));
    }

    /** Explore's category row at the given index opens that category's brands */
    static RecyclerView openCategory(NavigationDrawerActivity act, int index) {
        RecyclerView categories = rows(await(act, ExploreCategoryFragment.class).getView(), R.id.list_category, 4);
        categories.getChildAt(index).performClick();
        return rows(await(act, BrandListFragment.class).getView(), R.id.lv_brand_list, 2);
    }

    @Test
    public void categoryListsItsBrands() {
        TestSupport.signIn("Cid");
        RecyclerView brands = openCategory(openExplore(), 1);
        assertEquals("Green Bowl", text(brands.getChildAt(0), R.id.select_brand_name));
        assertTrue(text(brands.getChildAt(0), R.id.select_brand_followers).matches("\\d+ Followers?"));
        assertEquals("Follow", text(brands.getChildAt(0), R.id.tv_follow));
        assertEquals("Daily Crumb", text(brands.getChildAt(1), R.id.select_brand_name));
    }

    @Test
    public void brandDetailShowsDataAndFeed() {
        TestSupport.signIn("Dov");
        NavigationDrawerActivity act = openExplore();
        openCategory(act, 2).getChildAt(1).findViewById(R.id.select_brand_name).performClick();
        View detail = await(act, BrandDetailFragment.class).getView();
        RecyclerView feed = detail.findViewById(R.id.recycler_feed);
        assertTrue(TestSupport.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 2 && feed.getChildCount() > 0));
        assertEquals("Pixel Forge", text(detail, R.id.tv_brand_name));
        assertTrue(text(detail, R.id.tv_brand_detail).matches("\\d+ Followers?   \\|   AVG\\. \\d+ ARTICLE / DAY"));
        assertEquals("Pixel Forge", text(feed.getChildAt(0), R.id.contact_name));
        assertEquals("News from Pixel Forge #technology", text(feed.getChildAt(0), R.id.text_view_content));
    }

    @Test
    public void followAndUnfollowBrand() {
        Store.User eve = TestSupport.signIn("Eve");
        NavigationDrawerActivity act = openExplore();
        RecyclerView brands = openCategory(act, 0);
        brands.getChildAt(0).findViewById(R.id.select_brand_name).performClick();
        View detail = await(act, BrandDetailFragment.class).getView();
        assertTrue(TestSupport.await(() -> text(detail, R.id.tv_follow).equals("Follow")));
        detail.findViewById(R.id.tv_follow).performClick();
        assertTrue(TestSupport.await(() -> text(detail, R.id.tv_follow).equals("Unfollow")));
        assertEquals(List.of("Urban Threads"), ExploreRoutes.followed(TestSupport.backend().store, eve));
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(TestSupport.await(() -> text(brands.getChildAt(0), R.id.tv_follow).equals("Unfollow")));
        brands.getChildAt(0).findViewById(R.id.tv_follow).performClick();
        assertTrue(TestSupport.await(() -> text(brands.getChildAt(0), R.id.tv_follow).equals("Follow")));
        assertEquals(List.of(), ExploreRoutes.followed(TestSupport.backend().store, eve));
        brands.getChildAt(1).findViewById(R.id.tv_follow).performClick();
        assertTrue(TestSupport.await(() -> text(brands.getChildAt(1), R.id.select_brand_followers).equals("1 Follower")));
        assertEquals(List.of("Linen & Co"), ExploreRoutes.followed(TestSupport.backend().store, eve));
    }

    @Test
    public void brandSettingsListsFollowedBrands() {
        Store.User fay = TestSupport.signIn("Fay");
        NavigationDrawerActivity act = openExplore();
        RecyclerView brands = openCategory(act, 3);
        brands.getChildAt(0).findViewById(R.id.tv_follow).performClick();
        brands.getChildAt(1).findViewById(R.id.tv_follow).performClick();
        assertTrue(TestSupport.await(() -> ExploreRoutes.followed(TestSupport.backend().store, fay).size() == 2));
        act.onBackPressed();
        shadowOf(act).clickMenuItem(R.id.action_setting);
        View settings = await(act, BrandSettingsFragment.class).getView();
        RecyclerView list = rows(settings, R.id.lv_brand_list, 2);
        assertEquals("Manage Brands (2)", text(settings, R.id.tv_brands));
        assertEquals("Far Trails", text(list.getChildAt(0), R.id.select_brand_name));
        assertEquals("Unfollow", text(list.getChildAt(1), R.id.tv_follow));
        list.getChildAt(0).findViewById(R.id.tv_follow).performClick();
        rows(settings, R.id.lv_brand_list, 1);
        assertEquals("Manage Brands (1)", text(settings, R.id.tv_brands));
        assertEquals(List.of("Harbor Stays"), ExploreRoutes.followed(TestSupport.backend().store, fay));
    }
}
