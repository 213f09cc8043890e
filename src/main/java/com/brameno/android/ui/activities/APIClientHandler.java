package com.brameno.android.ui.activities;

import com.brameno.android.api.stack.APIClient;

/**
 * Implemented by components that can supply an APIClient to callers that need one.
 */
public interface APIClientHandler {

    public APIClient getApiClient();
}
