// Stand-in for the LinkedIn Mobile SDK's ApiListener (not served).
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIApiError;

/**
 * Told how an API request ended.
 */
public interface ApiListener {
    void onApiSuccess();

    void onApiError(LIApiError error);
}
