/*
 * A tap handler for one background option that stores the chosen drawable resource as the chat
 * background and closes the selector.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class BackgroundSelectorSaveListener implements View.OnClickListener {

    final IMSBackgroundSelector.BackgroundOption owner;
    /**
     * The option index, turned into a drawable resource id by the owner when the tap happens.
     */
    final int position;

    BackgroundSelectorSaveListener(IMSBackgroundSelector.BackgroundOption owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        // save as chat background and finish activity
        SharedPreferences settings = owner.selector.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The value stored is a resource id, not the position, and the key comes from the
        // selector, so different screens can keep separate backgrounds in the same "PBXDialer"
        // file.
        editor.putInt(owner.selector.backgroundKey, owner.getBackgroundResource(position));
        // commit() writes synchronously, so the value is on disk before finish() returns the user
        // to the chat that reads it.
        editor.commit();
        owner.selector.finish();
    }
}
