/*
 * Runs the shortRun model through the main window's buttons. The start button doubles as Pause and
 * Continue, and the speed buttons set the pace. The run ends by itself when start turns disabled
 * and result or reset turns enabled. Also checks a start refused because a unit is unplaced, stop
 * followed by reset, the result window and its chart check boxes, and the files written when a
 * result is saved. The end state is awaited with WaitForAsyncUtils because the animated run
 * advances on the JavaFX thread after the click returns.
 */
package symeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.WaitForAsyncUtils;

import elements.PatientResult;
import simulation.Simulation;
import simulation.SimulationFactory;

class RunTest extends ProgramTest {

	private final SimulationFactory factory = SimulationFactory.getInstance();

	@TempDir
	Path folder;

	private Button button(String id) {
		return lookup(id).queryButton();
	}

	/** Runs the model animated at the top speed until it stops by itself. */
	private void runToTheEnd() throws Exception {
		clickOn("#startButton");
		// Six presses of the fast button speed the animation up before waiting for the end.
		for (int i = 0; i < 6; i++) {
			clickOn("#fastButton");
		}
		// The run has ended once start is disabled and result is enabled. The wait fails after 60
		// seconds.
		WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> button("#startButton").isDisabled() && !button("#resultButton").isDisabled());
		// Lets queued UI events finish, so the result reflects the final state of the run.
		WaitForAsyncUtils.waitForFxEvents();
	}

	@Test
	void animatedRunIsPacedPausedAndEndsByItself() throws Exception {
		shortRun();
		clickOn("#startButton");
		// While running, the start button reads Pause, and property editing is locked.
		assertEquals("Pause", button("#startButton").getText());
		assertTrue(button("#propertyButton").isDisabled());
		clickOn("#startButton");
		assertEquals("Continue", button("#startButton").getText());
		clickOn("#startButton");
		assertEquals("Pause", button("#startButton").getText());
		// Seven presses bring the speed label to 7. One slow press brings it back to 6.
		for (int i = 0; i < 7; i++) {
			clickOn("#fastButton");
		}
		assertEquals("7", lookup("#speedLabel").queryLabeled().getText());
		clickOn("#slowButton");
		assertEquals("6", lookup("#speedLabel").queryLabeled().getText());
		clickOn("#fastButton");
		// A screen too busy to draw for a while: the run must not count ticks it has not shown.
		interact(() -> {
			Thread.sleep(2500);
			return null;
		});

		// Here the end is detected by reset becoming enabled, alongside start being disabled.
		WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> button("#startButton").isDisabled() && !button("#resetButton").isDisabled());
		WaitForAsyncUtils.waitForFxEvents();
		String log = lookup("#progressTextArea").queryTextInputControl().getText();
		int patients = (int) factory.getCurrentSimulation().getPatientResult().getTotalPatientNumber();
		assertTrue(log.startsWith("<Simulation Start> Total Patient :4"), log);
		assertEquals(4, patients);
		// Each finished patient logs one "Quit". Splitting with limit -1 keeps trailing empty
		// parts, so parts minus one equals the number of occurrences.
		assertEquals(patients, log.split("Quit", -1).length - 1);
		// The last arrival, 1350 s in, leaves a minute later; the run ends on the tick after that.
		assertEquals(1411.0, factory.getCurrentSimulation().getEntityResult().getEndTime());
		assertFalse(button("#resultButton").isDisabled());
	}

	@Test
	void startWithAnUnplacedUnitIsRefused() throws Exception {
		// The desk is never given a position, so pressing start must show the connection error and
		// leave the button as Start.
		addEntity("Desk", 1, 60);
		MainFrameController main = mainFrame();
		interact(main::updateEntityList);
		clickOn("#startButton");
		expectError("Wrong entity connection.");
		assertEquals("Start", button("#startButton").getText());
	}

	@Test
	void stopThenResetReturnsToEditingWithoutPatients() throws Exception {
		shortRun();
		AnchorPane map = lookup("#imagePane").query();
		clickOn("#startButton");
		// The desk is the map's only ImageView, so more than one means patients are on the map
		// before stop is pressed.
		WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> map.getChildren().stream().filter(n -> n instanceof ImageView).count() > 1);
		clickOn("#stopButton");
		assertTrue(button("#startButton").isDisabled());
		clickOn("#resetButton");
		assertEquals("Start", button("#startButton").getText());
		assertFalse(button("#propertyButton").isDisabled());
		// After reset, only the desk image is left on the map.
		assertEquals(1, map.getChildren().stream().filter(n -> n instanceof ImageView).count());
	}

	@Test
	void resultShowsTheRunAndIsRefusedBeforeOneInterval() throws Exception {
		shortRun();
		clickOn("#startButton");
		// Start followed at once by pause runs less than the 10-minute interval, so neither result
		// nor result save is allowed yet.
		clickOn("#startButton");
		clickOn("#resultButton");
		expectError("It is needed more simulation time to see the result.");
		clickOn("#resultSaveButton");
		expectError("It is needed more simulation time to save the result.");
		clickOn("#stopButton");
		clickOn("#resetButton");

		runToTheEnd();
		clickOn("#resultButton");
		assertEquals("09:00:00", this.<javafx.scene.control.Label>node("Result", "#startTimeLabel").getText());
		assertEquals("09:30:00", this.<javafx.scene.control.Label>node("Result", "#endTimeLabel").getText());
		TableView<PatientResult.PatientResultData> patients = node("Result", "#patientTableView");
		// The arrived column holds padded text, so each cell is trimmed before it is parsed and
		// summed.
		double arrived = patients.getItems().stream().mapToDouble(row -> Double.parseDouble(row.pArrivedTotalPatientProperty().get().trim())).sum();
		assertEquals(4.0, arrived);
		assertEquals(1, this.<TableView<?>>node("Result", "#entityTotalTableView").getItems().size());
		assertEquals(1, this.<TableView<?>>node("Result", "#processTableView").getItems().size());

		// Series hidden and shown again by their check boxes keep their column order.
		for (String box : List.of("#processTotalTimeCheckBox", "#processWaitingTimeCheckBox", "#processServiceTimeCheckBox", "#processServiceTimeCheckBox", "#processWaitingTimeCheckBox")) {
			tick(box);
		}
		assertEquals(List.of("평균 대기 시간", "평균 이동 시간", "평균 진료 시간"), series("#processGraphPane"));
		// The radio button switches the view. Service is ticked once. Waiting is ticked twice,
		// which leaves it as it was, so only the waiting series remains.
		for (String box : List.of("#entityTotalAverageTimeRadioButton", "#entityTotalAverageServiceTimeCheckBox", "#entityTotalAverageWaitingTimeCheckBox", "#entityTotalAverageWaitingTimeCheckBox")) {
			tick(box);
		}
		assertEquals(List.of("Average Waiting Time"), series("#entityTotalGraphPane"));
	}

	private void tick(String id) {
		ButtonBase box = node("Result", id);
		// fire toggles the control on the JavaFX thread, the same as a click would.
		interact(box::fire);
	}

	private List<String> series(String pane) {
		AnchorPane graph = node("Result", pane);
		// Each graph pane holds a single BarChart, and its series names are read in chart order.
		BarChart<?, ?> chart = (BarChart<?, ?>) graph.getChildren().stream().filter(n -> n instanceof BarChart).findFirst().get();
		return chart.getData().stream().map(XYChart.Series::getName).collect(Collectors.toList());
	}

	@Test
	void savedResultWritesTheIndexAndResultFiles() throws Exception {
		shortRun();
		runToTheEnd();
		// The file chooser is the platform's own window, so these are the calls its handler makes.
		File file = folder.resolve("run.txt").toFile();
		Simulation run = factory.getCurrentSimulation();
		interact(() -> {
			factory.setCurrentDirectory(file);
			run.save(file);
		});
		// Alongside the chosen file, the save writes patient, entity and process result files,
		// plus one file for the desk's single unit.
		assertEquals(new TreeSet<String>(List.of("run.txt", "run_Patient_Result.txt", "run_Entity_Result.txt", "run_Entity_Result_Desk (1).txt", "run_Process_Result.txt")),
				new TreeSet<String>(Arrays.asList(folder.toFile().list())));

		// Saving the entity result into a folder that does not exist shows the same save error.
		interact(() -> run.getEntityResult().save(folder.resolve("missing").resolve("run").toFile()));
		expectError("Wrong save file.");
	}
}
