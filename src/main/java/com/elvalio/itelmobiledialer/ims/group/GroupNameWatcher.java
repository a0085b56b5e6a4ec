/*
 * Keeps the group name field to 40 characters by cutting longer text as it changes.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.text.Editable;
import android.text.TextWatcher;

final class GroupNameWatcher implements TextWatcher
{
    final CreateGroupFinalizeActivity activity;

    GroupNameWatcher(CreateGroupFinalizeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {}

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // setText fires this watcher again, but the text is then 40 long, so the second call
        // stops; 45 characters become the first 40.
        if (s.length() > 40) {
            activity.groupNameField.setText(s.toString().substring(0, 40));
        }
    }
}
