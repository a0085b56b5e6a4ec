/*
 * Receives BubbleLogin's result, stores the DID number in the private PBXDialer preferences,
 * announces it with a local broadcast and, on success, requests the BubbleTone menu.
 */
package com.elvalio.itelmobiledialer.service.bubble;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.d.ServerConfig;

public final class DidHandler implements BubbleLogin.Listener {

    private Context context;
    private SharedPreferences preferences;
    
    public DidHandler(Context applicationContext) {
        this.context = applicationContext;
        preferences = applicationContext.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
    }

    @Override
    public final void onDidFound(String didNumber) {
        // Stored before broadcasting so receivers of DID_FOUND_ACTION can read the new number;
        // only a found DID triggers the menu fetch.
        preferences.edit().putString("DID_NUMBER", didNumber).apply();
        Intent intent = new Intent("DID_FOUND_ACTION");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        getMenu(this.context, preferences);
    }

    @Override
    public final void onDidNotFound() {
        // An empty string marks that no DID was found.
        preferences.edit().putString("DID_NUMBER", "").apply();
        Intent intent = new Intent("DID_NOT_FOUND_ACTION");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    private void getMenu(Context context, SharedPreferences preferences) {
        // Requests the menu from ServerConfig.bubbleToneAddress, with the stored username as the
        // def parameter, or an empty def when none is saved.
        new BubbleMenu().new MenuTask(context, preferences).execute(new String[]{
                "https://"
                        + ServerConfig.bubbleToneAddress
                        + "/BubbleService.aspx?Method="
                        + "GET_MENU"
                        + "&login=LOGIN_PLACEHOLDER&password=PASSWORD_PLACEHOLDER&def="
                        + context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE)
                        .getString("username", "")});
    }
}
