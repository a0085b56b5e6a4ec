/*
 * Fixed Uris, one per table, all sharing the sqlite scheme and one authority. XUriChangeNotifier
 * maps its seven UriType values to the call log, SMS log, subscriber, messages, top-up log,
 * contacts and block Uris and passes them to ContentResolver.notifyChange.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.net.Uri;

/**
 * Uris notified when the local database changes.
 */
public final class UriConstants {
    /**
     * Each Uri is parsed once when the class loads; Uri.parse only splits the text and does not
     * look for a provider.
     */
    public final static Uri callLogUri = Uri.parse("sqlite://com.elvalio.pbxdialer/log");
    public final static Uri smsLogUri = Uri.parse("sqlite://com.elvalio.pbxdialer/sms_log");
    public final static Uri subscriberUri = Uri.parse("sqlite://com.elvalio.pbxdialer/subscriber");
    public final static Uri messagesUri = Uri.parse("sqlite://com.elvalio.pbxdialer/messages");
    public final static Uri topUpLogUri = Uri.parse("sqlite://com.elvalio.pbxdialer/topuplog");

    public final static Uri mobileMoneyLogUri = Uri.parse("sqlite://com.elvalio.pbxdialer/mobilemoneylog");
    public final static Uri contactsUri = Uri.parse("sqlite://com.elvalio.pbxdialer/contacts");
    public final static Uri groupsUri = Uri.parse("sqlite://com.elvalio.pbxdialer/groups");
    public final static Uri burnMessageInfoUri = Uri.parse("sqlite://com.elvalio.pbxdialer/burn_message_info");
    public final static Uri blockUri = Uri.parse("sqlite://com.elvalio.pbxdialer/block");
    public final static Uri preferenceTableUri = Uri.parse("sqlite://com.elvalio.pbxdialer/preference_table");
    public final static Uri messagesHistoryUri = Uri.parse("sqlite://com.elvalio.pbxdialer/messages_history");
    public final static Uri tasksUri = Uri.parse("sqlite://com.elvalio.pbxdialer/tasks");

}
