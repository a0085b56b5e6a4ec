/*
 * Single notification that FireAnimatorListener sends when the fire slide ends.
 */
package com.elvalio.itelmobiledialer.ims.cleaner.callback;

public interface Callback {
    void onFinished();
}
