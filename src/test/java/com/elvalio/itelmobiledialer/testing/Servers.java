package com.elvalio.itelmobiledialer.testing;

import android.content.Context;
import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders.MediaMessageViewHolder;
import com.elvalio.itelmobiledialer.ims.sticker.StickerManager;
import com.elvalio.itelmobiledialer.ims.tenor.TenorManager;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.stubs.server.HttpStub;
import com.elvalio.stubs.server.SwitchServer;
import javax.net.ssl.HttpsURLConnection;

/**
 * Starts the switch and HTTP replacements (stubs/server) on loopback and points the app's own
 * settings at them: the switch_ip / switch_port preferences, the API base URL and the BubbleTone
 * address. The fixed addresses in the code stay as their defaults.
 */
public final class Servers implements AutoCloseable {
    public final SwitchServer switchServer;
    public final HttpStub http;

    private Servers(SwitchServer switchServer, HttpStub http) {
        this.switchServer = switchServer;
        this.http = http;
    }

    public static Servers start(Context app) throws Exception {
        Servers s = new Servers(SwitchServer.start(0), HttpStub.start(0, 0));
        app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit()
                .putString("switch_ip", "127.0.0.1")
                .putString("switch_port", String.valueOf(s.switchServer.port()))
                .commit();
        ServerConfig.baseUrl = s.http.baseUrl();
        DialerService.apiBaseUrl = s.http.baseUrl();
        ProfileManager.uploadDownloadUrl = s.http.baseUrl() + "api/fileUpDownload.jsp";
        ProfileManager.profilePictureUrl = s.http.baseUrl() + "api/profile.jsp";
        TenorManager.baseUrl = s.http.baseUrl() + "tenor/v1/";
        StickerManager.baseUrl = s.http.baseUrl() + "sticker/";
        MediaMessageViewHolder.staticMapUrl = s.http.baseUrl() + "maps/api/staticmap";
        ServerConfig.bubbleToneAddress = "127.0.0.1:" + s.http.httpsPort();
        HttpsURLConnection.setDefaultSSLSocketFactory(s.http.clientSslContext().getSocketFactory());
        return s;
    }

    @Override
    public void close() {
        switchServer.stop();
        http.stop();
    }
}
