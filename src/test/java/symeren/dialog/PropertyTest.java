/*
 * Checks the property dialog. It opens with 9 and 18 as start and end hours. OK stores the start,
 * end and interval in the factory as seconds and updates the clock label. A start after the end,
 * or a start that is not a number, is refused and leaves the stored times unchanged.
 */
package symeren.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import simulation.SimulationFactory;
import symeren.ProgramTest;

class PropertyTest extends ProgramTest {

	private final SimulationFactory factory = SimulationFactory.getInstance();

	@Test
	void okStoresTheTimesAndRefusesStartAfterEnd() {
		clickOn("#propertyButton");
		assertEquals("9", this.<TextField>node("Property", "#timeStartH").getText());
		assertEquals("18", this.<TextField>node("Property", "#timeEndH").getText());
		fill("Property", "#timeStartH", "10");
		fill("Property", "#timeEndH", "12");
		fill("Property", "#timeIntervalH", "0");
		fill("Property", "#timeIntervalM", "30");
		press("Property", "#propertyOkButton");

		// 10 h is 36000 s and 12 h is 43200 s; an interval of 0 h 30 m is 1800 s.
		assertEquals(10 * 3600, factory.getStartTime().toInt());
		assertEquals(12 * 3600, factory.getEndTime().toInt());
		assertEquals(30 * 60, factory.getTimeInterval().toInt());
		assertEquals("10:00:00", lookup("#timeLabel").queryLabeled().getText());

		clickOn("#propertyButton");
		// A start of 13 is after the stored end of 12.
		fill("Property", "#timeStartH", "13");
		press("Property", "#propertyOkButton");
		expectError("Input correct time.");
		fill("Property", "#timeStartH", "x");
		press("Property", "#propertyOkButton");
		expectError("Input correct time.");
		assertEquals(10 * 3600, factory.getStartTime().toInt());
		assertEquals(12 * 3600, factory.getEndTime().toInt());
	}
}
