/*
 * Adds a user-defined distribution through the Add Distribution dialog and picks it for an
 * entity's time distribution. The test checks that it is stored as type USER_DEFINE with number 0.
 * Delete must refuse both a built-in type and the user distribution that is in use.
 */
package symeren.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import common.Const;
import common.Distribution;
import common.TimeDistribution;

import java.util.List;
import java.util.Vector;

import javafx.scene.control.ChoiceBox;

import org.junit.jupiter.api.Test;

import simulation.SimulationFactory;
import symeren.ProgramTest;

class UserDistributionTest extends ProgramTest {

	@Test
	void addedDistributionIsChosenAndGuardedFromDelete() throws Exception {
		clickOn("#infoButton");
		press("Input Data", "#entityCreateButton");
		fill("Entity Add", "#entityNameTextField", "Lab");
		fill("Entity Add", "#entityNumberTextField", "1");
		press("Entity Add", "#timeDistCreateButton");
		press("Time Distribution Add", "#addTimeDistributionButton");

		// The file chooser is the platform's own window, so the values go in as a file would give them.
		UserDefineTimeDistributionController added = controllerOf(node("Add Distribution", "#addTimeDistributionOKButton"));
		added.data = new Vector<Double>(List.of(3.0, 5.0, 4.0));
		fill("Add Distribution", "#nameTextFiled", "arrive");
		press("Add Distribution", "#addTimeDistributionOKButton");

		ChoiceBox<String> type = node("Time Distribution Add", "#timeDistributionTypeChoiceBox");
		// The new name comes after the five built-in types, so it sits at index 5, which is the
		// index chosen next.
		assertEquals(List.of("Const", "Exponential", "Normal", "Uniform", "Triangular", "arrive"), type.getItems());
		choose("Time Distribution Add", "#timeDistributionTypeChoiceBox", 5);
		fill("Time Distribution Add", "#timeDistributionNameTextField", "d1");
		press("Time Distribution Add", "#timeDistibutionEditOkButton");
		press("Entity Add", "#entityEditOkButton");

		TimeDistribution d1 = SimulationFactory.getInstance().getEntityList().elementAt(0).getTimeDistributionList().elementAt(0);
		assertEquals(Const.TIME_DISTRIBUTION_TYPE.USER_DEFINE, d1.getType());
		// It is the only user distribution, so its number is 0.
		assertEquals(0, d1.getUserDefineDistributionNumber());
		assertEquals("arrive", d1.pTimeDistTypeProperty().get());

		press("Input Data", "#entityCreateButton");
		press("Entity Add", "#timeDistCreateButton");
		// The choice box is left on its default, a built-in type, so delete is refused.
		press("Time Distribution Add", "#delTimeDistributionButton");
		expectError("It is not user distribution.");
		choose("Time Distribution Add", "#timeDistributionTypeChoiceBox", 5);
		press("Time Distribution Add", "#delTimeDistributionButton");
		expectError("It is used user distribution.");
		// Both refusals leave "arrive" as the only user distribution.
		assertEquals(List.of("arrive"), Distribution.getInstance().getUserDefineDistributionList());
	}
}
