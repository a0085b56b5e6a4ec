/*
 * A mutable public holder for one string value, which is null until set.
 */
package com.elvalio.itelmobiledialer.profile;

public final class ProfileValue
    {
        public String value;
    }
