/*
 * Edits the efficiency of each unit of the entity open in EntityEditDialogController, one value per
 * unit in an editable list; 100 is normal speed. OK hands a new vector of the values to the owner
 * and closes, a value that is not a positive number shows error 13, and Cancel changes nothing.
 */
package symeren.dialog;

import common.ErrorMessage;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.Vector;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.TextFieldListCell;
import javafx.stage.Stage;

public class EfficiencyEditDialogController implements Initializable {

	private Stage stage;

	private EntityEditDialogController entityEditDialogController;

	@FXML
	private Button efficiencyOkButton;
	@FXML
	private Button efficiencyCancelButton;
	@FXML
	private ListView<String> efficiencyListView;

	@FXML
	private void efficiencyOk(ActionEvent event) {
		try {
			// A new vector, since Entity.setEfficiency clears its own list before copying.
			Vector<Double> data = new Vector<Double>();
			for (String value : efficiencyListView.getItems()) {
				double efficiency = Double.parseDouble(value);
				if (!(efficiency > 0)) {
					new ErrorMessage(13);
					return;
				}
				data.add(efficiency);
			}
			entityEditDialogController.setEfficiency(data);
			stage.close();
		} catch (Exception e) {
			new ErrorMessage(13);
		}
	}

	@FXML
	private void efficiencyCancel(ActionEvent event) {
		stage.close();
	}

	public void initialize(URL url, ResourceBundle rb) {
		// Each unit's value is edited in place: double-click, type, Enter.
		efficiencyListView.setCellFactory(TextFieldListCell.forListView());
	}

	public void setStage(Stage _stage) {
		stage = _stage;
	}

	public void setOwnerController(EntityEditDialogController c) {
		entityEditDialogController = c;
	}

	public void setEfficiencyData(Vector<Double> data) {
		efficiencyListView.getItems().clear();
		for (Double efficiency : data) {
			efficiencyListView.getItems().add(efficiency.toString());
		}
	}
}
