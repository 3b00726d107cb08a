/*
 * Drives the entity dialogs from the Input Data window to add an entity with its units, type,
 * icon, time distribution and per-unit efficiency. Each bad input must be refused with its own
 * error. Deleting an entity or a time distribution must renumber the indices that routes and links
 * hold into the remaining ones. Models for the delete tests are built straight into
 * SimulationFactory before the dialogs open.
 */
package symeren.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import common.Const;
import common.TimeDistribution;

import elements.Entity;
import elements.Link;

import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Line;

import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;

import simulation.SimulationFactory;
import symeren.MainFrameController;
import symeren.ProgramTest;

class EntityTest extends ProgramTest {

	private final SimulationFactory factory = SimulationFactory.getInstance();

	@Test
	void addStoresNameUnitsTypeIconDistributionAndEfficiency() {
		clickOn("#infoButton");
		press("Input Data", "#entityCreateButton");
		fill("Entity Add", "#entityNameTextField", "Xray");
		fill("Entity Add", "#entityNumberTextField", "2");
		// Choice index 1 is stored as the SELECTION process type.
		choose("Entity Add", "#processTypeChoiceBox", 1);

		press("Entity Add", "#entityIconSelectButton");
		// Icon radio button 03 is stored as image number 3.
		press("Entity Image", "#iconRadioButton03");
		press("Entity Image", "#entityIconSelectOkButton");

		press("Entity Add", "#timeDistCreateButton");
		fill("Time Distribution Add", "#timeDistributionNameTextField", "scan");
		fill("Time Distribution Add", "#timeDistributionParameter1TextField", "30");
		press("Time Distribution Add", "#timeDistibutionEditOkButton");

		press("Entity Add", "#efficiencyEditButton");
		ListView<String> units = node("Efficiency", "#efficiencyListView");
		// The efficiency list starts with one "100.0" per unit, two here.
		assertEquals(List.of("100.0", "100.0"), units.getItems());
		// A double-click on the second cell opens its text field. Erasing five characters removes
		// "100.0", and Enter commits "50".
		doubleClickOn(from(units).lookup(".list-cell").nth(1).<Node>query());
		eraseText(5).write("50").type(KeyCode.ENTER);
		press("Efficiency", "#efficiencyOkButton");

		press("Entity Add", "#entityEditOkButton");

		assertEquals(1, factory.getEntityList().size());
		Entity xray = factory.getEntityList().elementAt(0);
		assertEquals("Xray", xray.getName());
		assertEquals(2, xray.getNum());
		assertEquals(Const.PROCESS_TYPE.SELECTION, xray.getProcessType());
		assertEquals(3, xray.getImageNumber());
		TimeDistribution scan = xray.getTimeDistributionList().elementAt(0);
		assertEquals(Const.TIME_DISTRIBUTION_TYPE.CONST, scan.getType());
		assertEquals(30.0, scan.getParameter1());
		// OK on the efficiency dialog hands its values to the entity dialog, so the second unit
		// keeps 50.0.
		assertEquals(List.of(100.0, 50.0), xray.getEfficiencyList());
		assertEquals(List.of(xray), this.<TableView<Entity>>node("Input Data", "#entityTable").getItems());
		// Both units show in the selection box, one per unit, because neither is placed on the map
		// yet.
		assertEquals(List.of("Xray (1)", "Xray (2)"), lookup("#entitySelectComboBox").queryComboBox().getItems());
	}

	@Test
	void badInputIsRefusedWithItsError() {
		Entity used = new Entity("Used", 1, Const.PROCESS_TYPE.FIFO, 0);
		used.addTimeDistribution(new TimeDistribution("t", Const.TIME_DISTRIBUTION_TYPE.CONST, -1, 10, 0, 0));
		factory.getEntityList().add(used);
		elements.Process route = new elements.Process();
		// The process routes through entity 0, "Used", which is what makes its delete refused
		// below.
		route.addEntity(0, 0);
		factory.getProcessList().add(route);

		clickOn("#infoButton");
		press("Input Data", "#entityCreateButton");
		fill("Entity Add", "#entityNumberTextField", "1");
		// An entity with a unit count but no name is refused.
		press("Entity Add", "#entityEditOkButton");
		expectError("Input correct entity information.");

		fill("Entity Add", "#entityNumberTextField", "0");
		// With zero units, the efficiency dialog is refused, since its list has one row per unit.
		press("Entity Add", "#efficiencyEditButton");
		expectError("Input correct entity number.");
		fill("Entity Add", "#entityNumberTextField", "1");
		press("Entity Add", "#efficiencyEditButton");
		ListView<String> units = node("Efficiency", "#efficiencyListView");
		// The cell is set directly, without in-place editing. A negative value must fail the
		// positive check on OK.
		interact(() -> units.getItems().set(0, "-5"));
		press("Efficiency", "#efficiencyOkButton");
		expectError("Input correct value.");
		// Cancel closes the efficiency dialog without handing any values to the entity dialog.
		press("Efficiency", "#efficiencyCancelButton");
		press("Entity Add", "#entityEditCancelButton");

		TableView<Entity> table = node("Input Data", "#entityTable");
		interact(() -> table.getSelectionModel().select(0));
		press("Input Data", "#entityDeleteButton");
		answer(true);
		// The yes on the confirm prompt is still overridden, and the entity list stays unchanged.
		expectError("This entiti is using in process.");
		assertEquals(List.of(used), factory.getEntityList());
	}

	@Test
	void deletingAnEntityKeepsRoutesAndLinksOnTheOthers() throws Exception {
		addEntity("Xray", 1, 10).setPosition(0, new Point2D(300, 100));
		Entity kept = addEntity("Kept", 1, 10);
		kept.setPosition(0, new Point2D(100, 100));
		factory.addCross(0, 200, 250);
		factory.addLink(0, 0, 0, 0, -1, 5);
		// Link 0 touches Xray, entity 0, and link 1 touches Kept, entity 1. The route uses Kept.
		factory.addLink(1, 1, 0, 0, -1, 7);
		elements.Process route = new elements.Process();
		route.addEntity(1, 0);
		factory.getProcessList().add(route);
		MainFrameController main = mainFrame();
		interact(main::load);

		clickOn("#infoButton");
		TableView<Entity> table = node("Input Data", "#entityTable");
		// Clicking the Name header sorts the table, so row 1 is Xray, after Kept.
		clickOn(from(table).lookup(LabeledMatchers.hasText("Name")).<Node>query());
		interact(() -> table.getSelectionModel().select(1));
		press("Input Data", "#entityDeleteButton");
		answer(true);

		assertEquals(List.of(kept), factory.getEntityList());
		// Kept moves from index 1 to 0, and the route follows it.
		assertEquals(List.of(0), route.getEntityList());
		assertEquals(1, factory.getLinkList().size());
		Link link = factory.getLinkList().elementAt(0);
		// The link to Xray is gone, and the remaining link now points to Kept as entity 0.
		assertEquals("0,0-0,-1:7", link.getLeft() + "," + link.getLeftNumber() + "-" + link.getRight() + "," + link.getRightNumber() + ":" + link.getLength());
		AnchorPane map = lookup("#imagePane").query();
		// Only Kept's label and the length 7 of the remaining link stay on the map.
		assertEquals(List.of("7", "Kept(1)"), map.getChildren().stream().filter(n -> n instanceof Label).map(n -> ((Label) n).getText()).collect(Collectors.toList()));
		assertEquals(1, map.getChildren().stream().filter(n -> n instanceof Line).count());
	}

	@Test
	void deletingADistributionKeepsProcessStepsOnTheLaterOnes() {
		Entity lab = addEntity("Lab", 1, 10);
		// "long" becomes time distribution 1 of Lab, the one the route step below uses.
		lab.addTimeDistribution(new TimeDistribution("long", Const.TIME_DISTRIBUTION_TYPE.CONST, -1, 90, 0, 0));
		elements.Process route = new elements.Process();
		route.addEntity(0, 1);
		factory.getProcessList().add(route);

		clickOn("#infoButton");
		TableView<Entity> entities = node("Input Data", "#entityTable");
		interact(() -> entities.getSelectionModel().select(0));
		press("Input Data", "#entityEditButton");
		TableView<TimeDistribution> times = node("Entity Edit", "#timeDistributionTable");
		interact(() -> times.getSelectionModel().select(0));
		press("Entity Edit", "#timeDistDeleteButton");
		answer(true);

		assertEquals(List.of("long"), lab.getTimeDistributionList().stream().map(TimeDistribution::getName).collect(Collectors.toList()));
		// After distribution 0 is deleted, the step's index drops from 1 to 0, so it still points
		// to "long".
		assertEquals(List.of(0), route.getEntityTimeDistributionList());
	}
}
