package com.drarovan.android.connections;

import static com.drarovan.android.connections.ConnectionsTest.clickRow;
import static com.drarovan.android.connections.ConnectionsTest.openDrawer;
import static com.drarovan.android.connections.ConnectionsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The Invite section from the drawer: by email, phone contacts, suggested friends, user search. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    static NavigationDrawerActivity openInvite() {
        NavigationDrawerActivity a = openDrawer(6);
        assertTrue(TestSupport.await(() -> top(a) instanceof InviteSettingsFragment));
        return a;
    }

    static void type(ListView list, BaseAdapter entries, int row, String email) {
        ((EditText) entries.getView(row, null, list).findViewById(R.id.item_email)).setText(email);
    }

    @Test
    public void invitesByEmailAndRefusesEmptyOrMalformed() {
        Store.User bob = TestSupport.signIn("Bob");
        Store.User ann = TestSupport.signIn("Ann");
        NavigationDrawerActivity a = openInvite();
        clickRow(top(a).getView().findViewById(R.id.list_invite_options), 1);
        InviteViaEmailActivity e = Robolectric.buildActivity(InviteViaEmailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = e.findViewById(R.id.listSettings);
        BaseAdapter entries = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View send = e.findViewById(R.id.send_button);

        send.performClick(); // the one entry is empty
        assertEquals(e.getString(R.string.validation_at_least_email), ShadowToast.getTextOfLatestToast());
        type(list, entries, 0, bob.email);
        assertEquals("1 Invite", ((TextView) send).getText().toString());
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick(); // "add more"
        type(list, entries, 1, "carl@example");
        send.performClick(); // one address is malformed: nothing is sent
        assertEquals(e.getString(R.string.validation_enter_valid_email), ShadowToast.getTextOfLatestToast());
        TestSupport.await(() -> true);
        assertNull(TestSupport.backend().store.area(ConnectionRoutes.State.class).emailInvites.get(ann.id));

        type(list, entries, 1, "carl@example.com");
        assertEquals("2 Invites", ((TextView) send).getText().toString());
        send.performClick();
        assertTrue(TestSupport.await(() -> e.findViewById(R.id.tv_success).getVisibility() == View.VISIBLE));
        assertEquals(List.of(bob.id), ConnectionRoutes.connectedIds(TestSupport.backend(), ann.id)); // a user: connected
        assertEquals(List.of("carl@example.com"), TestSupport.backend().store.area(ConnectionRoutes.State.class).emailInvites.get(ann.id));
    }

    @Test
    public void invitesPhoneContacts() {
        Store.User ann = TestSupport.signIn("Ann");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
        app.getContentResolver().insert(Phone.CONTENT_URI, contact("1", "Dan Phone", "+44 20 7946 0958"));
        app.getContentResolver().insert(Phone.CONTENT_URI, contact("2", "Eve Local", "555-0100")); // no country code: not offered
        NavigationDrawerActivity a = openInvite();
        clickRow(top(a).getView().findViewById(R.id.list_invite_options), 0);
        PhoneContactActivity p = Robolectric.buildActivity(PhoneContactActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ListView list = p.findViewById(R.id.listview_phone_contact);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Dan Phone", ((TextView) row.findViewById(R.id.contact_name)).getText().toString());
        row.findViewById(R.id.checkbox_phone_contact).performClick();
        p.findViewById(R.id.send_button).performClick();
        assertTrue(TestSupport.await(() -> p.findViewById(R.id.tv_success).getVisibility() == View.VISIBLE));
        assertEquals(List.of("442079460958"), TestSupport.backend().store.area(ConnectionRoutes.State.class).phoneInvites.get(ann.id));
    }

    static ContentValues contact(String id, String name, String number) {
        ContentValues v = new ContentValues();
        v.put(Phone.CONTACT_ID, id);
        v.put(Phone.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, number);
        return v;
    }

    /** the device's contacts: the rows a test inserts, returned with the asked columns */
    public static class Contacts extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            for (ContentValues v : rows) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) row[i] = v.get(columns[i]);
                c.addRow(row);
            }
            return c;
        }
        public Uri insert(Uri uri, ContentValues v) { rows.add(v); return uri; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues v, String where, String[] args) { return 0; }
    }

    @Test
    public void addsSuggestedFriend() {
        String name = "Sug" + System.nanoTime();
        Store.User sue = TestSupport.signIn(name);
        Store.User ann = TestSupport.signIn("Ann");
        NavigationDrawerActivity a = openInvite();
        ListView list = top(a).getView().findViewById(R.id.list_suggested_friends);
        assertTrue(TestSupport.await(() -> list.getAdapter() != null));
        int i = 0;
        while (!((GetSuggestedFriendsResponse.Data.SuggestedFriend) list.getAdapter().getItem(i)).getId().equals(sue.id)) i++;
        View row = list.getAdapter().getView(i, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageview_add).getVisibility());
        row.findViewById(R.id.imageview_add).performClick();
        assertTrue(TestSupport.await(() -> ConnectionRoutes.connectedIds(TestSupport.backend(), ann.id).contains(sue.id)));
        int at = i;
        assertTrue(TestSupport.await(() -> list.getAdapter().getView(at, null, list).findViewById(R.id.button_pending).getVisibility() == View.VISIBLE));
    }

    @Test
    public void searchesUsersByName() {
        String name = "Quin" + System.nanoTime();
        TestSupport.signIn(name);
        TestSupport.signIn("Ann");
        NavigationDrawerActivity a = openInvite();
        clickRow(top(a).getView().findViewById(R.id.list_invite_options), 2);
        assertTrue(TestSupport.await(() -> top(a) instanceof SearchFragment && top(a).getView() != null));
        ListView list = top(a).getView().findViewById(R.id.listSearch);
        ((EditText) top(a).getView().findViewById(R.id.etSearch)).setText(name.toLowerCase());
        assertTrue(TestSupport.await(() -> list.getAdapter().getCount() == 1));
        assertEquals(name + " Test", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.contact_name)).getText().toString());
        assertEquals("1 Result", a.getSearchResultView().getText().toString());
    }
}
