/*
 * Turns a UriType into a Uri from UriConstants and reports a change on it through the content
 * resolver. initialize must run after DatabaseManager has set its resolver, since it copies that
 * resolver here.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.content.ContentResolver;
import android.net.Uri;

import java.util.HashMap;

final class XUriChangeNotifier {
    enum UriType {
        CALL_LOG,SMS_LOG,SUBSCRIBER,
            MESSAGE,TOP_UP_LOG,CONTACT,
            BLOCK
    }
    private static HashMap<UriType,Uri> uriMap
            = new HashMap<>(UriType.values().length);
    private static ContentResolver resolver;
    private static XLogger logger;

    static void initialize() {
        resolver = DatabaseManager.getResolver();

        uriMap.put(UriType.CALL_LOG,UriConstants.callLogUri);
        uriMap.put(UriType.SMS_LOG,UriConstants.smsLogUri);
        uriMap.put(UriType.SUBSCRIBER,UriConstants.subscriberUri);
        uriMap.put(UriType.MESSAGE,UriConstants.messagesUri);
        uriMap.put(UriType.TOP_UP_LOG,UriConstants.topUpLogUri);
        uriMap.put(UriType.CONTACT,UriConstants.contactsUri);
        // All seven UriType values are mapped; a repeat initialize, as after
        // DatabaseManager.reopen, overwrites the same keys.
        uriMap.put(UriType.BLOCK,UriConstants.blockUri);

        logger = new XLogger("XDatabaseLog XUriChangeNotifier", XLogger.LogLevel.INFO);
    }

    /**
     * The null observer argument means no registered observer is left out of the notification.
     */
    public static void notifyUriChanged(UriType type) {
        Uri uri = uriMap.get(type);
        if (uri == null) {
            logger.log("Trying to notify a null uri!");
        } else {
            resolver.notifyChange(uri, null);
        }
    }
}
