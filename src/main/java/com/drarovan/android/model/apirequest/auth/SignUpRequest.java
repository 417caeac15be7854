/*
 * Builds a sign-up body by mutation. Callers fill the pre-created Name and ContactInfo through
 * their getters, then call setPassword. All three fields carry Expose for Gson.
 */
package com.drarovan.android.model.apirequest.auth;

import com.drarovan.android.model.apiresponse.profile.Name;
import com.google.gson.annotations.Expose;

public class SignUpRequest {

    @Expose
    private Name name = new Name();

    @Expose
    private ContactInfo contactInfo = new ContactInfo();

    @Expose
    private String password;

    /**
     * Nested, so the email serializes inside a contactInfo object and not at the top level.
     */
    public static class ContactInfo {
        @Expose
        private String email;

        public void setEmail(String email) {
            this.email = email;
        }
    }

    public ContactInfo getContactInfo() {
        return this.contactInfo;
    }

    public Name getName() {
        return this.name;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
