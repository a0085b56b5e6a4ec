/*
 * Builds the digit string dialed through an access number: the access number, pauses, then
 * optional language, PIN and password fields, then the called number and an optional trailing "#",
 * all URL-encoded. buildDialNumber loads the settings and pause count into static fields that the
 * append helpers read. So the helpers are only valid after buildDialNumber has set them, and the
 * append order fixes the order of prompts answered.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class DialNumberBuilder {
    /**
     * Reloaded at the start of every buildDialNumber call; all append helpers read it.
     */
    private static StunInfo didSettings;
    /**
     * Number of commas written after each field that is not closed with "#".
     */
    private static int pauseLength;

    public static String buildDialNumber(CharSequence number,
                                         SharedPreferences preferences) {
        didSettings = SipProvider.getStunInfo();

        String stringNumber = number.toString();
        // Removes one international prefix, so "+4930" and "004930" both become "4930"; "+0049"
        // loses only the "+".
        if (stringNumber.startsWith("+"))
            stringNumber = stringNumber.substring(1);
        else if (stringNumber.startsWith("00"))
            stringNumber = stringNumber.substring(2);

        try {
            StringBuilder builder = new StringBuilder();
            // Without a stored "access" preference, the settings' default access number is dialed.
            String dialAccessNumber = preferences.getString("access",
                    SipProvider.getStunInfo().defaultAccessNumber.toString());
            builder.append(dialAccessNumber);

            pauseLength = didSettings.DID_DTMF_DELAY;
            // Integer division: a delay of 7 gives 2 commas, and any delay below 6 gives 1,
            // because the floor is 1.
            pauseLength = Math.max(pauseLength/3, 1/*adding at least one pause*/);
            appendPauses(builder);
            appendLanguage(builder, preferences);
            appendPin(builder, preferences);
            appendPassword(builder, preferences);
            builder.append(stringNumber);
            if (didSettings.DID_HAS_HASH_AFTER_DIALED) {
                builder.append("#");
            }

            String finalAccessNumber = builder.toString();
            Log.i("PBXDialer", "number " + stringNumber);
            // The commas and "#" are written as %2C and %23; null is returned only if UTF-8
            // encoding is reported unsupported.
            return URLEncoder.encode(finalAccessNumber, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void appendPin(StringBuilder builder, SharedPreferences preferences) {
        // Any authentication type other than none sends the PIN
        if (didSettings.DID_AUTHENTICATION_TYPE != 0) {
            String pinString = preferences.getString("PIN", "");
            // An empty stored PIN writes nothing, not even the separator.
            if (pinString.length() != 0) {
                builder.append(pinString);
                if (didSettings.DID_HAS_HASH_AFTER_PIN) {
                    builder.append("#");
                } else {
                    for (int i = 0; i < pauseLength; ++i)
                        builder.append(",");
                }
            }
        }
    }

    private static void appendPassword(StringBuilder builder, SharedPreferences preferences) {
        // Only type 2 sends a password, so type 2 sends PIN then password, while other non-zero
        // types send the PIN alone.
        if (didSettings.DID_AUTHENTICATION_TYPE == 2) {
            String passwordString = preferences.getString("pass", "");
            if (passwordString.length() != 0) {
                builder.append(passwordString);
                if (didSettings.DID_HAS_HASH_AFTER_PASS) {
                    builder.append("#");
                } else {
                    for (int i = 0; i < pauseLength; ++i)
                        builder.append(",");
                }
            }
        }
    }

    private static void appendLanguage(StringBuilder builder, SharedPreferences preferences) {
        // No language options in the settings means no language field at all.
        if (didSettings.language.size() == 0)
            return;

        // A missing preference sends "0"; a stored empty string skips the field.
        String languageCode = preferences.getString("language", "0");
        if (languageCode.length() != 0) {
            builder.append(languageCode);
            if (didSettings.DID_HAS_HASH_AFTER_LANGUAGE) {
                builder.append("#");
            } else {
                for (int i = 0; i < pauseLength; ++i)
                    builder.append(",");
            }
        }
    }

    /**
     * These leading pauses follow the access number, before any field is sent.
     */
    private static void appendPauses(StringBuilder builder) {
        for (int i = 0; i < pauseLength; i++) {
            builder.append(',');
        }
    }
}
