/*
 * Drives the app's Invite screens in Robolectric and checks both the UI and the backend store they
 * write to. Each test signs users in through TestSupport, opens Invite from the drawer, acts on a
 * list row or button, and then waits for the outcome in the view and in ConnectionRoutes state.
 * The phone-contacts test installs the nested Contacts provider under the contacts authority, so
 * the contact rows it inserts are what the activity reads back.
 */
package com.drarovan.android.connections;

import static com.drarovan.android.connections.ConnectionsTest.awaitRow;
import static com.drarovan.android.connections.ConnectionsTest.openDrawer;
import static com.drarovan.android.connections.ConnectionsTest.row;
import static com.drarovan.android.connections.ConnectionsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovan.android.R;
import com.drarovan.android.TestSupport;
import com.drarovan.android.activities.NavigationDrawerActivity;
import com.drarovan.android.activities.invite.InviteViaEmailActivity;
import com.drarovan.android.activities.invite.PhoneContactActivity;
import com.drarovan.android.fragments.invite.InviteSettingsFragment;
import com.drarovan.android.fragments.search.SearchFragment;
import com.drarovan.android.model.apiresponse.invite.GetSuggestedFriendsResponse;
import com.drarovan.backend.ConnectionRoutes;
import com.drarovan.backend.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Invite section from the drawer: by email, phone contacts, suggested friends, user search. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /**
     * Returns the drawer activity only after InviteSettingsFragment has become its top fragment,
     * so callers can read that fragment's view at once.
     */
    static NavigationDrawerActivity openInvite() {
        NavigationDrawerActivity a = openDrawer("Invite");
        assertTrue(TestSupport.await(() -> top(a) instanceof InviteSettingsFragment));
        return a;
    }

    /** the email field of the list's entry i, once the list shows it */
    static EditText entry(ListView list, int i) {
        // For i = 0 this waits for at least 2 children.
        assertTrue(TestSupport.await(() -> list.getChildCount() > i + 1)); // the entries and the "add more" row
        return list.getChildAt(i).findViewById(R.id.item_email);
    }

    @Test
    public void invitesByEmailAndRefusesMalformed() {
        // Ann signs in last, and the invites below are read under her id, so Bob is the one she
        // invites.
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        NavigationDrawerActivity a = openInvite();
        TestSupport.tap(awaitRow(top(a).getView().findViewById(R.id.list_invite_options), "Email"));
        // Robolectric only records the intent of a started activity, so the test builds and sets
        // up InviteViaEmailActivity from that intent itself.
        InviteViaEmailActivity e = Robolectric.buildActivity(InviteViaEmailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = e.findViewById(R.id.listSettings);
        TextView send = e.findViewById(R.id.send_button);

        entry(list, 0).setText(bob.email);
        // The send label counts the entries: one address gives the singular "1 Invite", and two
        // give "2 Invites" below.
        assertEquals("1 Invite", send.getText().toString());
        TestSupport.tap(awaitRow(list, "+ Add more"));
        entry(list, 1).setText("carl@example");
        TestSupport.tap(send); // one address is malformed: nothing is sent
        assertEquals(e.getString(R.string.validation_enter_valid_email), ShadowToast.getTextOfLatestToast());
        TestSupport.await(() -> true);
        // Nothing under Ann's id proves that the malformed entry blocked the whole send, including
        // Bob's valid address.
        assertNull(TestSupport.backend().store.area(ConnectionRoutes.State.class).emailInvites.get(ann.id));

        entry(list, 1).setText("carl@example.com");
        assertEquals("2 Invites", send.getText().toString());
        TestSupport.tap(send);
        assertTrue(TestSupport.await(() -> e.findViewById(R.id.tv_success).isShown()));
        // Bob's address belongs to a user, so he is connected to Ann rather than emailed, and only
        // Carl's address is stored as an email invite.
        assertEquals(List.of(bob.id), ConnectionRoutes.connectedIds(TestSupport.backend(), ann.id)); // a user: connected
        assertEquals(List.of("carl@example.com"), TestSupport.backend().store.area(ConnectionRoutes.State.class).emailInvites.get(ann.id));
    }

    /** the notice that only numbers with a country code are listed, while it shows */
    static AlertDialog notice() {
        // Takes the first dialog that is still showing and is an AlertDialog whose message starts
        // with the notice text. String.valueOf turns a null message into "null", so the startsWith
        // check cannot throw. It returns null when no such dialog shows, which the second half of
        // the phone test relies on.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d instanceof AlertDialog
                    && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith("Only phone numbers")) return (AlertDialog) d;
        return null;
    }

    /**
     * Taps the "Phone contacts" row, then builds the started activity from its recorded intent, as
     * is done for email.
     */
    static PhoneContactActivity openPhoneContacts(NavigationDrawerActivity a) {
        TestSupport.tap(awaitRow(top(a).getView().findViewById(R.id.list_invite_options), "Phone contacts"));
        return Robolectric.buildActivity(PhoneContactActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    @Test
    public void invitesPhoneContactsAfterANoticeShownOnce() {
        Store.User ann = TestSupport.signIn("Ann");
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant, a READ_CONTACTS permission check in the activity would fail under
        // Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // Registering the provider under ContactsContract.AUTHORITY sends the resolver's inserts
        // below, and the activity's queries, to this in-memory Contacts instance.
        Robolectric.buildContentProvider(Contacts.class).create(info);
        app.getContentResolver().insert(Phone.CONTENT_URI, contact("1", "Dan Phone", "+44 20 7946 0958"));
        app.getContentResolver().insert(Phone.CONTENT_URI, contact("2", "Eve Local", "555-0100")); // no country code: not offered
        NavigationDrawerActivity a = openInvite();
        PhoneContactActivity p = openPhoneContacts(a);
        assertNotNull(notice());
        // The positive button dismisses the notice before the list is read.
        TestSupport.tap(notice().getButton(AlertDialog.BUTTON_POSITIVE));
        ListView list = p.findViewById(R.id.listview_phone_contact);
        View dan = awaitRow(list, "Dan Phone");
        // A count of 1 shows that Eve's number without a country code was filtered out, not just
        // left out of view.
        assertEquals(1, list.getAdapter().getCount());
        TestSupport.tap(dan.findViewById(R.id.wrapper));
        TestSupport.tap(p.findViewById(R.id.send_button));
        assertTrue(TestSupport.await(() -> p.findViewById(R.id.tv_success).isShown()));
        // The stored number is "+44 20 7946 0958" with the plus sign and spaces dropped, leaving
        // the digits 442079460958.
        assertEquals(List.of("442079460958"), TestSupport.backend().store.area(ConnectionRoutes.State.class).phoneInvites.get(ann.id));

        // the next log-in does not show the notice again
        p.finish();
        // Signing Ann in again starts a new session for the same user, so the notice must have
        // been remembered beyond the finished activity.
        TestSupport.signIn(ann);
        NavigationDrawerActivity again = openInvite();
        // The notice check runs only once the profile has loaded.
        assertTrue(TestSupport.await(again::isProfileLoaded));
        openPhoneContacts(again);
        assertNull(notice());
    }

    /**
     * Builds one Phone row with only the three columns that the Contacts provider can return.
     */
    static ContentValues contact(String id, String name, String number) {
        ContentValues v = new ContentValues();
        v.put(Phone.CONTACT_ID, id);
        v.put(Phone.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, number);
        return v;
    }

    /** the device's contacts: the rows a test inserts, returned with the asked columns */
    public static class Contacts extends ContentProvider {
        /**
         * Rows are kept in insertion order and shared by every query on any uri.
         */
        final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() { return true; }
        /**
         * The uri, selection, arguments and sort order are all ignored, so every inserted row
         * comes back in insertion order.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            for (ContentValues v : rows) {
                Object[] row = new Object[columns.length];
                // A column that a row never received reads as null from ContentValues, so any
                // projection works.
                for (int i = 0; i < columns.length; i++) row[i] = v.get(columns[i]);
                c.addRow(row);
            }
            return c;
        }
        /**
         * Returns the uri it was given rather than a uri for the new row.
         */
        public Uri insert(Uri uri, ContentValues v) { rows.add(v); return uri; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues v, String where, String[] args) { return 0; }
    }

    @Test
    public void addsSuggestedFriendWhoThenShowsPending() {
        // The nanoTime suffix makes the name unique, so the name-based row lookups below match
        // only this user.
        String name = "Sug" + System.nanoTime();
        Store.User sue = TestSupport.signIn(name);
        Store.User ann = TestSupport.signIn("Ann");
        NavigationDrawerActivity a = openInvite();
        ListView list = top(a).getView().findViewById(R.id.list_suggested_friends);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null));
        int i = 0;
        while (!((GetSuggestedFriendsResponse.Data.SuggestedFriend) list.getAdapter().getItem(i)).getId().equals(sue.id)) i++;
        // Scrolling brings the row with index i into layout, which the row lookup needs, since it
        // finds only laid-out rows.
        list.setSelection(i); // the user scrolls to the friend
        TestSupport.tap(awaitRow(list, name + " Test").findViewById(R.id.imageview_add));
        // The backend connection is awaited first, and the row's Pending button after it, because
        // the UI updates after the request.
        assertTrue(TestSupport.await(() -> ConnectionRoutes.connectedIds(TestSupport.backend(), ann.id).contains(sue.id)));
        assertTrue(TestSupport.await(() -> row(list, name + " Test").findViewById(R.id.button_pending).isShown()));
        TestSupport.find(row(list, name + " Test"), "Pending");
    }

    @Test
    public void searchesUsersByNameFromTheDrawerHeader() throws InterruptedException {
        // The unique name is what lets the search below expect exactly one result.
        String name = "Quin" + System.nanoTime();
        TestSupport.signIn(name);
        TestSupport.signIn("Ann");
        NavigationDrawerActivity a = Robolectric.buildActivity(NavigationDrawerActivity.class).setup().get();
        // Tapping tv_skip clears the screen shown first, so the navigation icon can be tapped.
        TestSupport.tap(a.findViewById(R.id.tv_skip));
        TestSupport.tap(a.findViewById(R.id.ivNavigation));
        TestSupport.slideDrawer(a, true);
        // The search icon is looked up inside the navigation list, so it is the one in the drawer
        // header and not one elsewhere in the activity.
        TestSupport.tap(a.findViewById(R.id.listview_navigation).findViewById(R.id.iv_search)); // the drawer header's
        TestSupport.slideDrawer(a, false);
        // The fragment's view is also awaited because the list and search field are read from it
        // next.
        assertTrue(TestSupport.await(() -> top(a) instanceof SearchFragment && top(a).getView() != null));
        ListView list = top(a).getView().findViewById(R.id.listSearch);
        EditText search = top(a).getView().findViewById(R.id.etSearch);
        // The query is lowercase while the row shows the original capitals, so the search matches
        // regardless of case.
        search.setText(name.toLowerCase());
        awaitRow(list, name + " Test");
        assertEquals(1, list.getAdapter().getCount());
        // With one match the header reads "1 Result", in the singular.
        assertEquals("1 Result", a.getSearchResultView().getText().toString());

        // the user types on: while the filter's thread starts the new search, the rows the list was told of stay
        // (a list that lays out rows its adapter no longer holds throws)
        search.setText(name.toLowerCase() + " t");
        // The real-time pause gives the filter's own thread time to start the new search while the
        // list is still laid out.
        Thread.sleep(500);
        // The list's own count must equal what its adapter holds at that moment.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        // The longer query still matches the same row and adds no others.
        awaitRow(list, name + " Test");
        assertEquals(1, list.getAdapter().getCount());
    }
}
