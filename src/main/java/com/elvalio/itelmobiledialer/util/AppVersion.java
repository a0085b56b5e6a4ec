/*
 * Holds a major.minor.patch version, parsed from dotted text or left as 0.0.0, and prints it back
 * in the same dotted form.
 */
package com.elvalio.itelmobiledialer.util;

public final class AppVersion {
    public int major;
    public int minor;
    public int patch;


    public AppVersion() {
        major = 0;
        minor = 0;
        patch = 0;
    }

    public AppVersion(String version) {
        major = 0;
        minor = 0;
        patch = 0;
        // Parsing stops at the first missing or non-numeric part and keeps what was read before
        // it; "2.5" gives 2.5.0 once the index error on the third part is caught.
        String parts[] = version.split("\\.");
        try {
            major = Integer.parseInt(parts[0]);
            minor = Integer.parseInt(parts[1]);
            patch = Integer.parseInt(parts[2]);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public String toString() {
        return (new StringBuilder()).append(major).append(".").append(minor).append(".").append(patch).toString();
    }
}
