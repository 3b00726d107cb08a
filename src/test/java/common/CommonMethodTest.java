/*
 * Checks two CommonMethod helpers: DoubleToString, cut to a width, keeps every whole digit and
 * never falls back to exponent form, and isBlankInString counts empty and all-space text as blank.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommonMethodTest {

	@Test
	void shortenedNumbersKeepEveryWholeDigit() {
		assertEquals("123", CommonMethod.DoubleToString(123.456, 4));
		assertEquals("12345", CommonMethod.DoubleToString(12345.6, 5));
		// 1.5E7 must come out as the plain digits "15000000" and not in exponent form.
		assertEquals("15000000", CommonMethod.DoubleToString(1.5E7, 9));
	}

	@Test
	void emptyOrSpacedNamesCountAsBlank() {
		assertTrue(CommonMethod.isBlankInString(""));
		assertTrue(CommonMethod.isBlankInString("   "));
	}
}
