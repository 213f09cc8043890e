/*
 * Holds a user's name and email as public fields. The constructor takes the name first.
 */
package com.brameno.android.api.models;

public class UserLite {
    public String email;
    public String name;

    public UserLite(String name, String email) {
        this.email = email;
        this.name = name;
    }
}
