/*
 * Click handler that closes AllContactActivty by finishing it, without setting any result.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

final class AllContactCloseListener implements View.OnClickListener {
    final AllContactActivty activity;

    AllContactCloseListener(AllContactActivty allContactActivty) {
        this.activity = allContactActivty;
    }

    @Override
    public final void onClick(View v) {
        this.activity.finish();
    }
}
