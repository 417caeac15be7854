/*
 * Robolectric tests that drive the Social and Explore brand screens of NavigationDrawerActivity by
 * tapping views, waiting for fragments and list rows, and checking the text shown plus the follows
 * kept in the test backend's store. Each test signs in a fresh user through TestSupport. One test
 * walks Social's setup; the others skip it and reach Explore through the empty Brands tab using
 * openExplore. The static helpers find, await, rows and text are shared by the tests: find
 * searches visible fragments recursively, and await polls until one of a given type shows. The
 * expected names and counts are those the test backend serves.
 */
package com.drarovan.android.brands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.fragments.brands.BrandDetailFragment;
import com.drarovan.android.fragments.brands.BrandListFragment;
import com.drarovan.android.fragments.brands.BrandSettingsFragment;
import com.drarovan.android.fragments.brands.CategoryBrandsFragment;
import com.drarovan.android.fragments.brands.ExploreCategoryFragment;
import com.drarovan.android.fragments.brands.ExploreFragment;
import com.drarovan.android.fragments.social.BrandFeedFragment;
import com.drarovan.android.fragments.social.BrandSelectionFragment;
import com.drarovan.android.fragments.social.CategorySelectionFragment;
import com.drarovan.android.fragments.social.SocialFeedFragment;
import com.drarovan.android.fragments.social.SocialSetupFragment;
import com.drarovan.backend.ExploreRoutes;
import com.drarovan.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Robolectric lets the activity, fragments and views run on the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    /** the first fragment of the given type in the manager or the managers beneath it */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth-first: a visible match at this level wins before any child manager is searched.
        // Invisible matches are passed over, so a fragment covered by another does not count.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
            // Only a fragment with a host is searched beneath; one without a host is skipped.
            T inner = f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    static <T extends Fragment> T await(NavigationDrawerActivity act, Class<T> type) {
        // If the wait ends without a match, the second find returns null instead of failing here.
        TestSupport.await(() -> find(act.getSupportFragmentManager(), type) != null);
        return find(act.getSupportFragmentManager(), type);
    }

    /** list whose adapter has filled the given number of rows */
    static RecyclerView rows(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        // Passes only when the adapter reports exactly count items and the list has laid out that
        // many child views, so later getChildAt calls reach bound rows. A list with more or fewer
        // items fails the assertion.
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count));
        return list;
    }

    static String text(View row, int id) {
        // The id must name a TextView inside the given view.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** a new user past Instant's welcome opens Social from the drawer, where the setup shows first */
    static SocialSetupFragment openSocial(NavigationDrawerActivity act) {
        TestSupport.tap(act.findViewById(R.id.tv_skip));
        TestSupport.openFromDrawer(act, "Social");
        SocialSetupFragment setup = await(act, SocialSetupFragment.class);
        // Waiting for tv_start ensures the setup's buttons exist before callers look up Start or
        // Skip.
        assertTrue(TestSupport.await(() -> setup.getView().findViewById(R.id.tv_start) != null));
        return setup;
    }

    /** taps the tab with the given title */
    static void tab(View tabs, String title) {
        // Taps the parent of the view holding the title rather than the label itself.
        TestSupport.tap((View) TestSupport.find(tabs, title).getParent());
    }

    /** a new user skips Social's setup; the empty Brands tab's Explore button opens Explore */
    static NavigationDrawerActivity openExplore() {
        // setup() runs the activity through its start lifecycle before any view is looked up.
        NavigationDrawerActivity act = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        TestSupport.tap(TestSupport.find(openSocial(act).getView(), "Skip"));
        tab(await(act, SocialFeedFragment.class).getView(), "Brands");
        View empty = await(act, BrandFeedFragment.class).getView().findViewById(R.id.empty_view);
        // The empty view must be showing before its Explore button is tapped; a new user who
        // skipped setup follows no brands.
        assertTrue(TestSupport.await(() -> empty.getVisibility() == View.VISIBLE));
        TestSupport.tap(empty.findViewById(R.id.button_explore));
        await(act, ExploreFragment.class);
        return act;
    }

    @Test
    public void setupFollowsBrandsWhoseTabLeadsToExplore() {
        // The user is kept to look up its follows in the backend store.
        Store.User gus = TestSupport.signIn("Gus");
        NavigationDrawerActivity act = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        TestSupport.tap(TestSupport.find(openSocial(act).getView(), "Start"));
        // the categories show as chips that wrap in rows
        View step = await(act, CategorySelectionFragment.class).getView();
        // Four category chips are expected; a positive height shows the wrapped rows took up
        // space.
        RecyclerView chips = rows(step, R.id.recycler_category, 4);
        assertTrue(chips.getHeight() > 0);
        TestSupport.tap(TestSupport.find(chips, "Food"));
        TestSupport.tap(step.findViewById(R.id.iv_next));
        View brands = await(act, BrandSelectionFragment.class).getView();
        // The chosen category offers two brands, and following the first records only Daily Crumb
        // for this user.
        RecyclerView grid = rows(brands, R.id.recycler_brand, 2);
        TestSupport.tap(grid.getChildAt(0).findViewById(R.id.tv_follow));
        assertTrue(TestSupport.await(() -> ExploreRoutes.followed(TestSupport.backend().store, gus).equals(List.of("Daily Crumb"))));
        TestSupport.tap(TestSupport.find(brands, "Finish"));
        // the Brands tab lists the followed brand's posts, and its Explore button leads to Explore again
        tab(await(act, SocialFeedFragment.class).getView(), "Brands");
        View feed = await(act, BrandFeedFragment.class).getView();
        // The feed lists the followed brand's two posts.
        rows(feed, R.id.recycler_brand_feed, 2);
        // refreshing a row's likes keeps its post: nothing is sent to delete it (no loading dialog)
        Dialog shown = ShadowDialog.getLatestDialog();
        await(act, BrandFeedFragment.class).updateItemLikes(0);
        assertSame(shown, ShadowDialog.getLatestDialog());
        // Still two rows after the refresh: the post was kept.
        rows(feed, R.id.recycler_brand_feed, 2);
        View goExplore = feed.findViewById(R.id.go_explore);
        // isShown is true only when the button and all its ancestors are visible.
        assertTrue(TestSupport.await(goExplore::isShown));
        TestSupport.tap(goExplore);
        // Explore's menu button opens the drawer
        TestSupport.tap(await(act, ExploreFragment.class).getView().findViewById(R.id.iv_menu));
        TestSupport.slideDrawer(act, true);
    }

    @Test
    public void exploreListsCategories() {
        TestSupport.signIn("Bea");
        NavigationDrawerActivity act = openExplore();
        ExploreCategoryFragment categories = await(act, ExploreCategoryFragment.class);
        // Row 0 is Fashion with two brands, and row 3 is Travel.
        RecyclerView list = rows(categories.getView(), R.id.list_category, 4);
        assertEquals("Fashion", text(list.getChildAt(0), R.id.tvCategoryName_1_1));
        assertEquals("2 Brands", text(list.getChildAt(0), R.id.tvCategoryCount_1_1));
        assertEquals("Travel", text(list.getChildAt(3), R.id.tvCategoryName_1_1));
    }

    /** Explore's category row at the given index opens that category's brands */
    static RecyclerView openCategory(NavigationDrawerActivity act, int index) {
        // Expects four categories and, after the tap, a brand list of exactly two rows, so every
        // category opened here must hold two brands.
        RecyclerView categories = rows(await(act, ExploreCategoryFragment.class).getView(), R.id.list_category, 4);
        TestSupport.tap(categories.getChildAt(index));
        return rows(await(act, BrandListFragment.class).getView(), R.id.lv_brand_list, 2);
    }

    @Test
    public void categoryListsItsBrands() {
        TestSupport.signIn("Cid");
        // The second category lists Green Bowl before Daily Crumb.
        RecyclerView brands = openCategory(openExplore(), 1);
        assertEquals("Green Bowl", text(brands.getChildAt(0), R.id.select_brand_name));
        // The pattern accepts any count with either Follower or Followers.
        assertTrue(text(brands.getChildAt(0), R.id.select_brand_followers).matches("\\d+ Followers?"));
        assertEquals("Follow", text(brands.getChildAt(0), R.id.tv_follow));
        assertEquals("Daily Crumb", text(brands.getChildAt(1), R.id.select_brand_name));
    }

    @Test
    public void brandDetailShowsDataAndFeed() {
        TestSupport.signIn("Dov");
        NavigationDrawerActivity act = openExplore();
        // Tapping the brand's name, not its follow button, opens its detail: here the second brand
        // of the third category.
        TestSupport.tap(openCategory(act, 2).getChildAt(1).findViewById(R.id.select_brand_name));
        View detail = await(act, BrandDetailFragment.class).getView();
        RecyclerView feed = detail.findViewById(R.id.recycler_feed);
        // The feed adapter must hold two posts with at least one row laid out before the text
        // checks run.
        assertTrue(TestSupport.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 2 && feed.getChildCount() > 0));
        assertEquals("Pixel Forge", text(detail, R.id.tv_brand_name));
        // The detail line matches a follower count and an average-per-day figure separated by
        // spaces and a bar.
        assertTrue(text(detail, R.id.tv_brand_detail).matches("\\d+ Followers?   \\|   AVG\\. \\d+ ARTICLE / DAY"));
        assertEquals("Pixel Forge", text(feed.getChildAt(0), R.id.contact_name));
        assertEquals("News from Pixel Forge #technology", text(feed.getChildAt(0), R.id.text_view_content));
    }

    @Test
    public void followAndUnfollowBrand() {
        Store.User eve = TestSupport.signIn("Eve");
        NavigationDrawerActivity act = openExplore();
        RecyclerView brands = openCategory(act, 0);
        TestSupport.tap(brands.getChildAt(0).findViewById(R.id.select_brand_name));
        View detail = await(act, BrandDetailFragment.class).getView();
        assertTrue(TestSupport.await(() -> text(detail, R.id.tv_follow).equals("Follow")));
        // Following from the detail screen changes its button to Unfollow and adds Urban Threads
        // to the store.
        TestSupport.tap(detail.findViewById(R.id.tv_follow));
        assertTrue(TestSupport.await(() -> text(detail, R.id.tv_follow).equals("Unfollow")));
        assertEquals(List.of("Urban Threads"), ExploreRoutes.followed(TestSupport.backend().store, eve));
        TestSupport.tap(detail.findViewById(R.id.iv_back));
        // Back to the list, whose row now also reads Unfollow for the brand followed on the detail
        // screen.
        assertTrue(TestSupport.await(() -> text(brands.getChildAt(0), R.id.tv_follow).equals("Unfollow")));
        // Unfollowing from the list empties the store's follows for this user.
        TestSupport.tap(brands.getChildAt(0).findViewById(R.id.tv_follow));
        assertTrue(TestSupport.await(() -> text(brands.getChildAt(0), R.id.tv_follow).equals("Follow")));
        assertEquals(List.of(), ExploreRoutes.followed(TestSupport.backend().store, eve));
        TestSupport.tap(brands.getChildAt(1).findViewById(R.id.tv_follow));
        // Following the second brand takes its count to one, shown in the singular form.
        assertTrue(TestSupport.await(() -> text(brands.getChildAt(1), R.id.select_brand_followers).equals("1 Follower")));
        assertEquals(List.of("Linen & Co"), ExploreRoutes.followed(TestSupport.backend().store, eve));
    }

    @Test
    public void brandSettingsListsFollowedBrands() {
        Store.User fay = TestSupport.signIn("Fay");
        NavigationDrawerActivity act = openExplore();
        RecyclerView brands = openCategory(act, 3);
        // Follows both Travel brands, then waits until the store holds two.
        TestSupport.tap(brands.getChildAt(0).findViewById(R.id.tv_follow));
        TestSupport.tap(brands.getChildAt(1).findViewById(R.id.tv_follow));
        assertTrue(TestSupport.await(() -> ExploreRoutes.followed(TestSupport.backend().store, fay).size() == 2));
        // the category screen's "Manage brands" in the toolbar shows the settings on top
        TestSupport.tap(TestSupport.find(act.findViewById(R.id.toolbar), "Manage brands"));
        View settings = await(act, BrandSettingsFragment.class).getView();
        // find skips invisible fragments, so null here means the settings screen covers the
        // category screen.
        assertNull(find(act.getSupportFragmentManager(), CategoryBrandsFragment.class));
        RecyclerView list = rows(settings, R.id.lv_brand_list, 2);
        // The heading counts followed brands, and it drops from two to one after the unfollow
        // below.
        assertEquals("Manage Brands (2)", text(settings, R.id.tv_brands));
        assertEquals("Far Trails", text(list.getChildAt(0), R.id.select_brand_name));
        assertEquals("Unfollow", text(list.getChildAt(1), R.id.tv_follow));
        // Unfollowing Far Trails shrinks the list to one row and leaves Harbor Stays in the store.
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.tv_follow));
        rows(settings, R.id.lv_brand_list, 1);
        assertEquals("Manage Brands (1)", text(settings, R.id.tv_brands));
        assertEquals(List.of("Harbor Stays"), ExploreRoutes.followed(TestSupport.backend().store, fay));
        // Back returns to the category screen, and from there to Explore
        FragmentManager fm = act.getSupportFragmentManager();
        // The first Back shows the category screen again; the second leaves it and returns to
        // Explore, whose title the toolbar shows.
        act.onBackPressed();
        assertTrue(TestSupport.await(() -> find(fm, BrandSettingsFragment.class) == null && find(fm, CategoryBrandsFragment.class) != null));
        act.onBackPressed();
        assertTrue(TestSupport.await(() -> find(fm, CategoryBrandsFragment.class) == null));
        assertEquals("Explore", ((TextView) act.findViewById(R.id.tvTitleToolBar)).getText().toString());
    }
}
