/*
 * Provides the modal dialog for adding or editing one time-distribution row of the process being
 * edited by the owning process dialog. The type choice box lists "Const" and "Exponential" first,
 * then every user-defined distribution, so position 2 + n means user-defined distribution n. The
 * caller must call setOwnerController before setSelectedTimeDistribution, because editing reads
 * the row from the owner's process. On OK the validated values are written into
 * tempTimeDistribution2, which is handed to the process, the owner's table is refreshed, and the
 * window closes.
 */
package symeren.dialog;

import common.Const;
import common.Distribution;
import common.ErrorMessage;
import common.Time;
import common.TimeDistribution2;

import elements.Entity;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.stage.Modality;
import javafx.stage.Stage;

import simulation.SimulationFactory;

public class ProcessTimeDistributionEditDialogController implements Initializable {

	private SimulationFactory simulationFactory = SimulationFactory.getInstance();
	private Distribution distribution = Distribution.getInstance();

	private Stage stage;
	private ProcessEditDialogController processEditDialogController;
	private int selectedTimeDistribution;
	/**
	 * Holds a fresh object for an add; for an edit, setSelectedTimeDistribution replaces it with
	 * the process's own list element, so the OK setters change that element in place.
	 */
	private TimeDistribution2 tempTimeDistribution2 = new TimeDistribution2();;

	@FXML
	private Button processTimeDistibutionEditOkButton;
	@FXML
	private Button processTimeDistibutionEditCancelbutton;
	@FXML
	private Button addTimeDistributionButton;
	@FXML
	private Button delTimeDistributionButton;

	@FXML
	private ChoiceBox processTimeDistributionTypeChoiceBox;
	@FXML
	private TextField timeStartH;
	@FXML
	private TextField timeStartM;
	@FXML
	private TextField timeStartS;
	@FXML
	private TextField nonReservedPatientTextField;
	@FXML
	private TextField reservedPatientTextField;


	@FXML
	private void addTimeDistribution(ActionEvent event) {

		FXMLLoader fxmlLoader = new FXMLLoader();
		Stage newStage = new Stage();

		try {
			// The child window gets this controller as its owner and opens application-modal over
			// this dialog; a load failure only prints to standard output and opens nothing.
			Parent root = (Parent) fxmlLoader.load(getClass().getResource("UserDefineTimeDistribution.fxml").openStream());
			UserDefineTimeDistributionController userDefineTimeDistributionController = (UserDefineTimeDistributionController) fxmlLoader.getController();
			userDefineTimeDistributionController.setStage(newStage);
			Scene scene = new Scene(root);
			newStage.setScene(scene);
			newStage.centerOnScreen();
			newStage.setTitle("Distibution Add");

			userDefineTimeDistributionController.setOwnerController(this);
			newStage.initOwner(stage);
			newStage.initModality(Modality.APPLICATION_MODAL);
			newStage.setResizable(false);

			newStage.show();

		} catch (IOException ex) {
			System.out.println("Error");
		}
	}

	@FXML
	private void delTimeDistribution(ActionEvent event) {
		int index = processTimeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex();

		// Positions 0 and 1 are the built-in types and cannot be deleted; position 4, for example,
		// maps to user-defined distribution 2.
		if(index>=2){
			// Every entity and every process is scanned, and any reference to this distribution
			// number blocks deletion.
			boolean flag = true;
			for(int i=0; i<simulationFactory.getEntityList().size(); i++){
				Entity e = simulationFactory.getEntityList().elementAt(i);
				for(int j=0; j<e.getTimeDistributionList().size(); j++){
					if(e.getTimeDistributionList().elementAt(j).getUserDefineDistributionNumber() == index-2){
						flag = false;
					}
				}
			}
			for(int i=0; i<simulationFactory.getProcessList().size(); i++){
				elements.Process p = simulationFactory.getProcessList().elementAt(i);
				for(int j=0; j<p.getTimeDistribution2List().size(); j++){
					if(p.getTimeDistribution2List().elementAt(j).getUserDefineDistributionNumber() == index-2){
						flag = false;
					}
				}
			}

			if(flag){
				distribution.delUserDefineDistribution(index-2);
				// The list is rebuilt after deletion so positions match the shortened user-defined
				// list again.
				updateTimeDistributionTypeChoiceBox();
			}else{
				new ErrorMessage(19);
			}
		}else{
			new ErrorMessage(18);
		}
	}

	@FXML
	private void ProcessTimeDistibutionEditOk(ActionEvent event) {

		try{
			// A non-numeric hour, minute, second or count throws and lands in the catch below,
			// which shows the same error as an out-of-range start time.
			Time startTime = new Time(timeStartH.getText(),timeStartM.getText(), timeStartS.getText());

			int nonReservedPatient = Integer.parseInt(nonReservedPatientTextField.getText());
			int reservedPatient = Integer.parseInt(reservedPatientTextField.getText());

			// The start must lie between the simulation's start and end, both ends included.
			if(startTime.toInt()>=simulationFactory.getStartTime().toInt() &&
					startTime.toInt()<=simulationFactory.getEndTime().toInt()){
				if(nonReservedPatient>=0 && reservedPatient>=0){
					tempTimeDistribution2.setStartTime(startTime);
					tempTimeDistribution2.setNonReservedPatient(nonReservedPatient);
					tempTimeDistribution2.setReservedPatient(reservedPatient);
					// The selected position is turned back into a type; built-in types carry -1,
					// and user-defined ones carry position minus 2.
					if(processTimeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex()==0){ tempTimeDistribution2.setType(Const.TIME_DISTRIBUTION_TYPE.CONST,-1); }
					else if(processTimeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex()==1){ tempTimeDistribution2.setType(Const.TIME_DISTRIBUTION_TYPE.EXPONENTIAL,-1); }
					else{tempTimeDistribution2.setType(Const.TIME_DISTRIBUTION_TYPE.USER_DEFINE,processTimeDistributionTypeChoiceBox.getSelectionModel().getSelectedIndex()-2); }

					// A negative row index marks an add.
					if(selectedTimeDistribution<0){
						//add
						processEditDialogController.getEditingProcess().addTimeDistribution2(tempTimeDistribution2);
						processEditDialogController.updateTimeDistributionTable();
						stage.close();
					}else{
						//edit
						processEditDialogController.getEditingProcess().editTimeDistribution2(tempTimeDistribution2);
						processEditDialogController.updateTimeDistributionTable();
						stage.close();
					}
				}else{
					new ErrorMessage(8);
				}
			}else{
				new ErrorMessage(1);
			}
		}catch(Exception e){
			new ErrorMessage(1);
		}
	}

	@FXML
	private void ProcessTimeDistibutionEditCancel(ActionEvent event) {
		stage.close();
	}


	public void initialize(URL url, ResourceBundle rb) {

		updateTimeDistributionTypeChoiceBox();
	}

	public void setStage(Stage _stage) {
		stage = _stage;
	}

	public void setOwnerController(ProcessEditDialogController c){
		processEditDialogController = c;
	}

	/**
	 * A negative row prepares an add with both counts at 0 and Exponential selected, leaving the
	 * time fields as they are.
	 */
	public void setSelectedTimeDistribution(int row){
		selectedTimeDistribution = row;

		if(selectedTimeDistribution<0){
			nonReservedPatientTextField.setText(Integer.toString(0));
			reservedPatientTextField.setText(Integer.toString(0));
			processTimeDistributionTypeChoiceBox.getSelectionModel().select(1);
		}else{
			tempTimeDistribution2 = processEditDialogController.getEditingProcess().getTimeDistribution2List().elementAt(selectedTimeDistribution);

			String starTime = tempTimeDistribution2.getStartTime().toString();
			// The split assumes two-digit fields at offsets 0, 3 and 6 of the time's string form.
			timeStartH.setText(starTime.substring(0,2));
			timeStartM.setText(starTime.substring(3,5));
			timeStartS.setText(starTime.substring(6,8));

			nonReservedPatientTextField.setText(Integer.toString(tempTimeDistribution2.getNonReservedPatient()));
			reservedPatientTextField.setText(Integer.toString(tempTimeDistribution2.getReservedPatient()));

			if(tempTimeDistribution2.getType()==Const.TIME_DISTRIBUTION_TYPE.CONST){
				processTimeDistributionTypeChoiceBox.getSelectionModel().select(0);
			}else if(tempTimeDistribution2.getType()==Const.TIME_DISTRIBUTION_TYPE.EXPONENTIAL){
				processTimeDistributionTypeChoiceBox.getSelectionModel().select(1);
			}else{
				// Inverse of the mapping in the OK handler: user-defined number 1 selects position
				// 3.
				processTimeDistributionTypeChoiceBox.getSelectionModel().select(2 + tempTimeDistribution2.getUserDefineDistributionNumber());
			}
		}
	}

	public void updateTimeDistributionTypeChoiceBox(){

		// The list is cleared and rebuilt so the positions track the current user-defined
		// distributions in order; the selection then falls back to Const.
		processTimeDistributionTypeChoiceBox.getItems().remove(0,processTimeDistributionTypeChoiceBox.getItems().size());
		processTimeDistributionTypeChoiceBox.setItems(FXCollections.observableArrayList("Const","Exponential"));
		processTimeDistributionTypeChoiceBox.getItems().addAll(FXCollections.observableArrayList(distribution.getUserDefineDistributionList()));

		processTimeDistributionTypeChoiceBox.getSelectionModel().selectFirst();

	}
}
