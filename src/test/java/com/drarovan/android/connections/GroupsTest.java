/*
 * Drives the Contacts screen's Groups tab from start to end under Robolectric. A group is created
 * from a connection of the signed-in user, then opened to show its members and a shared file. It
 * is renamed and given a second member from its menu, then deleted. Screens opened for a result
 * are built by started, and their results are fed back by returnResult, so each step must finish
 * its activity before the next one opens. Every change is checked in the backend's group list and
 * also on screen, through TestSupport.await polls.
 */
package com.drarovan.android.connections;

import static com.drarovan.android.connections.ConnectionsTest.awaitRow;
import static com.drarovan.android.connections.ConnectionsTest.menuRow;
import static com.drarovan.android.connections.ConnectionsTest.openContacts;
import static com.drarovan.android.connections.ConnectionsTest.row;
import static com.drarovan.android.connections.ConnectionsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.digidex.CreateGroupActivity;
import com.drarovan.android.activities.digidex.DeleteGroupActivity;
import com.drarovan.android.fragments.connection.DigidexFragment;
import com.drarovan.android.fragments.connection.GroupDetailFragment;
import com.drarovan.android.fragments.connection.GroupMenuFragment;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Groups in the Contact section: create with chosen connections, members and files, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** runs the activity the screen started for a result, lets the test act on it, and hands its result back */
    static <T extends Activity> T started(NavigationDrawerActivity a, Class<T> type) {
        // peekNext leaves the request queued so returnResult can take it later. Building the
        // activity from this same intent gives the new screen the extras the calling screen
        // passed.
        ShadowActivity.IntentForResult i = shadowOf(a).peekNextStartedActivityForResult();
        // Fails at once if the tap started some other activity, such as the wrong menu row's
        // screen.
        assertEquals(type.getName(), i.intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so its views exist for
        // findViewById.
        return Robolectric.buildActivity(type, i.intent).setup().get();
    }

    /**
     * Feeds a finished child's result code and data back to the activity that started it. Call it
     * exactly once for each call to started, so the request queue stays in step.
     */
    static void returnResult(NavigationDrawerActivity a, Activity done) {
        // The result code and intent are read only after the child has called finish.
        assertTrue(TestSupport.await(done::isFinishing));
        // Unlike the peek in started, getNext removes the queued request, so the next call to
        // started sees the following one.
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(i.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void createsListsRenamesAndDeletesGroup() {
        // Three users are signed in; the groups checked below are those of the user signed in
        // last, who is connected to both others, so the chooser can list two connections.
        Store.User bob = TestSupport.signIn("Bob");
        Store.User cy = TestSupport.signIn("Cy");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, cy.id);
        NavigationDrawerActivity a = openContacts();
        // Tapping the parent of the "Groups" label, which is the tab view, switches to the Groups
        // page.
        TestSupport.tap((View) TestSupport.find(top(a).getView().findViewById(R.id.tabs), "Groups").getParent());
        // The Groups page is a child fragment of the Contacts fragment. It is kept here so the
        // list and empty-state checks at the end can still reach it after other fragments cover
        // it.
        Fragment groups = top(a).getChildFragmentManager().findFragmentById(R.id.groups_container);
        TestSupport.tap(groups.getView().findViewById(R.id.add_item));

        CreateGroupActivity create = started(a, CreateGroupActivity.class);
        ((EditText) create.findViewById(R.id.edt_group_name)).setText("Team");
        // After a name is entered, create moves the same activity on to the connection chooser
        // read below.
        TestSupport.tap(create.findViewById(R.id.btn_create));
        RecyclerView choices = create.findViewById(R.id.list_connection);
        // Both connections are awaited so the list is fully loaded, but only one of them is
        // picked.
        awaitRow(choices, "Cy Test");
        TestSupport.tap(awaitRow(choices, "Bob Test"));
        TestSupport.tap(create.findViewById(R.id.btn_add));
        returnResult(a, create);

        RecyclerView list = groups.getView().findViewById(R.id.recycler_items);
        View team = awaitRow(list, "Team");
        JsonObject g = ConnectionRoutes.groupsOf(TestSupport.backend(), ann).get(0).getAsJsonObject();
        // Only one connection was picked, yet members counts 2; adding one more later makes it 3.
        assertEquals(2, g.getAsJsonArray("members").size());

        // the group's members and files
        JsonObject file = new JsonObject();
        // The file is added straight through the backend with an id, a name and a MIME type, not
        // through the UI.
        file.addProperty("_id", "f1");
        file.addProperty("name", "plan.pdf");
        file.addProperty("mimeType", "application/pdf");
        ConnectionRoutes.shareWithGroup(TestSupport.backend(), g.get("_id").getAsString(), file);
        // Tapping the row's container opens the group's detail fragment on top.
        TestSupport.tap(team.findViewById(R.id.ll_container));
        assertTrue(TestSupport.await(() -> top(a) instanceof GroupDetailFragment && top(a).getView() != null));
        GroupDetailFragment detail = (GroupDetailFragment) top(a);
        awaitRow(detail.getView().findViewById(R.id.list_members), "Bob Test");
        TestSupport.tap(detail.getView().findViewById(R.id.tv_tab_activity));
        // The files ListView and its adapter exist only after the Activity tab has loaded, so both
        // are awaited before counting.
        assertTrue(TestSupport.await(() -> detail.getView().findViewById(R.id.recycler_file) != null
                && ((ListView) detail.getView().findViewById(R.id.recycler_file)).getAdapter() != null));
        ListView files = detail.getView().findViewById(R.id.recycler_file);
        assertEquals(1, files.getAdapter().getCount());
        // Switching back to the members tab leaves the detail view in place for the later title
        // and member checks.
        TestSupport.tap(detail.getView().findViewById(R.id.tv_tab_member)); // the tabs stay on screen over the files

        // rename: the menu's "Edit Group"
        TestSupport.tap(detail.getView().findViewById(R.id.iv_more));
        // The menu opens over the detail. Its ListView is kept and reused for the edit, add and
        // delete actions below.
        assertTrue(TestSupport.await(() -> top(a) instanceof GroupMenuFragment && top(a).getView() != null));
        ListView menu = top(a).getView().findViewById(R.id.list_menu);
        TestSupport.tap(menuRow(menu, "Edit Group"));
        // Edit Group reuses the create screen, showing only the name field.
        CreateGroupActivity edit = started(a, CreateGroupActivity.class);
        ((EditText) edit.findViewById(R.id.edt_group_name)).setText("Crew");
        TestSupport.tap(edit.findViewById(R.id.btn_create));
        returnResult(a, edit);
        assertEquals("Crew", ConnectionRoutes.groupsOf(TestSupport.backend(), ann).get(0).getAsJsonObject().get("name").getAsString());
        // The detail under the menu must show the new title too, not just the backend.
        assertTrue(TestSupport.await(() -> "Crew".equals(((TextView) detail.getView().findViewById(R.id.tvContactName)).getText().toString())));

        // add a member: the menu's "Add New Member"
        TestSupport.tap(menuRow(menu, "Add New Member"));
        CreateGroupActivity add = started(a, CreateGroupActivity.class);
        TestSupport.tap(awaitRow(add.findViewById(R.id.list_connection), "Cy Test"));
        TestSupport.tap(add.findViewById(R.id.btn_add));
        returnResult(a, add);
        // Three members: the two counted earlier plus the connection picked here.
        assertEquals(3, ConnectionRoutes.groupsOf(TestSupport.backend(), ann).get(0).getAsJsonObject().getAsJsonArray("members").size());
        assertTrue(TestSupport.await(() -> { // the group's screen, under the menu, lists the new member
            ListView members = detail.getView().findViewById(R.id.list_members);
            // getCount includes footer rows, so they are subtracted; for example, 3 members plus 1
            // footer gives 4 - 1 = 3.
            return members.getAdapter().getCount() - members.getFooterViewsCount() == 3;
        }));

        // delete: the menu's "Delete Group", confirmed; the group leaves the list
        TestSupport.tap(menuRow(menu, "Delete Group"));
        // Delete Group asks for confirmation in its own activity; tv_yes confirms.
        DeleteGroupActivity delete = started(a, DeleteGroupActivity.class);
        TestSupport.tap(delete.findViewById(R.id.tv_yes));
        returnResult(a, delete);
        assertEquals(0, ConnectionRoutes.groupsOf(TestSupport.backend(), ann).size());
        // After the delete, the top fragment is the Contacts one again, and the held Groups page
        // shows its no-items text.
        assertTrue(TestSupport.await(() -> top(a) instanceof DigidexFragment
                && groups.getView().findViewById(R.id.tv_no_item).isShown()));
        // row returns null when no row shows the text, so this checks both an empty adapter and no
        // leftover view.
        assertTrue(TestSupport.await(() -> list.getAdapter().getItemCount() == 0 && row(list, "Crew") == null));
    }
}
