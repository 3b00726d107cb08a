/*
 * Saves and reloads a whole project: entities with placed units, a crossing, links, a process and
 * a user-defined distribution. The result is checked in the model, on the map and in the files
 * written. Save and load call the factory and Distribution directly in the same order the
 * file-chooser handlers do. The main view is refreshed only when both loads succeed. Also checks
 * the refusal of a project whose distribution file is gone, a save to a folder that cannot be
 * written, and the New button, which clears everything only after a yes.
 */
package symeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.Const;
import common.Distribution;
import common.Time;
import common.TimeDistribution2;

import elements.Entity;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javafx.geometry.Point2D;
import javafx.scene.control.TextArea;
import javafx.scene.layout.AnchorPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import simulation.SimulationFactory;

class ProjectFileTest extends ProgramTest {

	private final SimulationFactory factory = SimulationFactory.getInstance();
	private final Distribution distribution = Distribution.getInstance();
	private MainFrameController main;
	private AnchorPane map;

	/**
	 * JUnit makes a fresh temporary folder for each test, so the file listing sees only that
	 * test's files.
	 */
	@TempDir
	Path folder;

	/** An entity of two placed units, a crossing linked to both, a process and a distribution. */
	@BeforeEach
	void drawnModel() throws Exception {
		// A start of 10:00 differs from the 09:00 a new project shows, so the reloaded time label
		// proves the start time was saved.
		factory.setStartTime(new Time(10, 0, 0));
		Entity a = addEntity("A", 2, 30);
		a.setPosition(0, new Point2D(100, 100));
		a.setPosition(1, new Point2D(300, 100));
		factory.addCross(0, 200, 250);
		// Links unit 0 of entity 0 to crossing 0 (number -1) with length 5. The next call links
		// the crossing to unit 1 with length 7.
		factory.addLink(1, 0, 0, 0, -1, 5);
		factory.addLink(2, 0, -1, 0, 1, 7);
		distribution.addUserDefineDistribution("arrive", new Vector<Double>(List.of(60.0, 120.0)), false, -1.0);
		elements.Process visit = new elements.Process();
		visit.setProcessName("Visit");
		// USER_DEFINE with index 0 draws arrivals from "arrive", so the process depends on the
		// distribution being saved too.
		visit.addTimeDistribution2(new TimeDistribution2(factory.getStartTime(), factory.getEndTime(), 3, 1, Const.TIME_DISTRIBUTION_TYPE.USER_DEFINE, 0));
		visit.addEntity(0, 0);
		visit.setNonReservedPatient();
		visit.setReservedPatient();
		factory.getProcessList().add(visit);
		main = mainFrame();
		map = lookup("#imagePane").query();
		interact(() -> {
			main.load();
			main.updateStartTime();
			// Text put in the log lets the New test check that the log is cleared.
			main.addTextArea("log");
		});
	}

	// The file chooser is the platform's own window, so these are the calls its handlers make.
	private void save(File file) {
		factory.setCurrentDirectory(file);
		factory.save(file);
		// The distributions are saved to their own files beside the project: clinic.dist and
		// arrive.txt in the listing below.
		distribution.save(file);
	}

	private void load(File file) {
		interact(() -> {
			factory.setCurrentDirectory(file);
			// Both loads run before either result is checked. The map and time label are refreshed
			// only when both succeed.
			boolean distributionLoaded = distribution.load(file);
			boolean simulationLoaded = factory.load(file);
			if (simulationLoaded && distributionLoaded) {
				main.load();
				main.updateStartTime();
			}
		});
	}

	private void newProject(boolean yes) {
		clickOn("#newButton");
		answer(yes);
	}

	@Test
	void savedProjectLoadsBackWithItsMapAndDistribution() {
		// Both files are named after "clinic", so the other parts of the project are written
		// beside it under that name.
		File file = folder.resolve("clinic.project").toFile();
		save(file);
		newProject(true);
		load(file);

		// One file for each part of the model, plus the project file and one text file for the
		// "arrive" values.
		assertEquals(new TreeSet<String>(List.of("arrive.txt", "clinic.cross", "clinic.dist", "clinic.entity", "clinic.link", "clinic.process", "clinic.project")),
				new TreeSet<String>(Arrays.asList(folder.toFile().list())));
		assertEquals("10:00:00", lookup("#timeLabel").queryLabeled().getText());
		Entity a = factory.getEntityList().elementAt(0);
		// The reloaded entity keeps both unit positions, its FIFO type, its CONST 30 time and both
		// 100.0 efficiencies.
		assertEquals("A 2 100.0 100.0 300.0 100.0 0 FIFO 1 a CONST 30.0 0.0 0.0 100.0 100.0 ", a.toString());
		assertEquals("Visit 3 1 1 10:00:00 18:00:00 3 1 0  1 0 0 ", factory.getProcessList().elementAt(0).toString());
		assertEquals("0 200.0 250.0 ", factory.getCrossList().elementAt(0).toString());
		assertEquals(2, factory.getLinkList().size());
		assertEquals(List.of("arrive"), distribution.getUserDefineDistributionList());
		// After the reload, the "arrive" values replay in their saved order.
		assertEquals(60.0, distribution.UserDefineDistribution(0));
		assertEquals(120.0, distribution.UserDefineDistribution(0));
		// The reloaded map shows the same number of children as before New, which the New test
		// also counts.
		assertEquals(9, map.getChildren().size());
		assertTrue(main.checkGraph());
	}

	@Test
	void projectWithoutItsDistributionFileIsRefused() {
		// With the process switched to CONST, it no longer uses the distribution, yet the load is
		// still refused without clinic.dist.
		factory.getProcessList().elementAt(0).getTimeDistribution2List().elementAt(0).setType(Const.TIME_DISTRIBUTION_TYPE.CONST, -1);
		File file = folder.resolve("clinic.project").toFile();
		save(file);
		assertTrue(new File(folder.toFile(), "clinic.dist").delete());
		newProject(true);
		load(file);
		expectError("Wrong distribution file");
		// The view refresh is skipped, so the map cleared by New stays empty.
		assertTrue(map.getChildren().isEmpty());
	}

	@Test
	void saveThatCannotWriteSaysSo() {
		// The "missing" folder is never created, so writing into it fails.
		File file = folder.resolve("missing").resolve("clinic.project").toFile();
		interact(() -> save(file));
		expectError("Wrong save file.");
	}

	@Test
	void newEmptiesMapModelDistributionsAndLogOnlyWhenConfirmed() {
		TextArea log = lookup("#progressTextArea").query();
		// Answering no leaves the map, the model and the log as they were.
		newProject(false);
		assertEquals(9, map.getChildren().size());
		assertEquals(1, factory.getEntityList().size());
		assertEquals("log", log.getText());

		newProject(true);
		assertTrue(map.getChildren().isEmpty());
		assertTrue(factory.getEntityList().isEmpty());
		assertTrue(factory.getProcessList().isEmpty());
		assertTrue(factory.getLinkList().isEmpty());
		assertTrue(distribution.getUserDefineDistributionList().isEmpty());
		assertEquals("", log.getText());
		// After New, the time label falls back to 09:00:00.
		assertEquals("09:00:00", lookup("#timeLabel").queryLabeled().getText());
	}
}
