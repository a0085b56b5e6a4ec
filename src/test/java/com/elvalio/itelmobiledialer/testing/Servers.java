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
        s.http.onName = s.switchServer::setName;
        point(app, s.switchServer.port(), s.http.baseUrl(), s.http.httpsPort());
        return s;
    }

    /** Points the app at replacements that another process runs (the second app of a two-app run). */
    public static Servers join(Context app, int switchPort, int httpPort) {
        point(app, switchPort, "http://127.0.0.1:" + httpPort + "/", httpPort);
        return new Servers(null, null);
    }

    private static void point(Context app, int switchPort, String baseUrl, int httpsPort) {
        app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit()
                .putString("switch_ip", "127.0.0.1")
                .putString("switch_port", String.valueOf(switchPort))
                .commit();
        ServerConfig.baseUrl = baseUrl;
        DialerService.apiBaseUrl = baseUrl;
        ProfileManager.uploadDownloadUrl = baseUrl + "api/fileUpDownload.jsp";
        ProfileManager.profilePictureUrl = baseUrl + "api/profile.jsp";
        TenorManager.baseUrl = baseUrl + "tenor/v1/";
        StickerManager.baseUrl = baseUrl + "sticker/";
        MediaMessageViewHolder.staticMapUrl = baseUrl + "maps/api/staticmap";
        ServerConfig.bubbleToneAddress = "127.0.0.1:" + httpsPort;
    }

    @Override
    public void close() {
        if (switchServer != null) switchServer.stop();
        if (http != null) http.stop();
    }
}
