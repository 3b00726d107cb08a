/*
 * Drives the map pane through the main window to place units and a crossing, link them with
 * lengths, then edit, move and delete them. Each step is checked against the model in
 * SimulationFactory and against the Labels and Lines drawn in the pane. The entity is put into the
 * model and the main controller refreshes its entity list before any click, because map clicks
 * place the units of that entity. checkGraph is expected true only while every placed unit is
 * connected.
 */
package symeren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import elements.Link;

import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.shape.Line;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

import simulation.SimulationFactory;

class MapTest extends ProgramTest {

	private final SimulationFactory factory = SimulationFactory.getInstance();
	private MainFrameController main;
	private AnchorPane map;

	/**
	 * Adds entity A with two units, so the first two clicks in the default mode place A(1) and
	 * A(2).
	 */
	@BeforeEach
	void twoUnitEntity() throws Exception {
		addEntity("A", 2, 30);
		main = mainFrame();
		// interact runs the refresh on the JavaFX thread, which the controller's UI changes need.
		interact(() -> main.updateEntityList());
		map = lookup("#imagePane").query();
	}

	private Point2D at(double x, double y) {
		// Converts pane coordinates to screen coordinates, so clicks hit the same map spot
		// wherever the window is placed.
		return map.localToScreen(x, y);
	}

	/** Answers the Moving Time prompt and gives back the length it showed. */
	private String answerLength(String length) {
		Node root = window("Link Edit").getScene().getRoot();
		TextField field = from(root).lookup(".text-field").query();
		// The text is read before it is replaced, so the caller can check the length the prompt
		// offered.
		String shown = field.getText();
		interact(() -> field.setText(length));
		// The OK button is found by its text within the prompt's own window.
		clickOn((Node) from(root).lookup(LabeledMatchers.hasText("OK")).query());
		return shown;
	}

	private List<String> labels() {
		// Keeps only the pane's Labels, in child order: unit names first, then link lengths as
		// they are added.
		return map.getChildren().stream().filter(n -> n instanceof Label).map(n -> ((Label) n).getText()).collect(Collectors.toList());
	}

	private String ends(Link link) {
		// Formats a link as left,leftNumber-right,rightNumber:length. In this test, a link from
		// A(1) to the crossing reads "0,0-0,-1:5", so the crossing shows as number -1.
		return link.getLeft() + "," + link.getLeftNumber() + "-" + link.getRight() + "," + link.getRightNumber() + ":" + link.getLength();
	}

	@Test
	void unitsCrossingsAndLinksAreDrawnEditedMovedAndDeleted() throws Exception {
		clickOn(at(100, 100));
		clickOn(at(300, 100));
		// In crossing mode, a click places crossing 0 at (200,250).
		clickOn("#crossRadioButton");
		clickOn(at(200, 250));
		clickOn("#linkRadioButton");
		// In link mode, dragging from one placed item to another opens the Link Edit prompt for
		// the length.
		drag(at(100, 100)).dropTo(at(200, 250));
		answerLength("5");
		drag(at(200, 250)).dropTo(at(300, 100));
		answerLength("7");

		assertEquals(List.of("0,0-0,-1:5", "0,-1-0,1:7"), factory.getLinkList().stream().map(this::ends).collect(Collectors.toList()));
		assertEquals(List.of("A(1)", "A(2)", "5", "7"), labels());
		// The selection box is empty once both units of A are on the map.
		assertTrue(lookup("#entitySelectComboBox").queryComboBox().getItems().isEmpty());
		assertTrue(main.checkGraph());

		// (150,175) is the midpoint of the first link, from (100,100) to (200,250). Clicking there
		// reopens its prompt with the current length.
		clickOn(at(150, 175));
		assertEquals("5", answerLength("9"));
		assertEquals(9, factory.getLinkList().elementAt(0).getLength());
		assertEquals(List.of("A(1)", "A(2)", "9", "7"), labels());
		clickOn(at(150, 175));
		answerLength("abc");
		// OK on text that is not a number throws in its handler and leaves the prompt open.
		WaitForAsyncUtils.clearExceptions();
		// The prompt is closed by hand, and the length stays at 9.
		interact(() -> ((Stage) window("Link Edit")).close());
		assertEquals(9, factory.getLinkList().elementAt(0).getLength());

		clickOn("#entityRadioButton");
		// In entity mode, dragging A(1) moves it. The Line that started at its old spot must now
		// start at (120,400).
		drag(at(100, 100)).dropTo(at(120, 400));
		assertTrue(map.getChildren().stream().anyMatch(n -> n instanceof Line
				&& Math.round(((Line) n).getStartX()) == 120 && Math.round(((Line) n).getStartY()) == 400));
		// The stored unit position follows the drag, to within one pixel.
		assertEquals(120, factory.getEntityList().elementAt(0).getPositionList().elementAt(0).getX(), 1);

		clickOn("#deleteRadioButton");
		// Deleting the crossing also removes both links that touched it, along with their length
		// labels and lines.
		clickOn(at(200, 250));
		assertTrue(factory.getCrossList().isEmpty());
		assertTrue(factory.getLinkList().isEmpty());
		assertEquals(List.of("A(1)", "A(2)"), labels());
		assertFalse(map.getChildren().stream().anyMatch(n -> n instanceof Line));
		assertFalse(main.checkGraph());
	}

	@Test
	void dragOntoItselfOrEmptyMapMakesNoLink() {
		clickOn(at(100, 100));
		clickOn("#linkRadioButton");
		// A drop at (110,110) lands back on the same unit, and the next drop at (500,400) lands on
		// empty map. Neither makes a link.
		drag(at(100, 100)).dropTo(at(110, 110));
		drag(at(100, 100)).dropTo(at(500, 400));
		assertTrue(factory.getLinkList().isEmpty());
		assertFalse(map.getChildren().stream().anyMatch(n -> n instanceof Line));
		assertFalse(main.checkGraph());
	}
}
