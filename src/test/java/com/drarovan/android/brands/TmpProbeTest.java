package com.drarovan.android.brands;

import static org.robolectric.Shadows.shadowOf;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.fragments.brands.BrandSettingsFragment;
import com.drarovan.android.fragments.brands.CategoryBrandsFragment;
import com.drarovan.android.fragments.brands.ExploreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpProbeTest {
    @Test
    public void probe() {
        TestSupport.signIn("Gus");
        NavigationDrawerActivity act = ExploreTest.openExplore();
        ExploreTest.openCategory(act, 0);
        shadowOf(act).clickMenuItem(R.id.action_setting);
        BrandSettingsFragment s = ExploreTest.await(act, BrandSettingsFragment.class);
        System.out.println("PROBE settings=" + s + " fm=" + (s == null ? null : s.getFragmentManager()) + " cat=" + ExploreTest.find(act.getSupportFragmentManager(), CategoryBrandsFragment.class) + " explore=" + ExploreTest.find(act.getSupportFragmentManager(), ExploreFragment.class));
    }
}
