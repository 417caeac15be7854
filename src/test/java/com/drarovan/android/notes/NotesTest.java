package com.drarovan.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.notes.AddAttendeesActivity;
import com.drarovan.android.activities.notes.CreateMeetingNoteActivity;
import com.drarovan.android.activities.notes.CreateNewActivity;
import com.drarovan.android.activities.notes.CreateNoteActivity;
import com.drarovan.android.activities.notes.CreateNoteBookActivity;
import com.drarovan.android.activities.notes.CreateToDoListActivity;
import com.drarovan.android.activities.notes.MoveNoteActivity;
import com.drarovan.android.activities.notes.NoteDetailActivity;
import com.drarovan.android.activities.notes.NotesListActivity;
import com.drarovan.android.activities.notes.ShareNoteActivity;
import com.drarovan.android.fragments.cloud.CloudHomeFragment;
import com.drarovan.android.fragments.cloud.CloudIntroFragment;
import com.drarovan.android.views.richeditor.AREditText;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.NotesRoutes;
import com.drarovan.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** drawer -> Cloud (past its intro, as on a first visit) -> a section of the cloud home (2 Notes, 3 Shared) */
    private static Fragment openCloud(int section) {
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ListView menu = drawer.findViewById(R.id.listview_navigation);
        menu.performItemClick(null, 3, 3);
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudIntroFragment));
        drawer.getCurrentFragment().getView().findViewById(R.id.btn_start).performClick();
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudHomeFragment));
        Fragment home = drawer.getCurrentFragment();
        ((CloudHomeFragment) home).openSection(section);
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() != home));
        return drawer.getCurrentFragment();
    }

    /** the activity that {@code from} started last, created as the app starts it */
    private static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** hands the result that {@code child} set back to {@code parent}, which started it for a result */
    private static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** the notes list's create button -> the chooser's option -> the screen that option opens */
    private static <T extends Activity> T choose(NotesListActivity list, int option, Class<T> c) {
        list.findViewById(R.id.btn_add_item).performClick();
        CreateNewActivity chooser = next(list, CreateNewActivity.class);
        chooser.findViewById(option).performClick();
        back(list, chooser);
        return next(list, c);
    }

    /** a note written in the notes list's notebook, as CreateNoteActivity saves one */
    private static CreateNoteActivity addNote(NotesListActivity list, String title, String text) {
        CreateNoteActivity create = choose(list, R.id.create_note, CreateNoteActivity.class);
        ((EditText) create.findViewById(R.id.edt_node_name)).setText(title);
        ((EditText) create.findViewById(R.id.edt_note_content)).setText(text);
        return create;
    }

    private static void save(NotesListActivity list, CreateNoteActivity create) {
        create.findViewById(R.id.btn_create_notebook).performClick();
        assertTrue(TestSupport.await(create::isFinishing));
        back(list, create);
        assertTrue(TestSupport.await(() -> TestSupport.texts(list.findViewById(R.id.recycler_view)).contains(
                ((EditText) create.findViewById(R.id.edt_node_name)).getText() + "|")));
    }

    /** the list's row -> the note's editor -> its "more" button -> NoteDetailActivity */
    private static NoteDetailActivity details(NotesListActivity list, int position) {
        row(list.findViewById(R.id.recycler_view), position).performClick();
        CreateNoteActivity edit = next(list, CreateNoteActivity.class);
        edit.findViewById(R.id.btn_option).performClick();
        return next(edit, NoteDetailActivity.class);
    }

    private static NotesRoutes.Note note(String name) {
        return notes().notes.values().stream().filter(n -> name.equals(n.name)).findFirst().orElse(null);
    }

    private static NotesRoutes.State notes() {
        return TestSupport.backend().store.area(NotesRoutes.State.class);
    }

    /** a notebook made through CreateNoteBookActivity; returns the notes list it opens */
    private static NotesListActivity createNotebook(String name) {
        CreateNoteBookActivity create = Robolectric.buildActivity(CreateNoteBookActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edit_text_create_notes)).setText(name);
        create.findViewById(R.id.btn_create_notebook).performClick();
        assertTrue(TestSupport.await(create::isFinishing));
        return next(create, NotesListActivity.class);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void createListRenameAndDeleteNotebook() {
        TestSupport.signIn("Ann");
        createNotebook("Recipes");

        Fragment myFiles = openCloud(2);
        ViewPager pager = myFiles.getView().findViewById(R.id.vp_my_files);
        pager.setCurrentItem(1);
        assertTrue(TestSupport.await(() -> TestSupport.texts(pager).contains("Recipes|0 notes|")));

        // a row opens the notebook's notes; its chooser's last option renames the notebook
        RecyclerView books = pager.findViewById(R.id.recycler_view);
        row(books, 0).performClick();
        NotesListActivity list = next(myFiles.getActivity(), NotesListActivity.class);
        String id = list.getIntent().getStringExtra("id");
        CreateNoteBookActivity rename = choose(list, R.id.create_notebook, CreateNoteBookActivity.class);
        ((EditText) rename.findViewById(R.id.edit_text_create_notes)).setText("Cooking");
        rename.findViewById(R.id.btn_create_notebook).performClick();
        assertTrue(TestSupport.await(rename::isFinishing));
        back(list, rename);
        assertTrue(TestSupport.texts(list.findViewById(R.id.toolbar)).contains("Cooking"));
        list.onBackPressed();
        back(myFiles.getActivity(), list);
        assertTrue(TestSupport.await(() -> TestSupport.texts(pager).contains("Cooking|")));

        // edit mode, tick the notebook, delete
        myFiles.getView().findViewById(R.id.iv_edit).performClick();
        ((CheckBox) row(books, 0).findViewById(R.id.chk_delete)).setChecked(true);
        ((View) books.getParent()).findViewById(R.id.btn_delete).performClick();
        assertTrue(TestSupport.await(() -> !TestSupport.texts(pager).contains("Cooking")));
        assertFalse(notes().notebooks.containsKey(id));
    }

    @Test
    public void formattedNoteKeepsItsFormattingWhenOpenedAgain() {
        TestSupport.signIn("Cara");
        NotesListActivity list = createNotebook("Diary");
        CreateNoteActivity create = addNote(list, "Monday", "Buy milk");
        AREditText content = create.findViewById(R.id.edt_note_content);
        content.setSelection(0, 8);
        create.findViewById(R.id.btnBold).performClick();
        create.findViewById(R.id.btnUnderline).performClick();
        create.findViewById(R.id.iv_bullet).performClick();
        save(list, create);

        row(list.findViewById(R.id.recycler_view), 0).performClick();
        CreateNoteActivity again = next(list, CreateNoteActivity.class);
        assertEquals("Monday", ((EditText) again.findViewById(R.id.edt_node_name)).getText().toString());
        Editable text = ((AREditText) again.findViewById(R.id.edt_note_content)).getText();
        assertEquals("Buy milk", text.toString().trim());
        assertEquals(Typeface.BOLD, text.getSpans(0, 8, StyleSpan.class)[0].getStyle());
        assertEquals(1, text.getSpans(0, 8, UnderlineSpan.class).length);
        assertEquals(1, text.getSpans(0, 8, BulletSpan.class).length);
    }

    @Test
    public void meetingNoteWithAttendee() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NotesListActivity list = createNotebook("Meetings");
        CreateMeetingNoteActivity meeting = choose(list, R.id.create_meeting, CreateMeetingNoteActivity.class);
        ((EditText) meeting.findViewById(R.id.edt_title)).setText("Kickoff");
        meeting.findViewById(R.id.txt_add_member).performClick();
        AddAttendeesActivity pick = next(meeting, AddAttendeesActivity.class);
        RecyclerView people = pick.findViewById(R.id.list_connection_group);
        assertTrue(TestSupport.await(() -> people.getAdapter().getItemCount() == 1));
        row(people, 0).findViewById(R.id.tv_share).performClick();
        pick.onBackPressed();
        back(meeting, pick);
        assertTrue(TestSupport.await(() -> TestSupport.texts(meeting.findViewById(R.id.ll_attendees)).contains("Bob Test|")));

        ((EditText) meeting.findViewById(R.id.edt_agenda)).setText("Plan");
        ((EditText) meeting.findViewById(R.id.edt_discussion)).setText("Dates");
        ((EditText) meeting.findViewById(R.id.ll_items).findViewById(R.id.editText)).setText("Book room");
        meeting.onBackPressed();
        assertTrue(TestSupport.await(meeting::isFinishing));
        back(list, meeting);
        assertTrue(TestSupport.await(() -> TestSupport.texts(list.findViewById(R.id.recycler_view)).contains("Kickoff|")));
        assertEquals(bob.id, note("Kickoff").meeting.getAsJsonArray("attendees").get(0).getAsString());
    }

    @Test
    public void toDoListItemTickedAndSaved() {
        TestSupport.signIn("Dan");
        NotesListActivity list = createNotebook("Chores");
        CreateToDoListActivity todo = choose(list, R.id.create_todo, CreateToDoListActivity.class);
        ((EditText) todo.findViewById(R.id.edit_text_title)).setText("Weekend");
        ((EditText) todo.findViewById(R.id.edit_text_item)).setText("Wash car");
        todo.findViewById(R.id.btn_add_item).performClick();
        todo.findViewById(R.id.btn_save).performClick();
        assertTrue(TestSupport.await(todo::isFinishing));
        back(list, todo);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue(TestSupport.await(() -> TestSupport.texts(rows).contains("Weekend|")));

        row(rows, 0).performClick();
        CreateToDoListActivity again = next(list, CreateToDoListActivity.class);
        CheckBox item = (CheckBox) ((LinearLayout) again.findViewById(R.id.ll_items)).getChildAt(0);
        assertEquals("Wash car", item.getText().toString());
        item.performClick();
        again.findViewById(R.id.btn_save).performClick();
        assertTrue(TestSupport.await(again::isFinishing));
        assertTrue(note("Weekend").todo.get(0).getAsJsonObject().get("complete").getAsBoolean());
    }

    @Test
    public void moveNoteToAnotherNotebook() {
        TestSupport.signIn("Eve");
        String work = createNotebook("Work").getIntent().getStringExtra("id");
        NotesListActivity list = createNotebook("Home");
        save(list, addNote(list, "Taxes", "Due in April"));
        NoteDetailActivity detail = details(list, 0);
        detail.findViewById(R.id.tv_move).performClick();
        MoveNoteActivity move = next(detail, MoveNoteActivity.class);
        ListView books = move.findViewById(R.id.list_notebooks);
        assertTrue(TestSupport.await(() -> books.getCount() == 1));
        assertEquals("Work", books.getAdapter().getItem(0));
        books.performItemClick(null, 0, 0);
        assertTrue(TestSupport.await(move::isFinishing));
        assertEquals(work, note("Taxes").parent);
        back(detail, move);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deleteNote() {
        TestSupport.signIn("Fay");
        NotesListActivity list = createNotebook("Scratch");
        save(list, addNote(list, "Draft", "Old text"));
        NoteDetailActivity detail = details(list, 0);
        detail.findViewById(R.id.tv_delete).performClick();
        assertTrue(TestSupport.await(() -> !detail.getSupportFragmentManager().getFragments().isEmpty()));
        detail.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_yes).performClick();
        assertTrue(TestSupport.await(detail::isFinishing));
        assertEquals(null, note("Draft"));
    }

    @Test
    public void shareNoteAndSeeItsParticipants() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NotesListActivity list = createNotebook("Plans");
        save(list, addNote(list, "Trip", "Rome in May"));
        NoteDetailActivity detail = details(list, 0);
        detail.findViewById(R.id.tv_share).performClick();
        ShareNoteActivity share = next(detail, ShareNoteActivity.class);
        RecyclerView people = share.findViewById(R.id.list_connection_group);
        assertTrue(TestSupport.await(() -> people.getAdapter() != null && people.getAdapter().getItemCount() > 0));
        for (int k = 0; k < people.getAdapter().getItemCount(); k++) {
            View button = row(people, k).findViewById(R.id.tv_share);
            if (button != null && button.getTag() != null) button.performClick();
        }
        assertTrue(TestSupport.await(() -> note("Trip").sharedWith.contains(bob.id)));
        share.finish();
        back(detail, share);
        assertTrue(TestSupport.await(() -> TestSupport.texts(detail.findViewById(R.id.ll_shared_user)).contains("Bob Test|")));
    }

    /** MyFilesFragment (drawer -> Cloud -> Notes) opens on the Recent tab */
    @Test
    public void recentNotes() {
        TestSupport.signIn("Gus");
        NotesListActivity list = createNotebook("Kitchen");
        save(list, addNote(list, "Groceries", "Eggs and flour"));
        ViewPager pager = openCloud(2).getView().findViewById(R.id.vp_my_files);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(TestSupport.await(() -> TestSupport.texts(pager).contains("Groceries|")));
    }

    @Test
    public void searchNotes() {
        TestSupport.signIn("Hal");
        NotesListActivity list = createNotebook("Garden");
        save(list, addNote(list, "Seeds", "Tomatoes and basil"));
        View myFiles = openCloud(2).getView();
        myFiles.findViewById(R.id.iv_search).performClick();
        ((EditText) myFiles.findViewById(R.id.edt_search)).setText("basil");
        RecyclerView found = myFiles.findViewById(R.id.recycler_search);
        assertTrue(TestSupport.await(() -> TestSupport.texts(found).contains("Seeds|")));
    }

    @Test
    public void notesSharedWithTheUser() {
        Store.User bob = TestSupport.signIn("Bob");
        TestSupport.signIn("Ann");
        NotesListActivity list = createNotebook("Team");
        save(list, addNote(list, "Roadmap", "Q3 goals"));
        note("Roadmap").sharedWith.add(bob.id);

        TestSupport.signIn(bob);
        Fragment shared = openCloud(3);
        ViewPager pager = shared.getView().findViewById(R.id.vp_my_files);
        pager.setCurrentItem(2);
        assertTrue(TestSupport.await(() -> TestSupport.texts(pager).contains("Roadmap|")));
    }
}
