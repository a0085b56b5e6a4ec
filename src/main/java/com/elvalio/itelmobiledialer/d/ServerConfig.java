package com.elvalio.itelmobiledialer.d;

import com.elvalio.itelmobiledialer.service.DialerService;

/**
 * Global settings: brand and baseUrl can be reassigned at runtime, but type cannot.
 */
public final class ServerConfig {

	public static DialerService.DialerBrand brand = DialerService.DialerBrand.PBX;
	public static final DialerService.DialerType type = DialerService.DialerType.EXPRESS_PLATINUM;
	public static String baseUrl = "http://203.0.113.10/pbx/";
	/** host:port of the BubbleTone SOAP and menu pages (SslHelper pins its host); a host may point it elsewhere. */
	public static String bubbleToneAddress = "203.0.113.10:943";
}
