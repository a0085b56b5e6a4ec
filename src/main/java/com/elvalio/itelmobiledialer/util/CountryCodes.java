package com.elvalio.itelmobiledialer.util;

import com.elvalio.pbxdialer.R;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The country table of the signup and country pickers, built from libphonenumber's regions and
 * sorted by English name. The arrays are parallel: name, ISO code, dialing code ("880"), code as
 * shown ("+880") and flag drawable (the same placeholder for every country).
 */
public final class CountryCodes {
    public static final String[] countryNames;
    public static final String[] isoCodes;
    public static final String[] dialingCodes;
    public static final String[] codes;
    public static final int[] flagIcons;
    public static final int[] flags;
    public static final int[] flagResourceIds;

    static {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<String[]> rows = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry(Locale.ENGLISH);
            rows.add(new String[]{name, region, String.valueOf(util.getCountryCodeForRegion(region))});
        }
        Collections.sort(rows, (a, b) -> a[0].compareToIgnoreCase(b[0]));
        int n = rows.size();
        countryNames = new String[n];
        isoCodes = new String[n];
        dialingCodes = new String[n];
        codes = new String[n];
        flagIcons = new int[n];
        for (int i = 0; i < n; i++) {
            countryNames[i] = rows.get(i)[0];
            isoCodes[i] = rows.get(i)[1];
            dialingCodes[i] = rows.get(i)[2];
            codes[i] = "+" + rows.get(i)[2];
            flagIcons[i] = R.drawable.country_flag;
        }
        flags = flagIcons;
        flagResourceIds = flagIcons;
    }

    private CountryCodes() {
    }

    /** Index of the country with this ISO code (any case), or -1. */
    public static int indexOfIso(String iso) {
        for (int i = 0; i < isoCodes.length; i++) {
            if (isoCodes[i].equalsIgnoreCase(iso)) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first country with this dialing code, with or without "+", or -1. */
    public static int indexOfDialingCode(String code) {
        String digits = code == null ? "" : code.trim().replace("+", "");
        for (int i = 0; i < dialingCodes.length; i++) {
            if (dialingCodes[i].equals(digits)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfCountryCode(String code) {
        return indexOfDialingCode(code);
    }
}
