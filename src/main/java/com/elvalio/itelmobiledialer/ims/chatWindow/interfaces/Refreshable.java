/*
 * Single no-argument callback asking the implementer to refresh itself.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.interfaces;

public interface Refreshable {
    void refresh();
}
