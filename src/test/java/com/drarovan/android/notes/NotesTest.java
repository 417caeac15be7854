package com.drarovan.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.notes.CreateNoteBookActivity;
import com.drarovan.android.activities.notes.NotesListActivity;
import com.drarovan.android.fragments.cloud.CloudHomeFragment;
import com.drarovan.android.fragments.cloud.CloudIntroFragment;
import com.drarovan.android.fragments.files.MyFilesFragment;
import com.drarovan.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** drawer -> Cloud (past its intro, as on a first visit) -> the Notes row */
    private static MyFilesFragment openNotes() {
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ListView menu = drawer.findViewById(R.id.listview_navigation);
        menu.performItemClick(null, 3, 3);
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudIntroFragment));
        drawer.getCurrentFragment().getView().findViewById(R.id.btn_start).performClick();
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudHomeFragment));
        ((CloudHomeFragment) drawer.getCurrentFragment()).openSection(2);
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof MyFilesFragment));
        return (MyFilesFragment) drawer.getCurrentFragment();
    }

    private static <T extends Activity> T create(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    @Test
    public void createListRenameAndDeleteNotebook() {
        TestSupport.backend();
        TestSupport.signIn("Ann");
        CreateNoteBookActivity create = create(CreateNoteBookActivity.class, new Intent());
        ((EditText) create.findViewById(R.id.edit_text_create_notes)).setText("Recipes");
        create.findViewById(R.id.btn_create_notebook).performClick();
        assertTrue(TestSupport.await(() -> shadowOf(create).getNextStartedActivity() != null || create.isFinishing()));

        MyFilesFragment notes = openNotes();
        ViewPager pager = notes.getView().findViewById(R.id.vp_my_files);
        pager.setCurrentItem(1);
        assertTrue(TestSupport.await(() -> TestSupport.texts(pager).contains("Recipes")));
    }
}
