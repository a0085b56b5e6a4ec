/*
 * Forwards a click on the import control to the owning fragment's onImport. Each click is first
 * logged at error level under the tag "import".
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.util.Log;
import android.view.View;

final class ImportClickListener implements View.OnClickListener
{
    final DriveFragment fragment;

    ImportClickListener(DriveFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override public final void onClick(View view)
    {
        Log.e("import", " called" );
        this.fragment.onImport();
    }
}
