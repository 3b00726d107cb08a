/*
 * Starts the program for each test the way it starts itself, symeren.SYMEREN on the primary
 * stage, and closes every window afterwards. The helpers find a control by its fx:id in the
 * window with the given title, so controls with the same fx:id in two open dialogs stay apart.
 */
package symeren;

import static org.junit.jupiter.api.Assertions.assertEquals;

import common.Const;
import common.Time;
import common.TimeDistribution;
import common.TimeDistribution2;

import elements.Entity;

import java.lang.reflect.Field;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.matcher.control.LabeledMatchers;

import simulation.SimulationFactory;

public abstract class ProgramTest extends FxRobot {

	protected SYMEREN app;

	@BeforeEach
	void startProgram() throws Exception {
		FxToolkit.registerPrimaryStage();
		app = (SYMEREN) FxToolkit.setupApplication(SYMEREN.class);
	}

	@AfterEach
	void closeProgram() throws Exception {
		FxToolkit.cleanupStages();
		FxToolkit.cleanupApplication(app);
	}

	protected <T extends Node> T node(String title, String id) {
		return from(window(title).getScene().getRoot()).lookup(id).query();
	}

	protected void press(String title, String id) {
		clickOn(this.<Node>node(title, id));
	}

	protected void fill(String title, String id, String text) {
		TextField field = node(title, id);
		interact(() -> field.setText(text));
	}

	protected void choose(String title, String id, int index) {
		ChoiceBox<?> box = node(title, id);
		interact(() -> box.getSelectionModel().select(index));
	}

	protected MainFrameController mainFrame() throws Exception {
		return controllerOf(lookup("#propertyButton").queryButton());
	}

	/** Puts an entity into the model as the entity dialog leaves it: one Const time per visit. */
	protected Entity addEntity(String name, int units, double serviceTime) {
		Entity entity = new Entity(name, units, Const.PROCESS_TYPE.FIFO, 0);
		entity.addTimeDistribution(new TimeDistribution(name.toLowerCase(), Const.TIME_DISTRIBUTION_TYPE.CONST, -1, serviceTime, 0, 0));
		for (int i = 0; i < units; i++) {
			entity.getEfficiencyList().add(100.0);
		}
		SimulationFactory.getInstance().getEntityList().add(entity);
		return entity;
	}

	/**
	 * A run of seconds: 09:00 to 09:30 in 10-minute intervals, one placed desk of one unit serving
	 * for a minute, and one process bringing three non-reserved and one reserved patient.
	 */
	protected void shortRun() throws Exception {
		SimulationFactory factory = SimulationFactory.getInstance();
		factory.setEndTime(new Time(9, 30, 0));
		factory.setTimeInterval(new Time(0, 10, 0));
		addEntity("Desk", 1, 60).setPosition(0, new Point2D(100, 100));
		elements.Process walk = new elements.Process();
		walk.setProcessName("Walk");
		walk.addTimeDistribution2(new TimeDistribution2(factory.getStartTime(), factory.getEndTime(), 3, 1, Const.TIME_DISTRIBUTION_TYPE.CONST, -1));
		walk.addEntity(0, 0);
		walk.setNonReservedPatient();
		walk.setReservedPatient();
		factory.getProcessList().add(walk);
		MainFrameController main = mainFrame();
		interact(main::load);
	}

	/** Checks the open error window's message and closes it with its button. */
	protected void expectError(String message) {
		Node root = window("오류").getScene().getRoot();
		assertEquals(message, from(root).lookup(".label").queryLabeled().getText());
		clickOn((Node) from(root).lookup(".button").query());
	}

	/** Answers the open yes/no prompt. */
	protected void answer(boolean yes) {
		Node root = window("경고").getScene().getRoot();
		clickOn((Node) from(root).lookup(LabeledMatchers.hasText(yes ? "확인" : "취소")).query());
	}

	/** The controller object that an FXML view's button calls its handler on. */
	@SuppressWarnings("unchecked")
	protected <T> T controllerOf(ButtonBase button) throws Exception {
		Object handler = button.getOnAction();
		Field methodHandler = handler.getClass().getDeclaredField("handler");
		methodHandler.setAccessible(true);
		Object target = methodHandler.get(handler);
		Field controller = target.getClass().getDeclaredField("controller");
		controller.setAccessible(true);
		return (T) controller.get(target);
	}
}
