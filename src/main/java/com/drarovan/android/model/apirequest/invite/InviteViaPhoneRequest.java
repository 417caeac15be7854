package com.drarovan.android.model.apirequest.invite;

import com.google.a.a.a_2;
import com.google.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone invite payload. The list starts empty rather than null.
 */
public class InviteViaPhoneRequest {

    @a_2
    @c_2(a = "phoneNumbers")
    private List<String> phoneNumbers = new ArrayList<>();

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }
}
