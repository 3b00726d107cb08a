/*
 * Checks the main window just after launch: it is shown with its title, the clock is at the
 * 09:00:00 start, start is enabled, and stop and result are disabled until a run begins.
 */
package symeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest extends ProgramTest {

	@Test
	void mainWindowOpensReadyToEdit() {
		assertTrue(app.getStage().isShowing());
		assertEquals("Hospital Simulation", app.getStage().getTitle());
		assertEquals("09:00:00", lookup("#timeLabel").queryLabeled().getText());
		// Only start is usable before a run, which the run tests rely on when they press it first.
		assertFalse(lookup("#startButton").queryButton().isDisabled());
		assertTrue(lookup("#stopButton").queryButton().isDisabled());
		assertTrue(lookup("#resultButton").queryButton().isDisabled());
	}
}
