package com.drarovan.android.connections;

import static com.drarovan.android.connections.ConnectionsTest.clickRow;
import static com.drarovan.android.connections.ConnectionsTest.openContacts;
import static com.drarovan.android.connections.ConnectionsTest.row;
import static com.drarovan.android.connections.ConnectionsTest.rowWithText;
import static com.drarovan.android.connections.ConnectionsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Groups in the Contact section: create with chosen connections, members and files, rename, delete. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /** runs the activity the screen started for a result, lets the test act on it, and hands its result back */
    static <T extends Activity> T started(NavigationDrawerActivity a, Class<T> type) {
        ShadowActivity.IntentForResult i = shadowOf(a).peekNextStartedActivityForResult();
        assertEquals(type.getName(), i.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, i.intent).setup().get();
    }

    static void returnResult(NavigationDrawerActivity a, Activity done) {
        assertTrue(TestSupport.await(done::isFinishing));
        ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(i.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void createsListsRenamesAndDeletesGroup() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User cy = TestSupport.signIn("Cy");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, cy.id);
        NavigationDrawerActivity a = openContacts();
        TabLayout tabs = top(a).getView().findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        Fragment groups = top(a).getChildFragmentManager().findFragmentById(R.id.groups_container);
        groups.getView().findViewById(R.id.add_item).performClick();

        CreateGroupActivity create = started(a, CreateGroupActivity.class);
        ((EditText) create.findViewById(R.id.edt_group_name)).setText("Team");
        create.findViewById(R.id.btn_create).performClick();
        RecyclerView choices = create.findViewById(R.id.list_connection);
        assertTrue(TestSupport.await(() -> choices.getAdapter() != null && choices.getAdapter().getItemCount() == 2));
        rowWithText(choices, R.id.tvName, "Bob Test").performClick();
        create.findViewById(R.id.btn_add).performClick();
        returnResult(a, create);

        RecyclerView list = groups.getView().findViewById(R.id.recycler_items);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        assertEquals("Team", ((TextView) row(list, 0).findViewById(R.id.tvName)).getText().toString());
        JsonObject g = ConnectionRoutes.groupsOf(TestSupport.backend(), ann).get(0).getAsJsonObject();
        assertEquals(2, g.getAsJsonArray("members").size());

        // the group's members and files
        JsonObject file = new JsonObject();
        file.addProperty("_id", "f1");
        file.addProperty("name", "plan.pdf");
        file.addProperty("mimeType", "application/pdf");
        ConnectionRoutes.shareWithGroup(TestSupport.backend(), g.get("_id").getAsString(), file);
        row(list, 0).findViewById(R.id.ll_container).performClick();
        assertTrue(TestSupport.await(() -> top(a) instanceof GroupDetailFragment && top(a).getView() != null));
        GroupDetailFragment detail = (GroupDetailFragment) top(a);
        ListView members = detail.getView().findViewById(R.id.list_members);
        assertEquals(2, members.getAdapter().getCount() - members.getFooterViewsCount());
        detail.getView().findViewById(R.id.tv_tab_activity).performClick();
        assertTrue(TestSupport.await(() -> detail.getView().findViewById(R.id.recycler_file) != null
                && ((ListView) detail.getView().findViewById(R.id.recycler_file)).getAdapter() != null));
        ListView files = detail.getView().findViewById(R.id.recycler_file);
        assertEquals(1, files.getAdapter().getCount());

        // rename: the menu's "Edit Group"
        detail.getView().findViewById(R.id.iv_more).performClick();
        assertTrue(TestSupport.await(() -> top(a) instanceof GroupMenuFragment && top(a).getView() != null));
        GroupMenuFragment menu = (GroupMenuFragment) top(a);
        clickRow(menu.getView().findViewById(R.id.list_menu), 2);
        CreateGroupActivity edit = started(a, CreateGroupActivity.class);
        ((EditText) edit.findViewById(R.id.edt_group_name)).setText("Crew");
        edit.findViewById(R.id.btn_create).performClick();
        returnResult(a, edit);
        assertEquals("Crew", ConnectionRoutes.groupsOf(TestSupport.backend(), ann).get(0).getAsJsonObject().get("name").getAsString());
        assertTrue(TestSupport.await(() -> "Crew".equals(((TextView) detail.getView().findViewById(R.id.tvContactName)).getText().toString())));

        // add a member: the menu's "Add New Member"
        clickRow(menu.getView().findViewById(R.id.list_menu), 1);
        CreateGroupActivity add = started(a, CreateGroupActivity.class);
        RecyclerView more = add.findViewById(R.id.list_connection);
        assertTrue(TestSupport.await(() -> more.getAdapter() != null));
        rowWithText(more, R.id.tvName, "Cy Test").performClick();
        add.findViewById(R.id.btn_add).performClick();
        returnResult(a, add);
        assertEquals(3, ConnectionRoutes.groupsOf(TestSupport.backend(), ann).get(0).getAsJsonObject().getAsJsonArray("members").size());
        assertTrue(TestSupport.await(() -> members.getAdapter().getCount() - members.getFooterViewsCount() == 3));

        // delete: the menu's "Delete Group", confirmed
        clickRow(menu.getView().findViewById(R.id.list_menu), 3);
        DeleteGroupActivity delete = started(a, DeleteGroupActivity.class);
        delete.findViewById(R.id.tv_yes).performClick();
        returnResult(a, delete);
        assertEquals(0, ConnectionRoutes.groupsOf(TestSupport.backend(), ann).size());
        assertTrue(TestSupport.await(() -> top(a) instanceof DigidexFragment
                && groups.getView().findViewById(R.id.tv_no_item).getVisibility() == View.VISIBLE));
    }
}
