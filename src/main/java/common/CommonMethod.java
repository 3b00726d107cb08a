/*
 * Small string helpers for display and input checks.
 */
package common;

import java.util.StringTokenizer;

public class CommonMethod {
	
	/**
	 * Shortens a number's text to about len characters; 123.456 with len 4 passes the 100
	 * threshold and gives its whole part "123", while values of 10^len or more are rounded to a
	 * whole number.
	 */
	public static String DoubleToString(double number, int len) {
		if (number >= Math.pow(10,len))
			return Long.toString(Math.round(number));
		else if (number >= Math.pow(10,len-2)) {
			return Long.toString((long) number);
		}
		else {
			String str = Double.toString(number);
			if (str.length() > len)
				return str.substring(0, len);
			else
				return str;
		}
	}
	
	public static boolean isBlankInString(String str) {
		StringTokenizer st = new StringTokenizer(str);
		// An empty or all-blank string has no token and counts as blank.
		if (!st.hasMoreTokens())
			return true;
		String tmp = st.nextToken();
		
		if (str.compareTo(tmp) != 0)
			return true;
		else
			return false;
	}
}
