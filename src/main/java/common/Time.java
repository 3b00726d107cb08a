/*
 * Whole-second time stored as one second count, built from hours, minutes and seconds, from
 * strings or from numbers, and printed as zero-padded HH:MM:SS. add changes the object in place.
 */
package common;

public class Time {

	private int t;

	public Time() {
		t = 0;
	}

	/**
	 * Minutes and seconds up to 60 inclusive are accepted, so (0, 60, 0) becomes 3600.
	 */
	public Time(int h, int m, int s) throws Exception {
		if (h < 0) throw new Exception();
		if (m < 0 || m > 60) throw new Exception();
		if (s < 0 || s > 60) throw new Exception();
		reset(h, m, s);
	}

	public Time(String h, String m, String s) throws Exception {
		int _h = Integer.parseInt(h);
		int _m = Integer.parseInt(m);
		int _s = Integer.parseInt(s);
		if (_h < 0) throw new Exception();
		if (_m < 0 || _m > 60) throw new Exception();
		if (_s < 0 || _s > 60) throw new Exception();
		reset(_h, _m, _s);
	}

	/**
	 * Expects H:MM:SS with two-digit minutes and seconds and any number of hour digits; "12:34:56"
	 * gives 56 + 34 * 60 + 12 * 3600 = 45296.
	 */
	public Time(String hms) {
		int l = hms.length();
		t = Integer.parseInt(hms.substring(l - 2, l));
		t += Integer.parseInt(hms.substring(l - 5, l - 3)) * 60;
		t += Integer.parseInt(hms.substring(0, l - 6)) * 3600;
	}

	public Time(Time time) {
		t = time.t;
	}

	public Time(int seconds) {
		t = seconds;
	}

	public Time(double seconds) {
		t = (int) Math.round(seconds);
	}

	public void reset(int h, int m, int s) {
		t = h * 3600 + m * 60 + s;
	}

	public void reset(int seconds) {
		t = seconds;
	}

	public Time add(int seconds) {
		t += seconds;
		return this;
	}

	public Time add(Time time) {
		t += time.t;
		return this;
	}

	@Override
	public String toString() {
		// A negative value raises error 1 but is still formatted. Hours have no upper bound, and
		// 3725 prints as 01:02:05.
		if (t < 0) new ErrorMessage(1);
		String tmp = new String();
		int h = t / 3600;
		int m = t % 3600 / 60;
		int s = t % 60;
		if (h < 10) tmp += "0";
		tmp = tmp + h + ":";
		if (m < 10) tmp += "0";
		tmp = tmp + m + ":";
		if (s < 10) tmp += "0";
		tmp += s;
		return tmp;
	}

	public int toInt() {
		return t;
	}

	public double toDouble() {
		return t;
	}

	public int compare(Time t2) {
		if (t > t2.t) return 1;
		else if (t == t2.t) return 0;
		else return -1;
	}
	
	public int getH() {
		return t / 3600;
	}
	
	public int getM() {
		return t % 3600 / 60;
	}
	
	public int getS() {
		return t % 60;
	}
}
