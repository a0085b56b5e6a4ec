package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signup screens find the SIM's country and a picked dialing code in the same table. */
@RunWith(RobolectricTestRunner.class)
public class CountryCodesTest {
    @Test
    public void isoAndDialingCodeFindTheSameRow() {
        int bd = CountryCodes.indexOfIso("bd");
        assertEquals("Bangladesh", CountryCodes.countryNames[bd]);
        assertEquals("880", CountryCodes.dialingCodes[bd]);
        assertEquals(bd, CountryCodes.indexOfDialingCode("+880"));
        assertEquals(-1, CountryCodes.indexOfIso("zz"));
        assertEquals(-1, CountryCodes.indexOfDialingCode("+999"));
    }
}
