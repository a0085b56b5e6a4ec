// Stand-in for the LinkedIn Mobile SDK's Scope (not served): the permissions a session asks for.
package com.linkedin.platform.utils;

import java.util.Arrays;
import java.util.List;

/**
 * A set of LinkedIn permissions.
 */
public class Scope {
    public static final LIPermission R_BASICPROFILE = new LIPermission("r_basicprofile");
    public static final LIPermission W_SHARE = new LIPermission("w_share");

    private final List<LIPermission> permissions;

    private Scope(List<LIPermission> permissions) {
        this.permissions = permissions;
    }

    public static Scope build(LIPermission... permissions) {
        return new Scope(Arrays.asList(permissions));
    }

    /** One named permission. */
    public static class LIPermission {
        private final String name;

        public LIPermission(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
