/*
 * Queries the contacts provider's phone rows, sorted by display name, and turns each row into a
 * PhoneContact built from its contact id, name and number. The finished list goes to the callback
 * synchronously on the calling thread, and the callback runs once even when nothing is found. A
 * contact with two numbers yields two entries.
 */
package com.drarovan.android.utilities;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.drarovan.android.model.apiresponse.invite.PhoneContact;
import com.drarovan.android.network.callback.PhoneContactsCallback;

import java.util.ArrayList;

/**
 * Reads the device's phone contacts: one PhoneContact per phone number, with the number in the
 * contact's email field (the invite list sends to that value).
 */
public class ContactsLoader {

    private ContactsLoader() { }

    public static void loadPhoneContacts(Context context, PhoneContactsCallback callback) {
        ArrayList<PhoneContact> contacts = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Indexes follow the projection order: 0 contact id, 1 display name, 2 number.
                    // Reordering the projection breaks these reads.
                    String number = cursor.getString(2);
                    if (number != null) {
                        contacts.add(new PhoneContact(cursor.getString(0), cursor.getString(1), number));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // A null cursor also reaches here, so the callback then gets an empty list.
        callback.onContactsLoaded(contacts);
    }
}
