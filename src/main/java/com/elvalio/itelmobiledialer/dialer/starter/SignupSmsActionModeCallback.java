/*
 * Action-mode callback that refuses every action mode: onCreateActionMode returns false, which the
 * framework treats as aborting the mode, so no contextual bar such as text selection's cut and
 * copy menu appears; the other callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

final class SignupSmsActionModeCallback implements ActionMode.Callback
{
    final SignupActivityWithSMS owner;
    
    SignupSmsActionModeCallback(SignupActivityWithSMS owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        return false;
    }
    
    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        return false;
    }
    
    @Override
    public final void onDestroyActionMode(ActionMode mode)
    {
    }
    
    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        return false;
    }
}
