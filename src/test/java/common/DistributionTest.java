/*
 * Checks the user-defined distributions of the Distribution singleton. A distribution added
 * without interpolation replays its listed values in order and wraps around. One added with
 * interpolation draws values spread between its start value and its largest listed value.
 */
package common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DistributionTest {

	private final Distribution distribution = Distribution.getInstance();

	/**
	 * Distribution is a singleton shared by every test, so its list is emptied before each one.
	 */
	@BeforeEach
	void clear() {
		distribution.initialize();
	}

	@Test
	void rawDataReplaysItsValuesInOrderAndWraps() {
		// With false and -1.0, the three values come back as listed. The draws are taken from
		// index 0, the only distribution added.
		distribution.addUserDefineDistribution("raw", new Vector<Double>(List.of(7.0, 2.0, 9.0)), false, -1.0);
		double[] drawn = new double[5];
		for (int i = 0; i < drawn.length; i++) {
			drawn[i] = distribution.UserDefineDistribution(0);
		}
		// The fourth and fifth draws wrap back to 7.0 and 2.0.
		assertEquals(List.of(7.0, 2.0, 9.0, 7.0, 2.0), List.of(drawn[0], drawn[1], drawn[2], drawn[3], drawn[4]));
	}

	@Test
	void interpolationDrawsSpreadBetweenStartAndLargestValue() {
		// A fixed seed makes the 200 draws the same on every run.
		distribution.setSeed(1);
		// With true and a start of 0.0, every draw must lie between 0.0 and the largest value,
		// 40.0.
		distribution.addUserDefineDistribution("curve", new Vector<Double>(List.of(10.0, 20.0, 30.0, 40.0)), true, 0.0);
		Set<Double> seen = new HashSet<Double>();
		for (int i = 0; i < 200; i++) {
			double x = distribution.UserDefineDistribution(0);
			assertTrue(x >= 0.0 && x <= 40.0, "draw " + x);
			seen.add(x);
		}
		// More than 100 distinct values out of 200 shows the draws fall between the four listed
		// points and are not only picked from them.
		assertTrue(seen.size() > 100, "distinct draws: " + seen.size());
	}
}
