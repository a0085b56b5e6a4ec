/*
 * Declares a serializable callback interface with one method per permission outcome.
 */
package com.elvalio.itelmobiledialer.permissions;

import java.io.Serializable;

public interface AppPermissionListener extends Serializable{
    void onPermissionGranted();
    void onPermissionRejected();
}
