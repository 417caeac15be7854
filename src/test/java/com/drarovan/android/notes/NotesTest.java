/*
 * Drives the Cloud section's notes screens under Robolectric. Notebooks are created, renamed and
 * deleted, and notes, meeting notes and to-do lists are written, reopened, moved, deleted, shared
 * and searched. Most tests sign users in and seed notebooks and notes straight into the backend
 * store with notebook and seedNote. They then walk the UI from the navigation drawer through
 * openCloud and openNotebook. Child screens are fetched with TestSupport.next, and their results
 * are handed back by hand with back, so a parent sees a child's outcome only after back runs.
 * Outcomes are checked in the store's notes area, read through notes and note, or in the texts
 * shown on screen.
 */
package com.drarovan.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.BulletSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.notes.AddAttendeesActivity;
import com.drarovan.android.activities.notes.CloudSharedNoteDetailsActivity;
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
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    /** past the welcome, drawer -> Cloud (past its intro, as on a first visit) -> the cloud home's row with the given title */
    private static Fragment openCloud(String section) {
        // Each call builds and resumes a new drawer activity, so every walk starts at the welcome
        // screen that tv_skip dismisses.
        NavigationDrawerActivity drawer = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        TestSupport.tap(drawer.findViewById(R.id.tv_skip));
        TestSupport.openFromDrawer(drawer, "Cloud");
        // Cloud shows its intro first; btn_start leads on to the cloud home.
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudIntroFragment));
        TestSupport.tap(drawer.findViewById(R.id.btn_start));
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() instanceof CloudHomeFragment));
        Fragment home = drawer.getCurrentFragment();
        // The section's row in the folder list is found by its title once it shows, and the tap
        // goes to TestSupport.clickable of that view.
        TestSupport.tap(TestSupport.clickable(shown(home.getView().findViewById(R.id.rv_cloud_folderlist), section)));
        // Waits until the current fragment is no longer the home, then returns the new one, for
        // example the tabbed Notes screen for "Notes".
        assertTrue(TestSupport.await(() -> drawer.getCurrentFragment() != home));
        return drawer.getCurrentFragment();
    }

    /** taps the tab with the given title of a tabbed screen */
    private static void tab(Fragment tabs, String title) {
        // The tab view is the parent of the title's text view, so the tap goes to the parent.
        TestSupport.tap((View) shown(tabs.getView().findViewById(R.id.tabs), title).getParent());
    }

    /** drawer -> Cloud -> Notes -> Notebooks -> the notebook's row: its notes list */
    private static NotesListActivity openNotebook(String name) {
        Fragment myFiles = openCloud("Notes");
        tab(myFiles, "Notebooks");
        // The notebook rows sit in the vp_my_files pager; a tap opens the notebook's notes list as
        // a new activity.
        TestSupport.tap(row(myFiles.getView().findViewById(R.id.vp_my_files), name));
        return TestSupport.next(myFiles.getActivity(), NotesListActivity.class);
    }

    /** the view under root that shows the given word, once it shows */
    private static View shown(View root, String word) {
        // texts joins view texts with a "|" after each, as the check "Recipes|0 notes|" shows, so
        // word plus "|" matches a text that ends with the word. The await's result is ignored, so
        // find still runs if the wait times out.
        TestSupport.await(() -> TestSupport.texts(root).contains(word + "|"));
        return TestSupport.find(root, word);
    }

    /** the row of a list that shows the given word */
    private static View row(View list, String word) {
        View v = shown(list, word);
        while (!(v.getParent() instanceof RecyclerView) && v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** hands the result that {@code child} set back to {@code parent}, which started it for a result */
    private static void back(Activity parent, Activity child) {
        // The child's own intent serves as the request intent. Call this only after the child has
        // set its result, usually once it is finishing.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** a create button of the screen ("New", or the empty list's add image) -> the chooser's option -> its screen */
    private static <T extends Activity> T choose(Activity from, View create, String option, Class<T> c) {
        TestSupport.tap(create);
        // The create button opens the chooser; tapping an option sets its result.
        CreateNewActivity chooser = TestSupport.next(from, CreateNewActivity.class);
        TestSupport.tap(TestSupport.find(chooser.getWindow().getDecorView(), option));
        // The chooser's result is handed to from, which then starts the chosen screen; next
        // fetches that screen.
        back(from, chooser);
        return TestSupport.next(from, c);
    }

    private static <T extends Activity> T choose(NotesListActivity list, String option, Class<T> c) {
        // A notebook list shows either its "New" button or the empty list's add image. Whichever
        // is shown is used, with "New" checked first.
        View create = list.findViewById(R.id.create_new), add = list.findViewById(R.id.btn_add_item);
        assertTrue(TestSupport.await(() -> create.isShown() || add.isShown()));
        return choose(list, create.isShown() ? create : add, option, c);
    }

    /** a notebook of the user, seeded in the stand-in */
    private static String notebook(Store.User owner, String name) {
        NotesRoutes.Notebook nb = new NotesRoutes.Notebook();
        // The id comes from the store's newId, and the notebook is stored by that id in the notes
        // area. The id is returned so tests can seed notes into it or compare a note's parent.
        nb.id = TestSupport.backend().store.newId();
        nb.ownerId = owner.id;
        nb.name = name;
        notes().notebooks.put(nb.id, nb);
        return nb.id;
    }

    /** a plain note in the notebook, seeded in the stand-in */
    private static void seedNote(Store.User owner, String notebook, String name, String content) {
        NotesRoutes.Note n = new NotesRoutes.Note();
        n.id = TestSupport.backend().store.newId();
        n.ownerId = owner.id;
        n.parent = notebook;
        // "regular" is a plain note; the meeting test below changes a seeded note to "meeting".
        n.nature = "regular";
        n.name = name;
        n.content = content;
        notes().notes.put(n.id, n);
    }

    /** the note's row -> its editor -> "More" -> NoteDetailActivity */
    private static NoteDetailActivity details(NotesListActivity list, String title) {
        TestSupport.tap(row(list.findViewById(R.id.recycler_view), title));
        // Opening a note's row brings up its editor, and btn_option there leads to the details
        // screen.
        CreateNoteActivity edit = TestSupport.next(list, CreateNoteActivity.class);
        TestSupport.tap(edit.findViewById(R.id.btn_option));
        return TestSupport.next(edit, NoteDetailActivity.class);
    }

    private static NotesRoutes.Note note(String name) {
        // Returns the first note whose name matches exactly, or null when none does; deleteNote
        // relies on the null.
        return notes().notes.values().stream().filter(n -> name.equals(n.name)).findFirst().orElse(null);
    }

    private static NotesRoutes.State notes() {
        return TestSupport.backend().store.area(NotesRoutes.State.class);
    }

    /** the Notebooks tab's create button offers "Notebook", which creates one */
    @Test
    public void notebookCreatedRenamedAndDeletedOnTheNotebooksTab() {
        TestSupport.signIn("Ann");
        Fragment myFiles = openCloud("Notes");
        tab(myFiles, "Notebooks");
        View books = myFiles.getView().findViewById(R.id.recycler_view);
        Activity host = myFiles.getActivity();
        // The Notebooks tab's create button sits beside the list, so it is looked up from the
        // list's parent.
        CreateNoteBookActivity create = choose(host, ((View) books.getParent()).findViewById(R.id.create_notebook), "Notebook",
                CreateNoteBookActivity.class);
        ((EditText) create.findViewById(R.id.edit_text_create_notes)).setText("Recipes");
        TestSupport.tap(create.findViewById(R.id.btn_create_notebook));
        assertTrue(TestSupport.await(create::isFinishing));
        // the new notebook opens, and the tab lists it
        NotesListActivity created = TestSupport.next(create, NotesListActivity.class);
        String id = created.getIntent().getStringExtra("id");
        // The create screen's result goes to the host before the tab is checked.
        back(host, create);
        shown(books, "Recipes");
        // The row shows the name and then a note count of 0.
        assertTrue(TestSupport.texts(books).contains("Recipes|0 notes|"));
        // The navigation icon leaves the new notebook's list.
        TestSupport.tap(created.findViewById(R.id.ivNavigation));

        // inside the notebook, the chooser's "Notebook" renames it
        TestSupport.tap(row(books, "Recipes"));
        NotesListActivity list = TestSupport.next(host, NotesListActivity.class);
        // Inside a notebook, the chooser's "Notebook" opens the same screen, which here renames
        // the notebook.
        CreateNoteBookActivity rename = choose(list, "Notebook", CreateNoteBookActivity.class);
        ((EditText) rename.findViewById(R.id.edit_text_create_notes)).setText("Cooking");
        TestSupport.tap(rename.findViewById(R.id.btn_create_notebook));
        assertTrue(TestSupport.await(rename::isFinishing));
        back(list, rename);
        // The list's toolbar must show the new name after the rename result is handed back.
        assertTrue(TestSupport.texts(list.findViewById(R.id.toolbar)).contains("Cooking"));
        TestSupport.tap(list.findViewById(R.id.ivNavigation));
        // The list's own result goes to the host, so the Notebooks tab shows the renamed row.
        back(host, list);
        shown(books, "Cooking");

        // edit mode, tick the notebook, delete
        TestSupport.tap(myFiles.getView().findViewById(R.id.iv_edit));
        TestSupport.tap(row(books, "Cooking").findViewById(R.id.chk_delete));
        TestSupport.tap(((View) books.getParent()).findViewById(R.id.btn_delete));
        assertTrue(TestSupport.await(() -> !TestSupport.texts(books).contains("Cooking")));
        // The notebook is gone from the store as well as from the screen.
        assertFalse(notes().notebooks.containsKey(id));
    }

    @Test
    public void formattedNoteKeepsItsFormattingWhenOpenedAgain() {
        notebook(TestSupport.signIn("Cara"), "Diary");
        NotesListActivity list = openNotebook("Diary");
        CreateNoteActivity create = choose(list, "Note", CreateNoteActivity.class);
        ((EditText) create.findViewById(R.id.edt_node_name)).setText("Monday");
        AREditText content = create.findViewById(R.id.edt_note_content);
        content.setText("Buy milk");
        // The selection spans all 8 characters of "Buy milk", so bold, underline and bullet apply
        // to the whole text.
        content.setSelection(0, 8);
        TestSupport.tap(create.findViewById(R.id.btnBold));
        TestSupport.tap(create.findViewById(R.id.btnUnderline));
        TestSupport.tap(create.findViewById(R.id.iv_bullet));
        // The note screen's save button shares its id with the notebook screen's create button.
        TestSupport.tap(create.findViewById(R.id.btn_create_notebook));
        assertTrue(TestSupport.await(create::isFinishing));
        back(list, create);

        TestSupport.tap(row(list.findViewById(R.id.recycler_view), "Monday"));
        CreateNoteActivity again = TestSupport.next(list, CreateNoteActivity.class);
        Editable text = ((AREditText) again.findViewById(R.id.edt_note_content)).getText();
        // The text is trimmed before comparing, so whitespace around the reloaded text is ignored.
        assertEquals("Buy milk", text.toString().trim());
        // The first StyleSpan over 0 to 8 must be bold; the underline and bullet checks need
        // exactly one span each.
        assertEquals(Typeface.BOLD, text.getSpans(0, 8, StyleSpan.class)[0].getStyle());
        assertEquals(1, text.getSpans(0, 8, UnderlineSpan.class).length);
        assertEquals(1, text.getSpans(0, 8, BulletSpan.class).length);
    }

    @Test
    public void meetingNoteWithAttendee() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User cy = TestSupport.signIn("Cy");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, cy.id);
        // The notebook already holds one note when the meeting note is created.
        seedNote(ann, notebook(ann, "Meetings"), "Agenda", "Topics");
        NotesListActivity list = openNotebook("Meetings");
        CreateMeetingNoteActivity meeting = choose(list, "Meeting note", CreateMeetingNoteActivity.class);
        ((EditText) meeting.findViewById(R.id.edt_title)).setText("Kickoff");
        TestSupport.tap(meeting.findViewById(R.id.txt_add_member));
        AddAttendeesActivity pick = TestSupport.next(meeting, AddAttendeesActivity.class);
        View connections = pick.findViewById(R.id.list_connection_group);
        // tv_share in a connection's row picks that connection as an attendee.
        TestSupport.tap(row(connections, "Bob Test").findViewById(R.id.tv_share));
        // a search for the next attendee hides Bob, who stays picked
        ((EditText) pick.findViewById(R.id.edt_search_connection)).setText("Cy");
        // The search text filters the list, so the first pick is no longer shown while the second
        // is picked.
        assertTrue(TestSupport.await(() -> !TestSupport.texts(connections).contains("Bob Test")));
        TestSupport.tap(row(connections, "Cy Test").findViewById(R.id.tv_share));
        // Pressing back finishes the picker, and its result is then handed to the meeting screen,
        // which lists both attendees.
        pick.onBackPressed();
        back(meeting, pick);
        shown(meeting.findViewById(R.id.ll_attendees), "Bob Test");
        shown(meeting.findViewById(R.id.ll_attendees), "Cy Test");

        ((EditText) meeting.findViewById(R.id.edt_agenda)).setText("Plan");
        ((EditText) meeting.findViewById(R.id.edt_discussion)).setText("Dates");
        ((EditText) meeting.findViewById(R.id.ll_items).findViewById(R.id.editText)).setText("Book room");
        // The navigation icon saves the meeting note and finishes the screen.
        TestSupport.tap(meeting.findViewById(R.id.ivNavigation));
        assertTrue(TestSupport.await(meeting::isFinishing));
        back(list, meeting);
        // Attendees are stored in the order picked: the first pick at 0, the second at 1.
        assertEquals(bob.id, note("Kickoff").meeting.getAsJsonArray("attendees").get(0).getAsString());
        assertEquals(cy.id, note("Kickoff").meeting.getAsJsonArray("attendees").get(1).getAsString());

        // the saved meeting note shows its action item's words, and its "More" opens its details
        TestSupport.tap(row(list.findViewById(R.id.recycler_view), "Kickoff"));
        CreateMeetingNoteActivity again = TestSupport.next(list, CreateMeetingNoteActivity.class);
        // When reopened, the action item's words appear in list_item.
        shown(again.findViewById(R.id.list_item), "Book room");
        TestSupport.tap(again.findViewById(R.id.ll_more));
        assertEquals("Kickoff", ((TextView) TestSupport.next(again, NoteDetailActivity.class).findViewById(R.id.tv_title)).getText().toString());
    }

    /** a meeting note that came without an action list: its details' "Edit", an action item, back saves it */
    @Test
    public void meetingNoteWithoutActionItemsEditedAndSaved() {
        Store.User ivy = TestSupport.signIn("Ivy");
        seedNote(ivy, notebook(ivy, "Board"), "Review", "");
        // The seeded note is changed in the store into a meeting note with an agenda and
        // discussions but no "action" array.
        NotesRoutes.Note review = note("Review");
        review.nature = "meeting";
        review.meeting = new JsonObject();
        review.meeting.addProperty("agenda", "Budget");
        review.meeting.addProperty("discussions", "Costs");
        NotesListActivity list = openNotebook("Board");
        TestSupport.tap(row(list.findViewById(R.id.recycler_view), "Review"));
        CreateMeetingNoteActivity meeting = TestSupport.next(list, CreateMeetingNoteActivity.class);
        TestSupport.tap(meeting.findViewById(R.id.ll_more));
        NoteDetailActivity detail = TestSupport.next(meeting, NoteDetailActivity.class);
        // Edit on the details screen returns a result that puts the meeting screen into editing
        // once back hands it over.
        TestSupport.tap(detail.findViewById(R.id.tv_edit));
        back(meeting, detail);
        ((EditText) meeting.findViewById(R.id.ll_items).findViewById(R.id.editText)).setText("Send report");
        TestSupport.tap(meeting.findViewById(R.id.ivNavigation));
        assertTrue(TestSupport.await(meeting::isFinishing));
        // Saving creates the "action" array with the typed words as its first entry's "item".
        assertEquals("Send report", review.meeting.getAsJsonArray("action").get(0).getAsJsonObject().get("item").getAsString());
    }

    @Test
    public void toDoListItemTickedAndSaved() {
        notebook(TestSupport.signIn("Dan"), "Chores");
        NotesListActivity list = openNotebook("Chores");
        CreateToDoListActivity todo = choose(list, "To-do list", CreateToDoListActivity.class);
        ((EditText) todo.findViewById(R.id.edit_text_title)).setText("Weekend");
        ((EditText) todo.findViewById(R.id.edit_text_item)).setText("Wash car");
        // The typed item is added to the list before saving.
        TestSupport.tap(todo.findViewById(R.id.btn_add_item));
        TestSupport.tap(todo.findViewById(R.id.btn_save));
        assertTrue(TestSupport.await(todo::isFinishing));
        back(list, todo);

        TestSupport.tap(row(list.findViewById(R.id.recycler_view), "Weekend"));
        CreateToDoListActivity again = TestSupport.next(list, CreateToDoListActivity.class);
        // Tapping the item's text ticks it, and saving stores it as complete.
        TestSupport.tap(TestSupport.find(again.findViewById(R.id.ll_items), "Wash car"));
        TestSupport.tap(again.findViewById(R.id.btn_save));
        assertTrue(TestSupport.await(again::isFinishing));
        assertTrue(note("Weekend").todo.get(0).getAsJsonObject().get("complete").getAsBoolean());
    }

    @Test
    public void moveNoteToAnotherNotebook() {
        Store.User eve = TestSupport.signIn("Eve");
        // The target notebook's id is kept to compare with the note's new parent.
        String work = notebook(eve, "Work");
        seedNote(eve, notebook(eve, "Home"), "Taxes", "Due in April");
        NotesListActivity list = openNotebook("Home");
        NoteDetailActivity detail = details(list, "Taxes");
        TestSupport.tap(detail.findViewById(R.id.tv_move));
        MoveNoteActivity move = TestSupport.next(detail, MoveNoteActivity.class);
        // Picking a notebook row moves the note and finishes the move screen at once.
        TestSupport.tap(row(move.findViewById(R.id.list_notebooks), "Work"));
        assertTrue(TestSupport.await(move::isFinishing));
        assertEquals(work, note("Taxes").parent);
        back(detail, move);
        // Once the move result is handed over, the details screen finishes too.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deleteNote() {
        Store.User fay = TestSupport.signIn("Fay");
        seedNote(fay, notebook(fay, "Scratch"), "Draft", "Old text");
        NoteDetailActivity detail = details(openNotebook("Scratch"), "Draft");
        TestSupport.tap(detail.findViewById(R.id.tv_delete));
        // Delete shows a confirmation fragment inside the details activity; its tv_yes is tapped
        // below.
        assertTrue(TestSupport.await(() -> !detail.getSupportFragmentManager().getFragments().isEmpty()));
        TestSupport.tap(detail.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_yes));
        assertTrue(TestSupport.await(detail::isFinishing));
        // The note is gone from the store, so note returns null.
        assertEquals(null, note("Draft"));
    }

    @Test
    public void shareNoteAndSeeItsParticipants() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        seedNote(ann, notebook(ann, "Plans"), "Trip", "Rome in May");
        NoteDetailActivity detail = details(openNotebook("Plans"), "Trip");
        TestSupport.tap(detail.findViewById(R.id.tv_share));
        ShareNoteActivity share = TestSupport.next(detail, ShareNoteActivity.class);
        TestSupport.tap(row(share.findViewById(R.id.list_connection_group), "Bob Test").findViewById(R.id.tv_share));
        // The tap on the row's share mark is enough to add the connection to sharedWith.
        assertTrue(TestSupport.await(() -> note("Trip").sharedWith.contains(bob.id)));
        // The share screen is finished directly, and its result is then handed back so the details
        // list the participant.
        share.finish();
        back(detail, share);
        shown(detail.findViewById(R.id.ll_shared_user), "Bob Test");
        // the edit icon of the participants opens the note's sharing details
        TestSupport.tap(detail.findViewById(R.id.iv_edit_share));
        CloudSharedNoteDetailsActivity shared = TestSupport.next(detail, CloudSharedNoteDetailsActivity.class);
        // its remove mark stops the share
        View bobRow = shown(shared.findViewById(R.id.recycler_shared_users), "Bob Test");
        // The remove mark sits in the parent of the name's text view, so it is found from there.
        TestSupport.tap(((View) bobRow.getParent()).findViewById(R.id.iv_remove));
        assertTrue(TestSupport.await(() -> !note("Trip").sharedWith.contains(bob.id)));
    }

    /** drawer -> Cloud -> Notes opens on the Recent tab; its "New" opens the chooser */
    @Test
    public void recentNotes() {
        Store.User gus = TestSupport.signIn("Gus");
        seedNote(gus, notebook(gus, "Kitchen"), "Groceries", "Eggs and flour");
        Fragment myFiles = openCloud("Notes");
        // Notes opens on its Recent tab; the list's parent also holds the "New" button.
        View recent = (View) myFiles.getView().findViewById(R.id.recycler_recent_notes).getParent();
        shown(recent, "Groceries");
        TestSupport.tap(TestSupport.clickable(TestSupport.find(recent, "New")));
        TestSupport.next(myFiles.getActivity(), CreateNewActivity.class);
    }

    @Test
    public void searchNotes() {
        Store.User hal = TestSupport.signIn("Hal");
        seedNote(hal, notebook(hal, "Garden"), "Seeds", "Tomatoes and basil");
        View myFiles = openCloud("Notes").getView();
        TestSupport.tap(myFiles.findViewById(R.id.iv_search));
        ((EditText) myFiles.findViewById(R.id.edt_search)).setText("basil");
        // The note is found by a word in its content, not in its name, and its name shows among
        // the results.
        shown(myFiles.findViewById(R.id.recycler_search), "Seeds");
    }

    @Test
    public void notesSharedWithTheUser() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        seedNote(ann, notebook(ann, "Team"), "Roadmap", "Q3 goals");
        // The note is shared straight through the store, with no UI step.
        note("Roadmap").sharedWith.add(bob.id);

        // Signing in the first user again makes the Shared section show notes shared with that
        // user.
        TestSupport.signIn(bob);
        Fragment shared = openCloud("Shared");
        // The tab title counts the one note shared with the user.
        tab(shared, "Notes (1)");
        shown(shared.getView().findViewById(R.id.vp_my_files), "Roadmap");
    }
}
