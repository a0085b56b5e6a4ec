package com.elvalio.itelmobiledialer.ims.chatWindow.helper.vcard;

import android.text.TextUtils;

import java.util.List;

import ezvcard.VCard;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

/**
 * Reads what a shared contact row shows from one parsed vCard: the name, the first and second
 * phone numbers and the photo bytes. A missing name or photo is null, a missing number "".
 */
public final class VCardParser {
    private VCardParser() {
    }

    /** FN, else the given and family names of N joined by a space. */
    public static String getFormattedName(VCard card) {
        FormattedName formattedName = card.getFormattedName();
        if (formattedName != null && !TextUtils.isEmpty(formattedName.getValue())) {
            return formattedName.getValue();
        }
        StructuredName structuredName = card.getStructuredName();
        if (structuredName == null) {
            return null;
        }
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{structuredName.getGiven(), structuredName.getFamily()}) {
            if (!TextUtils.isEmpty(part)) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(part);
            }
        }
        return name.length() == 0 ? null : name.toString();
    }

    public static String getPrimaryNumber(VCard card) {
        return getNumber(card, 0);
    }

    public static String getSecondaryNumber(VCard card) {
        return getNumber(card, 1);
    }

    /** The bytes of the first embedded photo. */
    public static byte[] getPhoto(VCard card) {
        for (Photo photo : card.getPhotos()) {
            if (photo.getData() != null) {
                return photo.getData();
            }
        }
        return null;
    }

    /** The index-th TEL as text, or from its tel: URI. */
    private static String getNumber(VCard card, int index) {
        List<Telephone> numbers = card.getTelephoneNumbers();
        if (numbers.size() <= index) {
            return "";
        }
        Telephone telephone = numbers.get(index);
        if (!TextUtils.isEmpty(telephone.getText())) {
            return telephone.getText().trim();
        }
        return telephone.getUri() == null ? "" : telephone.getUri().getNumber();
    }
}
