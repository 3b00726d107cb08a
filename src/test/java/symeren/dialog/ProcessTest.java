/*
 * Tests for the process add dialog, which is opened from the Input Data window. One test edits the
 * default period, adds a second one, builds an ordered route of two entities, and checks the
 * Process stored in the factory and shown in the table. The other test feeds bad values, expects
 * each error in turn, and checks that no process is stored.
 */
package symeren.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.TimeDistribution2;

import java.util.List;

import javafx.scene.control.ListView;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

import simulation.SimulationFactory;
import symeren.ProgramTest;

class ProcessTest extends ProgramTest {

	private final SimulationFactory factory = SimulationFactory.getInstance();

	/**
	 * Selection changes run inside interact, on the FX thread. Any view that is not a ListView is
	 * cast to TableView.
	 */
	private void select(String title, String id, int row) {
		Object view = node(title, id);
		interact(() -> {
			if (view instanceof ListView) {
				((ListView<?>) view).getSelectionModel().select(row);
			} else {
				((TableView<?>) view).getSelectionModel().select(row);
			}
		});
	}

	@Test
	void addStoresPeriodsRouteAndTotals() {
		addEntity("A", 1, 30);
		addEntity("B", 1, 30);
		clickOn("#infoButton");
		press("Input Data", "#processCreateButton");

		// Row 0 is the period the dialog already holds; editing it sets 10 non-reserved and 5
		// reserved patients.
		select("Process Add", "#timeDistributionTable", 0);
		press("Process Add", "#timeDistEditButton");
		fill("Time Distribution Edit", "#nonReservedPatientTextField", "10");
		fill("Time Distribution Edit", "#reservedPatientTextField", "5");
		press("Time Distribution Edit", "#processTimeDistibutionEditOkButton");

		// Adding a period starting at 12:00:00 splits the day: the check below expects 09:00 to
		// 12:00, then 12:00 to 18:00.
		press("Process Add", "#timeDistCreateButton");
		fill("Time Distribution Add", "#timeStartH", "12");
		fill("Time Distribution Add", "#timeStartM", "0");
		fill("Time Distribution Add", "#timeStartS", "0");
		fill("Time Distribution Add", "#nonReservedPatientTextField", "4");
		fill("Time Distribution Add", "#reservedPatientTextField", "2");
		press("Time Distribution Add", "#processTimeDistibutionEditOkButton");

		// B is added before A, and the move up puts A first, so the route is stored as entity
		// indices 0 then 1.
		select("Process Add", "#totalEntityListView", 1);
		press("Process Add", "#entityAddButton");
		select("Process Add", "#totalEntityListView", 0);
		press("Process Add", "#entityAddButton");
		press("Process Add", "#entityMoveUpButton");
		assertEquals(List.of("A (a)", "B (b)"), this.<ListView<String>>node("Process Add", "#selectedEntityListView").getItems());
		fill("Process Add", "#processNameTextField", "Visit");
		press("Process Add", "#processEditOkButton");

		assertEquals(1, factory.getProcessList().size());
		elements.Process visit = factory.getProcessList().elementAt(0);
		assertEquals("Visit", visit.getName());
		// Totals add up over the periods: 10 + 4 = 14 non-reserved and 5 + 2 = 7 reserved.
		assertEquals(14, visit.getNonReservedPatient());
		assertEquals(7, visit.getReservedPatient());
		assertEquals(List.of(0, 1), visit.getEntityList());
		List<TimeDistribution2> periods = visit.getTimeDistribution2List();
		assertEquals("09:00:00 12:00:00 12:00:00 18:00:00",
				periods.get(0).getStartTime() + " " + periods.get(0).getEndTime() + " " + periods.get(1).getStartTime() + " " + periods.get(1).getEndTime());
		TableView<elements.Process> table = node("Input Data", "#processTable");
		assertEquals(List.of(visit), table.getItems());
		// The property that backs the table must agree with the getter.
		assertEquals(14, visit.pNonReservedPatientProperty().get());
	}

	@Test
	void badInputIsRefusedWithItsError() {
		addEntity("A", 1, 30);
		clickOn("#infoButton");
		press("Input Data", "#processCreateButton");

		// Edit is pressed with no period selected.
		press("Process Add", "#timeDistEditButton");
		expectError("Select a time distribution.");

		press("Process Add", "#timeDistCreateButton");
		// A start of 08:00:00 is earlier than the 09:00:00 start seen in the first test, and it is
		// refused.
		fill("Time Distribution Add", "#timeStartH", "8");
		fill("Time Distribution Add", "#timeStartM", "0");
		fill("Time Distribution Add", "#timeStartS", "0");
		press("Time Distribution Add", "#processTimeDistibutionEditOkButton");
		expectError("Input correct time.");
		// Once the hour is valid, only the negative reserved count is left to be refused.
		fill("Time Distribution Add", "#timeStartH", "10");
		fill("Time Distribution Add", "#reservedPatientTextField", "-1");
		press("Time Distribution Add", "#processTimeDistibutionEditOkButton");
		expectError("Input correct patient number.");
		press("Time Distribution Add", "#processTimeDistibutionEditCancelbutton");

		// Deleting the only period after confirming leaves the table empty.
		select("Process Add", "#timeDistributionTable", 0);
		press("Process Add", "#timeDistDeleteButton");
		answer(true);
		assertTrue(this.<TableView<?>>node("Process Add", "#timeDistributionTable").getItems().isEmpty());

		select("Process Add", "#totalEntityListView", 0);
		press("Process Add", "#entityAddButton");
		// With no period and no name, OK is refused and nothing reaches the factory.
		press("Process Add", "#processEditOkButton");
		expectError("Input correct process information.");
		assertEquals(0, factory.getProcessList().size());
	}
}
