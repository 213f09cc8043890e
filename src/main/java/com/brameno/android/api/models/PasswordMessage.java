/*
 * Holds a current and new password pair; the constructor's oldPassword argument is stored as
 * currentPassword.
 */
package com.brameno.android.api.models;

public class PasswordMessage {

    String currentPassword;
    String newPassword;

    public PasswordMessage(String oldPassword, String newPassword) {

        currentPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }
}
