// Stand-in for the LinkedIn Mobile SDK's AuthListener (not served).
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

/**
 * Told how a sign-in ended.
 */
public interface AuthListener {
    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
