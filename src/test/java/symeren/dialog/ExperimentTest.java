/*
 * Drives the repetition-simulation dialog through its UI and checks batch runs against the
 * SimulationFactory singleton. The first test runs three repetitions, waits for the batch to
 * finish, checks the merged result window, and then makes the save handler's calls itself to see
 * which files land in a temporary folder. The second test cancels a very large batch, checks that
 * the factory's experiment count stops growing, and checks that a following batch keeps only its
 * own runs. The third test refuses a run count that is not a number. The dialog's private
 * simulationList is read by reflection.
 */
package symeren.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elements.EntityResult;
import elements.PatientResult;
import elements.ProcessResult;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.util.WaitForAsyncUtils;

import simulation.Simulation;
import simulation.SimulationFactory;
import symeren.ProgramTest;

class ExperimentTest extends ProgramTest {

	private static final String DIALOG = "Repetition Simulation";

	/**
	 * JUnit injects a fresh empty directory for each test, so listing it shows only files this
	 * test wrote.
	 */
	@TempDir
	Path folder;

	@Test
	void repetitionRunsShowsAndSavesMergedResults() throws Exception {
		shortRun();
		clickOn("#ExperimentButton");
		fill(DIALOG, "#runNumberTextField", "3");
		press(DIALOG, "#experimentRunButton");
		ProgressBar bar = node(DIALOG, "#experimentProgressBar");
		Button last = node(DIALOG, "#experimentCancelButton");
		// The batch runs off the FX thread, so the test polls until progress is 1.0 and the cancel
		// button reads "Close", and fails after 60 seconds.
		WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> bar.getProgress() == 1.0 && "Close".equals(last.getText()));
		// Flushes queued FX events so the save button's state reflects the finished batch before
		// it is checked.
		WaitForAsyncUtils.waitForFxEvents();
		assertFalse(this.<Button>node(DIALOG, "#experimentResultSaveButton").isDisabled());

		press(DIALOG, "#experimentResultButton");
		assertEquals("09:00:00", this.<Label>node("Repeated Simulation Result", "#startTimeLabel").getText());
		assertEquals(1, this.<TableView<?>>node("Repeated Simulation Result", "#processTableView").getItems().size());
		press("Repeated Simulation Result", "#totalResultCloseButton");

		// The file chooser is the platform's own window, so these are the calls its handler makes.
		ExperimentDialogController dialog = controllerOf(node(DIALOG, "#experimentRunButton"));
		// These are the same Simulation objects the dialog produced, so saving them gives the
		// files its handler would give.
		Vector<Simulation> runs = runs(dialog);
		String base = folder.resolve("rep").toString();
		Vector<PatientResult> patients = new Vector<PatientResult>();
		Vector<EntityResult> entities = new Vector<EntityResult>();
		Vector<ProcessResult> processes = new Vector<ProcessResult>();
		// With three runs, i goes from 0 to 2, which gives the suffixes _1, _2 and _3 that are
		// checked below.
		for (int i = 0; i < dialog.maxRun; i++) {
			runs.elementAt(i).save(new File(base + "_Experiment_" + (i + 1)));
			patients.add(runs.elementAt(i).getPatientResult());
			entities.add(runs.elementAt(i).getEntityResult());
			processes.add(runs.elementAt(i).getProcessResult());
		}
		// The merged results use the bare prefix rep_Experiment; they are the empty-suffix case in
		// the check below.
		new PatientResult(patients).experimentSave(new File(base + "_Experiment"));
		new EntityResult(entities).experimentSave(new File(base + "_Experiment"));
		new ProcessResult(processes).experimentSave(new File(base + "_Experiment"));

		List<String> saved = List.of(folder.toFile().list());
		// The empty suffix stands for the merged files, so four suffixes times three parts gives
		// twelve names, for example rep_Experiment_2_Entity_Result.txt.
		for (String run : List.of("_1", "_2", "_3", "")) {
			for (String part : List.of("_Patient_Result.txt", "_Entity_Result.txt", "_Process_Result.txt")) {
				assertTrue(saved.contains("rep_Experiment" + run + part), run + part);
			}
		}
		assertTrue(saved.contains("rep_Experiment_3.txt"));

		// The folder "missing" is never created, so this save has no parent folder; it runs inside
		// interact so the error it raises can be checked.
		interact(() -> new EntityResult(entities).experimentSave(folder.resolve("missing").resolve("rep_Experiment").toFile()));
		expectError("Wrong save file.");
	}

	@SuppressWarnings("unchecked")
	private Vector<Simulation> runs(ExperimentDialogController dialog) throws Exception {
		Field field = ExperimentDialogController.class.getDeclaredField("simulationList");
		field.setAccessible(true);
		return (Vector<Simulation>) field.get(dialog);
	}

	@Test
	void cancelStopsTheBatchAndTheNextBatchHoldsOnlyItsOwnRuns() throws Exception {
		SimulationFactory factory = SimulationFactory.getInstance();
		shortRun();
		clickOn("#ExperimentButton");
		// The count is large enough that the batch is still running when cancel is pressed.
		fill(DIALOG, "#runNumberTextField", "100000");
		press(DIALOG, "#experimentRunButton");
		WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> factory.getExperimentNumber() > 0);
		press(DIALOG, "#experimentCancelButton");
		// After the pause, the count is sampled and must be unchanged a second later, which shows
		// that no new runs start.
		Thread.sleep(500);
		int made = factory.getExperimentNumber();
		Thread.sleep(1000);
		assertEquals(made, factory.getExperimentNumber());
		WaitForAsyncUtils.waitForFxEvents();
		assertTrue(this.<Button>node(DIALOG, "#experimentResultButton").isDisabled());

		fill(DIALOG, "#runNumberTextField", "2");
		press(DIALOG, "#experimentRunButton");
		Button last = node(DIALOG, "#experimentCancelButton");
		WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> "Close".equals(last.getText()) && !this.<Button>node(DIALOG, "#experimentResultButton").isDisabled());
		// A size of exactly two shows the cancelled batch's runs were not kept.
		assertEquals(2, runs(controllerOf(node(DIALOG, "#experimentRunButton"))).size());
	}

	@Test
	void runCountThatIsNotANumberIsRefused() {
		clickOn("#ExperimentButton");
		fill(DIALOG, "#runNumberTextField", "abc");
		press(DIALOG, "#experimentRunButton");
		expectError("Input correct value.");
	}
}
