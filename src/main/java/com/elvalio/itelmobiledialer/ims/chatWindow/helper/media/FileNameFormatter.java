package com.elvalio.itelmobiledialer.ims.chatWindow.helper.media;

import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallTypeParser;

/**
 * Gives the plain file name of a file message, for a document's preview tile: the server name
 * from "sendFILE:{{{name:::::caption}}}" without any folders, e.g. "up/Report.pdf" gives
 * "Report.pdf". Content that is no file message gives "".
 */
public final class FileNameFormatter {
    private FileNameFormatter() {
    }

    public static String extractName(String content) {
        String name = CallTypeParser.extractFileId(content);
        if (name == null) {
            return "";
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
