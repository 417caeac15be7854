/*
 * Drives the drawer's Contact section end to end under Robolectric: a test signs users in and
 * connects them through the in-process backend, starts the drawer activity, taps through the
 * intro, the connection list, a contact's detail and its menu, and then checks both the screens
 * and the backend store. The helpers share one rule: the fragment added last to the activity's
 * manager is the screen on show, and each transition is awaited by polling until that fragment has
 * the expected type and a created view.
 */
package com.drarovan.android.connections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import com.drarovan.android.fragments.location.ProfileFragment;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.Store;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The Contact section from the drawer: connections, a contact's and a connection's detail. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    /** the last fragment added to the drawer activity's container */
    static Fragment top(NavigationDrawerActivity a) {
        // The fragment manager's list is read fresh on each call, so the last entry follows every
        // navigation; an empty list gives null rather than throwing.
        List<Fragment> all = a.getSupportFragmentManager().getFragments();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** starts the drawer activity (a new user skips Instant's welcome) and opens the drawer's item with the label */
    static NavigationDrawerActivity openDrawer(String label) {
        // The activity is built and run through setup, then the welcome's skip button is tapped
        // before the drawer item can be opened; the await's result is not asserted here, so
        // callers check the screen they expect themselves.
        NavigationDrawerActivity a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        TestSupport.tap(a.findViewById(R.id.tv_skip));
        TestSupport.openFromDrawer(a, label);
        TestSupport.await(() -> top(a) != null && top(a).getView() != null);
        return a;
    }

    /** opens the drawer's Contact and passes the intro with its start button, as a user does */
    static NavigationDrawerActivity openContacts() {
        return passIntro(openDrawer("Contact"));
    }

    /**
     * Requires the intro to be the top fragment with its view built before tapping its start
     * button; each await sits inside an assert, so a screen that never appears fails the test
     * instead of returning a half-opened activity.
     */
    static NavigationDrawerActivity passIntro(NavigationDrawerActivity a) {
        assertTrue(TestSupport.await(() -> top(a) instanceof ContactIntroFragment && top(a).getView() != null));
        TestSupport.tap(top(a).getView().findViewById(R.id.btn_start));
        assertTrue(TestSupport.await(() -> top(a) instanceof DigidexFragment));
        return a;
    }

    /**
     * Gives the first fragment of that type; Optional.get throws NoSuchElementException when none
     * matches, which fails the calling test.
     */
    static Fragment find(List<Fragment> fragments, Class<?> type) {
        return fragments.stream().filter(type::isInstance).findFirst().get();
    }

    /** the row of a list (its direct child) that shows the word, or null while none does */
    static View row(ViewGroup list, String word) {
        ArrayList<View> found = new ArrayList<>();
        // Android's text search also matches views whose text only contains the word, ignoring
        // case, so the loop below keeps hidden views out and requires the whole text to equal the
        // word; for example, searching "Bob Test" skips a view showing "Bob Test Jr".
        list.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (!v.isShown() || !((TextView) v).getText().toString().equals(word)) continue;
            while (v.getParent() != list) v = (View) v.getParent();
            return v;
        }
        return null;
    }

    /** waits until the list shows a row with the word */
    static View awaitRow(ViewGroup list, String word) {
        assertTrue("no row \"" + word + "\"", TestSupport.await(() -> row(list, word) != null));
        // The row is looked up again after the wait because the lambda cannot hand back what it
        // found.
        return row(list, word);
    }

    /** scrolls a menu (a list of words) to the word's row, as a user does, and gives the row */
    static View menuRow(ListView menu, String word) {
        // Every item equal to the word is selected in turn, so with duplicates the last one is
        // scrolled to; rows are only created while in view, and awaitRow then waits until the text
        // is shown.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) if (word.equals(menu.getAdapter().getItem(i))) menu.setSelection(i);
        return awaitRow(menu, word);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** opens the connection's contact detail from the list, then its menu with the "more" icon */
    static ConnectionDetailFragment2 openConnection(NavigationDrawerActivity a, String name) {
        // The tap goes to the row from the current top fragment's connection list, so this must
        // run while the connection list is on top.
        TestSupport.tap(awaitRow(top(a).getView().findViewById(R.id.list_connections), name));
        assertTrue(TestSupport.await(() -> top(a) instanceof ContactDetailFragment
                && name.equals(text(top(a).getView(), R.id.tvContactName))));
        TestSupport.tap(top(a).getView().findViewById(R.id.iv_more));
        assertTrue(TestSupport.await(() -> top(a) instanceof ConnectionDetailFragment2 && top(a).getView() != null));
        return (ConnectionDetailFragment2) top(a);
    }

    /**
     * Ann is signed in last, so she is presumably the user the activity opens as; her one
     * connection, Bob, must show as "Bob Test" in the list.
     */
    @Test
    public void listsConnectionsAndOpensDetails() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = openContacts();
        TestSupport.tap(awaitRow(top(a).getView().findViewById(R.id.list_connections), "Bob Test"));
        assertTrue(TestSupport.await(() -> top(a) instanceof ContactDetailFragment
                && "Bob Test".equals(text(top(a).getView(), R.id.tvContactName))));
        Fragment contact = top(a);
        // the name and the tabs show above the pages: the first tab is the contact info, the second the activity
        assertTrue(contact.getView().findViewById(R.id.tvContactName).getHeight() > 0);
        Fragment info = find(contact.getChildFragmentManager().getFragments(), ConnectionContactFragment.class);
        assertEquals(bob.email, text(info.getView(), R.id.tvEmail));
        // The tab's label is matched, and its parent is tapped because the label sits inside the
        // clickable tab; pager item 1 is the second, Activity, page.
        TestSupport.tap((View) TestSupport.find(contact.getView(), "Activity").getParent());
        assertEquals(1, ((ViewPager) contact.getView().findViewById(R.id.pager)).getCurrentItem());

        TestSupport.tap(contact.getView().findViewById(R.id.iv_more));
        assertTrue(TestSupport.await(() -> top(a) instanceof ConnectionDetailFragment2 && top(a).getView() != null));
        View menu = top(a).getView();
        assertEquals("Bob Test", text(menu, R.id.tvContactName));
        // Only awaited, not tapped: the assertion inside confirms the menu offers Share Contact
        // before View Profile is used.
        menuRow(menu.findViewById(R.id.list_menu), "Share Contact");
        // its View Profile: a connection's profile, with its tabs and no Connect
        TestSupport.tap(menuRow(menu.findViewById(R.id.list_menu), "View Profile"));
        // The profile counts as loaded only once its waiting layout is hidden; checking the
        // Connect button before that could pass just because the page is still loading.
        assertTrue(TestSupport.await(() -> top(a) instanceof ProfileFragment && top(a).getView() != null
                && !top(a).getView().findViewById(R.id.layout_waiting).isShown()));
        TestSupport.find(top(a).getView().findViewById(R.id.ll_tab), "Contacts");
        assertFalse(top(a).getView().findViewById(R.id.tv_connect).isShown());
    }

    @Test
    public void sharesConnectionWithAnotherUser() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User cy = TestSupport.signIn("Cy");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = openContacts();
        // Cy is connected only after the list has loaded, yet the share screen must offer Cy, so
        // the test expects that screen to read connections again when it starts.
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, cy.id);
        ConnectionDetailFragment2 detail = openConnection(a, "Bob Test");
        TestSupport.tap(menuRow(detail.getView().findViewById(R.id.list_menu), "Share Contact"));
        // Share Contact starts an activity through an intent; Robolectric records it rather than
        // starting it, so the test builds ShareConnectionActivity from that same intent.
        Intent share = shadowOf(a).getNextStartedActivity();
        ShareConnectionActivity s = Robolectric.buildActivity(ShareConnectionActivity.class, share).setup().get();
        RecyclerView list = s.findViewById(R.id.list_send_contact);
        View cyRow = awaitRow(list, "Cy Test");
        assertNull(row(list, "Bob Test")); // the shared contact is not offered
        TestSupport.tap(cyRow.findViewById(R.id.tv_share));
        // The shares list is fetched once, and the await keeps polling that same object, so this
        // works only while the store adds shares to this list rather than replacing it.
        List<JsonObject> shares = TestSupport.backend().store.area(ConnectionRoutes.State.class).shares;
        assertTrue(TestSupport.await(() -> shares.stream().anyMatch(j -> j.get("from").getAsString().equals(ann.id))));
        JsonObject sh = shares.stream().filter(j -> j.get("from").getAsString().equals(ann.id)).findFirst().get();
        assertEquals(bob.id, sh.get("contact").getAsString());
        assertEquals(cy.id, sh.get("recipient").getAsString());
        assertEquals("users", sh.get("type").getAsString());
    }

    @Test
    public void deletesConnectionAfterAskingWhetherTo() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        NavigationDrawerActivity a = openContacts();
        ConnectionDetailFragment2 detail = openConnection(a, "Bob Test");
        TestSupport.tap(menuRow(detail.getView().findViewById(R.id.list_menu), "Delete Contact"));
        assertTrue(TestSupport.await(() -> top(a) instanceof DeleteConnectionDialog && top(a).getView() != null));
        // the dialog asks, with the contact's name, before anything is deleted
        View dialog = top(a).getView();
        assertEquals("Bob Test", text(dialog, R.id.tvContactName));
        TestSupport.find(dialog, "Delete Contact");
        TestSupport.find(dialog, "Are you sure you want to delete this contact?");
        TestSupport.tap(dialog.findViewById(R.id.tv_yes));
        // Both the backend and the screen must settle: Ann has no connections left, and navigation
        // has gone back to the connection list.
        assertTrue(TestSupport.await(() -> ConnectionRoutes.connectedIds(TestSupport.backend(), ann.id).isEmpty()
                && top(a) instanceof DigidexFragment));
        ListView list = top(a).getView().findViewById(R.id.list_connections);
        // The adapter can still hold the old row after the backend changes, so the count is
        // awaited before the empty-state text is checked.
        assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 0));
        assertTrue(top(a).getView().findViewById(R.id.tv_no_item).isShown());
    }

    @Test
    public void keepsConnectionWhenDeleteIsRefusedAfterTheScreenTurns() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        ConnectionRoutes.connect(TestSupport.backend(), ann.id, bob.id);
        // The controller is kept so the activity can be recreated later, as on a screen rotation;
        // the steps of openContacts are spelled out because that helper does not give back the
        // controller.
        ActivityController<NavigationDrawerActivity> c = Robolectric.buildActivity(NavigationDrawerActivity.class).setup();
        NavigationDrawerActivity a = c.get();
        TestSupport.tap(a.findViewById(R.id.tv_skip));
        TestSupport.openFromDrawer(a, "Contact");
        passIntro(a);
        ConnectionDetailFragment2 detail = openConnection(a, "Bob Test");
        TestSupport.tap(menuRow(detail.getView().findViewById(R.id.list_menu), "Delete Contact"));
        assertTrue(TestSupport.await(() -> top(a) instanceof DeleteConnectionDialog && top(a).getView() != null));
        // After recreation, a and detail refer to the destroyed instance, so every later lookup
        // goes through the new activity's fragment manager.
        NavigationDrawerActivity turned = c.recreate().get(); // the dialog is restored on the new screen
        List<Fragment> restored = turned.getSupportFragmentManager().getFragments();
        assertTrue(TestSupport.await(() -> restored.stream().anyMatch(f -> f instanceof DeleteConnectionDialog && f.getView() != null)));
        DeleteConnectionDialog dialog = (DeleteConnectionDialog) find(restored, DeleteConnectionDialog.class);
        // Refusing must only remove the dialog; the final check proves Ann is still connected to
        // Bob alone and to nobody else.
        TestSupport.tap(dialog.getView().findViewById(R.id.tv_no));
        assertTrue(TestSupport.await(() -> !dialog.isAdded()));
        assertEquals(List.of(bob.id), ConnectionRoutes.connectedIds(TestSupport.backend(), ann.id));
    }
}
