package com.brameno.android.api.models;

/**
 * The avatar upload response, parsed by Gson: where the stored picture can be loaded from.
 */
public class Avatar {
    private String url;

    @Override
    public String toString() {
        return "Avatar: " + url;
    }
}
