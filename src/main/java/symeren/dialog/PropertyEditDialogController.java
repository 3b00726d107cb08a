/*
 * Edits the simulation's global settings: start, end and step times, and an optional random seed.
 * The fields are filled from the simulation factory when the FXML loads; on OK the new values go
 * back to the factory and the seed to Distribution, and the main window refreshes its start time.
 * setOwnerController must run before OK or setButton, since both use the main frame controller.
 */
package symeren.dialog;

import common.Const;
import common.Distribution;
import common.ErrorMessage;
import common.Time;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import symeren.MainFrameController;

import simulation.SimulationFactory;

public class PropertyEditDialogController implements Initializable {

	private Stage stage;
	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	private Distribution distribution = Distribution.getInstance();

	private MainFrameController mainFrameController;

	@FXML
	private Button propertyOkButton;
	@FXML
	private Button propertyCancelButton;

	@FXML
	private TextField timeStartH;
	@FXML
	private TextField timeStartM;
	@FXML
	private TextField timeStartS;
	@FXML
	private TextField timeEndH;
	@FXML
	private TextField timeEndM;
	@FXML
	private TextField timeEndS;
	@FXML
	private TextField timeIntervalH;
	@FXML
	private TextField timeIntervalM;
	@FXML
	private TextField timeIntervalS;

	@FXML
	private CheckBox seedCheckBox;
	@FXML
	private TextField seedTextField;

	@FXML
	private void propertyOk(ActionEvent event) {

		try{

			Time startTime = new Time(timeStartH.getText(),timeStartM.getText(), timeStartS.getText());
			Time endTime = new Time(timeEndH.getText(),timeEndM.getText(), timeEndS.getText());
			Time timeInterval = new Time(timeIntervalH.getText(),timeIntervalM.getText(), timeIntervalS.getText());
			// Only start after end is rejected; an equal start and end passes, and the interval is
			// not checked.
			if(startTime.toInt()>endTime.toInt()){
				new ErrorMessage(1);
			}else{
				// The times are stored and the main window refreshed before the seed is parsed, so
				// a bad seed shows an error with the new times already applied and the dialog
				// still open.
				simulationFactory.setStartTime(startTime);
				simulationFactory.setEndTime(endTime);
				simulationFactory.setTimeInterval(timeInterval);

				mainFrameController.updateStartTime();

				if(seedCheckBox.isSelected()){
					distribution.setSeed(Integer.parseInt(seedTextField.getText()));
				}else{
					// -1 is passed when no fixed seed is chosen.
					distribution.setSeed(-1);
				}
				stage.close();
			}
		}catch(Exception e){
			new ErrorMessage(1);
		}
	}

	@FXML
	private void propertyCancel(ActionEvent event) {
		stage.close();
	}

	public void initialize(URL url, ResourceBundle rb) {

		// The current values are shown as plain String.valueOf text, with no zero padding added
		// here.
		timeStartH.setText(String.valueOf(simulationFactory.getStartTime().getH()));
		timeStartM.setText(String.valueOf(simulationFactory.getStartTime().getM()));
		timeStartS.setText(String.valueOf(simulationFactory.getStartTime().getS()));

		timeEndH.setText(String.valueOf(simulationFactory.getEndTime().getH()));
		timeEndM.setText(String.valueOf(simulationFactory.getEndTime().getM()));
		timeEndS.setText(String.valueOf(simulationFactory.getEndTime().getS()));

		timeIntervalH.setText(String.valueOf(simulationFactory.getTimeInterval().getH()));
		timeIntervalM.setText(String.valueOf(simulationFactory.getTimeInterval().getM()));
		timeIntervalS.setText(String.valueOf(simulationFactory.getTimeInterval().getS()));

		// the seed field is editable only while the checkbox is ticked
		seedCheckBox.setOnAction(new EventHandler<ActionEvent>(){
			public void handle(ActionEvent t) {
				if(seedCheckBox.isSelected()){
					seedTextField.setDisable(false);
				}else{
					seedTextField.setDisable(true);
				}
			}
		});

	}

	public void setStage(Stage _stage) {
		stage = _stage;
	}

	public void setOwnerController(MainFrameController c){
		mainFrameController = c;
	}

	/**
	 * OK is enabled only while the main window reports IDLE mode.
	 */
	public void setButton(){
		Const.MODE mode = mainFrameController.getSimulMode();
		if(mode == Const.MODE.IDLE){
			propertyOkButton.setDisable(false);
		}else{
			propertyOkButton.setDisable(true);
		}
	}
}
