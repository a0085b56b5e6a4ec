/*
 * Maps each XLogger.LogLevel ordinal to a fixed case index from 1 (VERBOSE) to 5 (ERROR), so a
 * switch on these numbers does not depend on the enum's declared order.
 */
package com.elvalio.itelmobiledialer.xdatabase;

// switch indices for XLogger.LogLevel
final class LogLevelSwitchMap
{
	static final int[] $SwitchMap$com$elvalio$itelmobiledialer$xdatabase$XLogger$LogLevel = new int[XLogger.LogLevel.values().length];

	/**
	 * Each slot is set in its own try, so a constant missing from the enum leaves only its slot at
	 * 0 instead of stopping the whole initializer.
	 */
	static
	{
		try
		{
			$SwitchMap$com$elvalio$itelmobiledialer$xdatabase$XLogger$LogLevel[XLogger.LogLevel.VERBOSE.ordinal()] = 1;
		}

		catch (NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$elvalio$itelmobiledialer$xdatabase$XLogger$LogLevel[XLogger.LogLevel.DEBUG.ordinal()] = 2;
		}

		catch (NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$elvalio$itelmobiledialer$xdatabase$XLogger$LogLevel[XLogger.LogLevel.INFO.ordinal()] = 3;
		}

		catch (NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$elvalio$itelmobiledialer$xdatabase$XLogger$LogLevel[XLogger.LogLevel.WARN.ordinal()] = 4;
		}

		catch (NoSuchFieldError e)
		{
		}

		try
		{
			$SwitchMap$com$elvalio$itelmobiledialer$xdatabase$XLogger$LogLevel[XLogger.LogLevel.ERROR.ordinal()] = 5;
		}

		catch (NoSuchFieldError e)
		{
		}
	}
}
