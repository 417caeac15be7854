/*
 * Single-method listener handed an ArrayList of PhoneContact objects.
 */
package com.drarovan.android.network.callback;

import com.drarovan.android.model.apiresponse.invite.PhoneContact;

import java.util.ArrayList;

public interface PhoneContactsCallback {

    void onContactsLoaded(ArrayList<PhoneContact> phoneContacts);

}
