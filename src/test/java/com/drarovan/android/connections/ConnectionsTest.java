package com.drarovan.android.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.digidex.ShareConnectionActivity;
import com.drarovan.android.fragments.connection.ConnectionContactFragment;
import com.drarovan.android.fragments.connection.ConnectionDetailFragment2;
import com.drarovan.android.fragments.connection.DeleteConnectionDialog;
import com.drarovan.android.fragments.connection.ContactDetailFragment;
import com.drarovan.android.fragments.connection.ContactIntroFragment;
import com.drarovan.android.fragments.connection.DigidexFragment;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The Contact section from the drawer: connections, a contact's and a connection's detail. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    /** the last fragment added to the drawer activity's container */
    static Fragment top(NavigationDrawerActivity a) {
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** starts the drawer activity and opens the drawer's row (4 Contact, 6 Invite) */
    static NavigationDrawerActivity openDrawer(int position) {
        NavigationDrawerActivity a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        ((ListView) a.findViewById(R.id.listview_navigation)).performItemClick(null, position, 0);
        TestSupport.await(() -> top(a) != null && top(a).getView() != null);
        return a;
    }

    /** opens the drawer's Contact row and passes the intro, as a user does */
    static NavigationDrawerActivity openContacts() {
        NavigationDrawerActivity a = openDrawer(4);
        assertTrue(TestSupport.await(() -> top(a) instanceof ContactIntroFragment || top(a) instanceof DigidexFragment));
        if (top(a) instanceof ContactIntroFragment) {
            top(a).getView().findViewById(R.id.btn_start).performClick();
            assertTrue(TestSupport.await(() -> top(a) instanceof DigidexFragment));
        }
        return a;
    }

    static Fragment find(List<Fragment> fragments, Class<?> type) {
        return fragments.stream().filter(type::isInstance).findFirst().get();
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** opens the first connection's contact detail, then its "more" page */
    static ConnectionDetailFragment2 openConnection(NavigationDrawerActivity a) {
        ListView list = top(a).getView().findViewById(R.id.list_connections);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        clickRow(list, 0);
        assertTrue(TestSupport.await(() -> top(a) instanceof ContactDetailFragment
                && "Bob Test".equals(((TextView) top(a).getView().findViewById(R.id.tvContactName)).getText().toString())));
        top(a).getView().findViewById(R.id.iv_more).performClick();
        assertTrue(TestSupport.await(() -> top(a) instanceof ConnectionDetailFragment2 && top(a).getView() != null));
        return (ConnectionDetailFragment2) top(a);
    }

    @Test
    public void listsConnectionsAndOpensDetails() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = openContacts();
        ListView list = top(a).getView().findViewById(R.id.list_connections);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob Test", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        ConnectionDetailFragment2 detail = openConnection(a);
        Fragment contact = find(a.getSupportFragmentManager().getFragments(), ContactDetailFragment.class); // under the "more" page
        Fragment info = find(contact.getChildFragmentManager().getFragments(), ConnectionContactFragment.class); // its first tab
        assertEquals(bob.email, ((TextView) info.getView().findViewById(R.id.tvEmail)).getText().toString());
        assertEquals("Bob Test", ((TextView) detail.getView().findViewById(R.id.tvContactName)).getText().toString());
        ListView menu = detail.getView().findViewById(R.id.list_menu);
        assertEquals("Share Contact", ((TextView) menu.getAdapter().getView(4, null, menu)).getText().toString());
    }

    /** a bound row of a RecyclerView, as the list shows it */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter ad = list.getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(list, ad.getItemViewType(position));
        ad.bindViewHolder(h, position);
        return h.itemView;
    }

    /** the first row of a RecyclerView whose text view (id) shows the text */
    static View rowWithText(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View v = row(list, i);
            TextView t = v.findViewById(id);
            if (t != null && text.equals(t.getText().toString())) return v;
        }
        return null;
    }

    @Test
    public void sharesConnectionWithAnotherUser() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User cy = TestSupport.signIn("Cy");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = openContacts();
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, cy.id);
        ConnectionDetailFragment2 detail = openConnection(a);
        clickRow(detail.getView().findViewById(R.id.list_menu), 4);
        Intent share = shadowOf(a).getNextStartedActivity();
        ShareConnectionActivity s = Robolectric.buildActivity(ShareConnectionActivity.class, share).setup().get();
        RecyclerView list = s.findViewById(R.id.list_send_contact);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null && rowWithText(list, R.id.tvName, "Cy Test") != null));
        assertNull(rowWithText(list, R.id.tvName, "Bob Test")); // the shared contact is not offered
        rowWithText(list, R.id.tvName, "Cy Test").findViewById(R.id.tv_share).performClick();
        List<JsonObject> shares = TestSupport.backend().store.area(ConnectionRoutes.State.class).shares;
        assertTrue(TestSupport.await(() -> shares.stream().anyMatch(j -> j.get("from").getAsString().equals(ann.id))));
        JsonObject sh = shares.stream().filter(j -> j.get("from").getAsString().equals(ann.id)).findFirst().get();
        assertEquals(bob.id, sh.get("contact").getAsString());
        assertEquals(cy.id, sh.get("recipient").getAsString());
        assertEquals("users", sh.get("type").getAsString());
    }

    @Test
    public void deletesConnection() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = openContacts();
        ConnectionDetailFragment2 detail = openConnection(a);
        clickRow(detail.getView().findViewById(R.id.list_menu), 5);
        assertTrue(TestSupport.await(() -> top(a) instanceof DeleteConnectionDialog && top(a).getView() != null));
        top(a).getView().findViewById(R.id.tv_yes).performClick();
        assertTrue(TestSupport.await(() -> ConnectionRoutes.connectedIds(TestSupport.backend(), ann.id).isEmpty()
                && top(a) instanceof DigidexFragment));
        ListView list = top(a).getView().findViewById(R.id.list_connections);
        assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 0));
        assertEquals(View.VISIBLE, top(a).getView().findViewById(R.id.tv_no_item).getVisibility());
    }
}
