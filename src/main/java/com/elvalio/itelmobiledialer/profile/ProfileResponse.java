/*
 * Holds a raw response body as bytes together with its header map.
 */
package com.elvalio.itelmobiledialer.profile;

import java.util.Map;

public final class ProfileResponse
    {
        public byte[] data;
        public Map<String, String> headers;
    }
