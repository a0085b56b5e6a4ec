/*
 * Re-exposes the dialer service's name so implementers can use it without qualification.
 */
package com.elvalio.itelmobiledialer.util;

import com.elvalio.itelmobiledialer.service.DialerService;

public interface DialerConstants {
    String dialerServiceName = DialerService.dialerServiceName;
}
