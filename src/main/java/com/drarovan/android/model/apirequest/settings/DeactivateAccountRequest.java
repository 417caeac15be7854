/*
 * Request holding a password and an activation flag. The flag is fixed at construction, and the
 * password stays null until setPassword is called.
 */
package com.drarovan.android.model.apirequest.settings;

public class DeactivateAccountRequest {
    private String password;
    private boolean isActivated;

    public DeactivateAccountRequest(boolean isActivated) {
        this.isActivated = isActivated;
    }

    public String getPassword() {
        return password;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
