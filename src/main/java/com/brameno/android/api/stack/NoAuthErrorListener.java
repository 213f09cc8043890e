/*
 * Volley error listener that silently drops authentication failures, logs any other error under
 * the given tag, and then hands it to the onError hook.
 */
package com.brameno.android.api.stack;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NoAuthErrorListener implements Response.ErrorListener {
    final String tag;

    public NoAuthErrorListener(String tag) {
        this.tag = tag;
    }

    public void onErrorResponse(VolleyError volleyError) {
        // Auth failures and their subclasses get no log entry and no onError call.
        if (!(volleyError instanceof AuthFailureError)) {
            if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                Log.e(this.tag, "Volley Error", volleyError);
            } else {
                // The response body is decoded with the platform default charset.
                Log.e(this.tag, "Volley Error " + volleyError.networkResponse.statusCode + ": " + new String(volleyError.networkResponse.data), volleyError);
            }
            onError(volleyError);
        }
    }

    /**
     * Does nothing by default; subclasses override it to react to non-auth errors.
     */
    protected void onError(VolleyError volleyError) {
    }
}
